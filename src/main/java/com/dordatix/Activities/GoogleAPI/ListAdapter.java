package com.dordatix.Activities.GoogleAPI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a list of place strings, one per row. The list is used as given (not copied); a null
 * entry shows as an empty row.
 */
public class ListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> places;

    public ListAdapter(Context context, ArrayList<String> places) {
        this.context = context;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public String getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String place = places.get(position);
        row.setText(place == null ? "" : place);
        return row;
    }
}
