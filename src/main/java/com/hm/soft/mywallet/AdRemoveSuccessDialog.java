/*
 * Shows one non-cancelable custom dialog with a message and two buttons, and passes a press of the
 * yes button back to the hosting context through DialogActionListener. getInstance hands out one
 * shared object. Each call to show builds a new Dialog and replaces the stored context, listener
 * and action id, so only the most recent caller receives callbacks. The host context must
 * implement DialogActionListener. The class's own listener methods are empty.
 */
package com.hm.soft.mywallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AdRemoveSuccessDialog implements DialogActionListener {

    /*SINGLETON CLASS*/

    public static AdRemoveSuccessDialog instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AdRemoveSuccessDialog getInstance() {
        if (instance == null) {
            instance = new AdRemoveSuccessDialog();
        }
        return instance;
    }

    /*SINGLETON CLASS*/

    Dialog dialog;

    TextView yesButton;
    TextView noButton;
    TextView textView;
    TextView saveMessageView;
    SharedPreferences prefs;

    private Context context;

    DialogActionListener listener;
    private int actionId;

    DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     * The actionType passed in is what the yes button reports back later. The yes and no labels
     * come from the caller, but only the yes label is applied to a view.
     */
    public void show(final Context context, final int actionType, String message, String yes, String no) {

        prefs = context.getSharedPreferences("app_open", Activity.MODE_PRIVATE);
        // Throws ClassCastException when the context does not implement DialogActionListener, so
        // nothing after this line runs for such a caller.
        this.listener = (DialogActionListener) context;
        this.actionId = actionType;
        this.context = context;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.ad_remove_success_dialog);
        // With cancelling off, the back key and taps outside do not close the dialog, so the two
        // buttons are the only way out.
        dialog.setCancelable(false);
        dialog.show();

        saveMessageView = (TextView) dialog.findViewById(R.id.saveMessage);
        yesButton = (TextView) dialog.findViewById(R.id.yes);
        noButton = (TextView) dialog.findViewById(R.id.no);
        textView = (TextView) dialog.findViewById(R.id.text);

        yesButton.setText(yes);

        textView.setText(message);
        textView.setVisibility(View.VISIBLE);

        // The listener is called before the dialog is dismissed and receives onNegative together
        // with the action type given to show.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative(dialog, actionType);
                dialog.dismiss();
            }
        });

        // Closes the dialog without telling the host, so the host cannot tell this from never
        // having answered.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Both callbacks on this class are empty, so the dialog only reports to the context captured
     * in show.
     */
    @Override
    public void onPositive(DialogInterface dialog, int actionType) {

    }

    @Override
    public void onNegative(DialogInterface dialog, int actionType) {

    }
}
