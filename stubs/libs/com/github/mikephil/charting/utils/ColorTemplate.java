// Stand-in for MPAndroidChart 3.0.x ColorTemplate: colour sets (own plain values).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Each set holds two colours, whereas MPAndroidChart's sets hold five each.
 */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {Color.rgb(200, 230, 160), Color.rgb(250, 220, 140)};
    public static final int[] JOYFUL_COLORS = {Color.rgb(230, 90, 120), Color.rgb(250, 150, 50)};
    public static final int[] COLORFUL_COLORS = {Color.rgb(190, 50, 50), Color.rgb(50, 150, 200)};
    public static final int[] LIBERTY_COLORS = {Color.rgb(200, 240, 240), Color.rgb(140, 200, 210)};
    public static final int[] PASTEL_COLORS = {Color.rgb(180, 200, 230), Color.rgb(230, 190, 200)};

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
