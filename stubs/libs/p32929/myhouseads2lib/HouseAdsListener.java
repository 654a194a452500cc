// Stand-in for the house ads library (p32929.myhouseads2lib) HouseAdsListener.
package p32929.myhouseads2lib;

import android.widget.LinearLayout;

public interface HouseAdsListener {
    void onInterstitialLoaded();

    void onInterstitialShown();

    void onBannerLoaded(LinearLayout layout);

    void onBannerFailed();
}
