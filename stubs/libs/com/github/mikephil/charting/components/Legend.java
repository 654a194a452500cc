// Stand-in for MPAndroidChart 3.0.x Legend: holds whether it is shown.
package com.github.mikephil.charting.components;

/**
 * Has no form, alignment or text setters, unlike the MPAndroidChart Legend.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
