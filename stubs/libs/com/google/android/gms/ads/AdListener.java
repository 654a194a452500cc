// Stand-in for AdMob (play-services-ads before 20) AdListener: callbacks, empty by default.
package com.google.android.gms.ads;

/**
 * Lacks the library's other callbacks, such as onAdOpened and onAdClicked.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
