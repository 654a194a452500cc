/*
 * Receives taps on a list row and on its purchase control, along with the row's position.
 */
package com.hm.soft.mywallet.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);

    void onPurchaseClick(View v, int position);
}
