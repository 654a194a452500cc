/*
 * Hosts the app's main screen: a navigation drawer swaps tagged fragments ("home", "monthlyview",
 * "allTransview", "export") into the content frame, and the static currentFragment lets the
 * handlers see which screen is showing. onCreate reads the purchase flags to decide whether ads
 * run. Only when the package check passes does it then load the home fragment and the
 * interstitials, and prompt for a currency. At startup adPending lets the first interstitial load
 * or failure call showAdWithDelay, which shows LoadingDialog and two seconds later calls
 * showInterstitial; that tries AdMob, Audience Network and Appnext, then StartApp or the house ad.
 * Banners fall back from AdMob to Audience Network, then to the house banner or Appnext, and last
 * to StartApp, while counters space out interstitials on activity results and drawer switches.
 */
package com.hm.soft.mywallet;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.text.DecimalFormat;

import p32929.myhouseads2lib.HouseAds;
import p32929.myhouseads2lib.HouseAdsListener;

/**
 * DialogActionListener callbacks arrive with a dialog id. The ids passed to show here are 2 for
 * the currency and clear-data dialogs and 3 for the update dialog, and onPositive and onNegative
 * branch on them.
 */
public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        DialogActionListener {

    /**
     * prefs is reassigned as different files are needed: "app_open" in onCreate and when going
     * online, then "app" once the package check passes and in onPositive. onResume reads currency
     * from whichever file was opened last.
     */
    SharedPreferences prefs, subPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it outlives one activity instance. Its tag is what the back, resume and dialog
     * handlers test to decide which fragment to rebuild, and it stays null until onCreate passes
     * the package check.
     */
    static Fragment currentFragment;
    FragmentTransaction fragmentTransaction;
    /**
     * adCounter counts successful results from activities started by onClick; navAdCounter counts
     * drawer switches to a different screen. Both run from 0 to 3 and wrap to 0 on reaching 4.
     */
    int adCounter = 0, navAdCounter = 0;
    /**
     * True until the first interstitial callback at startup. While it is set, a load or load
     * failure from AdMob or Audience Network calls showAdWithDelay, and each such callback then
     * clears it, so later loads only fill the cache.
     */
    boolean adPending = true;
    LoadingDialog loadingDialog;
    /**
     * Pads to at least two integer digits, e.g. 7 formats as "07".
     */
    DecimalFormat decimalFormat = new DecimalFormat("00");
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    Intent intent;
    ComponentName resolvedActivity, fallbackComponent;
    /**
     * Used by startActivityForResult in onClick and matched in onActivityResult.
     * requestStoragePermission and onRequestPermissionsResult use the literal 100, which arrives
     * through the separate permission-result callback.
     */
    private int requestCode = 100;
    static String packageCheck = "";
    private StartAppAd startAppAd = new StartAppAd(this);
    private LinearLayout fallbackContainer;
    LinearLayout houseAdContainer;
    private AdView fbBannerView;
    /**
     * Set in onCreate only after the package check passes; the load, show and availability checks
     * further down all read these static holders.
     */
    static InterstitialAd fbInterstitial;
    static Interstitial appnextInterstitial;
    static HouseAds houseAds;
    /**
     * Cleared in onCreate when any purchase flag is set. Once it is false, the banner and
     * interstitial load calls in this class are skipped, as are the Audience Network and Appnext
     * branches of showInterstitial.
     */
    boolean adsEnabled = true;
    /**
     * Read from the "app" preferences; an empty value at startup opens CurrencyDialog.
     */
    String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                AudienceNetworkAds.initialize(this);
            } catch (Exception e) {
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                AudienceNetworkAds.initialize(this);
            } catch (Exception e) {
            }
        }
        AudienceNetworkAds.initialize(this);

        // HouseAds.adLoaded is static state read by the banner fallback, showAdWithDelay and
        // loadStartAppAd to decide whether a house ad can be used instead.
        HouseAds.init(getApplicationContext());
        HouseAds.setInterval(10);
        houseAdContainer = findViewById(R.id.adMy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState draws the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
// To stop gray colored drawer menu icons
        navigationView.setItemIconTintList(null);

        try {
            subPrefs = getSharedPreferences("sub", MODE_PRIVATE);
            // The keys run from purchase1 to purchase4 (i + 1 for i = 0..3). Any one of them being
            // true turns ads off, and a failure while reading them leaves ads on.
            for (int i = 0; i < 4; i++) {
                if (subPrefs.getBoolean("purchase" + String.valueOf(i + 1), false)) {
                    adsEnabled = false;
                }
            }
        } catch (Exception e) {
        }

        try {
            prefs = getApplicationContext().getSharedPreferences("app_open", MODE_PRIVATE);
            // An UpdateDialog with id 3 opens when the stored version is above 42; onPositive only
            // dismisses id 3.
            if (prefs.getInt("version", 0) > 42) {
                UpdateDialog.getInstance().show(this, 3, "Update Now", "Update Later");
            }
            // Banner and house ads are set up before the package check, so they run even when the
            // rest of onCreate is skipped.
            if (adsEnabled) {
                loadBannerAd();
                setupHouseAds();
            }
            // The same suffix is appended on both sides, so this matches only when
            // getPackageName() equals AppKeys.appKey. Most handlers repeat this test and do
            // nothing when it fails. Until onCreate sets packageCheck it is "", so every check
            // fails.
            packageCheck = getPackageName() + AppConstants.sdkVersion;
            if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                // Replaces the "app_open" handle with the "app" file, so the later read of prefs
                // in onResume sees the currency kept here.
                prefs = getApplicationContext().getSharedPreferences("app", MODE_PRIVATE);
                currency = prefs.getString("currency", "");
                // Empty means no currency has been chosen yet. The dialog uses id 2, whose
                // positive answer re-reads currency and rebuilds the current screen in onPositive.
                if (currency.isEmpty()) {
                    CurrencyDialog currencyDialog = CurrencyDialog.getInstance();
                    currencyDialog.show(this, 2, "OK", "No", null);
                }
                // Created before any interstitial load is started below, because showAdWithDelay
                // and every dismiss path use it.
                loadingDialog = new LoadingDialog(this, R.drawable.loading1);
                currentFragment = new HomeFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Replacing with the tag "home" sets the tag that the other handlers test; nothing
                // is added to the back stack.
                fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                fragmentTransaction.commit();
                // Created with the listener from createAdMobInterstitial; showInterstitial checks
                // this ad before any other.
                adMobInterstitial = createAdMobInterstitial();
                fbInterstitial = new InterstitialAd(
                        this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

                InterstitialAdListener fbInterstitialAdListener = new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // After a shown ad is closed, a new one is requested so the next
                        // showInterstitial call has a cached ad.
                        if (adsEnabled) {
                            fbInterstitial.loadAd();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed first load still calls showAdWithDelay, which goes on only if
                        // Appnext or a house ad is ready.
                        if (adPending) {
                            showAdWithDelay();
                        }
                        adPending = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // Only the first load while adPending is set triggers a display; later
                            // loads stay cached for showInterstitial.
                            if (adPending) {
                                showAdWithDelay();
                            }
                            adPending = false;
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                fbInterstitial.setAdListener(fbInterstitialAdListener);
                if (adsEnabled) {
                    fbInterstitial.loadAd();
                }
                MainActivity.this.subscribeToTopic();
                appnextInterstitial = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
                appnextInterstitial.setAutoPlay(true);
                appnextInterstitial.setMute(true);

// Allow the back button to close the ad
                appnextInterstitial.setBackButtonCanClose(true);

// Interstitial Ad has been loaded Successfully
                appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                    @Override
                    public void adLoaded(String placementID) {
                        try {
                            // When Appnext loads first, this clears adPending without showing
                            // anything, so later AdMob or Audience Network loads no longer trigger
                            // the startup ad.
                            adPending = false;
                        } catch (Exception e) {
                        }
                    }
                });

                appnextInterstitial.setOnAdOpenedCallback(new OnAdOpened() {
                    @Override
                    public void adOpened() {

                    }
                });

                appnextInterstitial.setOnAdClickedCallback(new OnAdClicked() {
                    @Override
                    public void adClicked() {

                    }
                });
                appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        // Refills after a close, like the Audience Network handler, and clears
                        // adPending so no later load triggers the startup display.
                        if (adsEnabled) {
                            appnextInterstitial.loadAd();
                        }
                        adPending = false;
                    }
                });

// Called if the ad failed to load
                appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String error) {

                    }
                });
// Load ad into memory
                if (adsEnabled) {
                    appnextInterstitial.loadAd();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs a banner fallback chain. The AdMob view stays hidden until it loads. On failure an
     * Audience Network banner goes into the adViewStartApp container; if that fails, the house
     * banner or an Appnext banner is used, and last a StartApp banner. Each call replaces the
     * AdMob listener and, with ads enabled, sends a fresh request, so every drawer switch restarts
     * the chain.
     */
    private void loadBannerAd() {
        //Admob Adview
        final com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
        // Hidden until onAdLoaded, so no empty space shows while the banner loads or after it
        // fails.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // Because of the GONE test, the fallback container is hidden only on the load that
                // first reveals the AdMob view.
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                    fallbackContainer = findViewById(R.id.adViewStartApp);
                    fallbackContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                adView.setVisibility(View.GONE);
                fallbackContainer = findViewById(R.id.adViewStartApp);
                // The house banner shows while Audience Network loads; that banner's onAdLoaded
                // hides it again.
                if (HouseAds.adLoaded) {
                    houseAdContainer.setVisibility(View.VISIBLE);
                }
                fbBannerView = new AdView(getApplicationContext(), "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                // Clears any banner left from an earlier failure, so only one sits in the
                // container.
                fallbackContainer.removeAllViews();
                fallbackContainer.addView(fbBannerView);
                fbBannerView.setAdListener(new AbstractAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        fallbackContainer.setVisibility(View.GONE);
                        fallbackContainer.removeAllViews();
                        // The house banner is used ahead of Appnext when it is ready; otherwise an
                        // Appnext banner fills the container.
                        if (HouseAds.adLoaded) {
                            houseAdContainer.setVisibility(View.VISIBLE);
                        } else {
                            final BannerView appnextBannerView = new BannerView(getApplicationContext());
                            appnextBannerView.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                            appnextBannerView.setBannerSize(BannerSize.BANNER);
                            fallbackContainer.addView(appnextBannerView);
                            appnextBannerView.loadAd(new BannerAdRequest());
                            appnextBannerView.setBannerListener(new BannerListener() {
                                @Override
                                public void onError(AppnextError appnextError) {
                                    super.onError(appnextError);
                                    // Last step of the chain: the StartApp banner gets no listener
                                    // here, and the container is made visible at once.
                                    fallbackContainer.setVisibility(View.GONE);
                                    fallbackContainer.removeAllViews();
                                    Banner startAppBannerView = new Banner(getApplicationContext());
                                    RelativeLayout.LayoutParams rlParams =
                                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    // Comment this line if you want banner at top.
                                    fallbackContainer.addView(startAppBannerView, rlParams);
                                    fallbackContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdLoaded(String bannerPlacementID) {
                                    super.onAdLoaded(bannerPlacementID);
                                    // A loaded Appnext banner takes over from the house banner.
                                    houseAdContainer.setVisibility(View.GONE);
                                    fallbackContainer.setVisibility(View.VISIBLE);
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
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Same hand-over as the Appnext success: the house banner is hidden and
                        // the container shown.
                        houseAdContainer.setVisibility(View.GONE);
                        fallbackContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                fbBannerView.loadAd();
            }
        });

        // With ads off, the listener is set but no request is sent, so the view stays hidden.
        if (adsEnabled) {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Creates the house ad instance bound to houseAdContainer and starts its load. The listener
     * closes LoadingDialog when a house interstitial appears and hides the container when its
     * banner fails. onCreate calls this before it creates loadingDialog, which onInterstitialShown
     * reads.
     */
    public void setupHouseAds() {
        houseAds = new HouseAds(this, "http://houseads.example/ad/index.php", houseAdContainer, 50);
        houseAds.setEmail("contact@mail.example");
        houseAds.setShareText(getResources().getString(R.string.app_name) + " Download Link = ");
        houseAds.setEnabled(true);

        houseAds.load();
        houseAds.setListener(new HouseAdsListener() {
            @Override
            public void onInterstitialLoaded() {

            }

            @Override
            public void onInterstitialShown() {
                // A house interstitial is shown from loadStartAppAd when StartApp fails, so the
                // spinner started by showAdWithDelay is closed here.
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onBannerFailed() {
                houseAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onBannerLoaded(LinearLayout banner) {

            }
        });
    }

    public void subscribeToTopic() {
        try {
            // Failures from the messaging library are ignored, so startup goes on without the
            // topic subscription.
            FirebaseMessaging.getInstance().subscribeToTopic("MyWallet");
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the screens opened by onClick count, and only with RESULT_OK. Trace:
        // results 1 and 3 show an ad, result 4 resets the count to 0, and result 5 becomes count 1
        // again, so every odd-numbered result shows an interstitial.
        if (requestCode == this.requestCode) {
            try {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    if (resultCode == RESULT_OK) {
                        if (adsEnabled) {
                            adCounter++;
                            if (adCounter == 1 || adCounter == 3) {
                                showInterstitial();
                                // After showing, loadInterstitials refills whichever networks have
                                // no loaded ad.
                                loadInterstitials();
                            }
                            if (adCounter == 4) {
                                adCounter = 0;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and the back press goes no further.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    // From the other three screens, back returns to a fresh home fragment instead
                    // of leaving. From home it falls through to the default handling, which closes
                    // the activity because no back stack entries are added here. When the package
                    // check fails, nothing happens.
                    if (currentFragment.getTag().equals("allTransview")
                            || currentFragment.getTag().equals("monthlyview")
                            || currentFragment.getTag().equals("export")) {
                        currentFragment = new HomeFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                        fragmentTransaction.commit();
                    } else {
                        super.onBackPressed();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shares plain text holding the app name and a store link built from the package name, through
     * a chooser.
     */
    private void shareApp() {
        String appName = getString(R.string.app_name);
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appName + ": https://play.google.com/store/apps/details?id=" + this.getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens AppConstants.marketUrlPrefix followed by the package name. A missing handler throws
     * ActivityNotFoundException, which the try in onNavigationItemSelected absorbs.
     */
    private void rateApp() {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.marketUrlPrefix + this.getPackageName()));
        startActivity(intent);
    }

    /**
     * Builds a mailto send intent. It is launched through a chooser only when some activity
     * resolves it and that activity is not the component named com.android.fallback/.Fallback.
     * Otherwise, or when the chooser cannot start, the same toast is shown.
     */
    private void sendFeedbackEmail() {
        try {
            intent = new Intent(Intent.ACTION_SENDTO)
                    .setData(new Uri.Builder().scheme("mailto").build())
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{"Support <contact@mail.example>"})
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, "Type your message here");
            // resolveActivity returns null when no installed activity matches the intent.
            resolvedActivity = intent.resolveActivity(getPackageManager());
            fallbackComponent =
                    ComponentName.unflattenFromString("com.android.fallback/.Fallback");
            if (resolvedActivity != null && !resolvedActivity.equals(fallbackComponent)) {
                try {
                    intent = Intent.createChooser(intent, "Send email with");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this,
                            "Couldn't find an email app and account", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MainActivity.this,
                        "Couldn't find an email app and account", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each screen item follows one pattern when the package check passes. A switch to a different
     * tag reloads the banner and advances navAdCounter, and then the fragment is rebuilt even if
     * it is already showing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        try {
            // A plain if, not part of the else-if chain below; resource ids are distinct, so at
            // most one branch runs.
            if (id == R.id.nav_home) {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    if (!currentFragment.getTag().equals("home")) {
                        // Called before the ads-enabled test, but loadBannerAd only sends a
                        // request when ads are enabled.
                        loadBannerAd();
                        if (adsEnabled) {

                            // navAdCounter is tested before it is incremented. At 0 the
                            // interstitials are preloaded, at 1 and 3 one is shown and then
                            // refilled, and at 2 nothing happens. Four switches therefore run
                            // preload, show, nothing, show, and then the count wraps to 0.
                            if (navAdCounter == 0) {
                                loadInterstitials();
                            }
                            if (navAdCounter == 1 || navAdCounter == 3) {
                                showInterstitial();
                                loadInterstitials();
                            }

                            navAdCounter++;
                            if (navAdCounter == 4) {
                                navAdCounter = 0;
                            }
                        }
                    }
                    // Rebuilt even when home is already showing, which refreshes it without
                    // advancing navAdCounter.
                    currentFragment = new HomeFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                    fragmentTransaction.commit();
                }
            }

            if (id == R.id.nav_monthly_view) {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    if (!currentFragment.getTag().equals("monthlyview")) {
                        loadBannerAd();
                        if (adsEnabled) {
                            if (navAdCounter == 0) {
                                loadInterstitials();
                            }

                            if (navAdCounter == 1 || navAdCounter == 3) {
                                showInterstitial();
                                loadInterstitials();
                            }
                            navAdCounter++;
                            if (navAdCounter == 4) {
                                navAdCounter = 0;
                            }
                        }
                    }
                    currentFragment = new DashboardFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, currentFragment, "monthlyview");
                    fragmentTransaction.commit();
                }
            } else if (id == R.id.nav_total_view) {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    if (!currentFragment.getTag().equals("allTransview")) {
                        loadBannerAd();
                        if (adsEnabled) {
                            if (navAdCounter == 0) {
                                loadInterstitials();
                            }
                            if (navAdCounter == 1 || navAdCounter == 3) {
                                showInterstitial();
                                loadInterstitials();
                            }
                            navAdCounter++;
                            if (navAdCounter == 4) {
                                navAdCounter = 0;
                            }
                        }
                    }
                    currentFragment = new AllTransactionsFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, currentFragment, "allTransview");
                    fragmentTransaction.commit();
                }
            } else if (id == R.id.nav_go_online) {
                // Stores the mode "online" in "app_open" and hands over to WelcomeActivity; finish
                // removes this activity, so back does not return to it.
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    prefs = getSharedPreferences("app_open", MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("mode", "online");
                    prefsEditor.apply();
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                    finish();
                }
            } else if (id == R.id.feedback) {
                sendFeedbackEmail();
            } else if (id == R.id.nav_share) {
                shareApp();
            } else if (id == R.id.nav_send) {
                rateApp();
            } else if (id == R.id.nav_change_currency) {
                // Same dialog id 2 as at startup, so a positive answer re-reads currency and
                // rebuilds the current screen.
                CurrencyDialog currencyDialog = CurrencyDialog.getInstance();
                currencyDialog.show(this, 2, "Yes", "No", null);
            } else if (id == R.id.nav_all_clear) {
                // Also id 2, so a positive answer goes through the same rebuild path in
                // onPositive.
                ClearDataDialog clearDataDialog = ClearDataDialog.getInstance();
                clearDataDialog.show(this, 2, "Yes", "No");
            } else if (id == R.id.nav_save_excel) {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    if (!currentFragment.getTag().equals("export")) {
                        loadBannerAd();
                        if (adsEnabled) {
                            if (navAdCounter == 0) {
                                loadInterstitials();
                            }
                            if (navAdCounter == 1 || navAdCounter == 3) {
                                showInterstitial();
                                loadInterstitials();
                            }
                            navAdCounter++;
                            if (navAdCounter == 4) {
                                navAdCounter = 0;
                            }
                        }
                    }
                    currentFragment = new ExportFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, currentFragment, "export");
                    fragmentTransaction.commit();
                }
            } else if (id == R.id.nav_go_purchase) {
                // The purchase flags are read only in onCreate, so a change to them takes effect
                // when the activity is next created.
                startActivity(new Intent(getApplicationContext(), PurchaseActivity.class));
            }
        } catch (Exception e) {
        }

        // Runs after every branch, including those whose exception was absorbed, so the drawer
        // closes and the item is reported as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens BlanceCradit for the add view and BlanceDabite for the ex view with this.requestCode,
     * so their results reach onActivityResult and advance adCounter.
     */
    public void onClick(View v) {
        try {
            if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                int viewId = v.getId();
                if (viewId == R.id.add) {
                    intent = new Intent(getApplicationContext(),
                            BlanceCradit.class);
                    startActivityForResult(intent, requestCode);
                }
                if (viewId == R.id.ex) {
                    intent = new Intent(getApplicationContext(),
                            BlanceDabite.class);
                    startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
        }
    }

    private void requestStoragePermission() {
        try {
            if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                // Both storage permissions are requested with code 100 on API 23 and later. Below
                // that, permissions are granted at install and nothing is requested.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, 100);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Starts false, so a result for any other request code counts as denied. For code 100
            // every entry must be granted. An empty grantResults (an interrupted request) counts as denied.
            boolean allPermissionsGranted = false;
            if (requestCode == 100) {
                allPermissionsGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    allPermissionsGranted = allPermissionsGranted && result == PackageManager.PERMISSION_GRANTED;
                }
            }

            // After a grant the content is reset to a fresh home fragment, whatever screen was
            // showing before.
            if (allPermissionsGranted) {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    Toast.makeText(this, "Storage permission allowed", Toast.LENGTH_LONG).show();
                    currentFragment = new HomeFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                    fragmentTransaction.commit();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This check is true after a denial where asking again is still allowed. It is
                    // false once the user has chosen not to be asked again, so the toast appears
                    // only in the first case.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, getString(R.string.storagepermissiondenied), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after onCreate and on every return to the activity. Without storage permission it asks
     * for it. With the permission, the screen matching the current tag is replaced by a new
     * instance so its content is built afresh; other tags are left as they are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                currency = prefs.getString("currency", "");

                // checkSelfPermission returns PERMISSION_DENIED (-1) or PERMISSION_GRANTED (0), so
                // a value below zero means not granted.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) < 0) {
                    requestStoragePermission();
                } else {
                    if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                        if (currentFragment.getTag().equals("allTransview")) {
                            currentFragment = new AllTransactionsFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, currentFragment, "allTransview");
                            fragmentTransaction.commit();
                        }
                        if (currentFragment.getTag().equals("monthlyview")) {
                            currentFragment = new DashboardFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, currentFragment, "monthlyview");
                            fragmentTransaction.commit();
                        }
                        if (currentFragment.getTag().equals("home")) {
                            currentFragment = new HomeFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                            fragmentTransaction.commit();
                        }
                        if (currentFragment.getTag().equals("export")) {
                            currentFragment = new ExportFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, currentFragment, "export");
                            fragmentTransaction.commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A spinner shown by showAdWithDelay during the two-second wait before an interstitial. It
     * cannot be cancelled, so only the ad and StartApp callbacks that call dismiss close it.
     */
    class LoadingDialog extends Dialog {
        private ImageView outerRing, innerRing;

        public LoadingDialog(Context context, int theme) {
            super(context, R.style.TransparentProgress);
            try {
                WindowManager.LayoutParams windowParams = getWindow().getAttributes();

                windowParams.gravity = Gravity.CENTER_HORIZONTAL;
                getWindow().setAttributes(windowParams);
                setTitle(null);
                setCancelable(false);
                setOnCancelListener(null);

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                setContentView(R.layout.custom_loading);
                outerRing = findViewById(R.id.load);
                innerRing = findViewById(R.id.load1);
            } catch (Exception e) {
            }
        }

        @Override
        public void show() {
            super.show();
            try {
                RotateAnimation outerRingRotation = new RotateAnimation(
                        360.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                outerRingRotation.setInterpolator(new LinearInterpolator());

                outerRingRotation.setRepeatCount(Animation.INFINITE);
                outerRingRotation.setDuration(1500);

                outerRing.setAnimation(outerRingRotation);
                outerRing.startAnimation(outerRingRotation);

                RotateAnimation innerRingRotation = new RotateAnimation(
                        0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                innerRingRotation.setInterpolator(new LinearInterpolator());

                innerRingRotation.setRepeatCount(Animation.INFINITE);
                innerRingRotation.setDuration(1500);

                innerRing.setAnimation(innerRingRotation);
                innerRing.startAnimation(innerRingRotation);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every id is dismissed first, and currency is re-read for every id. Id 1 resets to home. Id 2
     * rebuilds the current screen after the permission check, as onResume does. Other ids, such as
     * the update dialog's 3, are only dismissed.
     */
    @Override
    public void onPositive(final DialogInterface dialog, int dialogId) {
        prefs = getApplicationContext().getSharedPreferences("app", MODE_PRIVATE);
        currency = prefs.getString("currency", "");
        dialog.dismiss();
        if (dialogId == 1) {
            dialog.dismiss();
            try {
                if (packageCheck.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    currentFragment = new HomeFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                    fragmentTransaction.commit();
                }
            } catch (Exception e) {
            }
        } else if (dialogId == 2) {
            dialog.dismiss();
            try {
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) < 0) {
                    requestStoragePermission();
                } else {
                    if (currentFragment.getTag().equals("allTransview")) {
                        currentFragment = new AllTransactionsFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, currentFragment, "allTransview");
                        fragmentTransaction.commit();
                    }
                    if (currentFragment.getTag().equals("monthlyview")) {
                        currentFragment = new DashboardFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, currentFragment, "monthlyview");
                        fragmentTransaction.commit();
                    }
                    if (currentFragment.getTag().equals("home")) {
                        currentFragment = new HomeFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, currentFragment, "home");
                        fragmentTransaction.commit();
                    }
                    if (currentFragment.getTag().equals("export")) {
                        currentFragment = new ExportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, currentFragment, "export");
                        fragmentTransaction.commit();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onNegative(DialogInterface dialog, int dialogId) {
        if (dialogId == 1) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the AdMob interstitial with a listener that mirrors the Audience Network one. While
     * adPending is set, a load, or a failure with ads on, calls showAdWithDelay. On close it
     * refills the other networks, closes the spinner and clears adPending.
     */
    private com.google.android.gms.ads.InterstitialAd createAdMobInterstitial() {
        com.google.android.gms.ads.InterstitialAd adInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        try {
            adInterstitial.setAdUnitId("ca-app-pub-");

            adInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    try {
                        if (adPending) {
                            showAdWithDelay();
                        }
                        adPending = false;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (adsEnabled) {
                        try {
                            if (adPending) {
                                showAdWithDelay();
                            }
                            adPending = false;
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    if (adsEnabled) {
                        loadInterstitials();
                    }
                    try {
                        if (loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        adPending = false;
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
        return adInterstitial;
    }

    /**
     * Gives a ready ad a two-second lead-in behind LoadingDialog before showInterstitial runs. It
     * returns at once when none of Audience Network, Appnext and the house ad reports a loaded ad;
     * AdMob is not part of this test.
     */
    private void showAdWithDelay() {
        if (!fbInterstitial.isAdLoaded()
                && !appnextInterstitial.isAdLoaded()
                && !HouseAds.adLoaded) {
            return;
        }
        try {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // A Handler created without arguments binds to the calling thread's looper, so the
            // delayed showInterstitial runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitial();
                }
            }, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Tries the sources in order: AdMob, then, with ads enabled, Audience Network and then
     * Appnext. If none is loaded, it refills those two and falls back to StartApp. Each ad shown
     * here closes LoadingDialog, while the StartApp path closes it in its own callbacks. The AdMob
     * branch is not under the adsEnabled test.
     */
    public void showInterstitial() {
        try {
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (adsEnabled) {
                    if (fbInterstitial.isAdLoaded()) {
                        fbInterstitial.show();
                        if (loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (appnextInterstitial.isAdLoaded()) {
                        appnextInterstitial.showAd();
                        if (loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        loadInterstitials();
                        loadStartAppAd();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests a StartApp interstitial and shows it as soon as it arrives, after refilling the
     * other networks and closing the spinner. If none arrives, the house interstitial is shown
     * when HouseAds reports one loaded. Both outcomes close LoadingDialog.
     */
    void loadStartAppAd() {
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                loadInterstitials();
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                startAppAd.showAd();
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                if (HouseAds.adLoaded) {
                    houseAds.show(MainActivity.this);
                }
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests only the networks without a loaded ad, so a cached ad is kept rather than replaced;
     * AdMob and StartApp are not touched here.
     */
    private void loadInterstitials() {
        if (adsEnabled) {
            if (!fbInterstitial.isAdLoaded()) {
                fbInterstitial.loadAd();
            }
            if (!appnextInterstitial.isAdLoaded()) {
                appnextInterstitial.loadAd();
            }
        }
    }
}
