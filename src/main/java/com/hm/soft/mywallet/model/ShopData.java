/*
 * Nests ShopItem, whose id, name and sku are set once by the constructor and read through getters.
 * Only the purchased flag can change: it starts false and is set by setPurchased. ShopItemAdapter
 * reads that flag to choose between the price and the bought label.
 */
package com.hm.soft.mywallet.model;

public class ShopData {

    /** A subscription on sale; buying the one with id N sets "sub" purchaseN. */
    public static class ShopItem {
        private int id;
        private String name;
        private String sku;
        private boolean purchased;

        public ShopItem(int id, String name, String sku) {
            this.id = id;
            this.name = name;
            this.sku = sku;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSku() {
            return sku;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }
    }
}
