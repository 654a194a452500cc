/*
 * Shows a dialog with a spinner of eleven currency codes and saves the user's choice in the "app"
 * shared preferences. The list position goes under "method" and the code under "currency".
 * getInstance returns one shared instance, and show builds a fresh dialog each time and preselects
 * the saved position. It also registers this object as the spinner's selection listener, so every
 * selection is written straight back. The yes button saves nothing itself; it passes the click and
 * request id to the context, which show requires to implement DialogActionListener.
 */
package com.hm.soft.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CurrencyDialog implements AdapterView.OnItemSelectedListener, DialogActionListener {

    /**
     * Created lazily by getInstance and reused afterwards, so fields set by one show call stay
     * until the next call replaces them.
     */
    public static CurrencyDialog instance;
    /**
     * The calling context, cast in show; the yes button reports to it instead of to this object's
     * own empty callbacks.
     */
    public DialogActionListener listener;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int selectedPosition;
    Spinner currencySpinner;
    List<String> currencies;
    ArrayAdapter<String> currencyAdapter;
    Dialog dialog;
    TextView yesButton;
    private int requestId;
    private Context context;

    DecimalFormat formatter = new DecimalFormat("00");


    public static CurrencyDialog getInstance() {
        if (instance == null){
            instance = new CurrencyDialog();
        }return  instance;
    }

    public void show(Context context, final int requestId, String btnPositive, String btnNegative, String message) {
        // Any exception is caught and dropped, so if the context is not a DialogActionListener the
        // cast throws before a dialog is built and nothing is shown.
        try {
            listener = (DialogActionListener) context;
            this.requestId = requestId;
            this.context = context;
            dialog = new Dialog(context);
            // Android throws if a window feature is requested after content is set, so this call
            // has to stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_dialog_curency);
            dialog.setCancelable(true);
            dialog.show();
            currencySpinner = (Spinner) dialog.findViewById(R.id.spinner);
            currencySpinner.setOnItemSelectedListener(this);
            // The order of this list defines the positions saved under "method": index 0 is BDT, 6
            // is GBP and 10 is PKR.
            currencies = new ArrayList<>();
            currencies.add("BDT");
            currencies.add("USD");
            currencies.add("INR");
            currencies.add("AED");
            currencies.add("QAR");
            currencies.add("SAR");
            currencies.add("GBP");
            currencies.add("EUR");
            currencies.add("OMR");
            currencies.add("AUD");
            currencies.add("PKR");

            currencyAdapter = new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_spinner_item, currencies);
            currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // This is the adapter actually given to the spinner: the closed spinner shows its item
            // at text size 20, and dropdown rows are centred in black.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(dialog.getContext(), R.layout.my_spinner_style, currencies){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View myView = super.getView(position, convertView, parent);
                    TextView item = ((TextView) myView);
                    item.setTextSize(20);

                    return myView;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View myView = super.getDropDownView(position, convertView, parent);

                    TextView item = ((TextView) myView);
                    item.setGravity(Gravity.CENTER);
                    item.setTextColor(Color.BLACK);

                    return myView;
                }
            };


            currencySpinner.setAdapter(spinnerAdapter);
            preferences = dialog.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            // The position is stored as a string and defaults to "0", so on first use BDT is
            // preselected; a stored "6" preselects GBP.
            selectedPosition = Integer.parseInt(preferences.getString("method","0"));
            // Setting the selection can make the spinner call onItemSelected, which writes the
            // same position back.
            currencySpinner.setSelection(selectedPosition);

            yesButton = (TextView) dialog.findViewById(R.id.yes);
            yesButton.setText(btnPositive);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is handed to the listener but not dismissed here, so closing it
                    // is left to the listener.
                    listener.onPositive(dialog, requestId);
                }
            });
        }catch (Exception ex){
        }
    }

    /**
     * Left empty; yes clicks go to the stored listener, not to this instance.
     */
    @Override
    public void onPositive(DialogInterface dialog, int requestId) {

    }

    /**
     * Left empty like onPositive.
     */
    @Override
    public void onNegative(DialogInterface dialog, int requestId) {

    }

    /**
     * Runs for each selection, including the one made by show. It restyles the received view at
     * size 16, centred, then saves position and code together, so picking GBP writes method "6"
     * and currency "GBP". apply updates the preferences in memory at once and writes them to disk
     * in the background.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TextView textview = (TextView) view;
        textview.setTextSize(16);
        textview.setGravity(Gravity.CENTER);

        // Remember the chosen currency and its position
        String selectedCurrency = currencySpinner.getSelectedItem().toString();
        preferences = parent.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("method",String.valueOf(position));
        editor.putString("currency", selectedCurrency);
        editor.apply();
    }

    /**
     * Nothing is written when the selection clears, so the last saved currency stays in
     * preferences.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
