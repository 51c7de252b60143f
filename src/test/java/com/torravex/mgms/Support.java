/*
 * Shared helpers for the Robolectric tests. Loading the class starts the local back end once; the
 * rest grant permissions, poll for asynchronous results, start activities the way the system
 * would, and find text in dialogs and view trees. Screens are followed by reading the Intent an
 * activity passed to startActivity and building the named activity from it with Robolectric.
 */
package com.torravex.mgms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** What the tests share: the back end's stand-in on 127.0.0.1, and following the app's screens. */
final class Support {
    static {
        try {
            Backend.start(8089, Backend.DATA);
        } catch (BindException alreadyRunning) {
            // an earlier sandbox of this run, or the README's start, serves it already
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app as a device installs it: its normal permissions granted. */
    static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper, and waits for the app's background work, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 15 s deadline applies; the looper is idled before each check, so a condition that
        // depends on work posted to the main thread can come true.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            } else if (System.currentTimeMillis() > end) {
                // Callers that need the condition assert on this result; others ignore it and
                // simply move on after the wait.
                return false;
            }
        }
    }

    /** Starts the app as a device does, through the manifest's launcher intent. */
    static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    private static Activity start(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so an intent without one throws
        // here.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits for the activity that this one starts, and starts it as the system would; null with none. */
    static Activity next(Activity from) throws Exception {
        // A one-slot array lets the lambda keep the intent it read, because getNextStartedActivity
        // removes that intent from the queue.
        Intent[] started = new Intent[1];
        return waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null) ? start(started[0]) : null;
    }

    /** The content text of the dialog shown last, or null with none. */
    static String dialogText() {
        // Any other kind of dialog shown last makes this cast throw.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.getContentText();
    }

    /** The first TextView under the view whose text contains the given text, or null. */
    static TextView findText(View view, String text) {
        // Matching uses contains, so part of a longer text, such as a phrase within an alert, is
        // enough.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the drawer item at the given position, as a user does. */
    static void clickDrawerItem(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1000×4000 px to create holders for the item positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A condition that is already true just idles the main looper once, running the work the
        // click posted.
        waitFor(() -> true);
    }
}
