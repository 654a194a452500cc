/*
 * Shows every stored transaction in a list, with credit, expense and balance totals and a
 * two-slice pie chart of the stored balance and debit totals. onCreateView wires the views, builds
 * the MMyyyy key for the current month, and then calls setupPieChart and loadTransactions in that
 * order. loadTransactions puts all rows from BalanceDatabase into a TransactionListAdapter and
 * then calls updateTotals, which sums the rendered row views rather than the QueryItem data.
 * Clicking a row opens LocalQueryDialog for that item. Every step swallows its own exceptions, so
 * a failure leaves the screen partly filled instead of ending it.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists all stored transactions with credit, expense and balance totals and a two-slice pie chart.
 */
public class AllTransactionsFragment extends android.support.v4.app.Fragment {
    /**
     * Backs the adapter and is indexed by the click handler. Each loadTransactions call replaces
     * both the list and the adapter.
     */
    ArrayList<QueryItem> transactions;
    Spinner spinner;
    LinearLayout addExpenseLayout;
    LinearLayoutManager layoutManager;
    TextView noTransView, creditView, totalBalanceView, totalDebitView, balanceView, thisMonthLabel;
    private int pageSize = 100;
    private BalanceDatabase database;
    private ListView listView;
    SharedPreferences prefs;
    String currency;
    private TransactionListAdapter adapter;
    private QueryItem selectedItem;
    /**
     * Pads a number to at least two digits, e.g. 7 becomes "07". It is used for the date parts
     * below.
     */
    DecimalFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * Slice values read by setupPieChart. As fields they survive between calls of that method.
     */
    Float balanceAmount = 0.0f;
    Float expenseAmount = 0.0f;
    Float monthTotalAmount = 0.0f;
    private PieChart pieChart;
    /**
     * Set in onCreateView from the current date. month + year forms the MMyyyy key.
     */
    String day, month, year;
    com.github.mikephil.charting.data.PieDataSet pieDataSet;
    ArrayList<com.github.mikephil.charting.data.PieEntry> pieEntries;
    ArrayList<Integer> colors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // HomeFragment inflates the same layout. Only the label text set below and the data differ
        // between the two screens.
        View rootView = inflater.inflate(R.layout.main, container, false);
        layoutManager = new LinearLayoutManager(getActivity());

        // Any exception here is swallowed, and every view not yet assigned stays null. The root
        // view is still returned.
        try {
            // These three hooks have empty bodies here, so they change no state before the views
            // are looked up.
            setupPreferences();
            setupListeners();
            setupHeader();

            noTransView = (TextView) rootView.findViewById(R.id.tv_no_trans);
            // spinner and balanceView are looked up through getActivity(), not rootView, so they resolve
            // only if that view tree holds these ids.
            spinner = getActivity().findViewById(R.id.spinner);
            addExpenseLayout = (LinearLayout) rootView.findViewById(R.id.addex);

            spinner.setVisibility(View.GONE);
            addExpenseLayout.setVisibility(View.GONE);

            // One helper serves both the chart figures and the row list. It must be assigned
            // before setupPieChart and loadTransactions run.
            database = new BalanceDatabase(rootView.getContext());
            listView = (ListView) rootView.findViewById(R.id.list1);
            balanceView = getActivity().findViewById(R.id.blanceC);
            totalBalanceView = (TextView) rootView.findViewById(R.id.totalBlance);
            creditView = (TextView) rootView.findViewById(R.id.totalBlanceCradite);
            totalDebitView = (TextView) rootView.findViewById(R.id.totalBlanceDabite);
            thisMonthLabel = (TextView) rootView.findViewById(R.id.thismonth);

            // Labels the totals header as covering all transactions, where HomeFragment writes
            // "This Month".
            thisMonthLabel.setText("Total");
            thisMonthLabel.setShadowLayer(2f, -4f, -3f, rootView.getResources().getColor(R.color.text_shadow));

            pieChart = (PieChart) rootView.findViewById(R.id.pieChart_main);

            // Calendar.MONTH counts from 0, hence the + 1. The "00" pattern pads to two digits but
            // never truncates, so the year keeps four digits and month + year has the form MMyyyy.
            Calendar now = Calendar.getInstance();
            day = twoDigitFormat.format(now.get(Calendar.DAY_OF_MONTH));
            month = twoDigitFormat.format(now.get(Calendar.MONTH) + 1);
            year = twoDigitFormat.format(now.get(Calendar.YEAR));


            // setupPieChart uses the key only for getDailyTotal. The two slices come from the
            // stored balance and debit totals.
            setupPieChart(month + year);
            loadTransactions(month + year);

        } catch (Exception e) {
        }
        return rootView;
    }

    /**
     * Rebuilds the list from scratch on each call. It rereads the currency, replaces transactions
     * and the adapter, rebinds the click listener and then recomputes the totals. Any exception,
     * including one from updateTotals, is caught here and ends the refresh at that step.
     */
    private void loadTransactions(String date) {
        try {
            prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            currency = prefs.getString("currency", "BDT");
            // Every stored row is loaded, and the date argument does not filter it.
            transactions = new ArrayList<>(database.getAllContacts());

            // The empty message only changes visibility. An empty list still gets an adapter and a
            // totals pass below, which then shows zeros.
            if (transactions.isEmpty())
                noTransView.setVisibility(View.VISIBLE);
            else
                noTransView.setVisibility(View.GONE);

            // The adapter wraps the same list, so transactions.get(position) in the click handler
            // matches the clicked row.
            adapter = new TransactionListAdapter(getContext(), transactions);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    selectedItem = transactions.get(position);
                    // Passes the row's fields plus the fixed arguments "Cancel", 1 and "300".
                    // HomeFragment makes the same call with null as the last argument.
                    LocalQueryDialog.getInstance().show(
                            selectedItem.getDate(),
                            selectedItem.getAmount(),
                            selectedItem.getTitle(),
                            selectedItem.getCategory(),
                            selectedItem.getId(),
                            "Cancel",
                            selectedItem.getNote(),
                            getContext(),
                            1,
                            "300");
                }
            });

            // updateTotals reads the row views, so it must run after setAdapter.
            updateTotals();
        } catch (Exception e) {
        }
    }


    /**
     * Totals are rebuilt from the TransType and amount text of each row view, not from the data.
     * "-" counts as expense and "+" as credit. An unparsable amount throws out of this method,
     * which the call in loadTransactions catches.
     */
    public void updateTotals() {

        // The preference is read again here, so the totals carry the current currency even when
        // this method is called on its own.
        prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        currency = prefs.getString("currency", "BDT");
        View listItem;


        // amountTotal is overwritten after the loop, so its starting 0 is never shown.
        double amountTotal = 0;
        double creditTotal = 0;
        double expenseTotal = 0;
        // Positions off screen are built fresh through the adapter, so every row is counted. Each
        // such build also runs the adapter's getView and adds to its running totals.
        for (int i = 0; i < listView.getCount(); i++) {
            listItem = getItemViewAt(i, listView);
            TextView typeView = (TextView) listItem.findViewById(R.id.TransType);
            String transType = typeView.getText().toString();
            // The type text must be exactly "-" or "+". Any other type text leaves the row out of
            // both totals.
            if (transType.equals("-")) {
                TextView amountView = (TextView) listItem.findViewById(R.id.amaunt);
                String amountText = amountView.getText().toString();
                // Double.parseDouble trims surrounding whitespace but rejects currency symbols and
                // grouping commas, so the amaunt text must be a bare number.
                expenseTotal += Double.parseDouble(amountText);
            }
            if (transType.equals("+")) {
                TextView amountView = (TextView) listItem.findViewById(R.id.amaunt);
                String amountText = amountView.getText().toString();
                creditTotal += Double.parseDouble(amountText);
            }

        }
        // e.g. credits 500 and expenses 120.5 give a balance of 379.5.
        amountTotal = creditTotal - expenseTotal;
        // String.valueOf(double) always keeps a decimal point, e.g. 120.5 or 500.0. Totals of ten
        // million or more switch to exponent form such as 1.0E7.
        totalDebitView.setText(currency + " " + String.valueOf(expenseTotal));
        creditView.setText(currency + " " + String.valueOf(creditTotal));
        totalBalanceView.setText(currency + " " + String.valueOf(amountTotal));
    }


    /**
     * Returns the attached child for a visible position. Otherwise it returns a newly built view
     * that is not attached to the list.
     */
    public View getItemViewAt(int position, ListView mListView) {
        // A ListView holds child views only for rows on screen. A position therefore maps to a
        // child index by subtracting the first visible position.
        final int firstPosition = mListView.getFirstVisiblePosition();
        final int wantedChild = position - firstPosition;
        // Say, first visible position is 8, you want position 10,
        // wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (position < firstPosition || position > firstPosition + mListView.getChildCount() - 1) {
            // A null convertView makes the adapter build a new row, so no on-screen child is
            // reused or changed.
            return mListView.getAdapter().getView(position, null, mListView);
        } else {
            return mListView.getChildAt(wantedChild);
        }
    }


    /**
     * month is the MMyyyy key passed on to getDailyTotal.
     */
    private void setupPieChart(String month) {


        try {
            pieChart.setUsePercentValues(true);
            pieChart.getDescription().setEnabled(false);
            pieChart.setExtraOffsets(0, 0, 0, 0);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.TRANSPARENT);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleRadius(31f);
            // The one-second Y animation replays every time this method runs.
            pieChart.animateY(1000, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInQuart);
            pieChart.getLegend().setEnabled(false);

            pieEntries = new ArrayList<>();

            // If one value fails to parse, the values before it are already updated and the rest
            // keep their earlier values (0 at first).
            try {
                // Only NumberFormatException is caught here. Any other failure, such as one thrown
                // by database, reaches the outer catch, and then no new data is set on the chart.
                balanceAmount = Float.parseFloat(database.getTotalBalance());
                expenseAmount = Float.parseFloat(database.getTotalDebit());
                monthTotalAmount = Float.parseFloat(database.getDailyTotal(month));
            } catch (NumberFormatException nfe) {
            }

            // With percent values on, slices show shares, e.g. balance 300 and expense 100 show
            // 75% and 25%.
            pieEntries.add(new com.github.mikephil.charting.data.PieEntry(balanceAmount, "BL"));
            pieEntries.add(new com.github.mikephil.charting.data.PieEntry(expenseAmount, "EX"));


            pieDataSet = new com.github.mikephil.charting.data.PieDataSet(pieEntries, null);
            pieDataSet.setSliceSpace(3f);
            pieDataSet.setSelectionShift(5f);
            pieDataSet.setDrawIcons(false);


            colors = new ArrayList<Integer>();

            for (int c : com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : com.github.mikephil.charting.utils.ColorTemplate.COLORFUL_COLORS)
                colors.add(c);

            for (int c : com.github.mikephil.charting.utils.ColorTemplate.LIBERTY_COLORS)
                colors.add(c);

            for (int c : com.github.mikephil.charting.utils.ColorTemplate.PASTEL_COLORS)
                colors.add(c);

            colors.add(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            // The resource ids are resolved through the context, and the colors go to entries in
            // order: green for the "BL" slice and red for "EX".
            pieDataSet.setColors(new int[]{R.color.colorGreen, R.color.colorRed}, getContext());

            com.github.mikephil.charting.data.PieData pieData = new com.github.mikephil.charting.data.PieData(pieDataSet);
            // PercentFormatter adds a percent sign to each slice's share value.
            pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
            pieData.setValueTextSize(10f);
            pieData.setValueTextColor(Color.WHITE);

            // setData replaces any earlier data on the chart, so repeated calls do not stack
            // slices.
            pieChart.setData(pieData);
        } catch (Exception e) {
        }
    }


    public void setupHeader() {


    }

    public void setupPreferences() {


    }

    /**
     * These overrides call super and then only log under the tag "st".
     */
    @Override
    public void onStart() {

        super.onStart();
        Log.e("st", "onStart");
    }

    @Override
    public void onStop() {

        super.onStop();
        Log.e("st", "onStop");
    }

    @Override
    public void onResume() {

        // Unlike the other overrides, onResume neither logs nor reloads. The list is loaded only
        // from onCreateView.
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
        Log.e("st", "onPause");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.e("st", "onDestroy");
    }

    void setupListeners() {


    }
}
