/*
 * Binds each Event of a shared list to a daily_agenda_event_view row in the daily agenda list. A
 * row's child views are looked up once and cached in a ViewHolder kept in the view's tag, then
 * rebound whenever the list recycles the row. Switch changes go to the delegate, and a tap on the
 * place text starts navigation to that place. Each row's image is fetched from Server
 * asynchronously and applied only if the row still shows the same position.
 */
package com.dordatix.Activities.DailyAgenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Model.BitmapDownloadCallback;
import com.dordatix.Model.Event;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Views.DordatixSwitch;
import com.dordatix.Views.FontFitTextView;
import com.dordatix.Views.FramedImage;

import java.util.ArrayList;

public class DailyAgendaAdapter extends ArrayAdapter<Event> {

    private final Context context;
    /**
     * This is the caller's own list, so changes the caller makes to it become visible after
     * notifyDataSetChanged.
     */
    private ArrayList<Event> item_list;

    /**
     * Receives switch toggles; while it is null, toggles are ignored.
     */
    private DailyAgendaAdapterInterface agendaAdapterInterfaceDelegate;

    public DailyAgendaAdapter(Context context, int agenda_event_view, ArrayList<Event> list) {
        super(context, agenda_event_view, list);
        this.context = context;
        this.item_list = list;
    }

    /**
     * Package-private, so only classes in this package, such as DailyAgendaActivity, can implement
     * it.
     */
    interface DailyAgendaAdapterInterface {
        void EventActivationStateChange(Event event, boolean isActive);
    }

    static class ViewHolder {
        TextView agendaName = null;
        DordatixSwitch agendaSwitch = null;
        TextView whereText = null;
        LinearLayout whereLayout = null;
        FontFitTextView dateText = null;
        TextView repeatText = null;
        TextView attendeeText = null;
        FramedImage eventImage = null;
        /**
         * Set to the bound position every time the row is bound, including when it is recycled.
         */
        int index_position = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        ViewHolder holder = null;
        // Setup that does not depend on the event runs only when a new row is inflated: text size,
        // hidden separator and attendee text, visible repeat text, and the holder stored in the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.daily_agenda_event_view, parent, false);

            holder = new ViewHolder();
            holder.agendaName = (TextView) convertView.findViewById(R.id.agendaName);
            holder.agendaSwitch = (DordatixSwitch) convertView.findViewById(R.id.agendaSwitch);
            holder.whereText = (TextView) convertView.findViewById(R.id.whereText);
            holder.whereLayout = (LinearLayout) convertView.findViewById(R.id.whereLayout);
            holder.dateText = (FontFitTextView) convertView.findViewById(R.id.dateText);
            holder.repeatText = (TextView) convertView.findViewById(R.id.repeatText);
            holder.eventImage = (FramedImage) convertView.findViewById(R.id.dailyAgendaEventImage);
            holder.attendeeText = (TextView) convertView.findViewById(R.id.attendeeText);

            holder.agendaName.setTextSize(16);

            ImageView bottomSeparator = (ImageView)convertView.findViewById(R.id.agendaEventViewBottomSeparator);
            bottomSeparator.setVisibility(View.GONE);

            holder.repeatText.setVisibility(View.VISIBLE);
            holder.attendeeText.setVisibility(View.GONE);
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // Recorded so that the image callback below can tell whether this row has since been
        // rebound.
        holder.index_position = position;
        final Event event = item_list.get(position);

        // Falls back to the subject name when the event has no name.
        holder.agendaName.setText(event.getName() != null ? event.getName() : event.getNameOfSubject());

        // The listener is removed before setChecked so that setting the state of a recycled row
        // does not fire the previous event's listener and report a toggle the user never made.
        holder.agendaSwitch.setOnCheckedChangeListener(null);
        holder.agendaSwitch.setChecked(event.isEnabled());

        holder.dateText.setText(Utils.getDateFormatter().format(event.getStartDate()));

        // The place row is hidden when the place is empty and made visible otherwise, since a
        // recycled row may still be hidden from an earlier event.
        if (event.getWhere().equals("")) {
            holder.whereLayout.setVisibility(View.GONE);
        } else {
            holder.whereLayout.setVisibility(View.VISIBLE);
            holder.whereText.setText(event.getWhere());
        }

        // A one-off event shows its end date in this field, and a repeating one shows its repeat
        // description.
        if (!event.isRepeating()) {
            holder.repeatText.setText(Utils.getDateFormatter().format(event.getEndDate()));
        } else {
            holder.repeatText.setText(event.getRepeatDescription());
        }

        holder.agendaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                if (agendaAdapterInterfaceDelegate != null) {
                    agendaAdapterInterfaceDelegate.EventActivationStateChange(event, isChecked);
                }
            }
        });

        // The place text is read at tap time, so navigation uses whatever the holder shows at that
        // moment.
        final ViewHolder holderForClick = holder;
        holder.whereLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.OpenNavigationIntent(context, holderForClick.whereText.getText().toString());
            }
        });

        final ViewHolder holderForImage = holder;
        final int boundPosition = position;
        // getWidth and getHeight return 0 for a newly inflated row that has not been laid out yet,
        // so the requested size can be 0.
        Server.getInstance().getBitmapForEvent(context, event, holderForImage.eventImage.getWidth(), holderForImage.eventImage.getHeight(), new BitmapDownloadCallback() {
            @Override
            public void downloadDoneWithBitmap(Bitmap bitmap) {
                // For example, if this row was bound to position 3 and recycled to position 7
                // before the download finished, index_position is 7 and the bitmap for position 3
                // is dropped. Null bitmaps are ignored as well.
                if (bitmap != null && holderForImage.index_position == boundPosition) {
                    holderForImage.eventImage.setImage(bitmap);
                    holderForImage.eventImage.invalidate();
                }
            }
        });

        return convertView;
    }

    public void setDailyAgendaAdapterInterfaceDelegate(DailyAgendaAdapterInterface agendaAdapterInterfaceDelegate) {
        this.agendaAdapterInterfaceDelegate = agendaAdapterInterfaceDelegate;
    }
}
