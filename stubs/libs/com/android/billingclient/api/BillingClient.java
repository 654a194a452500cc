// Stand-in for Play Billing Library 1.x BillingClient: connects at once and answers unpaid (no purchases; a launched
// purchase ends as cancelled by the user, code 1). Only a test's call to recordTestPurchase makes a sku bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {
    private static final Map<Context, Set<String>> BOUGHT = new WeakHashMap<>();
    private final Set<String> bought;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        bought = owned(context);
        this.listener = listener;
    }

    /** Test hook (never called by the app): the Play account now owns sku, for this run of the app only. */
    public static void recordTestPurchase(Context context, String sku) {
        owned(context).add(sku);
    }

    private static synchronized Set<String> owned(Context context) {
        return BOUGHT.computeIfAbsent(context.getApplicationContext(), k -> new HashSet<>());
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(0);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * skuType is ignored here, so every recorded sku comes back whatever type is asked, unlike
     * Play Billing, which lists only purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (String sku : bought) list.add(new Purchase(sku));
        return new Purchase.PurchasesResult(list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        // Every asked sku gets the same fixed price, unlike Play Billing, which answers with each
        // product's own details from Google Play.
        for (String sku : params.skus) list.add(new SkuDetails(sku, "US$0.99"));
        main.post(() -> detailsListener.onSkuDetailsResponse(0, list));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean owned = bought.contains(params.sku);
        List<Purchase> list = owned ? Collections.singletonList(new Purchase(params.sku)) : null;
        main.post(() -> listener.onPurchasesUpdated(owned ? 0 : 1, list));
        return 0;
    }
}
