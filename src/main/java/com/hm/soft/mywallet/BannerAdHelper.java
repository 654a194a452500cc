/*
 * Shows a banner in a given container unless any of four purchase flags in the "sub" preferences
 * is set. HouseAds content goes in first, and then a Facebook rectangle is requested. Each ad
 * network that fails hands over to the next through nested listeners, and each one that loads
 * clears the container and puts its own view in. The container is the only state the callbacks
 * share. Because the callbacks arrive later, whichever ad loads last is the one that stays.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

public class BannerAdHelper {

    /**
     * Every listener below captures both context and container, so the container must live as long
     * as those callbacks can still fire.
     */
    public static void showBanner(final Context context , final LinearLayout container)
    {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("sub", Context.MODE_PRIVATE);

        boolean purchase1 = prefs.getBoolean("purchase1", false);
        boolean purchase2 = prefs.getBoolean("purchase2", false);
        boolean purchase3 = prefs.getBoolean("purchase3", false);
        boolean purchase4 = prefs.getBoolean("purchase4", false);

        // Missing keys read as false, so a device with no stored purchase gets ads; a single true
        // flag skips everything below.
        if (!(purchase1 || purchase2 || purchase3 || purchase4))
        {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    AdView mAdView = new AdView(context);
                }

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    AdView mAdView = new AdView(context);
                }

                container.setVisibility(View.VISIBLE);
                // container is made visible and handed to HouseAds.loadAds before any network ad loads. Each
                // later success calls removeAllViews first, so one ad view remains.
                p32929.myhouseads2lib.HouseAds.loadAds(10 , container , context , 250);


                // Fallback order: a Facebook rectangle first. If it errors, an Appnext medium
                // rectangle. If that also errors, HouseAds.loadAds again when HouseAds.adLoaded is true, otherwise a
                // StartApp banner.
                final com.facebook.ads.AdView facebookView = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);

                // The listener is attached before facebookView.loadAd() is called, so no Facebook
                // result arrives unheard. facebookView is final so that onAdLoaded can add the
                // same view that loaded.
                facebookView.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        super.onError(ad, error);

                        // The Appnext chain is built only after Facebook reports an error; a
                        // Facebook success never creates it.
                        final BannerView appnextView = new BannerView(context);
                        appnextView.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                        // Set the Banner Size
                        appnextView.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
                        // Load the ad
                        appnextView.loadAd(new BannerAdRequest());
                        // Set Banner Listener

                        appnextView.setBannerListener(new BannerListener() {

                            @Override
                            public void onError(AppnextError error) {
                                super.onError(error);
                                // HouseAds.adLoaded is read when Appnext fails, not when
                                // showBanner started, so it reflects whatever the first loadAds
                                // call has reached by then.
                                if(p32929.myhouseads2lib.HouseAds.adLoaded)
                                {
                                    container.removeAllViews();
                                    container.setVisibility(View.VISIBLE);
                                    p32929.myhouseads2lib.HouseAds.loadAds(10 , container , context , 250);
                                }
                                else
                                {
                                    // The container is hidden while its views are swapped and
                                    // shown again once the StartApp banner is added; the layout
                                    // rules ask for the banner to be centred horizontally at the
                                    // bottom.
                                    container.setVisibility(View.GONE);
                                    container.removeAllViews();
                                    Banner startAppBanner = new Banner(context);
                                    RelativeLayout.LayoutParams bannerParameters =
                                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    container.addView(startAppBanner, bannerParameters);
                                    container.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAdLoaded(String bannerID) {

                                super.onAdLoaded(bannerID);
                                // Clearing first keeps the house ad from staying beside the
                                // Appnext view.
                                container.removeAllViews();
                                container.addView(appnextView);
                                container.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void adImpression() {
                                super.adImpression();
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();

                            }
                        });

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // Replaces whatever HouseAds.loadAds placed earlier.
                        container.removeAllViews();
                        container.addView(facebookView);
                        container.setVisibility(View.VISIBLE);

                    }

                    // Clicks and impressions are left to the Facebook SDK; nothing here reacts to
                    // them.
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                // Load the ad
                facebookView.loadAd();
            }
            catch (Exception e)
            {}
        }
    }

}
