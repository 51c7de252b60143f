/*
 * Login screen that fills the fields from saved preferences and validates that both are non-empty.
 * It then posts them to a login service on a background task. A JSON reply containing "fullName"
 * counts as success: the profile fields are saved to shared preferences and the main screen
 * replaces this one. Any other reply shows the server's "message" or a default error. The static
 * mAuthTask is non-null exactly while a request is in flight. It is what stops a second tap from
 * starting another request, and the base task clears it when the request finishes or is cancelled.
 */
package com.torravex.mgms.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torravex.mgms.App.App;
import com.torravex.mgms.R;
import com.torravex.mgms.Utils.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A login screen that offers login via username/password.
 */
public class AppLoginActivity extends AppCompatActivity {

    // UI references.
    private EditText userNameField;
    private EditText passwordView;
    private TextView etRegister;
    /**
     * Static, so the in-flight guard is shared by every instance of this activity. It is set in
     * attemptLogin and cleared only by UserLoginTask's onPostExecute and onCancelled.
     */
    private static UserLoginTask mAuthTask;
    private SharedPreferences sharedPreferences;
    private static final String TAG = AppLoginActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        userNameField = findViewById(R.id.username);
        passwordView = findViewById(R.id.password);
        etRegister = findViewById(R.id.etRegister);
        sharedPreferences = App.getSharedPreferences();

        // Both reads default to the empty string, so on a fresh install the fields start blank.
        String username = sharedPreferences.getString("userName","");
        String password = sharedPreferences.getString("userPassword","");


        userNameField.setText(username);
        passwordView.setText(password);

        Utility.permissions(AppLoginActivity.this);

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The endpoint is the concatenation of two string resources, the base URL followed
                // by the login service path.
                final String serviceURL = AppLoginActivity.this.getString(R.string.baseUrl) + AppLoginActivity.this.getString(R.string.loginService);
                if (Utility.isNetworkAvailable(AppLoginActivity.this)) {
                    attemptLogin(serviceURL);
                } else {
                    Utility.showAlertDialog(AppLoginActivity.this, AppLoginActivity.this.getString(R.string.app_name), "Looks Like You don't have Internet Connection Available.");
                }
            }
        });

        etRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AppLoginActivity.this, SignupActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
                // Finishing here removes the login screen from the back stack, so back from signup
                // does not return to it.
                finish();
            }
        });
    }

    private void openMainActivity() {
        startActivity(new Intent(AppLoginActivity.this,MainActivity.class));
        overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
        // Login is finished after a successful sign-in, so back from the main screen leaves the
        // app instead of showing the form again.
        finish();
    }


    private void attemptLogin(String serviceURL) {
        // Taps while a request is still running are ignored. The guard is cleared by the task, not
        // here.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        userNameField.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String userName = userNameField.getText().toString();
        // The values are read once, so edits made while the request runs do not affect it.
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_invalid_password));
            focusView = passwordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(userName)) {
            userNameField.setError(getString(R.string.error_field_required));
            focusView = userNameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Network availability is checked again here as well as in the click listener, and the
            // same alert is shown when it is missing.
            if(Utility.isNetworkAvailable(this)) {
                final SweetAlertDialog progressDialog = Utility.getProgressDialog(AppLoginActivity.this, "Please Wait..", false, true);
                // The anonymous subclass adds the UI handling. It captures the dialog and this
                // activity, so the result is applied to the screen that started the request.
                mAuthTask = new UserLoginTask(userName, password,serviceURL) {
                    // Runs on the main thread once doInBackground's result is in, so the screen
                    // stays responsive while the request is out.
                    @Override
                    protected void onPostExecute(final JSONObject result) {
                        // Calling super first clears mAuthTask, so a new attempt is possible even
                        // if parsing below throws.
                        super.onPostExecute(result);
                        try {
                            // Success is judged only by the presence of "fullName". On a network
                            // or parse failure doInBackground returns an empty JSONObject rather
                            // than null, which lands in the else branch with "Login Failed".
                            if (result != null && result.has("fullName")) {

                                // getString throws JSONException if any of these keys is missing.
                                // The catch below only logs it, and none of the preferences are
                                // written.
                                String fullName = result.getString("fullName");
                                String serverUserName = result.getString("username");
                                String autoID = result.getString("autoid");
                                String email = result.getString("email");

                                // The server's user name overwrites the typed one, and
                                // userRegistered is set true. All five values go in one editor
                                // committed by a single apply.
                                SharedPreferences.Editor editor = App.getSharedPreferences().edit();
                                editor.putString("userEmail",email);
                                editor.putString("userName",serverUserName);
                                editor.putString("userFullName",fullName);
                                editor.putString("userID",autoID);
                                editor.putBoolean("userRegistered",true);
                                editor.apply();

                                progressDialog.dismiss();
                                Toast.makeText(AppLoginActivity.this,"Login Success",Toast.LENGTH_LONG).show();

                                openMainActivity();

                            } else {
                                progressDialog.hide();
                                String errorMsg = "Login Failed";
                                // A "message" field in a failed reply replaces the default text.
                                // For example, {"message":"Wrong password"} shows "Wrong
                                // password".
                                if(result !=null && result.has("message"))
                                    errorMsg = result.getString("message");
                                Utility.errorMessage(AppLoginActivity.this, errorMsg);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error At Login", e);
                        }
                    }
                };
                // The Void argument is unused. All inputs were passed through the constructor.
                mAuthTask.execute((Void) null);
            }else {
                Utility.showAlertDialog(this,getString(R.string.app_name),"Looks Like You don't have Internet Connection Available.");
            }
        }
    }


    /**
     * Static nested class, so the base task holds no reference to an activity. It only performs
     * the HTTP exchange and resets the shared guard.
     */
    private static class UserLoginTask extends AsyncTask<Void, Void, JSONObject> {

        private final String userName;
        private final String mPassword;
        private String serviceURL;


        UserLoginTask(String userName, String password,String serviceURL) {
            this.userName = userName;
            this.mPassword = password;
            this.serviceURL = serviceURL;
        }

        /**
         * Returns the parsed reply, or an empty JSONObject on any exception. Callers therefore
         * never get null from this method.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonObject;
            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(serviceURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) with POST sends the credentials in the request body rather
                // than the URL.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "application/json");
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                // The body is form-encoded with a leading '&'. For example, user "a b" with
                // password "x&y" becomes "&username=a+b&password=x%26y".
                writer.write("&username="+URLEncoder.encode(userName, "UTF-8")+"&password="+URLEncoder.encode(mPassword, "UTF-8"));
                writer.flush();
                // Closing the writer completes the request body before getInputStream reads the
                // response.
                writer.close();
                // For an HTTP error status, HttpURLConnection's getInputStream throws IOException,
                // so error replies also become an empty JSONObject.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String output;
                Log.d(TAG,"Output from Server .... \n");
                // Lines are concatenated without separators. This is harmless for JSON but joins
                // any multi-line text.
                while ((output = br.readLine()) != null) {
                    builder.append(output);
                    Log.d(TAG,"Service Result : "+output);
                }
                // A non-JSON body throws JSONException here and is turned into an empty object by
                // the catch.
                jsonObject = new JSONObject(builder.toString());
            } catch (Exception e) {
                jsonObject = new JSONObject();
                Log.e(TAG, "Error [doInBackground] "+ e.getMessage());
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // Subclasses must call this through super, as attemptLogin's subclass does. Otherwise
            // mAuthTask stays set and every later login tap is ignored.
            mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also releases the guard so the user can try again.
            mAuthTask = null;
        }
    }

}
