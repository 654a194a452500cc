// Stand-in for MPAndroidChart 3.0.x PieEntry: one slice value with its label.
package com.github.mikephil.charting.data;

/**
 * Keeps the label but offers no getLabel, unlike MPAndroidChart's PieEntry.
 */
public class PieEntry {
    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }
}
