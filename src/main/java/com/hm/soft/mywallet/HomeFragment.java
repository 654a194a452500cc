/*
 * Shows the current month's transactions in reverse database order, with credit, debit and balance
 * totals and a pie chart of the month's credit and debit. onCreateView wires the views and calls
 * updatePieChart, loadTransactions and setupSpinner. loadTransactions builds the MMyyyy key from
 * today's date, fills the list, redraws the chart and sums the rendered rows in updateTotals. The
 * same refresh runs again in onResume, in onPause and when a spinner item is selected, always with
 * the key of the current date. Row clicks open LocalQueryDialog for that item, and every step
 * swallows its exceptions.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shows the current month's transactions, credit/debit/balance totals and a two-slice pie chart.
 */
public class HomeFragment extends android.support.v4.app.Fragment {

    /**
     * These two fields are static, so every HomeFragment instance shares them, and whichever
     * instance ran last replaces them.
     */
    static ArrayList<QueryItem> monthTransactions;
    static TextView totalDebitView;
    TextView totalCreditView;
    TextView totalBalanceView;
    String currency;
    SharedPreferences prefs;
    DecimalFormat amountFormat;
    Spinner periodSpinner;
    List<String> monthLabels, monthKeys;
    TextView balanceView;
    TextView selectedItemView;
    TextView thisMonthLabel;
    TextView emptyMessage;
    private ListView transactionList;
    private BalanceDatabase dbHelper;
    private TransactionListAdapter transactionAdapter;
    private int listLimit = 100;
    private QueryItem selectedTransaction;
    private PieChart pieChart;
    DecimalFormat twoDigitFormat = new DecimalFormat("00");
    String month, day, year;
    LinearLayoutManager layoutManager;
    /**
     * Slice values kept between updatePieChart calls. Each call tries to overwrite them from the
     * database.
     */
    Float creditAmount = 0.0f, debitAmount = 0.0f, totalAmount = 0.0f;
    ArrayList<com.github.mikephil.charting.data.PieEntry> pieEntries;
    com.github.mikephil.charting.data.PieDataSet pieDataSet;
    ArrayList<Integer> colors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any exception in the block below is swallowed. Views set after the failing step stay
        // null, and the inflated view is still returned.
        final View view = inflater.inflate(R.layout.main, container, false);
        layoutManager = new LinearLayoutManager(getActivity());
        try {
            // These three hooks have empty bodies, so the setup that matters starts at the view
            // lookups.
            initModel();
            initFields();
            initResources();

            emptyMessage = (TextView) view.findViewById(R.id.tv_no_trans);
            amountFormat = new DecimalFormat("#.##########");
            // Must be assigned before updatePieChart and loadTransactions, which both query it.
            dbHelper = new BalanceDatabase(view.getContext());
            transactionList = (ListView) view.findViewById(R.id.list1);
            // Looked up through getActivity(), not in the inflated layout.
            balanceView = getActivity().findViewById(R.id.blanceC);
            totalBalanceView = (TextView) view.findViewById(R.id.totalBlance);
            totalCreditView = (TextView) view.findViewById(R.id.totalBlanceCradite);
            totalDebitView = (TextView) view.findViewById(R.id.totalBlanceDabite);
            thisMonthLabel = (TextView) view.findViewById(R.id.thismonth);
            thisMonthLabel.setText("This Month");
            thisMonthLabel.setShadowLayer(2, -4, -3, view.getResources().getColor(R.color.text_shadow));
            pieChart = (PieChart) view.findViewById(R.id.pieChart_main);
            // month and year are not set yet at this point. loadTransactions redraws the chart
            // after setting them.
            updatePieChart();
            loadTransactions();
            // setupSpinner runs last. Its listener may run the whole refresh again once the
            // spinner reports its first selection.
            setupSpinner();
        } catch (Exception ignored) {

        }
        return view;
    }

    /**
     * The spinner is hidden. Its lists are shown in the reverse of the order the database returns.
     */
    private void setupSpinner() {
        // Reversing both lists keeps a label and a key at the same index if they were paired
        // before.
        try {
            periodSpinner = getActivity().findViewById(R.id.spinner);
            periodSpinner.setVisibility(View.GONE);
            monthLabels = dbHelper.getAllMonths();
            monthKeys = dbHelper.getMonthKeys();
            Collections.reverse(monthLabels);
            Collections.reverse(monthKeys);
            periodSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, monthLabels) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // The drop-down rows reuse the simple_list_item_1 row view with black text.
                    View mView = super.getView(position, convertView, parent);
                    ((TextView) mView.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                    return mView;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The closed spinner view also starts black. onItemSelected then turns the
                    // selected view white.
                    View mView = super.getView(position, convertView, parent);
                    ((TextView) mView.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                    return mView;
                }
            });
            periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                    // Child 0 is the view showing the selection. It is turned white while the
                    // drop-down rows stay black.
                    selectedItemView = (TextView) adapterView.getChildAt(0);
                    // Both calls read month + year from the current date, not from the chosen
                    // index.
                    updatePieChart();
                    loadTransactions();
                    if (selectedItemView != null)
                        selectedItemView.setTextColor(Color.WHITE);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception ignored) {

        }
    }

    /**
     * Loads the current month's rows, newest first relative to database order, then refreshes the
     * chart and totals. Exceptions are swallowed.
     */
    private void loadTransactions() {

        try {
            prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            // The currency defaults to "BDT" when none is stored.
            currency = prefs.getString("currency", "BDT");
            // The key is rebuilt from the clock on every call, so a refresh after a month ends
            // moves to the new month.
            Calendar cal = Calendar.getInstance();
            day = twoDigitFormat.format(cal.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is zero-based. The "00" pattern pads to at least two digits, so 7
            // March 2024 gives the key "032024".
            month = twoDigitFormat.format(cal.get(Calendar.MONTH) + 1);
            year = twoDigitFormat.format(cal.get(Calendar.YEAR));

            // The rows are copied into a new list before reversing, so the list returned by the
            // database is not reordered.
            monthTransactions = new ArrayList<>(dbHelper.getContactsByMonth(month + year));
            // Gives the opposite of the database order, e.g. rows A, B, C show as C, B, A.
            Collections.reverse(monthTransactions);
            if (monthTransactions.isEmpty())
                emptyMessage.setVisibility(View.VISIBLE);
            else
                emptyMessage.setVisibility(View.GONE);
            transactionAdapter = new TransactionListAdapter(getContext(), monthTransactions);
            transactionList.setAdapter(transactionAdapter);
            transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // monthTransactions is the list backing the adapter, so position matches the
                    // clicked row.
                    selectedTransaction = monthTransactions.get(position);
                    // This is the same dialog call as in AllTransactionsFragment, except that the
                    // last argument is null here instead of "300".
                    LocalQueryDialog.getInstance().show(selectedTransaction.getDate(), selectedTransaction.getAmount(), selectedTransaction.getTitle(), selectedTransaction.getCategory(), selectedTransaction.getId(),
                            "Cancel", selectedTransaction.getNote(), getContext(), 1, null);
                }
            });
            // Redraws the chart now that month and year hold the current key.
            updatePieChart();
            // Must follow setAdapter, because updateTotals reads the rows the adapter produces.
            updateTotals();
        } catch (Exception ignored) {

        }

    }


    /**
     * Sums totals from the rendered row views, not from the data. A TransType of "-" counts as
     * debit, "+" as credit, and other types are ignored. For rows +500, -120 and -30, the totals
     * are credit 500.0, debit 150.0 and balance "BDT 350.0". One unparsable amount skips all three
     * updates.
     */
    public void updateTotals() {

        try {
            prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            currency = prefs.getString("currency", "BDT");
            // The totals start at 0 on each call, so repeated refreshes do not add up.
            double creditValue = 0.0, debitValue = 0.0;
            for (int x = 0; x < transactionList.getCount(); x++) {
                // Off-screen rows are built through the adapter's getView, so every row in the
                // list is counted, not only the visible ones.
                View view = getViewAt(x, transactionList);
                String transactionType = ((TextView) view.findViewById(R.id.TransType)).getText().toString();
                if (transactionType.equals("-"))
                    debitValue += Double.parseDouble(((TextView) view.findViewById(R.id.amaunt)).getText().toString());
                if (transactionType.equals("+"))
                    creditValue += Double.parseDouble(((TextView) view.findViewById(R.id.amaunt)).getText().toString());
            }
            // String.valueOf gives forms such as 150.0, and 1.0E7 once a total reaches ten
            // million.
            totalDebitView.setText(currency + " " + String.valueOf(debitValue));
            totalCreditView.setText(currency + " " + String.valueOf(creditValue));
            totalBalanceView.setText(currency + " " + String.valueOf(creditValue - debitValue));
        } catch (Exception ignored) {

        }
    }

    // Returns the row shown on screen, or builds it from the adapter when it is off screen.
    public View getViewAt(int position, ListView listView) {

        int firstListItemPosition = listView.getFirstVisiblePosition();
        // The bounds are inclusive. For first position 5 with 4 children, positions 5 to 8 are on
        // screen.
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            // An off-screen row is built fresh with no convertView, so no visible row is recycled.
            return listView.getAdapter().getView(position, null, listView);
        } else {
            // The index is relative to the first visible row. Index 7 with first 5 is child 2.
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Draws two percentage slices from the month's stored figures: credit as "BL" and debit as
     * "EX". Exceptions are swallowed.
     */
    private void updatePieChart() {

        try {
            pieChart.setUsePercentValues(true);
            pieChart.getDescription().setEnabled(false);
            pieChart.setExtraOffsets(0f, 0f, 0f, 0f);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.TRANSPARENT);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleRadius(31f);
            // The animation restarts on every refresh, and a refresh runs on create, resume, pause
            // and spinner selection.
            pieChart.animateY(1000, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInQuart);
            pieChart.getLegend().setEnabled(false);


            pieEntries = new ArrayList<>();
            try {
                // A value that fails to parse stops the remaining parses. Those amounts keep their
                // values from the previous call, which start at 0.
                creditAmount = Float.parseFloat(dbHelper.getDailyCredit(month + year));
                debitAmount = Float.parseFloat(dbHelper.getDailyDebit(month + year));
                // totalAmount is parsed in the same try, so a failure here leaves credit and debit
                // already updated.
                totalAmount = Float.parseFloat(dbHelper.getDailyTotal(month + year));
            } catch (NumberFormatException ignored) {

            }
            // With percent values on, credit 300 and debit 100 show as 75% and 25%.
            pieEntries.add(new com.github.mikephil.charting.data.PieEntry(creditAmount, "BL"));
            pieEntries.add(new com.github.mikephil.charting.data.PieEntry(debitAmount, "EX"));

            pieDataSet = new com.github.mikephil.charting.data.PieDataSet(pieEntries, null);
            pieDataSet.setSelectionShift(5f);
            pieDataSet.setDrawIcons(false);
            colors = new ArrayList<>();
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
            // Colors are applied in entry order: green for the "BL" slice and red for the "EX"
            // slice.
            pieDataSet.setColors(new int[]{R.color.colorGreen, R.color.colorRed}, getContext());

            com.github.mikephil.charting.data.PieData pieData = new com.github.mikephil.charting.data.PieData(pieDataSet);
            pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
            pieData.setValueTextSize(10f);
            pieData.setValueTextColor(Color.WHITE);
            // setData replaces the chart's previous data, so each refresh shows only the two
            // current slices.
            pieChart.setData(pieData);

        } catch (Exception ignored) {

        }

    }

    public void initModel() {

    }


    void initFields() {

    }


    public void initResources() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // The full refresh also runs on pause, rebuilding the adapter, the chart and the totals
        // each time.
        loadTransactions();
        Log.e("st", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the screen, the month list and totals are rebuilt from the database.
        loadTransactions();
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
}
