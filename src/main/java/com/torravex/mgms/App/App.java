/*
 * Application subclass that, once created, keeps itself and a private preferences file in static
 * fields so any class can reach them without a Context. It also holds a process-wide permission
 * flag.
 */
package com.torravex.mgms.App;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.rey.material.app.ThemeManager;

public class App extends Application {
    Context context;
    private static App instance;
    private static SharedPreferences sharedPreferences;
    /**
     * Kept only in memory, so it reads false again after the process restarts.
     */
    private static boolean isPermissionGranted;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ThemeManager.init(this, 2, 0, null);
        // This is Context's two-argument lookup, not the static no-argument getter below. Until
        // this line runs, that getter returns null.
        sharedPreferences = getSharedPreferences("com.torravex.mgms", Context.MODE_PRIVATE);
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static void setSharedPreferences(SharedPreferences sharedPreferences) {
        App.sharedPreferences = sharedPreferences;
    }

    public static boolean isIsPermissionGranted() {
        return isPermissionGranted;
    }

    public static void setIsPermissionGranted(boolean isPermissionGranted) {
        App.isPermissionGranted = isPermissionGranted;
    }

}
