/*
 * Tests what the splash and Login do at start, steered by BackendServer's message, version and pac
 * fields, which are set before each splash is built. The splash helper waits in real time until
 * the progress layout hides and the expected message shows, then runs three seconds of phone time.
 * started drains the intent queue, so each check sees only the newest start. Several tests build a
 * second splash because what the first start stores decides what the next one does.
 */
package com.hm.soft.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

/** Start jobs: splash and mode, update prompt, push topic, and the app-open answer branches. */
@RunWith(WalletTestRunner.class)
public class StartJobsTest {

    @Before
    public void phone() {
        // Each test begins with the same state: backend reset, Android/data present and storage
        // permissions granted.
        Phone.backend();
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void splashShowsServerMessageOffersModesAndGoesToTheChosenOneLater() {
        BackendServer.message = "Welcome, Ann\nKeep your wallet online";
        // On a normal start only the first line of the server's message is expected; the full text
        // shows only when the answer fails.
        WelcomeActivity first = splash(null, "Welcome, Ann");
        // The first start offers the modes in layoutcon; choosing Offline starts MainActivity and
        // finishes the splash.
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutcon).getVisibility());
        assertTrue(Phone.texts(first.findViewById(R.id.layoutcon)).containsAll(java.util.Arrays.asList("Offline", "Online")));
        first.findViewById(R.id.gooffline).performClick();
        assertEquals(MainActivity.class.getName(), started(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        WelcomeActivity later = splash(null, "Welcome, Ann");
        // The choice is kept: the second start hides layoutcon and goes straight to MainActivity.
        assertEquals(View.GONE, later.findViewById(R.id.layoutcon).getVisibility());
        assertEquals(MainActivity.class.getName(), started(later).getComponent().getClassName());

        // A link extra makes the splash open the link with ACTION_VIEW during setup and then
        // finish; the server answer still fills the message afterwards.
        WelcomeActivity fromPush = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("link", "https://news.example/offer")).setup().get();
        Intent view = started(fromPush);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/offer", view.getDataString());
        assertTrue(fromPush.isFinishing());
        Phone.waitFor(() -> message(fromPush).equals("Welcome, Ann"));
    }

    /** Rule: the splash stops turning its mode message once it is destroyed. */
    @Test
    public void splashMessageRotationStopsWhenDestroyed() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        TextView mode = splash.get().findViewById(R.id.modeMessage);
        Phone.waitFor(() -> splash.get().findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        // After 2500 ms the rotation has run; text and colour are recorded then, and they must be
        // unchanged 6000 ms after destroy.
        Phone.pass(2500);
        String shown = mode.getText().toString();
        int colour = mode.getCurrentTextColor();
        splash.pause().stop().destroy();
        Phone.pass(6000);
        assertEquals(shown, mode.getText().toString());
        assertEquals(colour, mode.getCurrentTextColor());
    }

    @Test
    public void updatePromptAboveVersion42OpensTheStorePage() {
        // Version 43 prompts and 42 does not, so the prompt needs a version above 42.
        BackendServer.version = "43";
        WelcomeActivity welcome = splash(null, "Welcome");
        welcome.findViewById(R.id.gooonlinee).performClick();
        // Login is built from the intent that the gooonlinee click started, and it shows the
        // Update Now dialog.
        Login login = Robolectric.buildActivity(Login.class, started(welcome)).setup().get();
        Dialog update = dialogWith("Update Now");
        update.findViewById(R.id.yes).performClick();
        // yes opens the store page for the app's own package and closes the dialog.
        Intent store = started(login);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.hm.soft.mywallet", store.getDataString());
        assertFalse(update.isShowing());

        // MainActivity prompts as well while the version is 43.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialogWith("Update Now").isShowing());

        BackendServer.version = "42";
        // Clears the dialogs shown so far, so the earlier prompt cannot satisfy the null check
        // below.
        ShadowDialog.reset();
        WelcomeActivity later = splash(null, "Welcome");
        Robolectric.buildActivity(Login.class, started(later)).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(dialogWith("Update Now"));
    }

    @Test
    public void pushSubscribesToTheAppTopic() {
        // The set is cleared first, so the check proves that this start subscribed.
        FirebaseMessaging.getInstance().topics.clear();
        splash(null, "Welcome");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("MyWallet"));
    }

    @Test
    public void failedOrUnreachableServerShowsTheLastStoredMessage() {
        BackendServer.message = "Old news\nsecond line";
        WelcomeActivity first = splash(null, "Old news");
        // Choosing gooonlinee here makes later starts go to Login.
        first.findViewById(R.id.gooonlinee).performClick();
        started(first);

        BackendServer.message = "New news";
        BackendServer.version = null; // the answer lacks a field the app reads
        // With the answer failing, the splash shows the whole stored two-line text from the first
        // start instead of New news, and it still moves on.
        WelcomeActivity failed = splash(null, "Old news\nsecond line");
        assertEquals(Login.class.getName(), started(failed).getComponent().getClassName());

        BackendServer.version = "42";
        // With no active network the server is never reached, and the splash falls back the same
        // way.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        WelcomeActivity offline = splash(null, "Old news\nsecond line");
        assertEquals(Login.class.getName(), started(offline).getComponent().getClassName());
    }

    @Test
    public void storedPackageOtherThanTheAppKeepsTheSplash() {
        WelcomeActivity first = splash(null, "Welcome");
        first.findViewById(R.id.gooffline).performClick();
        started(first);
        BackendServer.pac = "com.other.wallet";
        BackendServer.message = "Moved\nto a new app";
        // The splash may end before the answer comes, so the package in force is the one the last start stored
        started(splash(null, "Moved"));
        // This start finds the other package stored and stays put: no activity is started and the
        // splash is not finishing.
        WelcomeActivity stuck = splash(null, "Moved");
        assertNull(started(stuck));
        assertFalse(stuck.isFinishing());

        BackendServer.pac = "com.hm.soft.mywallet";
        // This start only stores the app's package again; the one after it goes on to
        // MainActivity, the mode chosen at the first start.
        started(splash(null, "Moved"));
        assertEquals(MainActivity.class.getName(), started(splash(null, "Moved")).getComponent().getClassName());
    }

    /** Starts the splash, waits until it shows the message, then lets its animation end. */
    private static WelcomeActivity splash(Intent intent, String shown) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Matching the exact text makes the wait last until the server's message is shown, not
        // just any text.
        Phone.waitFor(() -> welcome.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE
                && message(welcome).equals(shown));
        Phone.pass(3000);
        return welcome;
    }

    private static String message(WelcomeActivity welcome) {
        return ((TextView) welcome.findViewById(R.id.message)).getText().toString();
    }

    /** The last activity the app started (the phone's queue is drained). */
    private static Intent started(Activity activity) {
        Intent next, last = null;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) last = next;
        return last;
    }

    /**
     * Returns the first shown dialog whose visible texts include text exactly, or null.
     */
    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && Phone.texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        return null;
    }
}
