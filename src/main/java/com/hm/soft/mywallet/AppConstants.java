/*
 * Holds two package-visible strings: the device's SDK level as decimal text, and the prefix for
 * market details links.
 */
package com.hm.soft.mywallet;

import android.os.Build;

public class AppConstants {

    static String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

    static String marketUrlPrefix = "market://details?id=";

}
