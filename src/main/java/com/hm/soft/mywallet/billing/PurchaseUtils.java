/*
 * Small sku helpers that link shop items to billing purchases. They pull the skus out of either
 * list, pick the items whose sku appears among given skus, and find an item's position by its sku.
 */
package com.hm.soft.mywallet.billing;

import com.android.billingclient.api.Purchase;
import com.hm.soft.mywallet.model.ShopData.ShopItem;

import java.util.ArrayList;
import java.util.List;

public class PurchaseUtils {

    /** A new, changeable list of the items' skus. */
    public static List<String> getItemSkus(ArrayList<ShopItem> items) {
        List<String> skus = new ArrayList<>();
        for (ShopItem item : items) skus.add(item.getSku());
        return skus;
    }

    public static List<String> getPurchaseSkus(List<Purchase> purchases) {
        List<String> skus = new ArrayList<>();
        // Adds one entry per purchase in purchase order, keeping duplicates.
        for (Purchase purchase : purchases) skus.add(purchase.getSku());
        return skus;
    }

    /** The items themselves (not copies) whose sku is in skus. */
    public static ArrayList<ShopItem> filterBySkus(ArrayList<ShopItem> items, List<String> skus) {
        ArrayList<ShopItem> result = new ArrayList<>();
        for (ShopItem item : items) {
            // contains compares with equals, so each item costs a scan of skus; the kept items
            // stay in their original order.
            if (skus.contains(item.getSku())) result.add(item);
        }
        return result;
    }

    /** The position of the item with this sku, or -1. */
    public static int indexOfSku(String sku, ArrayList<ShopItem> items) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first match; an item with a null sku throws NullPointerException here.
            if (items.get(i).getSku().equals(sku)) return i;
        }
        return -1;
    }
}
