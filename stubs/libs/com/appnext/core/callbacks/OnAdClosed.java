// Stand-in for Appnext OnAdClosed: an interstitial callback.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
