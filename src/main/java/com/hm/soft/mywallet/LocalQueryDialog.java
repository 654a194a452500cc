/*
 * Shows a small action menu for a locally stored transaction, offering delete, edit and copy. show
 * records the entry's amount and month key, builds a new dialog on the given context and wires
 * each choice. Delete hands the entry to DeleteDialog's show2 with its last flag false. Edit
 * starts the Edit activity with the entry packed into intent extras. Each choice closes the menu
 * after acting.
 */
package com.hm.soft.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.text.DecimalFormat;

/**
 * One shared instance. Each show replaces the dialog, context, amount and monthKey fields from the
 * previous call.
 */
public class LocalQueryDialog implements DialogActionListener {
    /**
     * Lazily created by getInstance; the delete handler reads its context back through this
     * instance.
     */
    public static LocalQueryDialog instance;
    public DialogActionListener listener;
    Dialog dialog;
    LinearLayout deleteButton, editButton, copyButton;
    BalanceDatabase queryHelper;
    String amount;
    String monthKey;
    private int queryId;
    private Context context;
    DecimalFormat formatter = new DecimalFormat("00");

    public static LocalQueryDialog getInstance() {
        if (instance == null){
            instance = new LocalQueryDialog();
        }return  instance;
    }

    public void show(final String amount, final String category, final String date, final String monthKey, final int id, final String cancelText, final String transType, Context context, final int item_id, final String message) {
        try {
            this.amount=amount;
            this.monthKey=monthKey;
            // The cast throws for a context that is not a DialogActionListener, and the catch
            // below swallows it before any dialog appears.
            listener = (DialogActionListener) context;
            this.queryId = item_id;
            this.context = context;
            dialog = new Dialog(context);
            // Window features must be requested before setContentView or Android throws; here the
            // catch would then leave no dialog on screen.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(true);
            dialog.show();

            // A new BalanceDatabase is built on the dialog's context on every show call.
            queryHelper=new BalanceDatabase(dialog.getContext());

            deleteButton = (LinearLayout) dialog.findViewById(R.id.delete_query);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the captured parameters, but the context is read from the shared
                    // instance, so it is the one given to the most recent show call; request id 1
                    // and the Yes/No labels are fixed.
                    DeleteDialog.getInstance().show2(amount, monthKey, id, cancelText, transType, LocalQueryDialog.getInstance().context,1,"Yes","No",false);
                    dialog.dismiss();
                }
            });

            editButton = (LinearLayout) dialog.findViewById(R.id.edit_query);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editIntent = new Intent(dialog.getContext(), Edit.class);
                    editIntent.putExtra("txt1",date);
                    editIntent.putExtra("txt2",category);
                    // Reads the amount field rather than the parameter, so a later show call before
                    // the click changes the value sent.
                    editIntent.putExtra("txt3",LocalQueryDialog.this.amount);
                    editIntent.putExtra("type",transType);
                    editIntent.putExtra("tdate",monthKey);
                    // The id goes out as a string, so id 42 becomes "42" and Edit has to parse it;
                    // every key, including the spelling "Requst", must match what Edit reads.
                    editIntent.putExtra("id",String.valueOf(id));
                    editIntent.putExtra("Requst","300");
                    dialog.getContext().startActivity(editIntent);

                    dialog.dismiss();
                }
            });

            copyButton = (LinearLayout) dialog.findViewById(R.id.copy_query);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }catch (Exception ex){
        }
    }

    /**
     * Left empty; the menu's buttons act directly and never call back here.
     */
    @Override
    public void onPositive(DialogInterface dialog, int requestId) {

    }

    @Override
    public void onNegative(DialogInterface dialog, int requestId) {

    }
}
