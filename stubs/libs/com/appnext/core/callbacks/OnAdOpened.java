// Stand-in for Appnext OnAdOpened: an interstitial callback.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
