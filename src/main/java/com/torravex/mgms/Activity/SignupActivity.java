/*
 * Collects full name, username, password, email and mobile number and checks them on the device.
 * It then posts them as form parameters to a signup endpoint built from string resources. A tap on
 * the sign-up button runs attemptSignup, which either marks every invalid field and stops, or
 * checks connectivity and hands off to processSignup. processSignup reads the fields again, shows
 * a progress dialog and sends the request. On a true success flag it saves the returned id and the
 * entered values in App's shared preferences and opens MainActivity; otherwise it shows the
 * server's message. The login link opens AppLoginActivity instead.
 */
package com.torravex.mgms.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torravex.mgms.App.App;
import com.torravex.mgms.R;
import com.torravex.mgms.Utils.HttpClient;
import com.torravex.mgms.Utils.Utility;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    private static final String TAG = SignupActivity.class.getName();
    // UI references.
    private EditText etfullname;
    private EditText etusername;
    private EditText etpassword;
    private EditText etemail;
    private EditText etmobile;
    private TextView etLogin;
    private Button btnSignup;

    /**
     * Comes from App, so it is the same preferences object other screens read; this class writes
     * to it only after a successful signup response.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);
        sharedPreferences = App.getSharedPreferences();
        etfullname = findViewById(R.id.fullname);
        etusername = findViewById(R.id.username);
        etpassword = findViewById(R.id.password);
        etemail = findViewById(R.id.email);
        etmobile = findViewById(R.id.mobile);
        etLogin = findViewById(R.id.etLogin);
        btnSignup = findViewById(R.id.btnSignup);
        // Finishing removes the signup screen from the back stack, so Back from the login screen
        // does not return here.
        etLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignupActivity.this, AppLoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });

    }

    /**
     * Validates the signup form and registers the account it specifies.
     * If there are form errors (missing fields, non-numeric mobile number),
     * the errors are presented and no signup request is made.
     */
    private void attemptSignup() {
        try {
            String fullname = etfullname.getText().toString();
            String username = etusername.getText().toString();
            String email = etemail.getText().toString();
            String password = etpassword.getText().toString();
            String mobile = etmobile.getText().toString();
            // Reset errors.
            etfullname.setError(null);
            etusername.setError(null);
            etemail.setError(null);
            etpassword.setError(null);
            etmobile.setError(null);
            // cancel gathers every failure, so all bad fields are marked in one pass. focusView
            // keeps only the last failing field: with password and username both empty, both show
            // errors but focus lands on username.
            boolean cancel = false;
            View focusView = null;
            // Password is required.
            if (TextUtils.isEmpty(password)) {
                cancel = true;
                etpassword.setError(getString(R.string.error_invalid_password));
                focusView = etpassword;
            }

            // Full name is required.
            if (TextUtils.isEmpty(fullname)) {
                cancel = true;
                etfullname.setError(getString(R.string.error_field_required));
                focusView = etfullname;
            }

            // Username is required.
            if (TextUtils.isEmpty(username)) {
                cancel = true;
                etusername.setError(getString(R.string.error_field_required));
                focusView = etusername;
            }

            // Email is required.
            if (TextUtils.isEmpty(email)) {
                cancel = true;
                etemail.setError(getString(R.string.error_field_required));
                focusView = etemail;
            }

            // Mobile number is required and must contain digits only.
            if (TextUtils.isEmpty(mobile)) {
                cancel = true;
                etmobile.setError(getString(R.string.error_field_required));
                focusView = etmobile;
            }
            // This runs even after the empty check. isDigitsOnly is true for an empty string, so
            // an empty field keeps the "required" message. For "98a" only this check fails and
            // sets the invalid-phone message. Spaces, "+" or "-" fail here too.
            if (!TextUtils.isDigitsOnly(mobile)) {
                cancel = true;
                etmobile.setError(getString(R.string.error_invalid_phone));
                focusView = etmobile;
            }
            if (cancel) {
                // focusView is never null here, because every branch that sets cancel also sets
                // it.
                focusView.requestFocus();
            } else {
                // Send the signup request only when a network connection is available.
                if (!Utility.isNetworkAvailable(SignupActivity.this)) {
                    Utility.showAlertDialog(SignupActivity.this, getString(R.string.app_name), "Looks Like You don't have Internet Connection Available.");
                } else {
                    processSignup();
                }
            }
        } catch (Exception e) {
            // Any runtime error during validation is only logged; the form stays as it is and the
            // user sees no message.
            Log.e(TAG, "Error In Signup", e);
        }
    }

    /**
     * Runs only after attemptSignup's checks pass. It reads the fields again instead of taking
     * arguments, so it relies on the text not changing between the two calls. The post is
     * asynchronous: this returns at once and the result arrives in the handler.
     */
    private void processSignup() {
        try {
            final String fullname = etfullname.getText().toString();
            final String username = etusername.getText().toString();
            final String email = etemail.getText().toString();
            final String password = etpassword.getText().toString();
            final String mobile = etmobile.getText().toString();
            // Shown before the request and closed in both callbacks below.
            final SweetAlertDialog progressDialog = Utility.getProgressDialog(this, getString(R.string.please_wait), false, true);
            // The two resources are joined with no separator, so the slash between base URL and
            // service path must be inside one of them.
            String URL = getString(R.string.baseUrl) + getString(R.string.signupService);
            RequestParams params = new RequestParams();
            params.add("username", username);
            params.add("fullname", fullname);
            params.add("email", email);
            params.add("password", password);
            // The same constant location string is sent with every signup; no device location is
            // read here.
            params.add("location", "0.000#0.0000");
            params.add("mobile", mobile);
            // The handler captures the final locals above, so it stores exactly the values that
            // were sent.
            HttpClient.post(URL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    // In this library, failure covers transport errors as well as non-2xx status
                    // codes, and all of them show the same generic message.
                    progressDialog.hide();
                    Utility.errorMessage(SignupActivity.this, "Signup Failed");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    progressDialog.dismiss();
                    try {
                        // A body that is not JSON or has no "success" key throws JSONException.
                        // That exception is only logged: the dialog is already dismissed and the
                        // user sees no message.
                        JSONObject jObj = new JSONObject(response);
                        boolean success = jObj.getBoolean("success");
                        if (success) {
                            // These keys (userID, userName, userFullName, userEmail) are the ones
                            // WebViewActivity reads back to build its dashboard URL.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("userID", jObj.getString("autoid"));
                            editor.putString("userName", username);
                            editor.putString("userFullName", fullname);
                            editor.putString("userEmail", email);
                            editor.putString("userPassword", password);
                            editor.putString("userMobile", mobile);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so MainActivity can read the new values
                            // immediately.
                            editor.apply();
                            Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
                            finish();
                        } else {
                            // getString throws if a failure response has no "message", which ends
                            // in the log entry below.
                            String message = jObj.getString("message");
                            Utility.errorMessage(SignupActivity.this, message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error In processSignup", e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or sending the request, such as a missing
            // string resource; they are logged only.
            Log.e(TAG, "Error In processSignup", e);
        }
    }
}
