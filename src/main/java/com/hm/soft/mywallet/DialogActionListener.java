package com.hm.soft.mywallet;

import android.content.DialogInterface;

/**
 * Callback for the dialog helpers. id is an int whose meaning each caller defines.
 */
public interface DialogActionListener {
    void onPositive(DialogInterface dialog, int id);

    void onNegative(DialogInterface dialog, int id);

}
