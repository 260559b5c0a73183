package com.dordatix.Activities.AgendaItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordatix.R;

/**
 * One attendee name per row, for the "attending this event" dialog. The row layout must hold a
 * TextView with id attendeeNameText. A name may be null (a user without a name) and shows empty.
 */
public class AttendeeListAdapter extends ArrayAdapter<Object> {

    private final int layoutRes;

    public AttendeeListAdapter(Context context, int layoutRes, Object[] names) {
        super(context, layoutRes, R.id.attendeeNameText, names);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        Object name = getItem(position);
        TextView nameText = (TextView) row.findViewById(R.id.attendeeNameText);
        nameText.setText(name == null ? "" : name.toString());
        return row;
    }
}
