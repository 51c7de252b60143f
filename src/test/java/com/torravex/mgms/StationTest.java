/*
 * Checks the station screens against the back end's fixed data: the dashboard's station list, the
 * readings and AQI colour for a picked station, its periodic refresh and how that refresh stops
 * when the screen is left, and the settings screen's subscription and tomorrow's-AQI alerts.
 * Replies arrive off the main thread, so each step either waits with Support.waitFor or advances
 * the main looper's clock. The data has three stations; the second has readings and a prediction,
 * the third no prediction.
 */
package com.torravex.mgms;

import static com.torravex.mgms.Support.clickDrawerItem;
import static com.torravex.mgms.Support.dialogText;
import static com.torravex.mgms.Support.findText;
import static com.torravex.mgms.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;
import com.torravex.mgms.Activity.MainActivity;
import com.torravex.mgms.App.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The dashboard, settings and tomorrow's-AQI alerts, on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {
    private SharedPreferences preferences;
    private MainActivity main;

    @Before
    public void setUp() {
        Support.install();
        preferences = App.getSharedPreferences();
    }

    private Spinner stations(int spinner) throws InterruptedException {
        Spinner view = main.findViewById(spinner);
        // The list comes from a request, so the adapter is set only once its reply is in.
        waitFor(() -> view.getAdapter() != null);
        return view;
    }

    private String text(int view) {
        return ((TextView) main.findViewById(view)).getText().toString();
    }

    private boolean shows(String text) {
        // An alert may show as on-screen text or as the latest dialog, so both are searched.
        return findText(main.getWindow().getDecorView(), text) != null || text.equals(dialogText());
    }

    @Test
    public void dashboardShowsPickedStationsReadingsAndAqiAndPolls() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = stations(R.id.stationSpinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Andheri", spinner.getAdapter().getItem(0).toString());
        // The stations reply is also kept in preferences, since its stored text contains the
        // second station's address.
        assertTrue(preferences.getString("stationsData", "").contains("Bandra Kurla Complex Mumbai"));

        // Picks position 1 as a user tap would, which starts the readings request for the second
        // station.
        spinner.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> text(R.id.txtAQI).equals("AQI: 94")));
        assertEquals("Remark: Satisfactory", text(R.id.txtRemark));
        assertEquals("Impacts: Minor breathing discomfort to sensitive people", text(R.id.txtImpact));
        assertEquals("PM10: 83.1 (24h average 93.5)", text(R.id.txtPM10));
        assertEquals("NO2: 37.7 (24h average 40.3)", text(R.id.txtNO2));
        assertEquals("SO2: 10.3 (24h average 12.4)", text(R.id.txtSO2));
        assertEquals("Temperature: 21.0 °C", text(R.id.txttemp));
        assertEquals("Humidity: 47 %", text(R.id.txtHumidity));
        // The colour band follows the AQI's class, here #92D050 for an AQI of 94 rated
        // Satisfactory.
        assertEquals(Color.parseColor("#92D050"), ((ColorDrawable) main.findViewById(R.id.colorView).getBackground()).getColor());

        // Five seconds of looper time bring the next poll, whose reply is announced by a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitFor(() -> "Data Updated".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void leavingTheDashboardWhileItLoadsDropsItsRepliesAndEndsItsPolling() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        stations(R.id.stationSpinner).performItemClick(null, 1, 1);
        // Switches to settings right after the pick, while the readings request is still
        // outstanding.
        main.onItemClick(null, 4, null);
        main.getSupportFragmentManager().executePendingTransactions();
        long repliesIn = System.currentTimeMillis() + 2000;
        // Two seconds of real time let the pending replies arrive, and they must then be dropped.
        waitFor(() -> System.currentTimeMillis() > repliesIn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A zero next-task time means nothing is left on the main looper, so no poll was scheduled
        // again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void settingsSubscribeAndSwitchTomorrowsAlertsOnAndOff() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        stations(R.id.stationSpinner);
        clickDrawerItem(main, 4);
        Spinner spinner = stations(R.id.subSpinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Address: Andheri East Mumbai", text(R.id.txtStationAddress));
        spinner.performItemClick(null, 1, 1);
        assertEquals("Address: Bandra Kurla Complex Mumbai", text(R.id.txtStationAddress));
        assertEquals("Latitude: 19.0596", text(R.id.txtStationLat));
        assertEquals("Longitude: 72.8295", text(R.id.txtStationLong));
        main.findViewById(R.id.btnScribe).performClick();
        assertEquals("2", preferences.getString("subscribeStation", null));

        Switch notifications = main.findViewById(R.id.notificationButton);
        notifications.toggle();
        assertTrue(preferences.getBoolean("notification", false));
        String alert = "Tomorrow AQI Will be 111 and Impact are Breathing discomfort to people with lung or heart disease,"
                + " children and older adults: Remark Moderately Polluted";
        assertTrue(waitFor(() -> shows(alert)));
        // The alert's background is #FFFF00 for a predicted AQI of 111, rated Moderately Polluted.
        assertEquals(Color.parseColor("#FFFF00"), ((ColorDrawable) findText(main.getWindow().getDecorView(), alert).getBackground()).getColor());

        notifications.toggle();
        assertFalse(preferences.getBoolean("notification", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(shows(alert));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // waitFor must run out its full 15 s without the alert returning, so this step always
        // takes at least that long.
        assertFalse(waitFor(() -> shows(alert)));
    }

    @Test
    public void subscribedStationWithoutPredictionAlertsSoOnStart() throws Exception {
        // The third station has no prediction; with alerts on, that absence is reported as soon as
        // the main screen starts.
        preferences.edit().putBoolean("notification", true).putString("subscribeStation", "3").apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> shows("No Predicted Data Found")));
    }
}
