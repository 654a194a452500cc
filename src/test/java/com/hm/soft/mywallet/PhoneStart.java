/*
 * Launches WelcomeActivity against the local backend, waits until its progress layout hides,
 * prints the splash texts, then runs five seconds of phone time and prints everything the window
 * shows.
 */
package com.hm.soft.mywallet;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the app as a phone would (WelcomeActivity from the launcher), with the backend
 * replacement running, and prints what its first screen shows. Not part of the test run (no Test in its name).
 */
@RunWith(WalletTestRunner.class)
public class PhoneStart {

    @Test
    public void start() {
        Phone.backend();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Phone.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() != android.view.View.VISIBLE);
        System.out.println("Splash: " + Phone.texts(activity.findViewById(R.id.l1)) + " " + ((TextView) activity.findViewById(R.id.message)).getText());
        // The five seconds let the splash's delayed posts and animations run before the whole
        // window is read.
        Phone.pass(5000);
        System.out.println("First screen: " + Phone.texts(activity.getWindow().getDecorView()));
    }
}
