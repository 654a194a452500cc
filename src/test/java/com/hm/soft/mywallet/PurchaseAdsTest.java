/*
 * Exercises the remove-ads purchase, the fall-through of ad networks with the interstitial
 * schedule, and the restore of bought subscriptions at start, all against the local backend. Tests
 * build activities directly and run phone time with Phone.pass so posted billing answers and ad
 * failures settle. They read results from views, the sub SharedPreferences file and ShadowDialog's
 * shown dialogs. A sku is bought only after BillingClient.recordTestPurchase; the record is keyed
 * by the application context, so every activity in the test sees it.
 */
package com.hm.soft.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.hm.soft.mywallet.counter.SessionCounter;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Remove-ads purchase, the ad fallback chains and interstitial schedule, and the restore at start. */
@RunWith(WalletTestRunner.class)
public class PurchaseAdsTest {

    private Context app;

    @Before
    public void phone() {
        Phone.backend();
        app = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void buyingRemoveAdsStopsAdsEverywhere() {
        MainActivity main = main();
        assertTrue(banner(main).getChildAt(0) instanceof Banner);
        drawer(main, R.id.nav_go_purchase);
        PurchaseActivity shop = Robolectric.buildActivity(PurchaseActivity.class, started(main)).setup().get();
        Phone.pass(100);
        RecyclerView list = shop.findViewById(R.id.purchaseList);
        // Row 0 shows the sku's title, the fixed US$0.99 that the billing client gives every sku,
        // and Buy; the list holds four rows.
        assertEquals(Arrays.asList("Remove ads for 1 month", "US$0.99", "Buy"), Phone.texts(list.getChildAt(0)));
        assertEquals(4, list.getChildCount());

        // Nothing is recorded yet, so launchBillingFlow posts response 1 with no purchases:
        // purchase1 stays false and no thank-you dialog shows.
        list.getChildAt(0).findViewById(R.id.itemBuy).performClick();
        Phone.pass(100);
        assertFalse(sub().getBoolean("purchase1", false));
        assertNull(dialogWith("Thank you! Ads are removed."));

        // The shop's BillingClient holds the very set recordTestPurchase adds to, so this sku
        // counts even though it was added after the client was built, and the second click posts 0
        // with the purchase.
        BillingClient.recordTestPurchase(shop, "remove_ads_1_month");
        list.getChildAt(0).findViewById(R.id.itemBuy).performClick();
        Phone.pass(100);
        // Buying the first row's sku, remove_ads_1_month, sets purchase1 and turns the row's price
        // into Purchased.
        assertTrue(sub().getBoolean("purchase1", false));
        assertEquals("Purchased", ((TextView) list.getChildAt(0).findViewById(R.id.itemPrice)).getText().toString());
        Dialog thanks = dialogWith("Thank you! Ads are removed.");
        thanks.findViewById(R.id.yes).performClick();
        assertTrue(shop.isFinishing());

        // Activities built after the purchase read it back: neither main screen adds a banner, and
        // the online one is checked after 3000 ms of phone time.
        assertEquals(0, banner(main()).getChildCount());
        MainActivityOnline online = Robolectric.buildActivity(MainActivityOnline.class).setup().get();
        Phone.pass(3000);
        assertEquals(0, banner(online).getChildCount());
    }

    @Test
    public void startRestoresBoughtSubscriptions() {
        BillingClient.recordTestPurchase(app, "remove_ads_6_months");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The restore runs through posted billing callbacks, so the wait needs purchase3 set as
        // well as the progress layout hidden.
        Phone.waitFor(() -> welcome.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE
                && sub().getBoolean("purchase3", false));
        assertEquals(4, sub().getAll().size());
        // With true as the default, this passes only if purchase1 was stored as false, so the
        // restore also writes keys for skus that were not bought; the file holds 4 keys.
        assertFalse(sub().getBoolean("purchase1", true));
        assertEquals(0, banner(main()).getChildCount());
    }

    @Test
    public void adsFallThroughEveryNetworkAndInterstitialsFollowTheSchedule() {
        MainActivity main = main();
        // Both other ad views end GONE and the StartApp container holds a Banner, so the fallback
        // reached StartApp.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adMy).getVisibility());
        assertStartAppBanner(banner(main));
        int[] screens = {R.id.nav_monthly_view, R.id.nav_total_view, R.id.nav_save_excel, R.id.nav_home};
        for (int i = 0; i < screens.length; i++) {
            drawer(main, screens[i]);
            // navAdCounter goes 1, 2, 3, then 0 on the fourth move, since (3 + 1) % 4 is 0; no
            // LoadingDialog of either main activity shows at any step.
            assertEquals((i + 1) % 4, main.navAdCounter);
            assertNull(dialogWith(null));
            // This screen brings its own StartApp container inside content_frame, and that
            // container must hold a Banner too.
            if (screens[i] == R.id.nav_save_excel)
                assertStartAppBanner(main.findViewById(R.id.content_frame).findViewById(R.id.adViewStartApp));
        }
        assertStartAppBanner(banner(main));

        MainActivityOnline online = Robolectric.buildActivity(MainActivityOnline.class).setup().get();
        Phone.pass(3000);
        assertEquals(View.GONE, online.findViewById(R.id.adView).getVisibility());
        assertStartAppBanner(banner(online));
        // The count is read before the add; one RESULT_OK return moves it on by one modulo 21, so
        // 20 becomes 0.
        int count = SessionCounter.getInstance().getCount();
        online.findViewById(R.id.add).performClick();
        shadowOf(online).receiveResult(started(online), Activity.RESULT_OK, null);
        Phone.pass(3000);
        assertEquals((count + 1) % 21, SessionCounter.getInstance().getCount());
        assertNull(dialogWith(null));
    }

    private static void assertStartAppBanner(View container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, ((ViewGroup) container).getChildCount());
        assertTrue(((ViewGroup) container).getChildAt(0) instanceof Banner);
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.pass(3000);
        return main;
    }

    private SharedPreferences sub() {
        return app.getSharedPreferences("sub", Context.MODE_PRIVATE);
    }

    private static ViewGroup banner(Activity activity) {
        return activity.findViewById(R.id.adViewStartApp);
    }

    /**
     * performIdentifierAction selects the menu item as a tap would; the 3000 ms then let the new
     * screen and its ads settle.
     */
    private static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Phone.pass(3000);
    }

    /**
     * With null, looks for either main activity's LoadingDialog; otherwise for a shown dialog
     * whose visible texts include text exactly. Returns the first match, or null.
     */
    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && (text == null ? dialog instanceof MainActivity.LoadingDialog
                    || dialog instanceof MainActivityOnline.LoadingDialog
                    : Phone.texts(dialog.getWindow().getDecorView()).contains(text))) return dialog;
        return null;
    }

    /**
     * Drains the queue of started activities and returns the last intent, or null when nothing was
     * started.
     */
    private static Intent started(Activity activity) {
        Intent next, last = null;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) last = next;
        return last;
    }
}
