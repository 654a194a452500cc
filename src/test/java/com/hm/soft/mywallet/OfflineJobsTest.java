/*
 * Drives MainActivity and its add, edit, export and drawer screens under Robolectric the way a
 * user taps through them. It then checks list rows, totals, pie slices, database sums and saved
 * files. Each test starts from the setup in phone() and usually builds main through start().
 * Shared helpers click a control, build the next activity from the intent main started, and idle
 * the main looper so posted work finishes before asserting. The main controller sits in a field,
 * so the helpers act on whichever activity the current test built.
 */
package com.hm.soft.mywallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


/** The offline jobs (MainActivity and its screens) and the rules of their sums and month keys, as a person uses them. */
@RunWith(WalletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OfflineJobsTest {
    /**
     * Today in the dd/MM/yyyy form the rows show; entries added without picking a date carry it.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    /**
     * The current month as MMyyyy, the key the database keeps month sums under; the March 2023
     * entries use 032023.
     */
    private static final String MONTH = new SimpleDateFormat("MMyyyy").format(new Date());
    /**
     * Year, month and day for DatePickerDialog.updateDate, whose month counts from zero, so 2
     * means March and the entry shows 15/03/2023.
     */
    private static final int[] MARCH_2023 = {2023, 2, 15};
    private ActivityController<MainActivity> main;
    /**
     * When true, add opens the date picker a second time after picking a date and cancels it.
     */
    private boolean reopenPicker;

    @Before
    public void phone() {
        // Prepares external storage and grants read and write permission before any activity
        // starts.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every test begins in offline mode; goOnlineFromTheDrawerOpensLogin checks that the
        // drawer switches this entry to online.
        prefs("app_open").edit().putString("mode", "offline").commit();
        // Spinners select through layout and hand their listener the row view, as a phone does (the shadow passes null)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void realSpinnersOff() {
        // Cleared so real spinner selection does not carry into other test classes running in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void currencyIsPickedOnFirstStartAndChangedFromTheDrawer() {
        // No currency preference is set here, so main opens the currency dialog, whose confirm
        // button reads OK.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // List position 1 gives USD and, below, position 7 gives EUR, as the totals show.
        pickCurrency(1, "OK");
        add(R.id.add, BlanceCradit.class, "250", "Gift", null);
        assertEquals("USD 250.0", text(R.id.totalBlance));
        assertEquals(Arrays.asList(TODAY + " Gift Credit 250 USD"), rows());
        drawer(R.id.nav_change_currency);
        // When an existing currency is changed, the confirm button reads Yes, and both the balance
        // and the stored rows switch to the new code with unchanged amounts.
        pickCurrency(7, "Yes");
        assertEquals("EUR 250.0", text(R.id.totalBlance));
        assertEquals(Arrays.asList(TODAY + " Gift Credit 250 EUR"), rows());
    }

    @Test
    public void addCreditIsStoredAndShownOnHome() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        QueryItem stored = db().getAllContacts().get(0);
        // The stored item's getters, in the order called, hold the date, the note, the amount,
        // Credit, a plus sign and the month key.
        assertEquals(Arrays.asList(TODAY, "Salary", "500", "Credit", "+", MONTH), Arrays.asList(stored.getTitle(), stored.getAmount(), stored.getDate(), stored.getType(), stored.getNote(), stored.getCategory()));
        assertEquals(Arrays.asList(TODAY + " Salary Credit 500 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 0.0", "BDT 500.0"), totals());
        // With no expense, the credit slice takes the whole 360 degrees and the expense slice gets
        // 0.
        assertArrayEquals(new float[]{360f, 0f}, pie(), 0.01f);
        assertTrue("kept in the app's own storage", main.get().getDatabasePath(".delete.dataManager").isFile());
    }

    @Test
    public void addExpenseIsStoredAndShownOnHome() {
        start();
        // An empty note is stored and shown as NA, and an expense carries a minus sign.
        add(R.id.ex, BlanceDabite.class, "120.5", "", null);
        QueryItem stored = db().getAllContacts().get(0);
        assertEquals(Arrays.asList(TODAY, "NA", "120.5", "Expense", "-", MONTH), Arrays.asList(stored.getTitle(), stored.getAmount(), stored.getDate(), stored.getType(), stored.getNote(), stored.getCategory()));
        assertEquals(Arrays.asList(TODAY + " NA Expense 120.5 BDT"), rows());
        // Balance is credit minus debit: 0 - 120.5 = -120.5.
        assertEquals(Arrays.asList("BDT 0.0", "BDT 120.5", "BDT -120.5"), totals());
    }

    @Test
    public void homeShowsThisMonthNewestFirstWithTotalsAndPie() {
        start();
        // The empty-list label shows before any entry exists.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.tv_no_trans).getVisibility());
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        add(R.id.ex, BlanceDabite.class, "120", "Food", null);
        assertEquals("home", MainActivity.currentFragment.getTag());
        assertEquals("This Month", text(R.id.thismonth));
        assertEquals(View.GONE, screen().findViewById(R.id.tv_no_trans).getVisibility());
        // Newest first: Food, added second, is row 0.
        assertEquals(Arrays.asList(TODAY + " Food Expense 120 BDT", TODAY + " Salary Credit 500 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 120.0", "BDT 380.0"), totals());
        // The expense slice is debit over credit of the circle, 120 / 500 × 360 = 86.4, which
        // leaves 273.6 for the other slice.
        assertArrayEquals(new float[]{273.6f, 86.4f}, pie(), 0.01f);
    }

    @Test
    public void monthlyViewShowsTheChosenMonth() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        add(R.id.ex, BlanceDabite.class, "120", "Food", null);
        drawer(R.id.nav_monthly_view);
        assertEquals("monthlyview", MainActivity.currentFragment.getTag());
        // The month spinner belongs to the activity layout, so it is looked up there instead of in
        // screen().
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.spinner).getVisibility());
        // Spinner items are labels such as March 2023, built here with MMMM yyyy for the current
        // month.
        selectMonth(new SimpleDateFormat("MMMM yyyy").format(new Date()));
        // addex is hidden in the monthly view.
        assertEquals(View.GONE, screen().findViewById(R.id.addex).getVisibility());
        assertEquals(Arrays.asList(TODAY + " Food Expense 120 BDT", TODAY + " Salary Credit 500 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 120.0", "BDT 380.0"), totals());
    }

    @Test
    public void allTransactionsShowsEveryEntry() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        add(R.id.ex, BlanceDabite.class, "200", "Rent", MARCH_2023);
        drawer(R.id.nav_total_view);
        assertEquals("allTransview", MainActivity.currentFragment.getTag());
        assertEquals("Total", text(R.id.thismonth));
        // The all-time view keeps entries of every month, here today's credit and a March 2023
        // expense.
        assertEquals(Arrays.asList(TODAY + " Salary Credit 500 BDT", "15/03/2023 Rent Expense 200 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 200.0", "BDT 300.0"), totals());
        // 200 / 500 × 360 = 144 for the expense slice, leaving 216 for the other.
        assertArrayEquals(new float[]{216f, 144f}, pie(), 0.01f);
    }

    @Test
    public void editChangesTheEntryAndTotals() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        Activity edit = openEdit(0);
        // The edit screen opens filled with the date in txt1, the note in txt2 and the amount in
        // txt3.
        assertEquals(Arrays.asList(TODAY, "Salary", "500"), Arrays.asList(field(edit, R.id.txt1), field(edit, R.id.txt2), field(edit, R.id.txt3)));
        save(edit, "650", "Bonus");
        assertEquals(Arrays.asList(TODAY + " Bonus Credit 650 BDT"), rows());
        assertEquals(Arrays.asList("BDT 650.0", "BDT 0.0", "BDT 650.0"), totals());
    }

    @Test
    public void deleteRemovesTheEntryAndTotalsFollow() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        add(R.id.ex, BlanceDabite.class, "120", "Food", null);
        // Index 0 is Food, the newest row.
        delete(0);
        assertEquals("Delete Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(TODAY + " Salary Credit 500 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 0.0", "BDT 500.0"), totals());
        // The entry is gone from storage as well as from the list.
        assertEquals(1, db().getAllContacts().size());
    }

    @Test
    public void exportWritesExcelAndTextOfAllEntries() throws Exception {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        add(R.id.ex, BlanceDabite.class, "120", "Food", null);
        drawer(R.id.nav_save_excel);
        assertEquals("export", MainActivity.currentFragment.getTag());
        // On the export screen, add writes the Excel file and ex writes the text file, each
        // confirmed by a dialog.
        screen().findViewById(R.id.add).performClick();
        File xls = new File(savedFile("Excel"));
        // Offline exports land under MyWalletManager/excel_offline in external storage.
        assertTrue(xls.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "MyWalletManager/excel_offline").getPath()));
        try (FileInputStream in = new FileInputStream(xls)) {
            HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            // Row 12 holds the header, rows 13 and 14 the entries newest first, and row 15 the
            // totals with two decimals; earlier rows are not checked.
            assertEquals(Arrays.asList("Date", "Note", "Amount", "Transaction"), cells(sheet, 12));
            assertEquals(Arrays.asList(TODAY, "Food", "120", "Expense"), cells(sheet, 13));
            assertEquals(Arrays.asList(TODAY, "Salary", "500", "Credit"), cells(sheet, 14));
            assertEquals(Arrays.asList("Total Credit", "BDT 500.00", "Total Debit", "BDT 120.00"), cells(sheet, 15));
        }
        screen().findViewById(R.id.ex).performClick();
        File txt = new File(savedFile("TXT"));
        // One line per entry, newest first, with amounts written without decimals.
        assertEquals(Arrays.asList("Date:" + TODAY + ", Reason:Food, Amount: 120 BDT, Type:Expense",
                "Date:" + TODAY + ", Reason:Salary, Amount: 500 BDT, Type:Credit"), Files.readAllLines(txt.toPath()));
    }

    @Test
    public void clearAllDataEmptiesEverything() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        drawer(R.id.nav_all_clear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No", ((TextView) dialog.findViewById(R.id.no)).getText().toString());
        // Confirming clears the entries, the month table and the running total.
        dialog.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(new ArrayList<String>(), rows());
        assertEquals(View.VISIBLE, screen().findViewById(R.id.tv_no_trans).getVisibility());
        assertEquals(Arrays.asList("BDT 0.0", "BDT 0.0", "BDT 0.0"), totals());
        assertTrue(db().getAllContacts().isEmpty() && db().getAllMonths().isEmpty());
        // The all-time balance reads back as 0 from the emptied database.
        assertEquals("0", db().getTotalBalance());
    }

    @Test
    public void shareRateAndFeedbackStartTheirApps() {
        start();
        drawer(R.id.nav_share);
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("My Wallet: https://play.google.com/store/apps/details?id=com.hm.soft.mywallet", share.getStringExtra(Intent.EXTRA_TEXT));
        drawer(R.id.nav_send);
        assertEquals(Uri.parse("market://details?id=com.hm.soft.mywallet"), shadowOf(main.get()).getNextStartedActivity().getData());
        drawer(R.id.feedback);
        // Without an app that handles mailto, feedback shows a toast and starts nothing.
        assertEquals("Couldn't find an email app and account", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        // Registering a resolver for ACTION_SENDTO with a mailto uri makes the next feedback tap
        // find an email app.
        shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        drawer(R.id.feedback);
        // Feedback starts a chooser whose wrapped intent is the mailto one.
        Intent email = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertArrayEquals(new String[]{"Support <contact@mail.example>"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void goOnlineFromTheDrawerOpensLogin() {
        Phone.backend();
        start();
        drawer(R.id.nav_go_online);
        // Going online rewrites the mode preference and finishes main.
        assertEquals("online", prefs("app_open").getString("mode", ""));
        assertTrue(main.get().isFinishing());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The intent main started is used to build the welcome screen, as the system would.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The wait ends once the progress layout is no longer visible, so the welcome screen has
        // finished its loading step before Login is checked.
        Phone.waitFor(() -> welcome.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        Phone.pass(5000);
        assertEquals(Login.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rule: month and all-time sums (balance, debit, credit) follow add, edit and delete, in any order of entry. */
    @Test
    public void balanceSumsFollowAddEditAndDelete() {
        start();
        // Expense first, then credit, so row 0 is Salary and row 1 is Food throughout.
        add(R.id.ex, BlanceDabite.class, "100", "Food", null);
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        // 400 = 500 - 100, and the pie slice is 100 / 500 × 360 = 72.
        assertSums(400, 100, 500);
        assertArrayEquals(new float[]{288f, 72f}, pie(), 0.01f);
        // Food goes from 100 to 150: debit rises and balance falls by 50, while credit stays at
        // 500.
        save(openEdit(1), "150", "Food");
        assertSums(350, 150, 500);
        // Salary goes from 500 to 450: credit and balance both drop by 50.
        save(openEdit(0), "450", "Salary");
        assertSums(300, 150, 450);
        // Removing Food gives back its 150, so balance rises to 450.
        delete(1);
        assertSums(450, 0, 450);
        // With both entries gone, every sum returns to 0.
        delete(0);
        assertSums(0, 0, 0);
    }

    /** Rule: a picked date stays when the picker is opened again and cancelled. */
    @Test
    public void pickedDateStaysWhenThePickerIsReopenedAndCancelled() {
        start();
        // Each add below also reopens the picker and cancels it after 15 March 2023 is chosen.
        reopenPicker = true;
        add(R.id.add, BlanceCradit.class, "500", "Salary", MARCH_2023);
        add(R.id.ex, BlanceDabite.class, "200", "Rent", MARCH_2023);
        drawer(R.id.nav_monthly_view);
        selectMonth("March 2023");
        // Both rows still carry 15/03/2023, so cancelling the picker kept the picked date.
        assertEquals(Arrays.asList("15/03/2023 Rent Expense 200 BDT", "15/03/2023 Salary Credit 500 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 200.0", "BDT 300.0"), totals());
    }

    /** Rule: an entry dated in another month is kept under that month, not under this month's home. */
    @Test
    public void entryOfAnotherMonthShowsUnderThatMonth() {
        start();
        add(R.id.add, BlanceCradit.class, "500", "Salary", null);
        add(R.id.ex, BlanceDabite.class, "200", "Rent", MARCH_2023);
        // Home lists only this month, so the March 2023 expense is absent.
        assertEquals(Arrays.asList(TODAY + " Salary Credit 500 BDT"), rows());
        assertEquals(Arrays.asList("BDT 500.0", "BDT 0.0", "BDT 500.0"), totals());
        drawer(R.id.nav_monthly_view);
        selectMonth("March 2023");
        assertEquals(Arrays.asList("15/03/2023 Rent Expense 200 BDT"), rows());
        assertEquals(Arrays.asList("BDT 0.0", "BDT 200.0", "BDT -200.0"), totals());
        // The debit is kept under key 032023, and this month's key holds none.
        assertEquals(200, Double.parseDouble(db().getDailyDebit("032023")), 0.001);
        assertEquals(0, Double.parseDouble(db().getDailyDebit(MONTH)), 0.001);
    }

    private void start() {
        // Presets BDT in the app preferences, which the first test leaves unset, so the rows and
        // totals here read BDT.
        prefs("app").edit().putString("currency", "BDT").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private void pickCurrency(int position, String yes) {
        // Uses the dialog opened last, the currency dialog, and checks its confirm label first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.yes);
        assertEquals(yes, button.getText().toString());
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the confirm tap reads the
        // choice.
        idle();
        button.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private void selectMonth(String month) {
        // Selecting an item updates the fragment's thismonth header to the chosen label.
        Spinner months = main.get().findViewById(R.id.spinner);
        // A label that is not found selects nothing, and the header assertion below then fails.
        for (int i = 0; i < months.getCount(); i++)
            if (month.equals(months.getAdapter().getItem(i))) months.setSelection(i);
        idle();
        assertEquals(month, text(R.id.thismonth));
    }

    /** Taps add (credit) or ex (expense) on home, fills the add screen (picking a date if given), saves and returns. */
    private void add(int button, Class<? extends Activity> screen, String amount, String note, int[] date) {
        // Add and expense start their screens for a result, unlike edit.
        main.get().findViewById(button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Main is paused before the add screen runs and resumed after the result, mirroring a real
        // switch of screens, so whatever main does on resume sees the new entry.
        main.pause();
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        if (date != null) {
            a.findViewById(R.id.getdate1).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date[0], date[1], date[2]);
            // The positive button applies the date; idling lets the picker's callback update the
            // screen.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (reopenPicker) {
                a.findViewById(R.id.getdate1).performClick();
                // Cancelling the reopened picker must leave the date picked above in place.
                ShadowDialog.getLatestDialog().cancel();
                idle();
            }
        }
        ((EditText) a.findViewById(R.id.txt2)).setText(note);
        ((EditText) a.findViewById(R.id.txt3)).setText(amount);
        // The save button must finish the screen. Its result code and intent are then passed to
        // main with receiveResult, because the two activities come from separate controllers.
        a.findViewById(R.id.button).performClick();
        assertTrue(a.isFinishing());
        shadowOf(main.get()).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        main.resume();
        idle();
    }

    private Dialog tapRow(int index) {
        ListView list = screen().findViewById(R.id.list1);
        // A row view built from the adapter stands in for the tapped child, and the index serves
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
        // The tap opens a dialog holding the row's actions, edit_query and delete_query.
        return ShadowDialog.getLatestDialog();
    }

    private Activity openEdit(int index) {
        tapRow(index).findViewById(R.id.edit_query).performClick();
        // Edit is started without a result, so main only sees the change once save resumes it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        return Robolectric.buildActivity(Edit.class, intent).setup().get();
    }

    private void save(Activity edit, String amount, String note) {
        ((EditText) edit.findViewById(R.id.txt2)).setText(note);
        ((EditText) edit.findViewById(R.id.txt3)).setText(amount);
        edit.findViewById(R.id.button).performClick();
        assertTrue(edit.isFinishing());
        // Main is resumed and idled so the rows and totals asserted next reflect the saved edit.
        main.resume();
        idle();
    }

    private void delete(int index) {
        tapRow(index).findViewById(R.id.delete_query).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A second dialog asks for confirmation; yes must delete the entry and close the dialog.
        confirm.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(confirm.isShowing());
    }

    /**
     * Runs the drawer menu item's action directly through the menu, without opening the drawer,
     * then idles so the new screen or dialog is in place.
     */
    private void drawer(int item) {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Checks the month sums for MONTH and the all-time sums together, reading month balance from
     * getDailyCredit and month credit from getDailyTotal, as the messages name them.
     */
    private void assertSums(double balance, double debit, double credit) {
        BalanceDatabase db = db();
        assertEquals("month balance", balance, Double.parseDouble(db.getDailyCredit(MONTH)), 0.001);
        assertEquals("month debit", debit, Double.parseDouble(db.getDailyDebit(MONTH)), 0.001);
        assertEquals("month credit", credit, Double.parseDouble(db.getDailyTotal(MONTH)), 0.001);
        assertEquals("total balance", balance, Double.parseDouble(db.getTotalBalance()), 0.001);
        assertEquals("total debit", debit, Double.parseDouble(db.getTotalDebit()), 0.001);
        // Total credit is read by a raw query on column tc of alltotalballence, taking the first
        // row.
        try (Cursor total = db.getReadableDatabase().rawQuery("SELECT tc FROM alltotalballence", null)) {
            assertTrue(total.moveToFirst());
            assertEquals("total credit", credit, total.getDouble(0), 0.001);
        }
    }

    /**
     * Reads the save dialog: its message names the file type, its text view holds the written
     * path, and its yes button must close it.
     */
    private String savedFile(String type) {
        idle();
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals(type + " Save Successfully", ((TextView) saved.findViewById(R.id.saveMessage)).getText().toString());
        String path = ((TextView) saved.findViewById(R.id.text)).getText().toString();
        saved.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(saved.isShowing());
        return path;
    }

    /**
     * Reads the first four string cells of a row; a missing row or cell throws
     * NullPointerException.
     */
    private static List<String> cells(HSSFSheet sheet, int row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 4; i++) cells.add(sheet.getRow(row).getCell(i).getStringCellValue());
        return cells;
    }

    private static View screen() {
        // Reads the static currentFragment, so it follows whichever fragment main set last.
        return MainActivity.currentFragment.getView();
    }

    private static String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Credit, debit and balance as the screen shows them. */
    private static List<String> totals() {
        return Arrays.asList(text(R.id.totalBlanceCradite), text(R.id.totalBlanceDabite), text(R.id.totalBlance));
    }

    private static List<String> rows() {
        ListView list = screen().findViewById(R.id.list1);
        List<String> rows = new ArrayList<>();
        // Each row becomes its texts joined by spaces: today's date, Salary, Credit, 500, BDT.
        for (int i = 0; i < list.getCount(); i++) rows.add(String.join(" ", Phone.texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    /** The sweep of each slice the pie draws. */
    private static float[] pie() {
        // The chart draws onto a 200 by 200 bitmap, and in LEGACY graphics mode the canvas shadow
        // records each arc drawn.
        Canvas drawn = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        ((PieChart) screen().findViewById(R.id.pieChart_main)).draw(drawn);
        ShadowLegacyCanvas canvas = Shadow.extract(drawn);
        float[] sweeps = new float[canvas.getArcPaintHistoryCount()];
        // Slices come in draw order, the other part first and then the expense, for example 273.6
        // and then 86.4.
        for (int i = 0; i < sweeps.length; i++) sweeps[i] = canvas.getDrawnArc(i).sweepAngle;
        return sweeps;
    }

    private BalanceDatabase db() {
        // Creates a new helper over main's context on each call, so it reads whatever is stored at
        // that moment.
        return new BalanceDatabase(main.get());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, so these are the same preference files the app opens by these
        // names.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }
}
