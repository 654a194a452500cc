/*
 * Drives the online screens of the wallet end to end under Robolectric against the in-process
 * BackendServer. Each test seeds USERS and RECORDS directly, builds activities, types into and
 * clicks their views, then checks both the screens and what the server holds afterwards. A screen
 * hop is followed through the Intent the current activity started: opens checks it and start
 * builds the next screen from it, so the screens are walked in order. Server answers are awaited
 * with Phone.waitFor, while reload and settle wait until a report sets a new list adapter and the
 * AsyncTask pool stays idle. The static home controller is shared between online() and tests that
 * pause and resume the report.
 */
package com.hm.soft.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(WalletTestRunner.class)
public class OnlineJobsTest {

    /**
     * ANN is the one account every helper seeds and the owner of every record rec adds;
     * NO_CONNECTION is the text the report shows in its empty-list view once BackendServer.down is
     * set.
     */
    static final String ANN = "ann@mail.test", NO_CONNECTION = "Internet connection cannot be established";
    /**
     * Controller of the last home built by online(), reassigned on every call; static so a test
     * can pause and resume the same activity that online() returned.
     */
    static ActivityController<MainActivityOnline> home;

    @Before
    public void setUp() {
        Phone.backend();
        // mkdirs creates every missing parent and does nothing when the directory already exists;
        // its result is ignored.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
    }

    /**
     * Full sign-in path: the welcome screen in online mode hands over to Login, and a remembered
     * password is written to the "login" prefs and filled back into a later Login.
     */
    @Test
    public void loginRemembersPasswordAndOpensOnlineHome() {
        user(ANN, "secret1", true);
        // With mode "online" the welcome screen leads to Login; the offline test shows the same
        // screen leading to MainActivity instead.
        prefs("app_open").edit().putString("mode", "online").commit();
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        // The Login intent is only expected after the progress layout has hidden and
        // Phone.pass(5000) has run.
        Phone.waitFor(() -> welcome.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        Phone.pass(5000);
        // opens asserts which screen was started and returns its Intent, so Login is built from
        // exactly what WelcomeActivity sent.
        Login login = start(Login.class, opens(welcome, Login.class));
        type(login, R.id.email, ANN);
        type(login, R.id.password, "secret1");
        click(login, R.id.rememberPass);
        click(login, R.id.email_sign_in_button);
        Intent home = opens(login, MainActivityOnline.class);
        SharedPreferences p = prefs("login");
        assertEquals("success", p.getString("result", ""));
        assertEquals(ANN, p.getString("email", ""));
        assertEquals("secret1", p.getString("pass", ""));
        assertEquals(BackendServer.USERS.get(ANN).uniqueId, p.getString("unique_id", ""));
        // "1" is the newUser value that user() seeds, so it is carried from the server into the
        // prefs.
        assertEquals("1", p.getString("new_user", ""));
        MainActivityOnline mao = start(MainActivityOnline.class, home);
        assertEquals("Email: " + ANN, text(mao, R.id.emailid));
        // Built with an empty Intent, this Login can only get the email, password and ticked box
        // from what the first sign-in saved.
        Login again = start(Login.class, new Intent());
        assertEquals(ANN, text(again, R.id.email));
        assertEquals("secret1", text(again, R.id.password));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberPass)).isChecked());
    }

    @Test
    public void registerOpensVerify() {
        Login login = start(Login.class, new Intent());
        click(login, R.id.email_register_button);
        Register reg = start(Register.class, opens(login, Register.class));
        type(reg, R.id.name, "Ann");
        type(reg, R.id.email, ANN);
        type(reg, R.id.password, "secret1");
        type(reg, R.id.password_Confirm, "secret1");
        click(reg, R.id.signUp);
        Intent verify = opens(reg, Verify.class);
        assertEquals("Registered: a confirmation code was sent to " + ANN, ShadowToast.getTextOfLatestToast());
        BackendServer.User u = BackendServer.USERS.get(ANN);
        assertEquals("Ann", u.name);
        assertEquals("secret1", u.password);
        assertFalse(u.verified);
        Verify v = start(Verify.class, verify);
        // Compared verbatim, including the quotes around the email and the line break.
        assertEquals("A confirmation code send by\"" + ANN + "\"\nPlease check Inbox or Spam Folder", text(v, R.id.message));
    }

    @Test
    public void verifyTheMailedCodeAfterResend() {
        // The seeded code "x" is shorter than the eight characters Verify demands, so the account
        // can only be verified with the code the resend mails.
        user(ANN, "secret1", false);
        Verify v = start(Verify.class, new Intent().putExtra("email", ANN));
        click(v, R.id.resend);
        Phone.waitFor(() -> "E-Mail Verify Code Resend Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful resend the button hides; on a failed resend it stays visible.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.resend).getVisibility());
        // lastMail returns the newest mail body sent to the address.
        String code = BackendServer.lastMail(ANN);
        type(v, R.id.password_Confirm, code);
        click(v, R.id.signUp);
        Intent login = opens(v, Login.class);
        assertEquals("Email Verify Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.USERS.get(ANN).verified);
    }

    @Test
    public void changePasswordItemSendsNewPassword() {
        user(ANN, "secret1", true);
        MainActivityOnline mao = online();
        drawer(mao, R.id.nav_go_passChange);
        Intent forget = opens(mao, ForgetPass.class);
        ForgetPass fp = start(ForgetPass.class, forget);
        type(fp, R.id.emailEdittext, ANN);
        click(fp, R.id.ok_button);
        String sent = "A New Password Send By \"" + ANN + "\"\nPlease Check Inbox or Spam Folder";
        Phone.waitFor(() -> sent.equals(text(fp, R.id.passnote)));
        // The mail body and the stored password must be equal, so the mail carries the new
        // password itself.
        assertEquals(BackendServer.lastMail(ANN), BackendServer.USERS.get(ANN).password);
    }

    @Test
    public void addCreditAndExpenseOnline() {
        user(ANN, "secret1", true);
        MainActivityOnline mao = online();
        assertEquals("No Transactions History Available", text(mao, R.id.tv_no_trans));
        // Today's key as ddMMyyyy, for example 5 March 2024 gives "05032024"; substring(2) drops
        // the day and gives "032024", the form the server keeps as byMonth.
        String today = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
        // R.id.add leads to BlanceCradit for a credit and R.id.ex to BlanceDabite for an expense.
        add(mao, R.id.add, BlanceCradit.class, "Salary", "500");
        add(mao, R.id.ex, BlanceDabite.class, "Lunch", "12.5");
        assertEquals(2, BackendServer.RECORDS.size());
        // stored joins category, amount, sign, day key and month key; a credit is kept as "+" and
        // an expense as "-".
        assertEquals("Salary 500 + " + today + " " + today.substring(2), stored(0));
        assertEquals("Lunch 12.5 - " + today + " " + today.substring(2), stored(1));
        assertEquals(2, entries(mao).size());
        // Balance is credit minus debit: 500 - 12.5 = 487.50, printed with two decimals after
        // "BDT".
        assertEquals("BDT 487.50", text(mao, R.id.totalBlance));
    }

    @Test
    public void monthlyReportShowsMonthsEntriesFiltersAndTotals() {
        // Two March records and one February record; the report opens on the newest month, which
        // is item 0 of the month spinner.
        threeRecords();
        MainActivityOnline mao = online();
        Spinner months = mao.findViewById(R.id.spinner), filter = mao.findViewById(R.id.spinner2);
        assertEquals("March 2024", months.getAdapter().getItem(0));
        assertEquals("February 2024", months.getAdapter().getItem(1));
        assertEquals(List.of("05/Mar/2024 Lunch, tea Expense 12.5", "01/Mar/2024 Salary Credit 500"), entries(mao));
        // The first three are the month's figures: 500, 12.5 and 500 - 12.5 = 487.50. The last
        // three cover all records: credit 500, debit 12.5 + 40 = 52.50, remaining 500 - 52.50 =
        // 447.50.
        assertEquals(List.of("BDT 500.00", "BDT 12.50", "BDT 487.50", "500.00 BDT", "52.50 BDT", "447.50 BDT"), totals(mao));
        // Filter item 1 keeps expenses only and item 2 keeps credits only.
        reload(mao, () -> filter.setSelection(1));
        assertEquals(List.of("05/Mar/2024 Lunch, tea Expense 12.5"), entries(mao));
        reload(mao, () -> filter.setSelection(2));
        assertEquals(List.of("01/Mar/2024 Salary Credit 500"), entries(mao));
        // The filter is put back to all types first, so the February list that follows is not
        // filtered.
        reload(mao, () -> filter.setSelection(0));
        reload(mao, () -> months.setSelection(1));
        assertEquals(List.of("10/Feb/2024 Bus Expense 40"), entries(mao));
        assertEquals("BDT 40.00", text(mao, R.id.totalBlanceDabite));
        // With the server down, the next load must show NO_CONNECTION; isShown also demands that
        // the view and all its parents are visible, not just that its text is set.
        BackendServer.down = true;
        months.setSelection(0);
        Phone.waitFor(() -> NO_CONNECTION.equals(text(mao, R.id.tv_no_trans)) && mao.findViewById(R.id.tv_no_trans).isShown());
    }

    @Test
    public void totalReportShowsAllEntriesFilterAndSearch() {
        threeRecords();
        MainActivityOnline mao = online();
        // The total view lists the records of every month, so the February bus fare appears with
        // the March rows.
        reload(mao, () -> drawer(mao, R.id.nav_total_view));
        assertEquals(List.of("10/Feb/2024 Bus Expense 40", "05/Mar/2024 Lunch, tea Expense 12.5", "01/Mar/2024 Salary Credit 500"),
                entries(mao));
        // Items 3 to 5 of totals are the all-time credit, debit and remaining figures.
        assertEquals(List.of("BDT 500.00", "BDT 52.50", "BDT 447.50"), totals(mao).subList(3, 6));
        Spinner filter = mao.findViewById(R.id.spinner2);
        reload(mao, () -> filter.setSelection(1));
        assertEquals(2, entries(mao).size());
        reload(mao, () -> filter.setSelection(2));
        assertEquals(List.of("01/Mar/2024 Salary Credit 500"), entries(mao));
        reload(mao, () -> filter.setSelection(0));
        // "LUN" matches "Lunch, tea", so the search does not depend on letter case here.
        reload(mao, () -> type(mao, R.id.search, "LUN"));
        assertEquals(List.of("05/Mar/2024 Lunch, tea Expense 12.5"), entries(mao));
        BackendServer.down = true;
        // Clearing the search starts a new load, which fails because the server is down.
        type(mao, R.id.search, "");
        Phone.waitFor(() -> NO_CONNECTION.equals(text(mao, R.id.tv_no_trans)) && mao.findViewById(R.id.tv_no_trans).isShown());
    }

    @Test
    public void editEntryOnServer() {
        threeRecords();
        MainActivityOnline mao = online();
        // tapRow taps the row's bottom layout and then picks the edit option in the dialog that
        // opens.
        tapRow(mao, "Lunch, tea", R.id.edit_query);
        EditOnline edit = start(EditOnline.class, opens(mao, EditOnline.class));
        // The edit screen shows the date as dd/MM/yyyy, unlike the list's dd/MMM/yyyy.
        assertEquals(List.of("05/03/2024", "Lunch, tea", "12.5"), List.of(text(edit, R.id.txt1), text(edit, R.id.txt2), text(edit, R.id.txt3)));
        type(edit, R.id.txt2, "Lunch");
        type(edit, R.id.txt3, "15");
        click(edit, R.id.getdate1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so (2024, 1, 20) is 20 February 2024, shown
        // below as "20/02/2024".
        picker.updateDate(2024, 1, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.pass(10);
        assertEquals("20/02/2024", text(edit, R.id.txt1));
        click(edit, R.id.button);
        Phone.waitFor(edit::isFinishing);
        assertEquals("Successfully Edit", ShadowToast.getTextOfLatestToast());
        // Index 1 is the Lunch record; both keys move to February: day "20022024" and month
        // "022024".
        assertEquals("Lunch 15 - 20022024 022024", stored(1));
        // Pausing and resuming the shared home controller makes the report load again, and March
        // then holds only the salary.
        reload(mao, () -> home.pause().resume());
        assertEquals(List.of("01/Mar/2024 Salary Credit 500"), entries(mao));
        reload(mao, () -> ((Spinner) mao.findViewById(R.id.spinner)).setSelection(1));
        // February now holds the bus fare and the moved lunch.
        assertEquals(List.of("10/Feb/2024 Bus Expense 40", "20/Feb/2024 Lunch Expense 15"), entries(mao));
    }

    @Test
    public void deleteEntryOnServer() {
        threeRecords();
        MainActivityOnline mao = online();
        tapRow(mao, "Lunch, tea", R.id.delete_query);
        // Clicking yes in the confirm dialog deletes the record; reload waits for the rebuilt
        // list.
        reload(mao, () -> click(ShadowDialog.getLatestDialog(), R.id.yes));
        assertEquals("Delete Success", ShadowToast.getTextOfLatestToast());
        assertEquals(2, BackendServer.RECORDS.size());
        assertEquals(List.of("01/Mar/2024 Salary Credit 500"), entries(mao));
        // With only the salary left in March, the balance is back to 500.00.
        assertEquals("BDT 500.00", text(mao, R.id.totalBlance));
    }

    @Test
    public void exportPdfAndExcelFromBothReports() throws Exception {
        // Both storage permissions are granted first so the export dialogs can report a saved
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        threeRecords();
        MainActivityOnline mao = online();
        File pdf = export(mao, R.id.pdf, "PDF");
        // A monthly export lands in a folder named after the month on screen; the total view below
        // uses "Total".
        assertEquals("March 2024", pdf.getParentFile().getName());
        assertPdf(pdf);
        File xls = export(mao, R.id.excel, "Excel");
        // Row 12 is the header, rows 13 and 14 hold the entries in list order, and row 15 the
        // month totals; in the total view three entries push the totals to row 16.
        assertEquals(List.of("Date", "Note", "Amount", "Transaction"), cells(xls, 12));
        assertEquals(List.of("05/Mar/2024", "Lunch, tea", "12.5", "Expense"), cells(xls, 13));
        assertEquals(List.of("01/Mar/2024", "Salary", "500", "Credit"), cells(xls, 14));
        assertEquals(List.of("March 2024 Total Credit", "BDT 500.00", "March 2024 Total Debit", "BDT 12.50"), cells(xls, 15));
        reload(mao, () -> drawer(mao, R.id.nav_total_view));
        pdf = export(mao, R.id.pdf, "PDF");
        assertEquals("Total", pdf.getParentFile().getName());
        assertPdf(pdf);
        xls = export(mao, R.id.excel, "Excel");
        assertEquals(List.of("10/Feb/2024", "Bus", "40", "Expense"), cells(xls, 13));
        assertEquals(List.of("Total Credit", "BDT 500.00", "Total Debit", "BDT 52.50"), cells(xls, 16));
        // A PDF that cannot be written is not reported as saved
        for (File f : pdf.getParentFile().listFiles()) f.delete();
        // The "Total" folder is replaced by a plain file of the same name, so a PDF can no longer
        // be written into it.
        assertTrue(pdf.getParentFile().delete() && pdf.getParentFile().createNewFile());
        shadowOf(mao).clickMenuItem(R.id.logout);
        click(ShadowDialog.getLatestDialog(), R.id.pdf);
        Phone.pass(100);
        // No dialog still showing may carry the success text.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && Phone.texts(d.getWindow().getDecorView()).contains("PDF Save Successfully"));
    }

    @Test
    public void switchToOfflineFromDrawerAndLoginMenu() {
        user(ANN, "secret1", true);
        MainActivityOnline mao = online();
        drawer(mao, R.id.nav_go_offline);
        opens(mao, MainActivity.class);
        assertTrue(mao.isFinishing());
        assertEquals("offline", prefs("app_open").getString("mode", ""));
        // Mode is set back to online so the Login menu can be shown switching it once more.
        prefs("app_open").edit().putString("mode", "online").commit();
        Login login = start(Login.class, new Intent());
        shadowOf(login).clickMenuItem(R.id.action_settings);
        Intent welcome = opens(login, WelcomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("offline", prefs("app_open").getString("mode", ""));
        WelcomeActivity w = start(WelcomeActivity.class, welcome);
        Phone.pass(5000);
        // With mode now offline, the welcome screen opens MainActivity after Phone.pass(5000).
        opens(w, MainActivity.class);
    }

    // ---- helpers

    static void threeRecords() {
        // Records get ids 100, 101 and 102 in this order, so RECORDS index 0 is the salary, 1 the
        // lunch and 2 the bus fare; other tests rely on index 1 being the lunch.
        user(ANN, "secret1", true);
        rec("500", "+", "Salary", "01032024");
        rec("12.5", "-", "Lunch, tea", "05032024");
        rec("40", "-", "Bus", "10022024");
    }

    /**
     * Opens the add screen from home, checks it was marked online, submits note and amount, then
     * hands the finished screen's result back to home and waits for the rebuilt list.
     */
    static void add(MainActivityOnline mao, int button, Class<? extends Activity> screen, String note, String amount) {
        click(mao, button);
        Intent intent = opens(mao, screen);
        assertEquals("online", intent.getStringExtra("online"));
        Activity a = start(screen, intent);
        type(a, R.id.txt2, note);
        type(a, R.id.txt3, amount);
        click(a, R.id.button);
        Phone.waitFor(a::isFinishing);
        // The two activities are built separately, so the result code and Intent are passed to
        // home by hand through receiveResult.
        reload(mao, () -> shadowOf(mao).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()));
    }

    /**
     * Runs the menu item's action directly, without opening the drawer.
     */
    static void drawer(MainActivityOnline mao, int item) {
        ((NavigationView) mao.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Taps the row showing the note, then the dialog's option. */
    static void tapRow(MainActivityOnline mao, String note, int option) {
        // Only the list's current children are searched, so the row must be laid out on screen;
        // every matching row is clicked before the option is picked in the latest dialog.
        ListView list = mao.findViewById(R.id.list1);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Phone.texts(list.getChildAt(i)).contains("NOTE\n" + note)) list.getChildAt(i).findViewById(R.id.bottomlayout).performClick();
        click(ShadowDialog.getLatestDialog(), option);
    }

    static File export(MainActivityOnline mao, int option, String kind) {
        shadowOf(mao).clickMenuItem(R.id.logout);
        Dialog choice = ShadowDialog.getLatestDialog();
        click(choice, option);
        // The choice dialog counts as done only once a newer dialog, the save result, has replaced
        // it as the latest.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != choice);
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals(kind + " Save Successfully", ((TextView) saved.findViewById(R.id.saveMessage)).getText().toString());
        // The result dialog's text view holds the path of the saved file.
        File file = new File(((TextView) saved.findViewById(R.id.text)).getText().toString());
        click(saved, R.id.yes);
        assertTrue(file.isFile());
        return file;
    }

    static void assertPdf(File pdf) throws Exception {
        byte[] b = Files.readAllBytes(pdf.toPath());
        // Only the first four bytes are checked; a file shorter than four bytes makes the String
        // constructor throw.
        assertEquals("%PDF", new String(b, 0, 4, StandardCharsets.US_ASCII));
    }

    static List<String> cells(File xls, int row) throws Exception {
        List<String> cells = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(xls)) {
            // getRow returns null for an absent row, which then fails with a NullPointerException;
            // the four cells read must hold strings, as getStringCellValue throws on a numeric
            // cell.
            HSSFRow r = new HSSFWorkbook(in).getSheetAt(0).getRow(row);
            for (int i = 0; i < 4; i++) cells.add(r.getCell(i).getStringCellValue());
        }
        return cells;
    }

    /** Waits until the report shows a new list after the action, and its loads have settled. */
    static void reload(MainActivityOnline mao, Runnable action) {
        // The list counts as reloaded only once its adapter object differs; an action that never
        // sets a new adapter keeps waitFor waiting.
        Object before = ((ListView) mao.findViewById(R.id.list1)).getAdapter();
        action.run();
        Phone.waitFor(() -> ((ListView) mao.findViewById(R.id.list1)).getAdapter() != before);
        settle();
    }

    /** Lets the phone run until no task has been working for a while (a spinner may ask twice). */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // One-element array so the lambda can update the count; a lambda may only capture
        // effectively final locals.
        int[] quiet = {0};
        Phone.waitFor(() -> {
            Phone.pass(20);
            // Each poll lets 20 pass; a poll with an active task resets the count, so six idle
            // polls in a row end the wait.
            quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0;
            return quiet[0] > 5;
        });
    }

    /** The report's rows: date, note, type and amount as shown. */
    static List<String> entries(MainActivityOnline mao) {
        ListView list = mao.findViewById(R.id.list1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from getView with no view to reuse, so rows off screen are read too; the
            // "DATE\n" and "NOTE\n" label prefixes are stripped, as in "05/Mar/2024 Lunch, tea
            // Expense 12.5".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(String.join(" ", ((TextView) row.findViewById(R.id.date)).getText().toString().replace("DATE\n", ""),
                    ((TextView) row.findViewById(R.id.catagory)).getText().toString().replace("NOTE\n", ""),
                    ((TextView) row.findViewById(R.id.BlType)).getText(), ((TextView) row.findViewById(R.id.amaunt)).getText()));
        }
        return rows;
    }

    static List<String> totals(Activity a) {
        List<String> t = new ArrayList<>();
        // Order: month credit, month debit, month balance, then all-time credit, debit and
        // remaining.
        for (int id : new int[]{R.id.totalBlanceCradite, R.id.totalBlanceDabite, R.id.totalBlance, R.id.totalCredite,
                R.id.totalDabite, R.id.totalRemain}) t.add(text(a, id));
        return t;
    }

    /** A registered user on the server (code unknown to the person). */
    static void user(String email, String password, boolean verified) {
        BackendServer.User u = new BackendServer.User();
        u.name = "Ann";
        u.email = email;
        u.password = password;
        u.code = "x";
        // Every seeded user shares this uniqueId and newUser "1", which the sign-in test compares
        // with the saved prefs.
        u.uniqueId = "u50";
        u.newUser = "1";
        u.verified = verified;
        BackendServer.USERS.put(email, u);
    }

    static void rec(String amount, String type, String note, String byDay) {
        BackendServer.Rec r = new BackendServer.Rec();
        // id is 100 plus the count before adding, so ids follow insertion order.
        r.id = 100 + BackendServer.RECORDS.size();
        r.owner = ANN;
        r.amount = amount;
        r.balanceType = type;
        r.category = note;
        r.byDay = byDay;
        // The month key drops the day: "01032024" becomes "032024".
        r.byMonth = byDay.substring(2);
        BackendServer.RECORDS.add(r);
    }

    /** A record as the server keeps it. */
    static String stored(int i) {
        BackendServer.Rec r = BackendServer.RECORDS.get(i);
        // For example the seeded lunch gives "Lunch, tea 12.5 - 05032024 032024".
        return String.join(" ", r.category, r.amount, r.balanceType, r.byDay, r.byMonth);
    }

    /** The online home as Login leaves it ("login" prefs, reload flags), its first load done. */
    static MainActivityOnline online() {
        BackendServer.User u = BackendServer.USERS.get(ANN);
        prefs("login").edit().putString("result", "success").putString("email", u.email).putString("name", u.name)
                .putString("pass", u.password).putString("unique_id", u.uniqueId).putString("new_user", u.newUser).commit();
        prefs("data").edit().putBoolean("reload", true).putBoolean("reload1", true).commit();
        // setup runs the activity through create, start and resume, and the controller is kept in
        // home for later pause and resume.
        home = Robolectric.buildActivity(MainActivityOnline.class, new Intent()).setup();
        MainActivityOnline mao = home.get();
        // Waits for the loads started on creation before any row or total is read.
        settle();
        return mao;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Each call builds a new activity instance, even for a screen already open.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent opens(Activity a, Class<?> screen) {
        Intent next = next(a);
        // The started screen is compared by class name, so a hop to another screen fails here.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Intent next(Activity a) {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // Intent off the queue, so each started screen is matched once.
        Phone.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }
}
