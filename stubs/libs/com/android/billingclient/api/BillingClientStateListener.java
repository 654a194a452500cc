// Stand-in for Play Billing Library 1.x BillingClientStateListener (only the callback the app overrides).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
