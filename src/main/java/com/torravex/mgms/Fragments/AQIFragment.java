/*
 * Opens the web dashboard screen as soon as the fragment is created; the fragment shows nothing of
 * its own.
 */
package com.torravex.mgms.Fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torravex.mgms.Activity.WebViewActivity;

/**
 * The drawer's AQI page: opens the web dashboard.
 */
public class AQIFragment extends Fragment {

    public static AQIFragment newInstance() {
        return new AQIFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so every creation of the fragment, including one after the activity is
        // recreated, starts another WebViewActivity.
        startActivity(new Intent(getActivity(), WebViewActivity.class));
    }
}
