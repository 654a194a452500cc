/*
 * Shows one month of wallet transactions, with credit, debit and balance totals and a
 * credit-versus-debit pie chart. onCreateView binds the views, opens BalanceDatabase and fills the
 * month spinner, which lives in the host activity's layout. Each spinner selection redraws the
 * chart, reloads the transaction list, and then recomputes the totals from the list's rows. The
 * methods share state through fields (views, dbHelper, transactions, the amount fields). Every
 * step catches and ignores its own exceptions, so one failure silently skips the rest of that
 * step.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DashboardFragment extends Fragment {
    TextView debitTotalView;
    TextView creditTotalView;
    String month;
    String year;
    /**
     * Zero until the first successful parse in updatePieChart; a failed parse leaves the previous
     * values in place.
     */
    Float creditAmount = 0.f;
    Float debitAmount = 0.f;
    Float totalAmount = 0.f;
    TextView selectedItemView;
    List<String> monthNames;
    List<String> monthKeys;
    TextView totalBalanceView;
    ArrayList<QueryItem> transactions;
    TextView thisMonthLabel;

    TextView emptyView;
    LinearLayoutManager layoutManager;
    private ListView transactionList;
    private QueryItem selectedTransaction;
    TextView balanceLabel;
    String currency;
    SharedPreferences prefs;
    ArrayList<com.github.mikephil.charting.data.PieEntry> pieEntries;
    LinearLayout addExpenseLayout;
    com.github.mikephil.charting.data.PieDataSet pieDataSet;
    String day;
    /**
     * Pads a number to at least two digits, so 7 becomes "07" while 2024 stays "2024".
     */
    DecimalFormat df = new DecimalFormat("00");
    private PieChart pieChart;
    private TransactionListAdapter transactionAdapter;
    Spinner monthSpinner;
    private int maxCount = 100;
    private BalanceDatabase dbHelper;

    public DashboardFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main, container, false);

        layoutManager = new LinearLayoutManager(getActivity());


        // If any line in this block throws, the remaining views stay null, and later handlers fail
        // inside their own try blocks.
        try {

            // These hooks run before any view is bound and have empty bodies.
            initData();
            initListeners();
            initViews();

            emptyView = (TextView) view.findViewById(R.id.tv_no_trans);
            // Visible by default, and hidden by loadTransactions only when the chosen month has
            // rows.
            emptyView.setVisibility(View.VISIBLE);


            // The database and all the views must be assigned before setupMonthSpinner, because
            // a selection calls loadTransactions and updatePieChart, and those use them.
            dbHelper = new BalanceDatabase(view.getContext());
            transactionList = (ListView) view.findViewById(R.id.list1);
            // Looked up in the activity, not in this fragment's view, so the host layout must hold
            // this id.
            balanceLabel = (TextView) getActivity().findViewById(R.id.blanceC);
            totalBalanceView = (TextView) view.findViewById(R.id.totalBlance);
            creditTotalView = (TextView) view.findViewById(R.id.totalBlanceCradite);
            debitTotalView = (TextView) view.findViewById(R.id.totalBlanceDabite);
            addExpenseLayout = (LinearLayout) view.findViewById(R.id.addex);
            addExpenseLayout.setVisibility(View.GONE);
            pieChart = (PieChart) view.findViewById(R.id.pieChart_main);
            thisMonthLabel = (TextView) view.findViewById(R.id.thismonth);
            thisMonthLabel.setShadowLayer(2, -4, -3, view.getResources().getColor(R.color.text_shadow));

            setupMonthSpinner();
            // Draws the chart before any month is chosen, using the literal key "null". The
            // spinner's first selection callback then redraws it for the selected month.
            updatePieChart("null");


        } catch (Exception e) {
        }


        return view;


    }

    /**
     * The lifecycle overrides below only call super and log under the tag "st".
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("st", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("st", "onDestroy");

    }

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


    public void initViews() {
    }


    public void initData() {

    }

    void initListeners() {
    }

    private void setupMonthSpinner() {

        try {
            // The spinner sits in the activity's layout, so it is shown here when this fragment
            // builds its view.
            monthSpinner = getActivity().findViewById(R.id.spinner);
            monthSpinner.setVisibility(View.VISIBLE);
            monthNames = dbHelper.getAllMonths();
            monthKeys = dbHelper.getMonthKeys();
            // Index i of monthNames pairs with index i of monthKeys, so both lists must be
            // reversed together, or a selection would load another month's key.
            Collections.reverse(monthNames);
            Collections.reverse(monthKeys);

            // Both overrides force black text. getDropDownView inflates rows with super.getView,
            // so the open list also uses simple_list_item_1 rows.
            ArrayAdapter<String> monthsAdapter =
                    new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, monthNames) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setTextColor(Color.BLACK);
                            return view;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setTextColor(Color.BLACK);
                            return view;

                        }
                    };

            monthSpinner.setAdapter(monthsAdapter);

            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Child 0 of a Spinner is the view showing the current selection. It is turned
                    // white below, overriding the black set by getView.
                    selectedItemView = (TextView) parent.getChildAt(0);

                    // The same position indexes monthKeys and monthNames, which relies on the
                    // paired reversal above.
                    updatePieChart(monthKeys.get(position));
                    loadTransactions(String.valueOf(monthKeys.get(position)));
                    thisMonthLabel.setText(String.valueOf(monthNames.get(position)));

                    if (selectedItemView != null) {
                        selectedItemView.setTextColor(Color.WHITE);

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
        }
    }

    private void loadTransactions(String monthKey) {
        try {

            // Only the currency field is refreshed here, and updateTotals reads the preference
            // again anyway.
            prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            currency = prefs.getString("currency", "BDT");
            Calendar today = Calendar.getInstance();
            // Today's day padded by df, so the 5th gives "05". The query below does not use it.
            day = df.format(today.get(Calendar.DAY_OF_MONTH));
            // The query uses the monthKey parameter, while this.month holds today's month,
            // padded to two digits by df (7 gives "07").
            this.month = df.format((today.get(Calendar.MONTH)) + 1);

            year = df.format((today.get(Calendar.YEAR)));


            // Copied into a new list so the reversal does not touch the database result. The list
            // then shows rows in the reverse of the order getContactsByMonth returns.
            transactions = new ArrayList(dbHelper.getContactsByMonth(monthKey));
            Collections.reverse(transactions);

            if (transactions.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else emptyView.setVisibility(View.GONE);

            // A new adapter is built on each month change, replacing the rows of the previous
            // month.
            transactionAdapter = new TransactionListAdapter(getContext(), transactions);
            transactionList.setAdapter(transactionAdapter);
            // The position is looked up in the same transactions list the adapter was given, so a
            // click maps to the row shown there.
            transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                    selectedTransaction = transactions.get(position);
                    LocalQueryDialog.getInstance().show(selectedTransaction.getDate(), selectedTransaction.getAmount(),
                            selectedTransaction.getTitle(), selectedTransaction.getCategory(),selectedTransaction.getId(),
                            "Cancel",selectedTransaction.getNote(),getContext(),
                            1,null);



                }

            });
            // Must run after setAdapter, because updateTotals reads the amounts back from the
            // list's row views.
            updateTotals();
        } catch (Exception e) {
        }
    }

    /**
     * Sums amounts by reading each row's TransType and amaunt TextViews. Type "-" counts as debit
     * and "+" as credit, and any other text is ignored. For example, rows +500 and -120 give
     * credit 500.0, debit 120.0 and balance "BDT 380.0". An amount that does not parse aborts the
     * whole method, leaving the old totals on screen.
     */
    public void updateTotals() {
        try {

            prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            currency = prefs.getString("currency", "BDT");

            double debitSum = 0;
            double creditSum = 0;
            // getCount covers every adapter row, not just the visible ones; getItemView supplies
            // views for rows off screen.
            for (int i = 0; i < transactionList.getCount(); i++) {
                View viewListItem = getItemView(i, transactionList);
                String transType = ((TextView) viewListItem.findViewById(R.id.TransType)).getText().

                        toString();

                if (transType.equals("-")) {
                    debitSum += Double.parseDouble(((TextView) viewListItem.findViewById(R.id.amaunt)).getText().
                            toString());
                }
                if (transType.equals("+")) {
                    creditSum += Double.parseDouble(((TextView) viewListItem.findViewById(R.id.amaunt)).getText().
                            toString());
                }

            }


            debitTotalView.setText(currency + " " + String.valueOf(debitSum));
            creditTotalView.setText(currency + " " + String.valueOf(creditSum));
            totalBalanceView.setText(currency + " " + String.valueOf(creditSum - debitSum));
        } catch (

                Exception w)

        {
        }
    }

    /**
     * Returns the on-screen child for a visible row; otherwise it asks the adapter for a fresh
     * view. With first visible position 3 and 4 children, min is 3 and max is 6. Position 5
     * returns child 2, and position 8 goes to the adapter. Before layout the child count is 0, so
     * max is min minus 1 and every position goes to the adapter.
     */
    public View getItemView(int position, ListView list) {
        int min = list.getFirstVisiblePosition();
        int max = min + list.getChildCount() - 1;
        if (position < min || position > max) {
            return list.getAdapter().getView(position, null, list);
        } else {
            return list.getChildAt(position - min);
        }
    }


    private void updatePieChart(String monthKey) {
    try {
        // With percent values on and the PercentFormatter below, slices show shares rather than
        // amounts: credit 300 and debit 100 show as 75% and 25%.
        pieChart.setUsePercentValues(true);

        pieChart.getDescription().setEnabled(false);

        pieChart.setExtraOffsets(0f, 0f, 0f, 0f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleRadius(31f);


        pieChart.animateY(1000, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInQuart);

        pieChart.getLegend().setEnabled(false);
        pieEntries = new ArrayList<>();
// The three parses run in order, so if the credit parse fails, the debit parse is skipped and both
// fields keep their earlier values.
try {


        creditAmount = Float.parseFloat(dbHelper.getDailyCredit(monthKey));
        debitAmount = Float.parseFloat(dbHelper.getDailyDebit(monthKey));
        totalAmount = Float.parseFloat(dbHelper.getDailyTotal(monthKey));

}catch (NumberFormatException e){
}
        // Credit is the first entry and debit the second. This order must match the two colors set
        // below.
        pieEntries.add(new com.github.mikephil.charting.data.PieEntry(creditAmount, "BL"));
        pieEntries.add(new com.github.mikephil.charting.data.PieEntry(debitAmount, "EX"));

        pieDataSet = new com.github.mikephil.charting.data.PieDataSet(pieEntries, null);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setDrawIcons(false);
        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<>();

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

        // Color resource ids are resolved through the context, so credit is drawn green and debit
        // red.
        int[] chartColors = {R.color.colorGreen, R.color.colorRed};

        pieDataSet.setColors(chartColors, getContext());


        com.github.mikephil.charting.data.PieData pieData = new com.github.mikephil.charting.data.PieData(pieDataSet);
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        pieData.setValueTextSize(10f);
        pieData.setValueTextColor(Color.WHITE);



        // Replaces any earlier data on each call; the animateY set above plays the chart in over
        // 1000 ms.
        pieChart.setData(pieData);




  } catch (Exception e) {
}
    }
}
