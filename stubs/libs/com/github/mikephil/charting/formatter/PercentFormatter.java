// Stand-in for MPAndroidChart 3.0.x PercentFormatter: marks values as percentages.
package com.github.mikephil.charting.formatter;

/**
 * Formats nothing, whereas MPAndroidChart's version appends a percent sign to values.
 */
public class PercentFormatter {
}
