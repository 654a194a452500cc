// Stand-in for Appnext OnAdLoaded: an interstitial callback.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String placementId);
}
