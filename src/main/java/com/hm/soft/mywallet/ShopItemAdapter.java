/*
 * Shows the shop items in a RecyclerView, one inflated item_purchase row each, and forwards row
 * taps and buy taps to the ItemClickListener with the row position. Prices arrive later:
 * setDetails stores the billing details and redraws every row. Until a matching detail arrives, a
 * row that is not purchased shows an empty price.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.hm.soft.mywallet.listener.ItemClickListener;
import com.hm.soft.mywallet.model.ShopData.ShopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per shop item: its name, its price from the item details (or "Purchased"), and a buy button.
 */
public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemAdapter.ViewHolder> {

    ArrayList<ShopItem> items;
    /**
     * Starts empty, so rows bound before setDetails find no price instead of failing on a null
     * list.
     */
    private List<SkuDetails> details = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;

    public ShopItemAdapter(Context context, ArrayList<ShopItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces the whole list rather than merging, then rebinds every row, so a sku missing from
     * the new list shows a blank price afterwards.
     */
    public void setDetails(List<SkuDetails> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ShopItem item = items.get(position);
        holder.name.setText(item.getName());
        // A purchased item shows the purchase_bought string whatever the details hold.
        holder.price.setText(item.isPurchased() ? context.getString(R.string.purchase_bought) : priceOf(item.getSku()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseClick(v, position);
            }
        });
    }

    /**
     * Linear search by sku where the first detail with an equal sku wins; when no detail matches,
     * for example sku a against details for b only, the result is an empty string.
     */
    private String priceOf(String sku) {
        for (SkuDetails detail : details) {
            if (detail.getSku().equals(sku)) return detail.getPrice();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, price;
        Button buy;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.itemName);
            price = view.findViewById(R.id.itemPrice);
            buy = view.findViewById(R.id.itemBuy);
        }
    }
}
