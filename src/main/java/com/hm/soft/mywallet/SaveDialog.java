/*
 * Shows a modal dialog, which the user cannot cancel, reporting that a file of the given type was
 * saved, along with its path and a banner, through one shared instance. show stores the caller's
 * context and request code, and casts the context to DialogActionListener. Pressing yes forwards
 * to that listener's onNegative, dismisses the dialog, and may then show one interstitial from the
 * static ad objects held by MainActivityOnline or MainActivity.
 */
package com.hm.soft.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import p32929.myhouseads2lib.HouseAds;

public class SaveDialog implements DialogActionListener {

    private Context context;
    private int requestCode;
    public DialogActionListener listener;

    Dialog dialog;
    TextView yes,no,text,saveMessage;
    DecimalFormat formatter = new DecimalFormat("00");
    SharedPreferences prefs;

    public static SaveDialog instance;

    /**
     * Created on the first call; later calls return the same object, so each show call replaces
     * the dialog, listener and context from the previous one.
     */
    public static SaveDialog getInstance() {
        if (instance == null)
            instance = new SaveDialog();

        return instance;
    }

    public void show(final Context context,int requestCode, String message,String yesString,String fileType) {
        try {
            prefs = context.getSharedPreferences(
                    "app_open", Context.MODE_PRIVATE);

            // The context must implement DialogActionListener. Otherwise the cast throws before
            // the dialog is built, and because the exception is swallowed nothing appears.
            this.listener = (DialogActionListener) context;
            this.requestCode = requestCode;
            this.context = context;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.save_dialog);
            // Back presses and outside taps do not close the dialog, so the yes handler is what
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();

            saveMessage = dialog.findViewById(R.id.saveMessage);
            // Example: fileType "Excel" shows "Excel Save Successfully".
            saveMessage.setText(fileType+" Save Successfully");
            yes = dialog.findViewById(R.id.yes);
            no = dialog.findViewById(R.id.no);
            text = dialog.findViewById(R.id.text);
            yes.setText(yesString);


            LinearLayout container = dialog.findViewById(R.id.adViewStartApp);
            BannerAdHelper.showBanner(dialog.getContext(), container);


            // The message is the saved file's path, as passed in by the caller.
            text.setText(message);
            text.setVisibility(View.VISIBLE);

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the dialog is dismissed, and receives the
                    // request code that was passed to show.
                    listener.onNegative(dialog, requestCode);
                    dialog.dismiss();

                    // For each activity whose houseAds is set, the first loaded of
                    // facebookInterstitial, appnextInterstitial and the house ad is shown. The
                    // first two return at once, but showing a house ad falls through to the
                    // MainActivity check below.
                    if (MainActivityOnline.houseAds!=null){
                        if (MainActivityOnline.facebookInterstitial.isAdLoaded())
                        {
                            MainActivityOnline.facebookInterstitial.show();
                            return;
                        }
                        else if (MainActivityOnline.appnextInterstitial.isAdLoaded())
                        {
                            MainActivityOnline.appnextInterstitial.showAd();
                            return;
                        }
                        else if (HouseAds.adLoaded)
                        {
                            // The cast requires the context passed to show to be an Activity.
                            MainActivityOnline.houseAds.show((android.app.Activity) context);
                        }
                    }
                    if (MainActivity.houseAds!=null){
                        if (MainActivity.fbInterstitial.isAdLoaded())
                        {
                            MainActivity.fbInterstitial.show();
                            return;
                        }
                        else if (MainActivity.appnextInterstitial.isAdLoaded())
                        {
                            MainActivity.appnextInterstitial.showAd();
                            return;
                        }
                        else if (HouseAds.adLoaded)
                        {
                            MainActivity.houseAds.show((android.app.Activity) context);
                        }
                    }
                }
            });


        } catch (Exception ignored) {
        }
    }


    /**
     * Empty: the yes button reports to the context stored in listener, not to this object.
     */
    @Override
    public void onPositive(DialogInterface dialog, int requestCode) {
    }

    @Override
    public void onNegative(DialogInterface dialog, int requestCode) {

    }
}
