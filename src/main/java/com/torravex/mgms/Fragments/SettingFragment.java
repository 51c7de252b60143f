/*
 * Lets the user browse the station list cached by Dashboard, subscribe to one station and switch
 * notifications on or off. The list is rebuilt from the "stationsData" preference each time the
 * view is created, so it is empty until Dashboard has fetched stations at least once. Choosing a
 * station only updates the address and coordinate labels. The subscribe button stores the selected
 * station's id under "subscribeStation", and the switch stores "notification" and calls the
 * listener passed to newInstance.
 */
package com.torravex.mgms.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torravex.mgms.Adapter.StationAdapter;
import com.torravex.mgms.App.App;
import com.torravex.mgms.Modal.Stations;
import com.torravex.mgms.R;
import com.torravex.mgms.Utils.Utility;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements Spinner.OnItemClickListener {
    private static final String TAG = SettingFragment.class.getCanonicalName();
    private Spinner subSpinner;
    private Button btnScribe;
    private TextView txtStationAddress, txtStationLat, txtStationLong;

    private Switch notificationButton;
    private SharedPreferences sharedPreferences;
    /**
     * Public, and set by newInstance. It may be null, which the switch handler tolerates by
     * checking before each call.
     */
    public NotificationListener listener;

    public interface NotificationListener {
        void startNotification();

        void stopNotification();
    }

    /**
     * The listener is not stored in the fragment's arguments, so it exists only on instances
     * created through this method.
     */
    public static SettingFragment newInstance(NotificationListener listener) {
        SettingFragment fragment = new SettingFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferences = App.getSharedPreferences();
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        subSpinner = v.findViewById(R.id.subSpinner);
        subSpinner.setOnItemClickListener(this);
        btnScribe = v.findViewById(R.id.btnScribe);
        txtStationAddress = v.findViewById(R.id.txtStationAddress);
        txtStationLat = v.findViewById(R.id.txtStationLat);
        txtStationLong = v.findViewById(R.id.txtStationLong);
        setupSpinner();
        notificationButton = v.findViewById(R.id.notificationButton);
        // The saved state is applied before the change listener is attached, so restoring it
        // neither rewrites the preference nor starts or stops notifications.
        notificationButton.setChecked(sharedPreferences.getBoolean("notification", false));
        notificationButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // The preference is written before the listener runs, so a listener reading
                // "notification" already sees the new value.
                sharedPreferences.edit().putBoolean("notification", checked).apply();
                Toast.makeText(getContext(), checked ? "Notification On" : "Notification Off", Toast.LENGTH_SHORT).show();

                if (checked) {
                    if (listener != null)
                        listener.startNotification();
                } else {
                    if (listener != null)
                        listener.stopNotification();
                }
            }
        });

        btnScribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stations stations = (Stations) subSpinner.getSelectedItem();
                // With no cached stations the spinner has nothing selected, so the click does
                // nothing.
                if (stations == null) {
                    return;
                }
                String station = stations.getId();
                // Only one subscription is kept: a new one overwrites the previous station id.
                sharedPreferences.edit().putString("subscribeStation", station).apply();
                Utility.successMessage(getContext(),"You Have Subscribed To " + stations.getAddress() + " Successfully.");
            }
        });
        return v;
    }

    private void setupSpinner() {
        try {
            // An empty default means that when no list has been cached, the spinner gets no
            // adapter and the labels keep their layout text.
            String stationsData = sharedPreferences.getString("stationsData", "");
            if (!stationsData.isEmpty()) {
                JSONArray jsonArray = new JSONArray(stationsData);
                List<Stations> stationsList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Stations stations = new Stations(object.getString("id"), object.getString("station"),
                            object.getString("latitude"),
                            object.getString("longitude"),
                            object.getString("address"));
                    stationsList.add(stations);
                }
                StationAdapter adapter = new StationAdapter(getContext(), R.layout.row_spn, stationsList);
                adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
                subSpinner.setAdapter(adapter);
                // Selection is forced to the first station so the labels below always describe a
                // real entry when the list is non-empty.
                subSpinner.setSelection(0);
                Stations selected = (Stations) subSpinner.getSelectedItem();
                if (selected != null) {
                    txtStationAddress.setText(getString(R.string.address, selected.getAddress()));
                    txtStationLat.setText(getString(R.string.latitude, selected.getLatitude()));
                    txtStationLong.setText(getString(R.string.longitude, selected.getLongitude()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error[Setup Spinner]", e);
        }
    }

    @Override
    public boolean onItemClick(Spinner spinner, View view, int position, long id) {
        Stations obj = (Stations) spinner.getAdapter().getItem(position);
        txtStationAddress.setText(getString(R.string.address, obj.getAddress()));
        txtStationLat.setText(getString(R.string.latitude, obj.getLatitude()));
        txtStationLong.setText(getString(R.string.longitude, obj.getLongitude()));
        return true;
    }
}
