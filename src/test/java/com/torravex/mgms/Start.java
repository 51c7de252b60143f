/*
 * Walks the app screen by screen from its launcher, printing each activity's class name and the
 * visible text of its views. The walk ends when Support.next finds no started activity within its
 * wait.
 */
package com.torravex.mgms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host (not a test: its name keeps it out of `mvn test`):
 * starts the back end's stand-in, launches the app through the manifest's launcher intent, follows
 * each screen it opens and prints which screen it is on and what it shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Support.install();
        for (Activity screen = Support.launch(); screen != null; screen = Support.next(screen)) {
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        }
        System.out.println("(no further screen opens by itself)");
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children, since the recursion comes
        // after this return.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, as in "[hint]"; any other TextView
            // prints its text.
            CharSequence shown = text.length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
            // A view with nothing to show prints no line.
            if (shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
