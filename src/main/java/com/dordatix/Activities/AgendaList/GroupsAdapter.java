/*
 * Shows each group event as a row of the contact-list item layout, with the group's name, its
 * member count and a picture loaded in the background from its ParseFile. setGroupEvents swaps in
 * the list that getView reads by position. Each image callback checks the view's tag first, so a
 * row that has been reused for another group is not given the wrong picture.
 */
package com.dordatix.Activities.AgendaList;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.ImageUtils;
import com.dordatix.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.ArrayList;

public class GroupsAdapter extends BaseAdapter{

    /**
     * setGroupEvents replaces this reference outright, and getView indexes straight into it, so
     * each position it is given must be within the list.
     */
    private ArrayList<GroupEvent> groupEvents = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater = null;

    public GroupsAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setGroupEvents(ArrayList<GroupEvent> groupEvents) {
        this.groupEvents = groupEvents;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row is reused as it is. A new one is inflated against the parent with
        // attachToRoot false, so it gets the parent's layout params without being added to it.
        if(vi == null){
            vi = inflater.inflate(R.layout.item_contacts_list, parent, false);
        }

        TextView group_name = (TextView) vi.findViewById(R.id.user_name);
        group_name.setText(groupEvents.get(position).getGroupName());

        TextView user_phone = (TextView) vi.findViewById(R.id.user_phone);
        user_phone.setText(groupEvents.get(position).getCount() + "members");
        View lin_user_phone = (View) vi.findViewById(R.id.lin_user_phone);
        // The contact layout is reused for groups: the second text line is made visible and the
        // selection check is hidden.
        lin_user_phone.setVisibility(View.VISIBLE);
        ImageView check = (ImageView) vi.findViewById(R.id.check);
        check.setVisibility(View.GONE);

        final ImageView user_image = (ImageView) vi.findViewById(R.id.user_image);
        // The placeholder goes in first so a recycled view does not keep the previous row's
        // picture while the new one downloads.
        user_image.setImageResource(R.drawable.placeholder_image);
        final ParseFile file = groupEvents.get(position).getImageResourceFile();
        // The tag records which file this view is now waiting for, and the callback compares
        // against it.
        user_image.setTag(file);
        if (file != null) {
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    // The comparison is by reference. If getView rebound this view to another row
                    // before the download ended, the tag holds that row's file and the late result
                    // is dropped.
                    if (user_image.getTag() != file) {
                        return;
                    }
                    if (e == null) {
                        // The bytes are decoded at a sample size fitted to the view's current
                        // width and height.
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, user_image.getWidth(), user_image.getHeight());
                        user_image.setImageBitmap(b);
                        user_image.invalidate();
                    } else {
                        user_image.setImageResource(R.drawable.placeholder_image);
                    }
                }
            });
        }
        return vi;
    }
}
