/*
 * Owns one billing client built for the given activity and starts connecting it as soon as it is
 * constructed. Every result goes back through the single BillingListener: the connection, item
 * details, owned purchases and purchase updates. Callers should wait for onServiceConnected or
 * check isReady before querying. They call destroy to end the connection when the activity goes
 * away.
 */
package com.hm.soft.mywallet.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Wraps the billing client and reports to a BillingListener. Response code 0 is OK.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Callbacks for the calls below. onPurchasesQueried arrives synchronously inside
     * queryPurchases; the others come later from the billing client.
     */
    public interface BillingListener {
        void onServiceConnected(int responseCode);

        void onItemDetailsLoaded(List<SkuDetails> detailsList);

        void onPurchasesQueried(List<Purchase> purchases);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private Activity activity;
    private BillingListener listener;
    private BillingClient client;

    public BillingManager(Activity activity, final BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registers this object for purchase updates, which onPurchasesUpdated passes straight on
        // to the listener.
        client = BillingClient.newBuilder(activity).setListener(this).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                listener.onServiceConnected(responseCode);
            }
        });
    }

    public boolean isReady() {
        return client.isReady();
    }

    public void queryPurchases(String skuType) {
        // Runs synchronously and hands over only the purchases list of the result, dropping its
        // response code.
        listener.onPurchasesQueried(client.queryPurchases(skuType).getPurchasesList());
    }

    public void querySkuDetails(List<String> skus, String skuType) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> detailsList) {
                // The response code is dropped, so the listener sees only the list.
                listener.onItemDetailsLoaded(detailsList);
            }
        });
    }

    public void launchPurchase(String skuType, String sku) {
        // Opens the purchase flow over the activity given to the constructor; the outcome comes
        // back through onPurchasesUpdated.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build());
    }

    // A row click needs no billing call; only its buy control starts a purchase.
    public void handleItemClick() {
    }

    public void destroy() {
        client.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        listener.onPurchasesUpdated(responseCode, purchases);
    }
}
