/*
 * Lets the Robolectric tests drive the phone: the backend is started and reset before any activity
 * exists, waitFor idles the main looper in real time until work from background threads has come
 * back, pass moves phone time on for delayed posts and animations, and texts reads a view tree
 * depth first.
 */
package com.hm.soft.mywallet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the tests do on the phone: start the backend, let tasks and animations run, read the screen. */
final class Phone {

    private Phone() {
    }

    static void backend() {
        BackendServer.start();
        BackendServer.reset();
    }

    /** Runs the main looper until the condition holds; AsyncTasks run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, because the awaited work runs on real threads that
        // phone time does not move.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs what those threads posted back, so the condition sees their
            // results before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the phone");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for a while of phone time: animations, delayed posts. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews (buttons included) below the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view cuts off its whole subtree, and TextViews with empty text are skipped as
        // well.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
