/*
 * Exercises the main activity's navigation drawer: the signed-in email in its header, the fragment
 * each item puts into R.id.content, the refusal of items while offline, back closing an open
 * drawer, and the web dashboard URL that the AQI item builds from the stored profile. Items are
 * clicked by adapter position through Support, so reordering the drawer shifts these positions.
 */
package com.torravex.mgms;

import static com.torravex.mgms.Support.clickDrawerItem;
import static com.torravex.mgms.Support.dialogText;
import static com.torravex.mgms.Support.findText;
import static com.torravex.mgms.Support.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.torravex.mgms.Activity.AppLoginActivity;
import com.torravex.mgms.Activity.MainActivity;
import com.torravex.mgms.Activity.WebViewActivity;
import com.torravex.mgms.App.App;
import com.torravex.mgms.Fragments.Dashboard;
import com.torravex.mgms.Fragments.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main screen's drawer, and the AQI page's web dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Support.install();
        // Stored before the activity is built, since the header is expected to be filled by setup
        // alone.
        App.getSharedPreferences().edit().putString("userEmail", "demo@example.com").apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void drawerShowsUserAndOpensEachScreen() throws Exception {
        assertNotNull(findText(main.getWindow().getDecorView(), "demo@example.com"));
        assertTrue(content() instanceof Dashboard);
        // Position 4 opens settings, position 1 the dashboard, and position 5 shows a dialog
        // rather than a fragment.
        clickDrawerItem(main, 4);
        assertTrue(content() instanceof SettingFragment);
        clickDrawerItem(main, 1);
        assertTrue(content() instanceof Dashboard);
        clickDrawerItem(main, 5);
        assertEquals(main.getString(R.string.breatheSafe), dialogText());
    }

    @Test
    public void withoutNetworkItemsAreRefusedAndBackClosesTheDrawerFirst() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        clickDrawerItem(main, 4);
        assertEquals(main.getString(R.string.no_internet), dialogText());
        assertTrue(content() instanceof Dashboard);

        ViewParent drawerParent = main.findViewById(R.id.content).getParent();
        // The DrawerLayout is found by walking up from the content frame, which sits inside it.
        while (!(drawerParent instanceof DrawerLayout)) {
            drawerParent = drawerParent.getParent();
        }
        DrawerLayout drawer = (DrawerLayout) drawerParent;
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // Forty 25 ms steps make one second of looper time; computeScroll drives the closing
        // animation, which nothing draws under Robolectric.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back must only close the drawer, not finish the activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aqiItemOpensWebDashboardOfLoggedInUser() throws Exception {
        // The profile comes from a real login, so the URL carries what the back end returned
        // rather than typed values.
        App.getSharedPreferences().edit().putString("userName", "demo").putString("userPassword", "demo123").apply();
        Activity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        login.findViewById(R.id.email_sign_in_button).performClick();
        main = (MainActivity) next(login);
        clickDrawerItem(main, 2);
        Activity web = next(main);
        assertTrue(web instanceof WebViewActivity);
        // Profile values are URL-encoded in the query: "@" becomes %40 and the space in the full
        // name becomes %20.
        assertEquals(main.getString(R.string.baseUrl) + "dashboard.jsp?isAndroid=true&username=demo"
                        + "&email=demo%40example.com&fullname=Demo%20User&autoid=1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
