/*
 * Drives the login and sign-up screens under Robolectric against the local back end that Support
 * starts, and checks what they store in SharedPreferences and which screen they open next. Each
 * refusal case checks where the error appears, on a field or in a dialog, and that nothing is
 * stored. Login uses the back end's demo account, whose id is 1; sign-up uses a fresh name on each
 * run.
 */
package com.torravex.mgms;

import static com.torravex.mgms.Support.dialogText;
import static com.torravex.mgms.Support.next;
import static com.torravex.mgms.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.torravex.mgms.Activity.AppLoginActivity;
import com.torravex.mgms.Activity.MainActivity;
import com.torravex.mgms.Activity.SignupActivity;
import com.torravex.mgms.App.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Login and sign-up against the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Grants INTERNET and ACCESS_NETWORK_STATE before any activity starts.
        Support.install();
        preferences = App.getSharedPreferences();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void loginWithStoredCredentialsStoresProfileAndOpensMain() throws Exception {
        // No field is typed afterwards, so the login has to take these stored values as its
        // credentials.
        preferences.edit().putString("userName", "demo").putString("userPassword", "demo123").apply();
        Activity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Checked right after the click without idling, so the progress dialog must already be up
        // while the request runs elsewhere.
        assertTrue("the screen waits off the main thread", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(next(login) instanceof MainActivity);
        assertEquals("demo@example.com", preferences.getString("userEmail", null));
        assertEquals("Demo User", preferences.getString("userFullName", null));
        assertEquals("1", preferences.getString("userID", null));
        assertTrue(preferences.getBoolean("userRegistered", false));
    }

    @Test
    public void loginRefusals() throws Exception {
        Activity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        login.findViewById(R.id.email_sign_in_button).performClick();
        // An empty form is refused field by field before any request is made, so no dialog
        // appears.
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.username));
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        assertNull(dialogText());

        type(login, R.id.username, "demo");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The reply comes from a background request, so the dialog is polled for rather than read
        // at once.
        waitFor(() -> dialogText() != null);
        assertEquals("Invalid user name or password", dialogText());
        // A refused login must leave every preference unwritten.
        assertTrue(preferences.getAll().isEmpty());

        ConnectivityManager manager = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes Utility.isNetworkAvailable return false; the dialog is then read
        // without waiting, so this refusal happens synchronously.
        shadowOf(manager).setActiveNetworkInfo(null);
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.no_internet), dialogText());

        login.findViewById(R.id.etRegister).performClick();
        assertTrue(next(login) instanceof SignupActivity);
    }

    private static void fill(Activity signup, String username, String mobile) {
        type(signup, R.id.fullname, "New User");
        type(signup, R.id.username, username);
        type(signup, R.id.email, "new@example.com");
        type(signup, R.id.password, "secret");
        type(signup, R.id.mobile, mobile);
        signup.findViewById(R.id.btnSignup).performClick();
    }

    @Test
    public void signupCreatesStoresAndOpensMain() throws Exception {
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // nanoTime yields a name that no earlier run can have registered, since the back end may
        // outlive a single test run.
        String username = "user" + System.nanoTime();
        fill(signup, username, "9123456789");
        assertTrue(next(signup) instanceof MainActivity);
        assertEquals(username, preferences.getString("userName", null));
        assertEquals("secret", preferences.getString("userPassword", null));
        // An id above 1 shows that a new account was created rather than the demo account being
        // returned.
        assertTrue(Integer.parseInt(preferences.getString("userID", "0")) > 1);
    }

    @Test
    public void signupRefusals() throws Exception {
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // A malformed mobile number is caught locally: its field carries the error at once and no
        // dialog is shown.
        fill(signup, "demo", "98x");
        assertEquals(signup.getString(R.string.error_invalid_phone), error(signup, R.id.mobile));
        assertNull(dialogText());

        fill(signup, "demo", "9123456789");
        waitFor(() -> dialogText() != null);
        // The back end's refusal text is shown as given, and nothing is stored.
        assertEquals("User name demo is already taken", dialogText());
        assertTrue(preferences.getAll().isEmpty());

        signup.findViewById(R.id.etLogin).performClick();
        assertTrue(next(signup) instanceof AppLoginActivity);
    }
}
