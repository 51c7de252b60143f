/*
 * Main screen. It builds a navigation drawer with a profile header and swaps fragments into the
 * content area. Optionally it polls tomorrow's air-quality prediction for a subscribed station and
 * shows each result as an on-screen alert. Polling starts from onCreate when the "notification"
 * preference is true, or from SettingFragment through the listener methods. The thread field works
 * as a token: each scheduled poll runs only while thread still holds the thread that started its
 * loop, so clearing or replacing the field ends the loop. isBackground is toggled by onPause and
 * onPostResume, and it makes results also appear as a Toast.
 */
package com.torravex.mgms.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.torravex.mgms.App.App;
import com.torravex.mgms.Fragments.AQIFragment;
import com.torravex.mgms.Fragments.Dashboard;
import com.torravex.mgms.Fragments.SettingFragment;
import com.torravex.mgms.R;
import com.torravex.mgms.Utils.HttpHelper;
import com.torravex.mgms.Utils.Utility;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.tapadoo.alerter.Alerter;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        Drawer.OnDrawerItemClickListener, SettingFragment.NotificationListener {


    private static final String TAG = MainActivity.class.getName();
    private static final int ID = 786;
    private AccountHeader headerResult = null;
    private Drawer drawer = null;
    private Context context;
    private HttpHelper helper;
    private SharedPreferences preferences;
    private Handler notificationHandler;
    private Thread thread;
    /**
     * Static, so it is shared across instances. It is true between onPause and onPostResume.
     */
    private static boolean isBackground;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        // Any exception during setup is logged, and the activity remains with whatever parts were
        // built before the failure.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_main);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            helper = new HttpHelper(this);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            preferences = App.getSharedPreferences();

            setupDrawer(savedInstanceState,toolbar);
            // Polling is off unless the stored "notification" flag is true.
            boolean isNotificationEnable = preferences.getBoolean("notification",false);

            if(isNotificationEnable)
                startNotification();

            // The dashboard is the starting content, matching the home item preselected in the
            // drawer.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, Dashboard.newInstance()).commit();
        }catch(Exception e){
            Log.e(TAG, "Error in main", e);
        }
    }


    private void setupDrawer(Bundle savedInstanceState,Toolbar toolbar) {

        // The saved email serves as both name and email. The name falls back to a fixed label when
        // no email is stored, and the profile is disabled so it cannot be selected.
        IProfile profile = new ProfileDrawerItem()
                .withName(preferences.getString("userEmail","Breathe-Safe"))
                .withEmail(preferences.getString("userEmail",""))
                .withIcon(R.drawable.temperature).withEnabled(false);

        // withSavedInstance lets the library restore header and drawer state after recreation.
        // This is why savedInstanceState is passed down from onCreate.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(false)
                .withHeaderBackground(new ColorDrawable(Color.parseColor("#00b19d")))
                .addProfiles(profile)
                .withSavedInstance(savedInstanceState)
                .build();

        //Now create your drawer and pass the AccountHeader.Result
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_home).withIcon(FontAwesome.Icon.faw_home).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_aqi).withIcon(FontAwesome.Icon.faw_chart_area).withIdentifier(3),
                        new SectionDrawerItem().withName(R.string.drawer_item_section_header),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_settings).withIcon(FontAwesome.Icon.faw_cog).withIdentifier(4),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_help).withIcon(FontAwesome.Icon.faw_question).withIdentifier(5)
                ) // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(this)
                .withSelectedItem(1L)
                .withSavedInstance(savedInstanceState)
                .build();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("HandlerLeak")
    private void startNotification(final String stationID) {
        // Created without a Looper, so it is bound to the calling thread's looper. handleMessage
        // runs there, which is where the alert is shown.
        notificationHandler = new  Handler() {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    // The message's "data" string is JSON whose own "data" field is a second JSON
                    // string, which is why it is parsed twice.
                    Bundle bn = msg.getData();
                    String aqiData = bn.getString("data");
                    JSONObject jsonObject = new JSONObject(aqiData);
                    JSONObject aqiObject = new JSONObject(jsonObject.getString("data"));
                    if(aqiObject.has("aqi")){
                        String aqi = aqiObject.getString("aqi");
                        String remark = aqiObject.getString("remark");
                        String colorCode = aqiObject.getString("colorCode");
                        String impacts = aqiObject.getString("impacts");
                        // For aqi "120", impacts "X" and remark "Y", this builds "Tomorrow AQI
                        // Will be 120 and Impact are X: Remark Y".
                        String notificationText = "Tomorrow AQI Will be "+aqi+" and Impact are "+impacts+": Remark "+remark;
                        showIconInNotification("Tomorrow AQI Prediction :",notificationText,colorCode);
                    }else{
                        // A reply without "aqi" still shows an alert, with a white background.
                        showIconInNotification(getString(R.string.app_name),"No Predicted Data Found","#FFFFFF");
                    }
                } catch (Exception e) {
                    // Covers a missing bundle entry, malformed JSON or a missing remark, colorCode
                    // or impacts field. Those cases are only logged and show nothing.
                    Log.e(TAG,"Error Message Handler " + e);
                }
            }
        };

        // The Handler field is built when this Runnable is constructed, which happens on the
        // calling thread. The first fetch runs on the new thread, and later fetches are posted
        // through that Handler every 50,000 ms (50 s) until stopNotification or a newer
        // startNotification replaces the thread.
        thread = new Thread(new Runnable() {
            final Handler backgroundHandler = new Handler();
            @Override
            public void run() {
                // The worker thread object is captured once. Later runs execute on
                // backgroundHandler's looper, where Thread.currentThread() would be a different
                // thread, so the comparison must use this saved reference.
                final Thread self = Thread.currentThread();
                Runnable runnable = new Runnable() {
                    public void run() {
                        // This return sits before the try, so finally is skipped and nothing is
                        // re-posted. This is what ends an old loop after stopNotification or a
                        // newer startNotification.
                        if (thread != self) {
                            return;
                        }
                        try {
                            helper.getTomorrowPrediction(stationID, true,notificationHandler);
                        } catch (Exception e) {
                            Log.e(TAG, "Error in updateThread " + e);
                        }finally {
                            // Posted in finally, so a failing fetch does not stop polling.
                            backgroundHandler.postDelayed(this, 50000L);
                        }
                    }
                };
                runnable.run();
            }
        });
        // The started thread ends as soon as the first run returns. After that it only serves as
        // the identity compared against the field.
        thread.start();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home (up) button is routed to onBackPressed, so it closes an open drawer first.
        // Returning false leaves the item reported as not handled.
        switch (id){
            case R.id.action_settings:
                return false;
            case android.R.id.home:
                onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed on back instead of leaving the activity.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

        // With no network, no item acts and the drawer stays open. Returning false reports the
        // click as not handled.
        if(!Utility.isNetworkAvailable(context)){
            Utility.errorMessage(context, getString(R.string.no_internet));
            return false;
        }

        Fragment fragment = null;

        // The switch keys on the position argument, not on the identifiers set in setupDrawer.
        // Cases 3 and 5 leave fragment null, so the current content stays in place.
        switch (position) {
            case 1:
                fragment = Dashboard.newInstance();
                break;
            case 2:
                fragment = AQIFragment.newInstance();
                break;
            case 3:
                break;
            case 4:
                // SettingFragment receives this activity as its NotificationListener, which is how
                // it can call startNotification and stopNotification.
                fragment = SettingFragment.newInstance(this);
                break;
            case 5:
                Utility.showAlertDialog(context,getString(R.string.app_name),getString(R.string.breatheSafe));
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }

        drawer.closeDrawer();
        return true;
    }

    @Override
    public void startNotification() {
        // The station ID comes from preferences, defaulting to "1". Calling this again replaces
        // the thread field, so the previous loop stops at its next scheduled run.
        startNotification(preferences.getString("subscribeStation","1"));
    }

    @Override
    protected void onPause() {
        isBackground = true;
        Log.e(TAG,"onPause");
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        isBackground = false;
        Log.e(TAG,"onPostResume");
        super.onPostResume();
    }

    @Override
    public void stopNotification() {
        // Clearing the field does not interrupt anything. The pending poll sees the mismatch on
        // its next run and stops re-posting.
        if(thread !=null){
            thread = null;
        }
    }

    private void showIconInNotification(String title,final String bigtext,String colorCode){
        try {
            // While in the background the text is also shown as a long Toast. The Alerter banner
            // is still attempted afterwards.
            if(isBackground)
                Toast.makeText(context,bigtext,Toast.LENGTH_LONG).show();
            // Any banner already on screen is hidden first, so at most one prediction alert is
            // visible.
            if (Alerter.isShowing()) {
                Alerter.hide();
            }
            Alerter.create(this)
                    .setTitle(title)
                    .setText(bigtext)
                    .setDismissable(true)
                    .setIcon(R.drawable.ic_notification_on)
                    .setDuration(10000)
                    .setBackgroundColorInt(Color.parseColor(colorCode))
                    .show();
        } catch (Exception e) {
            // The fallback message is posted to the UI thread regardless of which thread this
            // method was called on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.successMessage(context,bigtext);
                }
            });
            Log.e(TAG, "Error While Showing App Icon In Status Bar "+e);
        }
    }



}
