/*
 * Starts the app from its launcher intent and checks which screen follows the splash for each
 * stored state: a first run opens the intro, after the intro the login, and after registration the
 * main screen. The intro test advances the main looper's clock to watch the slides autoplay, then
 * leaves through the get-started button.
 */
package com.torravex.mgms;

import static com.torravex.mgms.Support.findText;
import static com.torravex.mgms.Support.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.torravex.mgms.Activity.AppIntroActivity;
import com.torravex.mgms.Activity.AppLoginActivity;
import com.torravex.mgms.Activity.MainActivity;
import com.torravex.mgms.App.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launch through the manifest's launcher, and the intro. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        Support.install();
    }

    @Test
    public void firstRunOpensIntroAndBackDuringTheSplashOpensNothing() throws Exception {
        // A fresh install has no preferences, so the first launch lands on the intro.
        assertTrue(next(Support.launch()) instanceof AppIntroActivity);
        Activity splash = Support.launch();
        splash.onBackPressed();
        // Real time, not looper time, passes here, giving the splash's timer its chance to fire;
        // once back has been pressed, nothing may be started.
        Thread.sleep(4500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void afterIntroOpensLoginUntilLoggedInThenMain() throws Exception {
        App.getSharedPreferences().edit().putBoolean("user_first_time", false).apply();
        assertTrue(next(Support.launch()) instanceof AppLoginActivity);
        App.getSharedPreferences().edit().putBoolean("userRegistered", true).apply();
        assertTrue(next(Support.launch()) instanceof MainActivity);
    }

    @Test
    public void introAutoplaysFourSlidesAndGetStartedOpensLogin() throws Exception {
        ActivityController<AppIntroActivity> controller = Robolectric.buildActivity(AppIntroActivity.class).setup();
        AppIntroActivity intro = controller.get();
        View screen = intro.getWindow().getDecorView();
        int[] titles = {R.string.slide0Title, R.string.slide1Title, R.string.slide2Title, R.string.slide3Title};
        // Runs five times over four slides; at i = 4 slide 0 must show again and slide 3 be gone,
        // which proves the autoplay wraps around.
        for (int i = 0; i <= titles.length; i++) {
            assertNotNull(findText(screen, intro.getString(titles[i % 4])));
            assertNull(findText(screen, intro.getString(titles[(i + 3) % 4])));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 3100 : 2500));
        }
        findText(screen, intro.getString(R.string.label_option_get_started_enabled)).performClick();
        assertTrue(intro.isFinishing());
        // The lifecycle is run through to destroy before the preference is read, so a write made
        // in pause, stop or destroy also counts.
        controller.pause().stop().destroy();
        assertFalse(App.getSharedPreferences().getBoolean("user_first_time", true));
        assertEquals(AppLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
