/*
 * Fades the splash layout in over one second, then waits four seconds on a background thread and
 * routes the user once. A true or absent first-run flag leads to the intro screen, an unregistered
 * user to login, and anyone else to MainActivity. Both flags come from App's shared preferences.
 * The first-run flag is read in onCreate, but the registration flag is read only when the wait
 * ends. Each route finishes the splash screen, so Back never returns to it.
 */
package com.torravex.mgms.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torravex.mgms.App.App;
import com.torravex.mgms.R;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG= SplashScreenActivity.class.getName();
    private Context context;
    private Boolean isFirstTime=false;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        FrameLayout splashLayout=findViewById(R.id.splash_layout);
        AlphaAnimation animation=new AlphaAnimation(0f,1.0f);
        // Keeps the layout fully opaque after the fade ends instead of returning it to
        // transparent.
        animation.setFillAfter(true);
        animation.setDuration(1000);
        splashLayout.startAnimation(animation);
        context=this;
        sharedPreferences= App.getSharedPreferences();
        // A missing key counts as a first run, so a fresh install goes to the intro screen.
        isFirstTime=sharedPreferences.getBoolean("user_first_time",true);
        // The four-second sleep runs on its own thread so the main thread stays free to play the
        // fade animation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Thread.sleep(4000);
                    // Left during the delay (Back, or away with noHistory): open nothing.
                    if(isFinishing())
                        return;
                    if(isFirstTime)
                    {
                        Intent i=new Intent(SplashScreenActivity.this, AppIntroActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
                        finish();
                    }
                    else if(!sharedPreferences.getBoolean("userRegistered",false))
                    {
                        Intent i=new Intent(SplashScreenActivity.this, AppLoginActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
                        finish();
                    }
                    else
                    {
                        Intent i=new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
                        finish();
                    }
                }
                catch(InterruptedException e)
                {
                    Log.e(TAG,"Error While Showing Splashscreen " + e);
                }
            }
        }).start();
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
