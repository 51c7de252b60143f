/*
 * Shows live air-quality readings for a monitoring station. When the view is created and a network
 * is available, it fetches the active station list into the spinner and starts a polling loop.
 * Picking a station fetches its current sensor data, then its AQI, and setupCurrentData fills the
 * labels and colour swatch from both replies. Every five seconds the loop asks HttpHelper for
 * updates on the selected station, and updateHandler applies each reply on the main thread. The
 * raw station list is also cached in shared preferences under "stationsData", which
 * SettingFragment reads. The flag isRunning lets a tick skip its request, and changing or clearing
 * updateThread ends a loop.
 */
package com.torravex.mgms.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torravex.mgms.Adapter.StationAdapter;
import com.torravex.mgms.App.App;
import com.torravex.mgms.Modal.Stations;
import com.torravex.mgms.R;
import com.torravex.mgms.Utils.HttpClient;
import com.torravex.mgms.Utils.HttpHelper;
import com.torravex.mgms.Utils.Utility;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rey.material.widget.Spinner;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the spinner's item-click listener, so each user pick starts a fresh fetch
 * for that station.
 */
public class Dashboard extends Fragment implements Spinner.OnItemClickListener {
    private static String TAG = Dashboard.class.getCanonicalName();

    public static Dashboard newInstance() {
        return new Dashboard();
    }

    private TextView txtStation, txtremark, txtpm10, txtno2, txtso2, txttemp, txthumd, txtaqi, txtimpact;
    private View colorview;
    SharedPreferences sharedPreferences;
    Spinner stationSpinner;
    private Context context;
    private SweetAlertDialog progressDialog;
    /**
     * Set in onItemClick before a selected station's data is requested; a polling tick skips its
     * request while it is true. getSelectedStationData clears it as soon as the request is queued,
     * not when the reply arrives.
     */
    private boolean isRunning = false;
    private Handler updateHandler;
    /**
     * The thread that started the current polling loop. Each tick compares this field with the
     * thread it captured and stops rescheduling once they differ, either because onDestroyView set
     * it to null or because a later initHandler call replaced it.
     */
    private Thread updateThread;

    /**
     * Created anew for each view in onCreateView and used only by the polling tick.
     */
    private HttpHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = App.getSharedPreferences();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is cached here because the request callbacks and setup methods build URLs
        // and messages from it.
        context = getContext();
        helper = new HttpHelper(context);
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        stationSpinner = v.findViewById(R.id.stationSpinner);
        stationSpinner.setOnItemClickListener(this);

        txtStation = v.findViewById(R.id.txtStation);
        txtpm10 = v.findViewById(R.id.txtPM10);
        txtno2 = v.findViewById(R.id.txtNO2);
        txtso2 = v.findViewById(R.id.txtSO2);
        txttemp = v.findViewById(R.id.txttemp);
        txthumd = v.findViewById(R.id.txtHumidity);
        txtaqi = v.findViewById(R.id.txtAQI);
        txtimpact = v.findViewById(R.id.txtImpact);
        txtremark = v.findViewById(R.id.txtRemark);
        colorview = v.findViewById(R.id.colorView);
        // With no network, neither the station list is requested nor polling started, so the
        // screen stays empty until the view is created again.
        if (!Utility.isNetworkAvailable(context)) {
            Utility.errorMessage(context, getString(R.string.no_internet));
        } else {
            // Dismissed through stopProgress by setupSpinner on success or by the failure
            // callback, so it closes either way.
            progressDialog = Utility.getProgressDialog(context, getString(R.string.please_wait), true, true);
            getActiveStations();
            // Started after the station request is only queued, so the first tick may run before
            // any station exists; a tick sends a request only when the spinner reports a selected
            // item.
            initHandler();
        }


        return v;
    }

    @Override
    public void onDestroyView() {
        // Ends this view's polling loop and progress. Replies that land later are dropped.
        updateThread = null;
        stopProgress();
        super.onDestroyView();
    }

    private void setupSpinner(String stationsData) {
        try {
            // An empty body skips parsing, but progress is still dismissed below.
            if (!stationsData.isEmpty()) {
                JSONArray jsonArray = new JSONArray(stationsData);
                List<Stations> stationsList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each station needs all five keys. A missing key throws JSONException, which
                    // is caught below, so the whole list is dropped and the spinner gets no
                    // adapter.
                    Stations stations = new Stations(object.getString("id"), object.getString("station"),
                            object.getString("latitude"),
                            object.getString("longitude"),
                            object.getString("address"));
                    stationsList.add(stations);
                }
                StationAdapter adapter = new StationAdapter(context, R.layout.row_spn, stationsList);
                adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
                stationSpinner.setAdapter(adapter);
                // Only the station label is set here; readings are fetched from onItemClick.
                Stations selected = (Stations) stationSpinner.getSelectedItem();
                if (selected != null) {
                    txtStation.setText(getString(R.string.station, selected.getAddress()));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error[setupSpinner]", e);
        }
        // Runs after a parse error too, so the dialog never stays open on bad data.
        stopProgress();
    }

    private void setupCurrentData(String sensorData, String aqiData) {
        try {
            JSONObject jsonObject = new JSONObject(sensorData);
            boolean result = jsonObject.getBoolean("result");
            // A false "result" shows the server's message, and the labels keep their previous
            // values.
            if (!result) {
                Utility.successMessage(context, jsonObject.getString("message"));
                stopProgress();
                return;
            }
            // "data" is read as a string and parsed again, which works whether the server sends a
            // nested object or a JSON-encoded string.
            JSONObject data = new JSONObject(jsonObject.getString("data"));

            String so2 = data.getString("so2");
            String no2 = data.getString("no2");
            String pm10 = data.getString("pm10");
            String humidity = data.getString("humidity");
            String temperature = data.getString("temperature");
            // The date is read only to require the key; if it is absent, an exception skips the
            // whole update.
            data.getString("date");
            // These defaults are shown when the AQI reply is empty or lacks "aqi". For example,
            // the reply {"remark":"Good"} shows "NON" for the AQI and the three averages, an empty
            // impact, a white swatch and the remark "Good".
            String aqi = "NON";
            String avgPm10 = "NON";
            String avgNoX = "NON";
            String avgSo2 = "NON";
            String color = "#FFFFFF";
            String remark = "NON";
            String impacts = "";
            if (!aqiData.isEmpty()) {
                JSONObject aqiObject = new JSONObject(aqiData);
                if (aqiObject.has("aqi")) {
                    aqi = aqiObject.getString("aqi");
                    avgPm10 = aqiObject.getString("pm10");
                    avgNoX = aqiObject.getString("avgNox");
                    avgSo2 = aqiObject.getString("avgSo2");
                    color = aqiObject.getString("colorCode");
                    impacts = aqiObject.getString("impacts");
                }
                // Read whenever the AQI reply is non-empty, even without "aqi", so a non-empty
                // reply lacking "remark" throws and nothing is displayed.
                remark = aqiObject.getString("remark");
            }
            txtpm10.setText(getString(R.string.pm10, pm10, avgPm10));
            txtno2.setText(getString(R.string.no2, no2, avgNoX));
            txtso2.setText(getString(R.string.so2, so2, avgSo2));
            txthumd.setText(getString(R.string.humidity, humidity));
            txttemp.setText(getString(R.string.temperature, temperature));
            txtaqi.setText(getString(R.string.aqi, aqi));
            txtimpact.setText(getString(R.string.impact, impacts));
            txtremark.setText(getString(R.string.remark, remark));
            colorview.setBackgroundColor(Color.parseColor(color));
        } catch (JSONException e) {
            Log.e(TAG, "Error[sensorData]", e);
        }
        stopProgress();
    }

    private void getActiveStations() {
        try {
            // The endpoint is built as the base URL resource followed by the path resource, both
            // read from string resources.
            String url = (context.getString(R.string.baseUrl) + context.getString(R.string.getActiveStation));
            HttpClient.get(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isAdded()) {
                        Utility.errorMessage(getContext(), getString(R.string.no_data_recived));
                    }
                    stopProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (isAdded()) {
                        setupSpinner(responseString);
                    }
                    // The cache is written even if the fragment has been detached, so
                    // SettingFragment sees the latest list. After a failure the previous cache
                    // stays.
                    App.getSharedPreferences().edit().putString("stationsData", responseString).apply();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error[getActiveStations]", e);
        }
    }

    @Override
    public boolean onItemClick(Spinner spinner, View view, int position, long id) {
        Stations obj = (Stations) spinner.getAdapter().getItem(position);
        Toast.makeText(context, obj.getAddress(), Toast.LENGTH_LONG).show();
        txtStation.setText(getString(R.string.station, obj.getAddress()));
        // A dialog already exists when onCreateView had a network; otherwise one is created here
        // on the first pick.
        if (progressDialog == null) {
            progressDialog = Utility.getProgressDialog(context, getString(R.string.please_wait), false, false);
        }
        isRunning = true;
        progressDialog.show();
        getSelectedStationData(obj.getId());
        return true;
    }

    private void getSelectedStationData(final String stationID) {
        try {
            String url = (context.getString(R.string.baseUrl) + context.getString(R.string.CurrentData));
            RequestParams params = new RequestParams();
            params.add("stationID", stationID);
            HttpClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isAdded()) {
                        Utility.errorMessage(getContext(), getString(R.string.no_data_recived));
                    }
                    stopProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String sensorData) {
                    // The sensor body is passed on unparsed. Views are touched only after getAQI
                    // confirms the fragment is still added.
                    getAQI(stationID, sensorData);
                }
            });
            // Runs right after the request is queued, so the polling pause lasts only while this
            // method runs.
            isRunning = false;
        } catch (Exception e) {
            Log.e(TAG, "Error[getSelectedStationData]", e);
        }
    }

    private void getAQI(final String stationID, final String sensorData) {
        try {
            String url = (context.getString(R.string.baseUrl) + context.getString(R.string.CurrentAQI));
            RequestParams params = new RequestParams();
            params.add("stationID", stationID);
            HttpClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isAdded()) {
                        Utility.errorMessage(getContext(), getString(R.string.no_data_recived));
                    }
                    stopProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String aqiData) {
                    // Both replies reach setupCurrentData together, so the labels never show
                    // sensor values from one station beside AQI values from another within one
                    // fetch.
                    if (isAdded()) {
                        setupCurrentData(sensorData, aqiData);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error[getAQI]", e);
        }
    }

    private void stopProgress() {
        if (progressDialog != null) {
            // Both dismiss and hide are called on the same dialog, so calling this method when
            // nothing is showing is harmless.
            progressDialog.dismiss();
            progressDialog.hide();
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // A Handler built without a Looper binds to the calling thread, which is the main thread
        // here because onCreateView calls initHandler. Each message carries a "data" string in its
        // bundle with the same result/data shape, but here the AQI fields and remark come from the
        // same data object rather than from a separate AQI reply.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    String data = bundle.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    boolean result = jsonObject.getBoolean("result");
                    if (!result) {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    String so2 = dataObject.getString("so2");
                    String no2 = dataObject.getString("no2");
                    String pm10 = dataObject.getString("pm10");
                    String humidity = dataObject.getString("humidity");
                    String temperature = dataObject.getString("temperature");
                    dataObject.getString("date");
                    String aqi = "NON";
                    String avgPm10 = "NON";
                    String avgNoX = "NON";
                    String avgSo2 = "NON";
                    // This default swatch colour differs from the white used by setupCurrentData
                    // when no AQI is present.
                    String color = "#01bf86";
                    String remark;
                    String impacts = "";
                    if (dataObject.has("aqi")) {
                        aqi = dataObject.getString("aqi");
                        avgPm10 = dataObject.getString("pm10");
                        avgNoX = dataObject.getString("avgNox");
                        avgSo2 = dataObject.getString("avgSo2");
                        color = dataObject.getString("colorCode");
                        impacts = dataObject.getString("impacts");
                    }
                    // Required whether or not "aqi" is present; without it the catch skips the
                    // whole update.
                    remark = dataObject.getString("remark");

                    txtpm10.setText(getString(R.string.pm10, pm10, avgPm10));
                    txtno2.setText(getString(R.string.no2, no2, avgNoX));
                    txtso2.setText(getString(R.string.so2, so2, avgSo2));
                    txthumd.setText(getString(R.string.humidity, humidity));
                    txttemp.setText(getString(R.string.temperature, temperature));
                    txtaqi.setText(getString(R.string.aqi, aqi));
                    txtimpact.setText(getString(R.string.impact, impacts));
                    txtremark.setText(getString(R.string.remark, remark));
                    colorview.setBackgroundColor(Color.parseColor(color));
                    Toast.makeText(getContext(), "Data Updated", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // malformed updates are ignored
                }

            }
        };
        updateThread = new Thread(new Runnable() {
            // created on the calling (main) thread, so updates are posted there
            final Handler backgroundHandler = new Handler();

            @Override
            public void run() {
                // Captured once, so every rescheduled tick checks against the thread that started
                // this particular loop.
                final Thread self = Thread.currentThread();
                Runnable mUpdateTimeTask = new Runnable() {
                    public void run() {
                        if (updateThread != self) {
                            return;
                        }
                        try {
                            if (!isRunning) {
                                // The selection is read on every tick, so changing the station
                                // moves polling to the new one without restarting the loop.
                                Stations selected = (Stations) stationSpinner.getSelectedItem();
                                if (selected != null) {
                                    // The reply is handed to updateHandler, which applies it to
                                    // the labels on the main thread.
                                    helper.getUpdates(selected.getId(), true, updateHandler);
                                }
                                isRunning = false;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error in updateThread " + e);
                        } finally {
                            // Rescheduled in finally, so an exception in one tick does not stop
                            // polling. It ends once onDestroyView clears updateThread.
                            backgroundHandler.postDelayed(this, 5000);
                        }
                    }
                };
                // The first tick runs directly on this worker thread. Later ticks are posted to
                // backgroundHandler and run on the main thread, after which this thread finishes.
                mUpdateTimeTask.run();
            }
        });
        updateThread.start();
    }
}
