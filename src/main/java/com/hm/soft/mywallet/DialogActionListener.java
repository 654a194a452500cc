package com.hm.soft.mywallet;

import android.content.DialogInterface;

/**
 * Callback for the dialog helpers. position is an int whose meaning each caller defines.
 */
public interface DialogActionListener {
    void onPositive(DialogInterface dialog, int position);

    void onNegative(DialogInterface dialog, int position);

}
