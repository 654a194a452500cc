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
public class MainFragment extends android.support.v4.app.g {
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
    DecimalFormat twoDigitFormat = new DecimalFormat("00");
    Float balanceAmount = 0.0f;
    Float expenseAmount = 0.0f;
    Float creditAmount = 0.0f;
    private PieChart pieChart;
    String day, month, year;
    com.github.mikephil.charting.c.h pieDataSet;
    ArrayList<com.github.mikephil.charting.c.i> pieEntries;
    ArrayList<Integer> colors;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main, container, false);
        layoutManager = new LinearLayoutManager(m());

        // Any exception here is swallowed, and every view not yet assigned stays null. The root
        // view is still returned.
        try {
            setupPreferences();
            setupListeners();
            setupHeader();

            noTransView = (TextView) rootView.findViewById(R.id.tv_no_trans);
            // spinner and balanceView are looked up through m(), not rootView, so they resolve
            // only if that view tree holds these ids.
            spinner = (Spinner) m().findViewById(R.id.spinner);
            addExpenseLayout = (LinearLayout) rootView.findViewById(R.id.addex);

            spinner.setVisibility(View.GONE);
            addExpenseLayout.setVisibility(View.GONE);

            database = new BalanceDatabase(rootView.getContext());
            listView = (ListView) rootView.findViewById(R.id.list1);
            balanceView = (TextView) m().findViewById(R.id.blanceC);
            totalBalanceView = (TextView) rootView.findViewById(R.id.totalBlance);
            creditView = (TextView) rootView.findViewById(R.id.totalBlanceCradite);
            totalDebitView = (TextView) rootView.findViewById(R.id.totalBlanceDabite);
            thisMonthLabel = (TextView) rootView.findViewById(R.id.thismonth);

            thisMonthLabel.setText("Total");
            thisMonthLabel.setShadowLayer(2f, -4f, -3f, rootView.getResources().getColor(R.color.text_shadow));

            pieChart = (PieChart) rootView.findViewById(R.id.pieChart_main);

            // Calendar.MONTH counts from 0, hence the + 1. The "00" pattern pads to two digits but
            // never truncates, so the year keeps four digits and month + year has the form MMyyyy.
            Calendar now = Calendar.getInstance();
            day = twoDigitFormat.format(now.get(Calendar.DAY_OF_MONTH));
            month = twoDigitFormat.format(now.get(Calendar.MONTH) + 1);
            year = twoDigitFormat.format(now.get(Calendar.YEAR));


            setupPieChart(month + year);
            loadTransactions(month + year);

        } catch (Exception e) {
        }
        return rootView;
    }

    private void loadTransactions(String date) {
        try {
            prefs = k().getSharedPreferences("app", Context.MODE_PRIVATE);
            currency = prefs.getString("currency", "BDT");
            // Every stored row is loaded, and the date argument does not filter it.
            transactions = new ArrayList<>(database.getAllContacts());

            if (transactions.isEmpty())
                noTransView.setVisibility(View.VISIBLE);
            else
                noTransView.setVisibility(View.GONE);

            // The adapter wraps the same list, so transactions.get(position) in the click handler
            // matches the clicked row.
            adapter = new TransactionListAdapter(k(), transactions);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    selectedItem = transactions.get(position);
                    LocalQueryDialog.getInstance().show(
                            selectedItem.getDate(),
                            selectedItem.getAmount(),
                            selectedItem.getTitle(),
                            selectedItem.getCategory(),
                            selectedItem.getId(),
                            "Cancel",
                            selectedItem.getNote(),
                            k(),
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

        prefs = k().getSharedPreferences("app", Context.MODE_PRIVATE);
        currency = prefs.getString("currency", "BDT");
        View listItem;


        double amountTotal = 0;
        double CreditTotal = 0;
        double expenseTotal = 0;
        // Positions off screen are built fresh through the adapter, so every row is counted. Each
        // such build also runs the adapter's getView and adds to its running totals.
        for (int i = 0; i < listView.getCount(); i++) {
            listItem = getItemViewAt(i, listView);
            TextView cattv = (TextView) listItem.findViewById(R.id.TransType);
            String catamount = cattv.getText().toString();
            if (catamount.equals("-")) {
                TextView amountView = (TextView) listItem.findViewById(R.id.amaunt);
                String _amount = amountView.getText().toString();
                expenseTotal += Double.parseDouble(_amount);
            }
            if (catamount.equals("+")) {
                TextView CreditView = (TextView) listItem.findViewById(R.id.amaunt);
                String _amount = CreditView.getText().toString();
                CreditTotal += Double.parseDouble(_amount);
            }

        }
        // e.g. credits 500 and expenses 120.5 give a balance of 379.5.
        amountTotal = CreditTotal - expenseTotal;
        totalDebitView.setText(currency + " " + String.valueOf(expenseTotal));
        creditView.setText(currency + " " + String.valueOf(CreditTotal));
        totalBalanceView.setText(currency + " " + String.valueOf(amountTotal));
    }


    /**
     * Returns the attached child for a visible position. Otherwise it returns a newly built view
     * that is not attached to the list.
     */
    public View getItemViewAt(int position, ListView mListView) {
        final int firstPosition = mListView.getFirstVisiblePosition();
        final int wantedChild = position - firstPosition;
        // Say, first visible position is 8, you want position 10,
        // wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (position < firstPosition || position > firstPosition + mListView.getChildCount() - 1) {
            return mListView.getAdapter().getView(position, null, mListView);
        } else {
            final View itemView = mListView.getChildAt(wantedChild);
            return itemView;
        }
    }


    /**
     * month is the MMyyyy key passed on to getDailyTotal.
     */
    private void setupPieChart(String month) {


        try {
            pieChart.setUsePercentValues(true);
            pieChart.getDescription().a(false);
            pieChart.a(0, 0, 0, 0);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.TRANSPARENT);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleRadius(31f);
            pieChart.a(1000, com.github.mikephil.charting.a.b_2.b_3.EaseInQuart);
            pieChart.getLegend().a(false);

            pieEntries = new ArrayList<>();

            // If one value fails to parse, the values before it are already updated and the rest
            // keep their earlier values (0 at first).
            try {
                balanceAmount = Float.parseFloat(database.getTotalBalance());
                expenseAmount = Float.parseFloat(database.getTotalDebit());
                creditAmount = Float.parseFloat(database.getDailyTotal(month));
            } catch (NumberFormatException nfe) {
            }

            // With percent values on, slices show shares, e.g. balance 300 and expense 100 show
            // 75% and 25%.
            pieEntries.add(new com.github.mikephil.charting.c.i(balanceAmount, "BL"));
            pieEntries.add(new com.github.mikephil.charting.c.i(expenseAmount, "EX"));


            pieDataSet = new com.github.mikephil.charting.c.h(pieEntries, null);
            pieDataSet.c(3f);
            pieDataSet.d(5f);
            pieDataSet.a(false);


            colors = new ArrayList<Integer>();

            for (int c : com.github.mikephil.charting.i.a_2.f)
                colors.add(c);

            for (int c : com.github.mikephil.charting.i.a_2.b)
                colors.add(c);

            for (int c : com.github.mikephil.charting.i.a_2.d)
                colors.add(c);

            for (int c : com.github.mikephil.charting.i.a_2.a)
                colors.add(c);

            for (int c : com.github.mikephil.charting.i.a_2.c)
                colors.add(c);

            colors.add(com.github.mikephil.charting.i.a_2.a());
            pieDataSet.a(new int[]{R.color.colorGreen, R.color.colorRed}, k());

            com.github.mikephil.charting.c.g pieData = new com.github.mikephil.charting.c.g(pieDataSet);
            pieData.a(new com.github.mikephil.charting.d.e());
            pieData.a(10f);
            pieData.b(Color.WHITE);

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
    public void e() {

        super.e();
        Log.e("st", "onStart");
    }

    @Override
    public void f() {

        super.f();
        Log.e("st", "onStop");
    }

    @Override
    public void t() {

        super.t();

    }

    @Override
    public void u() {

        super.u();
        Log.e("st", "onPause");
    }

    @Override
    public void v() {

        super.v();
        Log.e("st", "onDestroy");
    }

    void setupListeners() {


    }
}
