/*
 * Static helpers for the screens: a connectivity check, a runtime request for every manifest
 * permission not yet granted, and SweetAlert dialogs for plain, error, success and progress
 * messages. The error and success dialogs always use the app name as their title. Nothing here
 * keeps state; the permission outcome is handed to App.
 */
package com.torravex.mgms.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torravex.mgms.App.App;
import com.torravex.mgms.R;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    private static final String TAG = Utility.class.getName();
    /**
     * Request code given to requestPermissions; the activity's permission-result callback receives
     * it back.
     */
    private static final int PERMISSION_REQUEST = 1;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, and the check then returns false; the tests cut the
        // network in exactly this way.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks for each permission the manifest declares that is not granted yet, and records whether
     * all of them were granted already.
     */
    public static void permissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            String[] declared = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none, so the loop then runs
            // over an empty array.
            for (String permission : declared == null ? new String[0] : declared) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error reading permissions", e);
        }
        // Set before the user answers any dialog, so it reflects only what was already granted
        // when this call ran.
        App.setIsPermissionGranted(missing.isEmpty());
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public static void errorMessage(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.app_name))
                .setContentText(message)
                .show();
    }

    public static void successMessage(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(context.getString(R.string.app_name))
                .setContentText(message)
                .show();
    }

    public static SweetAlertDialog getProgressDialog(Context context, String message, boolean cancelable, boolean show) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText(message);
        dialog.setCancelable(cancelable);
        // With show false the caller gets the dialog unshown and decides when to show it.
        if (show) {
            dialog.show();
        }
        return dialog;
    }
}
