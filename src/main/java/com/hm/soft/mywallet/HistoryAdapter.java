/*
 * Shows wallet transactions from six parallel string lists, all indexed by the same position, as
 * rows of the new_list layout. getView turns a stored ddMMyyyy date into day, month/year and
 * full-date text. It colours the row green for a "+" type and red for "-", and puts the currency
 * from the "app" preferences before the amount. Tapping a row's bottom area opens
 * OnlineQueryDialog with that row's values.
 */
package com.hm.soft.mywallet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryAdapter extends BaseAdapter {

    public Activity activity;
    LinearLayout bottomLayout,typeIconLayout;
    private static LayoutInflater inflater = null;
    /**
     * These lists are static, so building a new adapter replaces the data seen by every existing
     * instance; all six must have at least getCount() entries.
     */
    private static ArrayList ids;
    private static ArrayList notes;
    private static ArrayList amounts;
    private static ArrayList types;
    private static ArrayList months;
    private static ArrayList dates;
    ImageView typeIcon;
    SharedPreferences prefs;
    String currency;

    public HistoryAdapter(Activity a, ArrayList<String> arrayId, ArrayList<String> arrayNotes,  ArrayList<String> arrayAmounts,  ArrayList<String> arrayTypes, ArrayList<String> arrayMonths, ArrayList<String> arrayDates)
    {
        activity = a;
        ids = arrayId;
        notes = arrayNotes;
        amounts = arrayAmounts;
        types = arrayTypes;
        months = arrayMonths;
        dates = arrayDates;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ids.size();
    }
    @Override
    public Object getItem(int position){
        // Returns the position itself rather than row data, so callers get an Integer.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {

            // Rows are inflated without a parent. A recycled view keeps its old colours and icon
            // unless one of the two type branches below overwrites them.
            if (view == null)
                view = inflater.inflate(R.layout.new_list, null);
            // Preferences are read for each row, so a currency change shows on the next redraw; a
            // missing currency falls back to "BDT".
            prefs = view.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            currency = prefs.getString("currency", "BDT");


            bottomLayout = view.findViewById(R.id.bottomlayout);
            typeIconLayout =  view.findViewById(R.id.typeIconbg);
            typeIcon = view.findViewById(R.id.imagetype);

            TextView currencyCodeTV = view.findViewById(R.id.currencyCode);

            TextView datetv_day = view.findViewById(R.id.date_by_day);
            TextView datetv_month = view.findViewById(R.id.date_by_month);
            TextView datetv_date = view.findViewById(R.id.date);

            // A date that fails to parse gives empty text in all three fields instead of an error.
            String day = formatDate("ddMMyyyy", "dd", dates.get(position).toString());
            String month = formatDate("ddMMyyyy", "MMM/yyyy", dates.get(position).toString());
            String date = formatDate("ddMMyyyy", "dd/MMM/yyyy", dates.get(position).toString());

            datetv_date.setText("DATE" + "\n" +  date); //time

            datetv_month.setText(month);
            datetv_day.setText(day);

            TextView notetv = view.findViewById(R.id.catagory);
            String custom_note = notes.get(position).toString();
            // An empty note is shown as "NA".
            if(custom_note.equals(""))
                custom_note = "NA";
            notetv.setText("NOTE" +"\n" + custom_note );



            TextView amounttv = view.findViewById(R.id.amaunt);


            TextView transTyptv = view.findViewById(R.id.TransType);
            transTyptv.setText(types.get(position).toString());

            TextView bl_type = view.findViewById(R.id.BlType);
            // The raw type is set here and then replaced by "Credit" or "Expense" when the type is
            // "+" or "-"; any other value stays as it is.
            bl_type.setText(types.get(position).toString());


            if(types.get(position).toString().equals("+"))
            {
                // The US number format adds grouping, so a stored "1234.5" is shown as "1,234.5";
                // a value that is not a number throws and ends the row setup.
                String currencyStringAmount = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(amounts.get(position).toString()));
                currencyCodeTV.setText(currency + " + ");
                currencyCodeTV.setTextColor(Color.parseColor("#00ff22"));

                amounttv.setText(currencyStringAmount );

                amounttv.setTextColor(Color.parseColor("#00ff22"));

                bl_type.setTextColor(Color.parseColor("#00ff22"));
                bl_type.setText("Credit");

                if(Build.VERSION.SDK_INT < 16)
                    typeIconLayout.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.round_green));
                else
                    typeIconLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.round_green));

                typeIcon.setImageResource(R.drawable.down);
            }
            else if (types.get(position).toString().equals("-"))
            {
                String currencyStringAmount = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(amounts.get(position).toString()));
                currencyCodeTV.setText(currency + " - ");
                currencyCodeTV.setTextColor(Color.parseColor("#ff0000"));

                amounttv.setText(currencyStringAmount);
                amounttv.setTextColor(Color.parseColor("#ff0000"));


                bl_type.setTextColor(Color.parseColor("#ff0000"));
                bl_type.setText("Expense");

                if(Build.VERSION.SDK_INT < 16)
                    typeIconLayout.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.round_red));
                else
                    typeIconLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.round_red));

                typeIcon.setImageResource(R.drawable.up);
            }

            bottomLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Values are read from the static lists at click time, not captured when the
                    // row was drawn; the id must parse as an int.
                    OnlineQueryDialog.getInstance().show(amounts.get(position).toString(), notes.get(position).toString(), dates.get(position).toString(), months.get(position).toString(), Integer.parseInt(ids.get(position).toString()), "Cancel", types.get(position).toString(), activity, 1, null);
                }
            });

        }catch (Exception e){}
        return view;
    }

    /**
     * Parses strDate with originalFormat and reformats it with toFormat, both in the default
     * locale, so month names follow the device language. Only ParseException is caught, and in
     * that case an empty string is returned.
     */
    public static String formatDate(String originalFormat, String toFormat, String strDate)
    {
        String result = "";

        try
        {
            SimpleDateFormat inputFormat = new SimpleDateFormat(originalFormat, Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat, Locale.getDefault());
            Date date = inputFormat.parse(strDate);
            result = outputFormat.format(date);
        }
        catch (ParseException e)
        {
            logError("ContentValues", "ParseException - dateFormat");
        }

        return result;
    }

    private static void logError(String tag, String message) {
    }
}
