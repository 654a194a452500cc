// Stand-in for Appnext OnAdClicked: an interstitial callback.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
