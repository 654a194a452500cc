/*
 * Checks the online screens' input rules and failure answers: field errors set before anything is
 * sent, server refusals shown as field errors, toasts or notes, and the server left unchanged when
 * a step is refused. It uses ANN and the helpers of OnlineJobsTest through the static import.
 * Field errors are read with error and errors, which give the view's error as a String or null, in
 * the order of the given ids.
 */
package com.hm.soft.mywallet;

import static com.hm.soft.mywallet.OnlineJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(WalletTestRunner.class)
public class OnlineRulesTest {

    /**
     * Error texts are compared verbatim with what the screens set.
     */
    static final String REQUIRED = "This field is required", BAD_EMAIL = "This email address is invalid",
            SHORT_PASSWORD = "This password is too short", SHORT_CODE = "This confirmation code is too short";

    @Before
    public void setUp() {
        Phone.backend();
    }

    @Test
    public void registerChecksFieldsBeforeSending() {
        Register reg = start(Register.class, new Intent());
        click(reg, R.id.signUp);
        // An empty email is reported as invalid rather than required, and the confirmation gets no
        // error while both passwords are empty.
        assertEquals(List.of(REQUIRED, BAD_EMAIL, SHORT_PASSWORD), errors(reg, R.id.name, R.id.email, R.id.password));
        assertNull(error(reg, R.id.password_Confirm));
        type(reg, R.id.name, "Ann");
        type(reg, R.id.email, "ann.mail.test");
        // Five characters are still too short, while the seven of "secret1" pass elsewhere; the
        // confirmation differs in its last letter.
        type(reg, R.id.password, "abcde");
        type(reg, R.id.password_Confirm, "abcdf");
        click(reg, R.id.signUp);
        assertEquals(List.of(BAD_EMAIL, SHORT_PASSWORD, "The password and confirmation password do not match."),
                errors(reg, R.id.email, R.id.password, R.id.password_Confirm));
        // Refused locally: the progress layout stays gone, no user appears on the server and no
        // screen is started.
        assertEquals(View.GONE, reg.findViewById(R.id.progress_layout).getVisibility());
        assertTrue(BackendServer.USERS.isEmpty());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void registerFailureIsShownOnTheEmail() {
        // The email is already on the server, so registering it again is refused.
        user(ANN, "secret1", true);
        Register reg = start(Register.class, new Intent());
        type(reg, R.id.name, "Ann");
        type(reg, R.id.email, ANN);
        type(reg, R.id.password, "secret2");
        type(reg, R.id.password_Confirm, "secret2");
        click(reg, R.id.signUp);
        Phone.waitFor(() -> error(reg, R.id.email) != null);
        assertEquals("Email already registered", error(reg, R.id.email));
        // The refusal appears both as the email field's error and as a toast.
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reg.findViewById(R.id.progress_layout).getVisibility());
        assertNull(shadowOf(reg).getNextStartedActivity());
        // The stored password is still the seeded one, not "secret2".
        assertEquals("secret1", BackendServer.USERS.get(ANN).password);
    }

    @Test
    public void loginChecksFieldsBeforeSending() {
        Login login = start(Login.class, new Intent());
        click(login, R.id.email_sign_in_button);
        // Unlike Register, Login reports both empty fields as required.
        assertEquals(List.of(REQUIRED, REQUIRED), errors(login, R.id.email, R.id.password));
        type(login, R.id.email, "ann.mail.test");
        type(login, R.id.password, "abcd");
        click(login, R.id.email_sign_in_button);
        assertEquals(List.of(BAD_EMAIL, SHORT_PASSWORD), errors(login, R.id.email, R.id.password));
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The "result" key is never written when the fields are refused.
        assertFalse(prefs("login").contains("result"));
    }

    @Test
    public void loginAnswersNotRegisteredIncorrectUnverified() {
        Login login = start(Login.class, new Intent());
        type(login, R.id.email, ANN);
        type(login, R.id.password, "secret1");
        click(login, R.id.email_sign_in_button);
        Phone.waitFor(() -> error(login, R.id.email) != null);
        assertEquals("Is Not Register Yet", error(login, R.id.email));
        // Seeded unverified, so the right password leads to Verify instead of the home screen.
        user(ANN, "secret1", false);
        type(login, R.id.password, "secret9");
        click(login, R.id.email_sign_in_button);
        Phone.waitFor(() -> error(login, R.id.password) != null);
        assertEquals("This password is incorrect", error(login, R.id.password));
        type(login, R.id.password, "secret1");
        click(login, R.id.email_sign_in_button);
        assertEquals(ANN, opens(login, Verify.class).getStringExtra("email"));
        assertEquals(ANN, prefs("login").getString("email", ""));
        // An unverified sign-in keeps the email in the prefs but writes no unique_id.
        assertFalse(prefs("login").contains("unique_id"));
    }

    @Test
    public void verifyChecksCodeAndShowsFailures() {
        user(ANN, "secret1", false);
        Verify v = start(Verify.class, new Intent().putExtra("email", ANN));
        click(v, R.id.signUp);
        // Empty and seven-character codes are both too short; eight characters are the first
        // length sent to the server.
        assertEquals(SHORT_CODE, error(v, R.id.password_Confirm));
        type(v, R.id.password_Confirm, "1234567");
        click(v, R.id.signUp);
        assertEquals(SHORT_CODE, error(v, R.id.password_Confirm));
        type(v, R.id.password_Confirm, "12345678");
        click(v, R.id.signUp);
        // The seeded code is "x", so any eight-character code is refused by the server.
        Phone.waitFor(() -> "Confirmation code invalid".equals(error(v, R.id.password_Confirm)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.cotentlayout).getVisibility());
        assertFalse(BackendServer.USERS.get(ANN).verified);
        // An already verified user makes the resend answer "failure".
        BackendServer.USERS.get(ANN).verified = true;
        click(v, R.id.resend);
        Phone.waitFor(() -> "failure".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, v.findViewById(R.id.resend).getVisibility());
        BackendServer.down = true;
        click(v, R.id.resend);
        Phone.waitFor(() -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
        // On both failed resends the button stays visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.resend).getVisibility());
    }

    @Test
    public void forgottenPasswordChecksAndUnknownEmail() {
        ForgetPass fp = start(ForgetPass.class, new Intent());
        click(fp, R.id.ok_button);
        // Required comes before the format check, and an address without "@" is then invalid.
        assertEquals(REQUIRED, error(fp, R.id.emailEdittext));
        type(fp, R.id.emailEdittext, "bob.mail.test");
        click(fp, R.id.ok_button);
        assertEquals(BAD_EMAIL, error(fp, R.id.emailEdittext));
        type(fp, R.id.emailEdittext, "bob@mail.test");
        click(fp, R.id.ok_button);
        Phone.waitFor(() -> text(fp, R.id.passnote).equals("\"bob@mail.test\" Is Not Register Yet"));
        // The unknown address gets a note naming it and no mail.
        assertNull(BackendServer.lastMail("bob@mail.test"));
        user(ANN, "secret1", true);
        BackendServer.down = true;
        type(fp, R.id.emailEdittext, ANN);
        click(fp, R.id.ok_button);
        Phone.waitFor(() -> text(fp, R.id.passnote).contains(ANN));
        // With the server down the note still names the email but is not the success text.
        assertFalse(text(fp, R.id.passnote).startsWith("A New Password Send"));
    }

    @Test
    public void editAndDeleteFailuresAreShown() {
        threeRecords();
        MainActivityOnline mao = online();
        tapRow(mao, "Lunch, tea", R.id.edit_query);
        Intent editIntent = opens(mao, EditOnline.class);
        EditOnline edit = start(EditOnline.class, editIntent);
        click(edit, R.id.button);
        // Saving without changes gives "Edit Failed!" and finishes at once, without waiting for
        // any server answer.
        assertEquals("Edit Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The same Intent starts a second edit screen, since the first one has finished.
        EditOnline again = start(EditOnline.class, editIntent);
        type(again, R.id.txt3, "");
        click(again, R.id.button);
        // An empty amount reaches the server and is refused; the content layout stays visible and
        // the stored amount is still 12.5.
        Phone.waitFor(() -> "Edit fail".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.cotentlayout).getVisibility());
        assertEquals("12.5", BackendServer.RECORDS.get(1).amount);
        tapRow(mao, "Lunch, tea", R.id.delete_query);
        // The lunch record is removed from the server after its dialog opened, so confirming the
        // delete fails.
        BackendServer.RECORDS.remove(1);
        click(ShadowDialog.getLatestDialog(), R.id.yes);
        Phone.waitFor(() -> "Delete Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void debitAndCreditFiltersSetTotalsAndCarryToTotalReport() {
        threeRecords();
        MainActivityOnline mao = online();
        Spinner filter = mao.findViewById(R.id.spinner2);
        reload(mao, () -> filter.setSelection(1));
        // With expenses only, the month credit and balance show "BDT 00.0", the debit 12.50, while
        // the all-time credit still shows 500.00.
        assertEquals(List.of("BDT 00.0", "BDT 12.50", "BDT 00.0", "500.00 BDT"),
                List.of(text(mao, R.id.totalBlanceCradite), text(mao, R.id.totalBlanceDabite), text(mao, R.id.totalBlance), text(mao, R.id.totalCredite)));
        reload(mao, () -> drawer(mao, R.id.nav_total_view));
        // The filter choice carries over into the total view, which then lists both expenses and
        // adds them: 40 + 12.5 = 52.50.
        assertEquals("Debit Only", filter.getSelectedItem());
        assertEquals(List.of("10/Feb/2024 Bus Expense 40", "05/Mar/2024 Lunch, tea Expense 12.5"), entries(mao));
        assertEquals(List.of("BDT 00.0", "BDT 52.50", "BDT 00.0"),
                List.of(text(mao, R.id.totalCredite), text(mao, R.id.totalDabite), text(mao, R.id.totalRemain)));
        reload(mao, () -> filter.setSelection(2));
        // Credits only: 500.00 credit, and debit and remaining both show "BDT 00.0".
        assertEquals(List.of("BDT 500.00", "BDT 00.0", "BDT 00.0"),
                List.of(text(mao, R.id.totalCredite), text(mao, R.id.totalDabite), text(mao, R.id.totalRemain)));
        reload(mao, () -> drawer(mao, R.id.nav_home));
        // Back on the monthly view the credit filter stays selected, leaving only the salary.
        assertEquals("Credit", filter.getSelectedItem());
        assertEquals(List.of("01/Mar/2024 Salary Credit 500"), entries(mao));
    }

    private static String error(Activity a, int id) {
        // getError returns null when the field has no error, and error passes that null on.
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static List<String> errors(Activity a, int... ids) {
        List<String> errors = new ArrayList<>();
        for (int id : ids) errors.add(error(a, id));
        return errors;
    }
}
