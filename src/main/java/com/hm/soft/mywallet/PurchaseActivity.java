/*
 * Lists the subscription items loaded from "item_list" and runs purchases through BillingManager.
 * Once the billing service connects, owned subscriptions are queried. Owned items are marked
 * purchased, and details are fetched only for the rest. A completed purchase stores a "purchase" +
 * id flag in the "sub" preferences, marks the item and shows AdRemoveSuccessDialog, whose negative
 * button closes this screen.
 */
package com.hm.soft.mywallet;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.hm.soft.mywallet.billing.BillingManager;
import com.hm.soft.mywallet.billing.ItemLoader;
import com.hm.soft.mywallet.billing.PurchaseUtils;
import com.hm.soft.mywallet.listener.ItemClickListener;
import com.hm.soft.mywallet.model.ShopData.ShopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The remove-ads screen: lists the subscriptions and buys one through BillingManager.
 * A bought item sets its "sub" flag purchaseN and shows AdRemoveSuccessDialog.
 */
public class PurchaseActivity extends AppCompatActivity implements DialogActionListener {

    ShopItemAdapter adapter;
    BillingManager billing;
    SharedPreferences subPrefs;
    /**
     * Starts empty so the adapter has a list even when the load below fails.
     */
    ArrayList<ShopItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        subPrefs = getSharedPreferences("sub", MODE_PRIVATE);
        try {
            // A failing load is swallowed and leaves the empty list, so the screen then shows no
            // items.
            items = ItemLoader.loadItems(this, "item_list");
        } catch (Exception e) {
        }
        adapter = new ShopItemAdapter(this, items, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                billing.handleItemClick();
            }

            @Override
            public void onPurchaseClick(View v, int position) {
                // Clicks arrive after onCreate has finished, by which time billing has been
                // assigned below.
                billing.launchPurchase("subs", items.get(position).getSku());
            }
        });
        RecyclerView list = findViewById(R.id.purchaseList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        billing = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onServiceConnected(int responseCode) {
                // responseCode is not checked; owned subscriptions are queried on every
                // connection.
                billing.queryPurchases("subs");
            }

            @Override
            public void onItemDetailsLoaded(List<SkuDetails> detailsList) {
                adapter.setDetails(detailsList);
            }

            @Override
            public void onPurchasesQueried(List<Purchase> purchases) {
                if (purchases == null) return;
                List<String> owned = PurchaseUtils.getPurchaseSkus(purchases);
                // Only items whose sku is owned are flagged, e.g. of items A, B and C with B
                // owned, only B is marked.
                for (ShopItem item : PurchaseUtils.filterBySkus(items, owned)) item.setPurchased(true);
                adapter.notifyDataSetChanged();
                List<String> skus = PurchaseUtils.getItemSkus(items);
                // Details are queried only for skus not yet owned, and not at all when every item
                // is owned.
                skus.removeAll(owned);
                if (skus.size() > 0) billing.querySkuDetails(skus, "subs");
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // 0 is the billing OK response code
                if (responseCode != 0 || purchases == null) return;
                // Only the first purchase in the update is matched. An sku not found among the
                // items gives -1, and then nothing changes.
                int index = PurchaseUtils.indexOfSku(purchases.get(0).getSku(), items);
                if (index < 0) return;
                // An item with id 2 stores true under "purchase2". apply writes the change in the
                // background.
                subPrefs.edit().putBoolean("purchase" + items.get(index).getId(), true).apply();
                items.get(index).setPurchased(true);
                adapter.notifyDataSetChanged();
                AdRemoveSuccessDialog.getInstance().show(PurchaseActivity.this, 0,
                        getString(R.string.ad_remove_success), getString(R.string.purchase_ok), "");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing manager together with the activity.
        billing.destroy();
    }

    @Override
    public void onPositive(DialogInterface dialog, int actionType) {
    }

    // The success dialog's button: back to the screen that opened this one.
    @Override
    public void onNegative(DialogInterface dialog, int actionType) {
        finish();
    }
}
