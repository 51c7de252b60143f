/*
 * ArrayAdapter for Stations whose count and items come from a list it holds by reference rather
 * than from the adapter's own storage.
 */
package com.torravex.mgms.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torravex.mgms.Modal.Stations;

import java.util.ArrayList;
import java.util.List;

public class StationAdapter extends ArrayAdapter<Stations> {
    private List<Stations> stationsList;
    public StationAdapter(@NonNull Context context, int resource) {
        // Starts from an empty list, so this adapter reports no items.
        this(context, resource, new ArrayList<Stations>());
    }

    public StationAdapter(@NonNull Context context, int resource, List<Stations> stationsList) {
        // The list is not passed to super, so ArrayAdapter's add, remove and clear do not change
        // what getCount and getItem report. Change the held list and call notifyDataSetChanged
        // instead.
        super(context, resource);
        this.stationsList = stationsList;
    }

    @Override
    public int getCount() {
        return stationsList.size();
    }

    @Nullable
    @Override
    public Stations getItem(int position) {
        return stationsList.get(position);
    }
}
