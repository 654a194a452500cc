/*
 * Builds a fresh untitled, non-cancelable dialog from dialog_update on each show call. Its message
 * comes from the text entry of the app_open preferences and its two button labels from the caller.
 * The shared getInstance object only carries the dialog and views of the latest show. The context
 * passed to show must itself implement DialogActionListener, because it becomes the listener.
 */
package com.hm.soft.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Update prompt with the text the server sent at app open. The positive button opens the store
 * page of this package and reports onPositive; the negative one only closes the dialog.
 */
public class UpdateDialog implements DialogActionListener {

    /**
     * Created lazily by getInstance and then reused, so each show overwrites the dialog, views,
     * prefs and listener left by the previous call.
     */
    static UpdateDialog instance;
    public DialogActionListener listener;
    Dialog dialog;
    TextView yesButton, noButton, messageView;
    SharedPreferences prefs;

    public static UpdateDialog getInstance() {
        if (instance == null)
            instance = new UpdateDialog();
        return instance;
    }

    public void show(final Context context, final int id, String positiveText, String negativeText) {
        prefs = context.getSharedPreferences("app_open", Context.MODE_PRIVATE);
        // Throws ClassCastException when the context does not implement DialogActionListener.
        listener = (DialogActionListener) context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_update);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside taps cannot close it; the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
        messageView = dialog.findViewById(R.id.text);
        yesButton = dialog.findViewById(R.id.yes);
        noButton = dialog.findViewById(R.id.no);
        // A missing key gives an empty message.
        messageView.setText(prefs.getString("text", ""));
        yesButton.setText(positiveText);
        noButton.setText(negativeText);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page opens before the dialog is dismissed, and onPositive receives the
                // id passed to show, so the caller can tell which prompt was accepted.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppConstants.marketUrlPrefix + context.getPackageName())));
                dialog.dismiss();
                listener.onPositive(dialog, id);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports nothing to the listener.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPositive(DialogInterface dialog, int position) {

    }

    @Override
    public void onNegative(DialogInterface dialog, int position) {

    }
}
