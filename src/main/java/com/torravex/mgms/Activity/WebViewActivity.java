/*
 * Loads the server's dashboard page in a WebView and passes the saved user's name, email, full
 * name and id as query parameters.
 */
package com.torravex.mgms.Activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.torravex.mgms.App.App;
import com.torravex.mgms.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        SharedPreferences prefs = App.getSharedPreferences();
        // Each value falls back to a guest default when signup has not stored it, so the page
        // still loads before any signup.
        String userName = prefs.getString("userName", "Guest");
        String fullName = prefs.getString("userFullName", "GUEST");
        String email = prefs.getString("userEmail", "guest&mgms.com");
        String userId = prefs.getString("userID", "0");
        // User values are encoded so they cannot alter the query string.
        String url = getString(R.string.baseUrl) + "dashboard.jsp?isAndroid=true&username=" + Uri.encode(userName) + "&email=" + Uri.encode(email) + "&fullname=" + Uri.encode(fullName) + "&autoid=" + Uri.encode(userId);
        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and zoom, with on-screen controls, are set before loadUrl so they already
        // apply to the first page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webView.loadUrl(url);
    }
}
