// Stand-in for Appnext AppnextError: the error a banner reports.
package com.appnext.core;

public class AppnextError {
    public AppnextError(String message) {
    }
}
