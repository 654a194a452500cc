// Stand-in for Appnext OnAdError: an interstitial callback.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
