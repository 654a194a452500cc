/*
 * Shows a yes/no dialog that, on yes, wipes every table of BalanceDatabase and then calls back the
 * host context. One shared instance is reused, and each show call replaces its dialog, buttons and
 * listener.
 */
package com.hm.soft.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Confirms clearing every table of BalanceDatabase. Yes clears them and reports onPositive to the
 * Context passed to show, which must implement DialogActionListener; No only closes the dialog.
 */
public class ClearDataDialog implements DialogActionListener {

    public static ClearDataDialog instance;
    public DialogActionListener listener;
    Dialog dialog;
    TextView yesButton;
    TextView noButton;

    /**
     * Created on the first call and then reused. Fields from the previous show stay until the next
     * show overwrites them.
     */
    public static ClearDataDialog getInstance() {
        if (instance == null)
            instance = new ClearDataDialog();
        return instance;
    }

    public void show(final Context context, final int id, String positiveText, String negativeText) {
        try {
            // The cast comes first. A context that is not a DialogActionListener throws here and
            // is caught below, so no dialog appears.
            listener = (DialogActionListener) context;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_clear_data);
            dialog.setCancelable(true);
            dialog.show();
            yesButton = dialog.findViewById(R.id.yes);
            noButton = dialog.findViewById(R.id.no);
            yesButton.setText(positiveText);
            noButton.setText(negativeText);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tables are cleared before the callback. This handler does not dismiss the
                    // dialog itself; the listener receives the dialog along with the id.
                    new BalanceDatabase(context).clearAllTables();
                    listener.onPositive(dialog, id);
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * This instance's own callbacks are empty. Results go to the listener taken from the context.
     */
    @Override
    public void onPositive(DialogInterface dialog, int id) {

    }

    @Override
    public void onNegative(DialogInterface dialog, int id) {

    }
}
