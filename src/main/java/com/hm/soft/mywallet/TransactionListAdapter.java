/*
 * Binds QueryItem rows into the listcontacts layout using a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated. Each bound row also adds its value to a
 * running credit or expense total held by the adapter. The row's type picks a plus or minus
 * background.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionListAdapter extends ArrayAdapter<QueryItem> {
    ArrayList<QueryItem> items;
    Context context;
    /**
     * These totals grow on every getView call for a matching row, so drawing the same row again
     * adds its value again; nothing in this class resets them.
     */
    int creditTotal = 0;
    int expenseTotal = 0;

    public TransactionListAdapter(Context context, ArrayList<QueryItem> list) {
        super(context, R.layout.listcontacts, list);
        this.context = context;
        this.items = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final QueryItem item = getItem(position);
        try {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listcontacts, parent, false);
                holder.bottomLayout = convertView.findViewById(R.id.bottomlayout);
                holder.dateView = convertView.findViewById(R.id.date);
                holder.categoryView = convertView.findViewById(R.id.catagory);
                holder.amountView = convertView.findViewById(R.id.amaunt);
                holder.currencyView = convertView.findViewById(R.id.currency);
                holder.transTypeView = convertView.findViewById(R.id.TransType);
                holder.balanceTypeView = convertView.findViewById(R.id.BlType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.preferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            holder.currencyCode = holder.preferences.getString("currency", "BDT");
            // The pattern has no grouping and at most two decimals, so 1234.5 prints as "1234.5"
            // and 3.0 as "3".
            DecimalFormat amountFormat = new DecimalFormat("#########.##");

            // Text is placed by this mapping: title into the date view, amount into the category
            // view, the parsed date value into the amount view and the note into the type view.
            holder.dateView.setText(item.getTitle());
            holder.categoryView.setText(item.getAmount());
            holder.amountView.setText(amountFormat.format(Double.parseDouble(item.getDate())));
            holder.currencyView.setText(holder.currencyCode);
            holder.transTypeView.setText(item.getNote());

            // Type matching is exact and case-sensitive; any other type keeps whatever background
            // a recycled view already had.
            if (item.getType().equals("Credit")) {
                // The compound assignment narrows the double back to int and drops the fraction: a
                // total of 0 plus 2.75 becomes 2.
                creditTotal += Double.parseDouble(item.getDate());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    holder.bottomLayout.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.itemplusbg));
                else
                    holder.bottomLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.itemplusbg));
            } else if (item.getType().equals("Expense")) {
                expenseTotal += Double.parseDouble(item.getDate());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    holder.bottomLayout.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.itemmiunesbg));
                else
                    holder.bottomLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.itemmiunesbg));
            }
            holder.balanceTypeView.setText(item.getType());

        } catch (Exception e) {
        }
        return convertView;

    }

    public class ViewHolder {
        LinearLayout bottomLayout;
        TextView dateView, categoryView, amountView, currencyView, transTypeView, balanceTypeView;
        String currencyCode;
        SharedPreferences preferences;
        int spare = 0;
    }
}
