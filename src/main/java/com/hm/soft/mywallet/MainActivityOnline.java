/*
 * Runs the online-mode main screen of a wallet app. It hosts two report fragments in one content
 * frame behind a navigation drawer, sends add-income and add-expense taps to entry screens, and
 * exports the shown report after a storage permission check. Ad handling runs through every flow:
 * onCreate reads stored purchase flags to decide whether ads run, then sets up Facebook and
 * Appnext interstitials and a layered banner chain. Later events call showInterstitial according
 * to a shared session counter. Static fragment and ad fields plus the showAds and showAdsOnLoad
 * flags are shared, so the order in which callbacks flip those flags decides which ad appears.
 */
package com.hm.soft.mywallet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hm.soft.mywallet.counter.SessionCounter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import p32929.myhouseads2lib.HouseAds;
import p32929.myhouseads2lib.HouseAdsListener;

/**
 * Implements both the drawer item listener and DialogActionListener, so navigation taps arrive in
 * onNavigationItemSelected and dialog buttons arrive in onPositive and onNegative, each keyed by a
 * which code.
 */
public class MainActivityOnline extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, DialogActionListener {
    /**
     * prefs is reassigned to whichever preferences file a method needs (login, data or app_open),
     * so its value depends on the last caller; subPrefs holds the purchase flags read once in
     * onCreate.
     */
    SharedPreferences prefs, subPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static, so every handler sees the same current fragment instances; handlers swap in fresh
     * instances rather than reusing them, and the shown flags on these instances decide which
     * report counts as on screen.
     */
    static OnlineReportFragment homeFragment;
    static TotalReportFragment allItemsFragment;
    String email, userName, password;
    private AdView facebookBanner;
    Intent intent;
    /**
     * Used by sendFeedbackEmail to compare the resolved mail handler with the platform's fallback
     * activity.
     */
    ComponentName emailResolved, fallbackComponent;
    FragmentTransaction fragmentTransaction;
    /**
     * Shared request code for the entry screens and the storage permission request;
     * onActivityResult only reacts to results tagged with it.
     */
    private int requestCode = 100;
    static boolean debugMode;LoadingDialog loadingDialog;
    LinearLayout houseAdContainer;

    /**
     * Static interstitial instances outlive this activity; each onCreate replaces them with new
     * ones bound to the new activity.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    static InterstitialAd facebookInterstitial;
    private LinearLayout bannerContainer;
    static Interstitial appnextInterstitial;


    static HouseAds houseAds;
    int loadCount = 0, pendingCount = 0, sessionCount = 0;
    /**
     * showAds turns false once any purchase flag is set, and it blocks every ad load and show.
     * showAdsOnLoad starts true so that the first interstitial to finish loading, or to fail,
     * triggers showAdWhenReady; showInterstitial and the Appnext close callback clear it, which
     * ends that auto-show phase.
     */
    boolean showAdsOnLoad=true,showAds=true;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Counts Facebook interstitial displays; the dismiss callback reloads only while this is below
     * 2, so that callback stops requesting new Facebook ads after the second display.
     */
    int facebookShownCount = 0;
    /**
     * Built in onCreate from the package name and SDK version and compared with the expected key
     * before almost every action; when it does not match, the drawer, fragments, loading dialog
     * and banners are never set up.
     */
    static String packageKey = "";
    static int adCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_online);

        try {
            // HouseAds is initialised from the application context before setupHouseAds builds any
            // instance; its static adLoaded flag is what the banner chain, showAdWhenReady and
            // showInterstitial consult.
            HouseAds.init(getApplicationContext());
            HouseAds.setInterval(10);
            houseAdContainer=findViewById(R.id.adMy);
            // Together the two SDK checks cover every API level, so the Audience Network SDK is
            // initialised on all devices before any Facebook ad is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    AudienceNetworkAds.initialize(this);
                }catch (Exception e){

                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    AudienceNetworkAds.initialize(this);
                }catch (Exception e){

                }

            }
            // Runs before the key check, so the topic subscription happens even when the rest of
            // the setup is skipped.
            subscribeToTopic();

            try {
                // Must be opened before the purchase loop below reads it.
                subPrefs = getSharedPreferences("sub", MODE_PRIVATE);
            }catch (Exception e){

            }

            packageKey = getPackageName() + AppConstants.sdkVersion;
            if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                allItemsFragment = new TotalReportFragment();
                homeFragment = new OnlineReportFragment();
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                // Created only here, inside the key check; showAdWhenReady, showInterstitial and
                // the StartApp callbacks all show or dismiss this single dialog.
                loadingDialog=new LoadingDialog(this,R.drawable.loading1);
                // Checks purchase1 through purchase4; any one set to true disables ads for the
                // whole session. For example, purchase3 = true leaves showAds false even when the
                // other three are false.
                for (int i = 0; i < 4; i++) {
                    if (subPrefs.getBoolean("purchase" + (i + 1), false)) {
                        showAds=false;
                    }
                }
                adMobInterstitial = createAdMobInterstitial();

                // Both the load callback and the error callback of this Facebook interstitial may
                // call showAdWhenReady during the auto-show phase, and that shows whichever
                // network is ready, not necessarily Facebook.
                facebookInterstitial = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // An error still tries to show, because an Appnext or house ad may already
                        // be loaded; showAdWhenReady does nothing if none is.
                        if (showAdsOnLoad) {
                            showAdWhenReady();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            if (showAdsOnLoad) {
                                showAdWhenReady();
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        facebookShownCount++;
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // The first dismissal sees facebookShownCount at 1 and reloads; after the
                        // second display the count is 2, so no further reload starts from here.
                        if(showAds&facebookShownCount<2)
                        facebookInterstitial.loadAd();

                    }
                });
                // The first Facebook request goes out only with ads enabled; without it isAdLoaded
                // stays false and every show path skips Facebook.
                if(showAds)
                    facebookInterstitial.loadAd();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // Ties the drawer to the toolbar's navigation icon; syncState aligns the icon with
                // the drawer's current open state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

                NavigationView navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                // A null tint list keeps the menu icons in their own colours instead of the
                // default tint.
                navigationView.setItemIconTintList(null);

                // The header shows the email and name saved in the login preferences; a missing
                // value shows only the label.
                View headerView = navigationView.getHeaderView(0);
                prefs = getSharedPreferences("login", MODE_PRIVATE);
                email = prefs.getString("email", "");
                password = prefs.getString("pass", "");
                userName = prefs.getString("name", "");
                ((TextView) headerView.findViewById(R.id.emailid)).setText("Email: " + email);
                ((TextView) headerView.findViewById(R.id.name)).setText("Name: " + userName);

                // The home report is the starting fragment, tagged home; other handlers swap
                // between it and the total report tagged all.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame,
                        homeFragment, "home");
                fragmentTransaction.commit();
                // Runs even with ads disabled because it hides the AdMob view; the banner request
                // inside goes out only when showAds is true.
                setupAdMobBanner();

                // House ads are created only with ads enabled; showInterstitial, the only caller
                // of houseAds.show, checks showAds first.
                if(showAds)
                    setupHouseAds();

            }
            // The Appnext interstitial is built outside the key check, so it exists even when the
            // rest of setup was skipped; the autoplay and mute settings apply to its video ads.
            appnextInterstitial = new Interstitial(MainActivityOnline.this, "YOUR_APPNEXT_PLACEMENT_ID");
            appnextInterstitial.setAutoPlay(true);

                //set the muting mode for videos (true is muted)
                appnextInterstitial.setMute(true);

                //set whether you want to allow the user to close the ad by pressing
                //the 'Back' button (true will allow the back button, false will disable the button)
                appnextInterstitial.setBackButtonCanClose(true);

                //set a callback for when an ad has been received from the server
                appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                    @Override
                    public void adLoaded(String placementID) {
                        try {
                            if (showAdsOnLoad) {

                            }
                        }catch (Exception e){

                        }
                    }
                });

                //set a callback for when an ad has been opened
                appnextInterstitial.setOnAdOpenedCallback(new OnAdOpened() {
                    @Override
                    public void adOpened() {
                    }
                });

                //set a callback for when an ad has been clicked by the user
                appnextInterstitial.setOnAdClickedCallback(new OnAdClicked() {
                    @Override
                    public void adClicked() {
                    }
                });

                //sets a callback for when an ad has been closed
                appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        // Closing an Appnext ad requests the next one and ends the auto-show
                        // phase, so later loads no longer pop ads on their own.
                        if(showAds)
                        appnextInterstitial.loadAd();
                        showAdsOnLoad=false;
                    }
                });

                //sets a callback if an error has occurred during downloading or displaying the ad
                appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String error) {
                    }
                });


            // Initial Appnext request; like the Facebook one it starts only with ads enabled.
            if(showAds)
                appnextInterstitial.loadAd();

        }catch (Exception e){

        }

    }

    /**
     * Banner chain: AdMob, then Facebook, then a house ad when HouseAds.adLoaded is set or Appnext otherwise,
     * then StartApp. Each step starts only when the one before it fails.
     */
    private void setupAdMobBanner() {
        final com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
        // Kept hidden until a banner actually arrives, so failed or disabled loads leave no empty
        // space.
        adView.setVisibility(View.GONE);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only the first successful load changes visibility, because later refreshes find
                // the view already visible. The StartApp container is hidden so that two banners
                // never stack.
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                    bannerContainer =
                            findViewById(R.id.adViewStartApp);
                    bannerContainer.setVisibility(View.GONE);
                }
            }



            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                // bannerContainer is looked up here because the fallback listeners below use it;
                // it holds whichever fallback banner is current.
                bannerContainer =
                        findViewById(R.id.adViewStartApp);
                // A loaded house ad is shown at once as a placeholder while the Facebook banner
                // loads; the Facebook or Appnext success callbacks hide it again.
                if(HouseAds.adLoaded){
                    houseAdContainer.setVisibility(View.VISIBLE);
                }
                facebookBanner = new AdView(getApplicationContext(),
                        "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                // Clearing first drops any banner left from an earlier run of the chain, such as
                // when navigation calls this method again.
                bannerContainer.removeAllViews();
                bannerContainer.addView(facebookBanner);
                facebookBanner.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        super.onError(ad, error);
                        // On a Facebook failure the container is emptied and hidden before the
                        // next step decides what fills the slot.
                        bannerContainer.setVisibility(View.GONE);
                        bannerContainer.removeAllViews();

                        // A ready house ad ends the chain; only without one does the chain move on
                        // to an Appnext banner in the same container.
                        if(HouseAds.adLoaded) {
                            houseAdContainer.setVisibility(View.VISIBLE);
                        }else{
                            BannerView banner = new BannerView(getApplicationContext());
                            banner.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                            banner.setBannerSize(BannerSize.BANNER);
                            bannerContainer.addView(banner);

                            BannerAdRequest bannerRequest = new BannerAdRequest();
                            // The request goes out just before the listener is attached; the
                            // callbacks below handle its success or failure.
                            banner.loadAd(bannerRequest);
                            banner.setBannerListener(new BannerListener() {
                                @Override
                                public void onError(AppnextError appnextError) {
                                    super.onError(appnextError);
                                    bannerContainer.setVisibility(View.GONE);

                                    //Sets a callback when an error occurred during the loading
                                    //process of the banner (for example when no ad is available)
                                    bannerContainer.removeAllViews();
                                    // Last step: a StartApp banner centred at the bottom of the
                                    // container, made visible without waiting for any load
                                    // callback.
                                    Banner startAppBanner = new Banner(getApplicationContext());
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    bannerContainer.addView(startAppBanner, layoutParams);
                                    bannerContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdLoaded(String bannerPlacementId) {
                                    super.onAdLoaded(bannerPlacementId);
                                    // A real network banner replaces the house ad placeholder.
                                    houseAdContainer.setVisibility(View.GONE);
                                    bannerContainer.setVisibility(View.VISIBLE);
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
                        // Same hand-off as the Appnext success: the house placeholder is hidden
                        // and the Facebook banner is shown.
                        houseAdContainer.setVisibility(View.GONE);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });

                // Starts the Facebook step; none of the fallbacks above run until this load
                // resolves.
                facebookBanner.loadAd();

            }
        });

        // The chain starts only here and only with ads enabled; with ads off the listener is
        // attached but never fires.
        if(showAds)
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called only when ads are enabled. The onBannerFailed() callback hides the house ad container.
     */
    public void setupHouseAds() {
        // Binds the house ad banner to houseAdContainer, the same view the banner chain shows or
        // hides based on HouseAds.adLoaded.
        houseAds = new HouseAds(this, "http://ads.example/ad/index.php",houseAdContainer, 50);
        houseAds.setEmail("support@mail.example");
        houseAds.setShareText(getResources().getString(R.string.app_name) + " Download Link = ");
        houseAds.setEnabled(true);
        houseAds.load();
        houseAds.setListener(new HouseAdsListener() {

            @Override
            public void onInterstitialLoaded() {

            }

            @Override
            public void onBannerLoaded(LinearLayout view) {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onBannerFailed() {
                houseAdContainer.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // AdState works as a one-shot flag: it is cleared at once, so the refresh below runs once
        // each time something enables it, not on every resume.
        if (AdState.getInstance().isEnabled()) {
            AdState.getInstance().setEnabled(false);

            try {
                // Sets reload and reload1 in the data preferences and then rebuilds the shown
                // fragment; onPositive and onActivityResult write the same pair after data
                // changes.
                prefs = getSharedPreferences("data", MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("reload", true);
                prefsEditor.putBoolean("reload1", true);
                prefsEditor.apply();
                    if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                        // At most one fragment is rebuilt: home wins if both flags are set, and
                        // nothing is rebuilt if neither is.
                        if (homeFragment.shown) {
                            homeFragment = new OnlineReportFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame,
                                    homeFragment, "home");
                            fragmentTransaction.commit();
                        }else if (allItemsFragment.shown) {
                            allItemsFragment = new TotalReportFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame,
                                    allItemsFragment, "all");
                            fragmentTransaction.commit();
                        }
                    }

                // The session counter sets how often interstitials appear: one is tried when the
                // count is 3 or 10, before the increment. Past 20 it wraps to 1, so 20 becomes 21
                // and then 1, and the cycle 1 to 20 repeats with two ad attempts each time.
                if (SessionCounter.getInstance().getCount() == 3||SessionCounter.getInstance().getCount()==10) {
                    showInterstitial();
                }
                SessionCounter.getInstance().setCount(SessionCounter.getInstance().getCount() + 1);
                if (SessionCounter.getInstance().getCount() > 20) {
                    SessionCounter.getInstance().setCount(1);
                }
            }catch (Exception e){

            }
        }
        }



    /**
     * Handles the add and ex buttons. Each opens an entry screen with the online extra, started
     * for a result with requestCode so that onActivityResult can refresh the report; other view
     * ids are ignored.
     */
    public void onClick(View v) {
        try {
            if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                switch (v.getId()) {
                    case R.id.add:
                        intent = new Intent(getApplicationContext(), BlanceCradit.class);
                        intent.putExtra("online", "online");
                        startActivityForResult(intent, requestCode);
                        break;

                    case R.id.ex:
                        intent = new Intent(getApplicationContext(), BlanceDabite.class);
                        intent.putExtra("online", "online");
                        startActivityForResult(intent, requestCode);
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests the storage permissions defined in {@link Manifest.permission}.
     * Runtime permission is required on API Level 23 and above.
     * The state of the permission is received in {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private void requestStoragePermission(int requestCode) {
        try {
            if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                // Permission has not been granted and must be requested.
                final String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                // Below API 23 permissions are granted at install, so no request is made and no
                // result callback follows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    requestPermissions(permissions, requestCode);

                }
            }

        } catch (Exception e) {

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        boolean permissionGranted = false;
        try {
            // Only the storage request code counts; any other code leaves permissionGranted false
            // and falls through to the denied branch.
            if (requestCode == 100) {
                permissionGranted = true;
                // Once a result is denied the flag stays false, so every later result also shows
                // the denial toast: [GRANTED, DENIED] gives one toast and [DENIED, GRANTED] gives
                // two. An empty result array keeps the flag true.
                for (final int result : grantedResults)
                    // Check that every requested permission has been granted
                    if (permissionGranted && result == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    } else {
                        Toast.makeText(this, "Storage permission not allowed", Toast.LENGTH_LONG).show();
                        permissionGranted = false;
                    }
            }

            if (permissionGranted) {
                // Storage permission has been granted.
                Toast.makeText(this, "Storage permission allowed", Toast.LENGTH_LONG).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A false rationale after a denial means the user chose not to be asked again,
                    // so no message is shown; true means a plain denial, and the explanatory toast
                    // appears.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!showRationale) {
                        // User selected 'never ask again'

                    } else {
                        Toast.makeText(this, getString(R.string.storagepermissiondenied), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and does not leave the screen in the same press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    // From the total report, back returns to a fresh home report instead of
                    // leaving; from home the default back handling runs.
                    if (allItemsFragment.shown) {
                        allItemsFragment.shown = false;
                        homeFragment = new OnlineReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                homeFragment, "home");
                        fragmentTransaction.commit();
                    } else {
                        super.onBackPressed();
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    private void shareApp() {
        // Shares a plain-text store link built from this package name through the system chooser.
        String appName = getString(R.string.app_name);
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appName + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void rateApp() {
        // Opens the store page by appending the package name to the market URL prefix.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.marketUrlPrefix + getPackageName()));
        startActivity(intent);
    }

    /**
     * Send an email to the recipent of the feedback.
     */
    private void sendFeedbackEmail() {
        // Build email intent
        intent = new Intent(Intent.ACTION_SENDTO)
                .setData(new Uri.Builder().scheme("mailto").build())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{"Support <support@mail.example>"})
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, "Type your message here");

        // resolveActivity finds the default handler for mailto. The platform's fallback activity
        // is what comes back when no real app can take the intent, so a match with it counts as no
        // mail app.
        emailResolved = intent.resolveActivity(getPackageManager());
        fallbackComponent = ComponentName.unflattenFromString("com.android.fallback/.Fallback");

        // Email app installed? Looking for an Activity that can handle mailto Uri.
        if (emailResolved != null && !emailResolved.equals(fallbackComponent)) {
            // If the chooser still fails to launch, control falls through to the same toast as the
            // no-app case.
            try {
                intent = Intent.createChooser(intent, "Send email with");
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException ex) {
            }
        }

        // No email app available; let the user know.
        Toast.makeText(this, "Couldn't find an email app and account", Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_online, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.logout) {
            try {
                // Tops up any interstitials not yet loaded, but reloadInterstitials only acts
                // after the auto-show phase has ended.
                if(showAds)
                    reloadInterstitials();
                // checkSelfPermission returns PERMISSION_DENIED (-1) when the permission is not
                // granted, so a value below zero means it must be requested first; the export
                // dialog opens only once it is granted. onPositive treats which 6 as PDF export
                // and 7 as Excel export.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        < 0) {
                    requestStoragePermission(100);
                } else {
                    SaveChoiceDialog.getInstance().show(this, 6, "OK", "CANCEL");
                }
                // The item is consumed here; only an exception or another item id reaches the
                // superclass.
                return true;
            } catch (Exception e) {
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        try {
            if (id == R.id.nav_home) {
                    if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                        isNetworkAvailable();
                        // Moving from the total report to home re-runs the banner chain and tries
                        // an interstitial; tapping home while already home skips both.
                        if (allItemsFragment.shown) {
                            setupAdMobBanner();
                            showInterstitial();
                        }
                        // Cleared before the swap so that handlers checking allItemsFragment.shown
                        // no longer treat the total report as current.
                        allItemsFragment.shown = false;
                        homeFragment = new OnlineReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                homeFragment, "home");
                        fragmentTransaction.commit();
                    }
            } else if (id == R.id.nav_total_view) {

                    if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                        // Mirrors the home case: switching away from home refreshes the banners
                        // and tries an interstitial.
                        if (homeFragment.shown) {

                            setupAdMobBanner();
                            showInterstitial();

                        }
                        homeFragment.shown = false;
                        allItemsFragment = new TotalReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                allItemsFragment, "all");
                        fragmentTransaction.commit();
                    }
            } else if (id == R.id.nav_go_offline) {

                    if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                        // Stores offline mode in the app_open preferences, then opens the offline
                        // main screen and finishes this one so that back does not return here.
                        prefs = getSharedPreferences("app_open", MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("mode", "offline");
                        prefsEditor.apply();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

            }
            else  if (id == R.id.nav_go_passChange) {

                    if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {

                        // The password change screen opens on top, and this activity stays in the
                        // back stack.
                        Intent intent = new Intent(getApplicationContext(), ForgetPass.class);
                        startActivity(intent);

                    }

            }
            else if (id == R.id.feedback) {
                sendFeedbackEmail();
            } else if (id == R.id.nav_share) {
                shareApp();
            } else if (id == R.id.nav_send) {
                rateApp();

            }
            else if (id == R.id.nav_change_currency) {
                // Opened with code 2; in onPositive code 2 rebuilds the shown report without
                // touching the reload flags or the session counter.
                CurrencyDialog.getInstance().show(this, 2, "Yes", "No", null);
            }
            else if (id == R.id.nav_go_purchase) {
                startActivity(new Intent(getApplicationContext(), PurchaseActivity.class));
            }
        } catch (Exception e) {

        }

        // Every item, including one whose action threw, closes the drawer and is reported as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onPositive(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which 1 marks data for reload, rebuilds the shown report and advances the session
        // counter as onResume does; 2 only rebuilds; 6 and 7 export the shown report as PDF or
        // Excel.
        if (which == 1) {
            prefs = getSharedPreferences("data", MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("reload", true);
            prefsEditor.putBoolean("reload1", true);
            prefsEditor.apply();
            dialog.dismiss();
            try {
                if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    // Both flags are checked on their own here, unlike onResume, so if both were
                    // set both fragments are rebuilt and the last commit, home, ends up in the
                    // frame.
                    if (allItemsFragment.shown) {
                        allItemsFragment = new TotalReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                allItemsFragment, "all");
                        fragmentTransaction.commit();
                    }
                    if (homeFragment.shown) {
                        homeFragment = new OnlineReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                homeFragment, "home");
                        fragmentTransaction.commit();
                    }
                }
                // Same cadence as onResume: an attempt at 3 and 10, with a wrap to 1 past 20.
                if (SessionCounter.getInstance().getCount() == 3||SessionCounter.getInstance().getCount()==10) {
                    showInterstitial();
                }
                SessionCounter.getInstance().setCount(SessionCounter.getInstance().getCount() + 1);
                if (SessionCounter.getInstance().getCount() > 20) {
                    SessionCounter.getInstance().setCount(1);
                }
            } catch (Exception e) {

            }
        } else if (which == 2) {
            dialog.dismiss();
            try {
                if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    if (allItemsFragment.shown) {
                        allItemsFragment = new TotalReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                allItemsFragment, "all");
                        fragmentTransaction.commit();
                    }
                    if (homeFragment.shown) {
                        homeFragment = new OnlineReportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,
                                homeFragment, "home");
                        fragmentTransaction.commit();
                    }
                }
            } catch (Exception e) {

            }
        } else {
            try {
                if (which == 6) {
                    // save to pdf
                    dialog.dismiss();
                    // Exports whichever report is shown. Without storage permission it requests it
                    // instead, and nothing exports until the user picks export again after
                    // granting.
                    if (allItemsFragment.shown) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                < 0) {
                            requestStoragePermission(100);
                        } else {
                            allItemsFragment.createPdf();
                        }
                    }
                    if (homeFragment.shown) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                < 0) {
                            requestStoragePermission(100);
                        } else {
                            homeFragment.createPdf();
                        }

                    }
                } else if (which == 7) {
                    // save to Excel
                    dialog.dismiss();
                    // The Excel path mirrors the PDF path but calls exportExcel.
                    if (allItemsFragment.shown) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                < 0) {
                            requestStoragePermission(100);
                        } else {
                            allItemsFragment.exportExcel();
                        }
                    }
                    if (homeFragment.shown) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                < 0) {
                            requestStoragePermission(100);
                        } else {
                            homeFragment.exportExcel();
                        }

                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onNegative(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Negative answers only dismiss the dialog; no state changes for any code.
        if (which == 1) {
            try {

                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the entry screens that onClick started with requestCode are handled.
        if (requestCode == this.requestCode) {
            try {
                if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {
                    // A cancelled entry leaves the report and the counter untouched.
                    if (resultCode == RESULT_OK) {
                        prefs = getSharedPreferences("data", MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("reload", true);
                        prefsEditor.putBoolean("reload1", true);
                        prefsEditor.apply();
                        if (allItemsFragment.shown) {
                            allItemsFragment = new TotalReportFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame,
                                    allItemsFragment, "all");
                            fragmentTransaction.commit();
                        } else if (homeFragment.shown) {
                            homeFragment = new OnlineReportFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame,
                                    homeFragment, "home");
                            fragmentTransaction.commit();
                        }
                        // Same 3-and-10 attempts as onResume, but this wrap resets to 0: a count
                        // of 20 becomes 21 and then 0.
                        if (SessionCounter.getInstance().getCount() == 3||SessionCounter.getInstance().getCount()==10) {
                            showInterstitial();
                        }
                        SessionCounter.getInstance().setCount(SessionCounter.getInstance().getCount() + 1);
                        if (SessionCounter.getInstance().getCount() > 20) {
                            SessionCounter.getInstance().setCount(0);
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Subscribes this device to the MyWallet Firebase Cloud Messaging topic; a failure is caught
     * so startup continues.
     */
    public void subscribeToTopic() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("MyWallet");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Builds the AdMob interstitial with empty callbacks and returns it even if configuring
     * throws, so onCreate always gets an instance to store.
     */
    private com.google.android.gms.ads.InterstitialAd createAdMobInterstitial() {
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        try {
            interstitial.setAdUnitId("ca-app-pub-");

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {
                }
            });
        } catch (Exception e) {
        }
        return interstitial;
    }

    /**
     * When at least one of the Facebook, Appnext or house ads is ready, shows the non-cancelable
     * loading dialog and calls showInterstitial 2000 ms later through a Handler on the calling
     * thread's looper; showInterstitial then closes the dialog. With nothing ready it does
     * nothing.
     */
    private void showAdWhenReady() {
        if(facebookInterstitial.isAdLoaded()||appnextInterstitial.isAdLoaded()||HouseAds.adLoaded) {
            try {
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitial();
                    }
                }, 2000);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows at most one interstitial, in priority order Facebook, Appnext, then house ad when
     * HouseAds.adLoaded is set. With none ready, it reloads the first two and falls back to a StartApp ad. It
     * does nothing when ads are disabled by a purchase. Each shown branch closes the loading
     * dialog opened by showAdWhenReady.
     */
    public void showInterstitial() {

        try {
            if(showAds) {
                // Every call with ads on ends the auto-show phase, so later loads no longer
                // trigger showAdWhenReady and reloadInterstitials becomes active.
                showAdsOnLoad = false;
                if (facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (appnextInterstitial.isAdLoaded()) {
                    appnextInterstitial.showAd();
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (HouseAds.adLoaded) {
                    houseAds.show(this);
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Nothing is ready: requests fresh Facebook and Appnext ads for next time and
                    // tries StartApp now, which also closes the loading dialog.
                    reloadInterstitials();
                    loadStartAppAd();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Loads a StartApp interstitial and shows it as soon as it arrives; both outcomes close the
     * loading dialog, so it does not stay up after the attempt.
     */
    void loadStartAppAd() {
        // load startApp ad
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // Refills the other networks while the StartApp ad plays.
                if (showAds)
                    reloadInterstitials();
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startAppAd.showAd();

            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // A failure only closes the dialog; no other network is tried.
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Requests only networks not already holding an ad, and only after the auto-show phase, so a
     * finished load cannot pop an ad unprompted through showAdWhenReady.
     */
    private void reloadInterstitials() {
        if (!showAdsOnLoad&showAds) {
            if (!facebookInterstitial.isAdLoaded())
                facebookInterstitial.loadAd();

            if (!appnextInterstitial.isAdLoaded())
                appnextInterstitial.loadAd();

        }
    }

    /**
     * Transparent dialog with two spinning images, shown briefly as a cover while an interstitial
     * is about to appear.
     */
    class LoadingDialog extends Dialog {
        private ImageView primarySpinner, secondarySpinner;

        public LoadingDialog(Context context, int theme) {
            super(context, R.style.TransparentProgress);
            try {
                WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();

                windowParams.gravity = Gravity.CENTER_HORIZONTAL;
                this.getWindow().setAttributes(windowParams);
                setTitle(null);
                // Back presses and outside taps cannot dismiss it; it closes only when code calls
                // dismiss, as the ad paths do.
                setCancelable(false);
                setOnCancelListener(null);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                // The two spinners are the load and load1 images from custom_loading; show
                // animates them.
                setContentView(R.layout.custom_loading);
                primarySpinner = findViewById(R.id.load);
                secondarySpinner = findViewById(R.id.load1);
            }catch (Exception e){

            }
        }

        @Override
        public void show() {
            // The animations start after super.show, once the dialog's views are on screen.
            super.show();
            try {
                // Both images turn once every 1500 ms around their own centres (0.5 of their
                // size), forever and at constant speed. This one runs from 360 to 0 and the second
                // from 0 to 360, so they spin in opposite directions.
                RotateAnimation primaryRotation =
                        new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                primaryRotation.setInterpolator(new LinearInterpolator());
                primaryRotation.setRepeatCount(Animation.INFINITE);
                primaryRotation.setDuration(1500);
                primarySpinner.setAnimation(primaryRotation);
                primarySpinner.startAnimation(primaryRotation);

                RotateAnimation secondaryRotation =
                        new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                secondaryRotation.setInterpolator(new LinearInterpolator());
                secondaryRotation.setRepeatCount(Animation.INFINITE);
                secondaryRotation.setDuration(1500);
                secondarySpinner.setAnimation(secondaryRotation);
                secondarySpinner.startAnimation(secondaryRotation);
            }catch (Exception e){

            }
        }
    }

    /**
     * connectivity is the literal value of Context.CONNECTIVITY_SERVICE, which is why the lint
     * warning is suppressed. Returns true for a connected or connecting active network, and false
     * when there is none or the lookup throws.
     */
    @SuppressLint("WrongConstant")
    private boolean isNetworkAvailable() {
        // get Connectivity Manager object to check connection
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService("connectivity");
            // Check for network connections
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
}
