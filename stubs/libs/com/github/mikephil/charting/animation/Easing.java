// Stand-in for MPAndroidChart 3.0.x Easing: the easing option the app animates with.
package com.github.mikephil.charting.animation;

/**
 * EasingOption has only EaseInQuart, while the library's enum has many more options.
 */
public class Easing {
    public enum EasingOption {
        EaseInQuart
    }
}
