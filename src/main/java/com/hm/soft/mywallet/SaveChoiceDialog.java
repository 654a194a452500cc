/*
 * Shows a non-cancelable dialog for choosing between PDF and Excel export and reports the choice
 * to the calling context. A single shared instance keeps the last context and position in fields.
 * Each option passes an encoded value to the listener's onPositive and closes the dialog, while
 * the yes button only closes it.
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

public class SaveChoiceDialog implements DialogActionListener {

    static SaveChoiceDialog instance;
    public DialogActionListener listener;
    Dialog dialog;
    LinearLayout excelOption, pdfOption;
    TextView yesButton;
    SharedPreferences prefs;
    private int selectedPosition;
    private Context context;
    DecimalFormat twoDigitFormat = new DecimalFormat("00");

    public static SaveChoiceDialog getInstance() {
        if (instance == null)
            instance = new SaveChoiceDialog();
        return instance;
    }

    /**
     * The context must implement DialogActionListener because it is cast to one to receive the
     * choice. positiveText and negativeText are not used.
     */
    public void show(final Context context, final int selectedPosition, String positiveText, String negativeText) {
        prefs = context.getSharedPreferences("app_open", Context.MODE_PRIVATE);
        listener = (DialogActionListener) context;
        this.selectedPosition = selectedPosition;
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.save_choce_dialog);
        // Back and outside taps do not close the dialog, so the three buttons are the only ways
        // out.
        dialog.setCancelable(false);
        dialog.show();
        // A banner ad is placed in the dialog's container after the dialog is shown.
        LinearLayout container = dialog.findViewById(R.id.adViewStartApp);
        BannerAdHelper.showBanner(dialog.getContext(), container);
        excelOption = dialog.findViewById(R.id.excel);
        pdfOption = dialog.findViewById(R.id.pdf);
        pdfOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PDF reports selectedPosition unchanged.
                listener.onPositive(dialog, selectedPosition);
                dialog.dismiss();
            }
        });

        excelOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Excel reports selectedPosition + 1, so the receiver tells the two apart by the
                // offset: with position 0, PDF sends 0 and Excel sends 1.
                listener.onPositive(dialog, selectedPosition + 1);
                dialog.dismiss();
            }
        });

        yesButton = dialog.findViewById(R.id.yes);
        // This closes the dialog without calling the listener.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
