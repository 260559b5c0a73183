/*
 * Binds each Event in a shared list to a recycled agenda row, picking texts, colours and icons
 * from the event's active flag, its category and the adapter's event-or-task mode. getView caches
 * the row's views in a ViewHolder stored in the view tag. It shows a section header wherever an
 * item starts a new category compared with the item just before it, and loads the event picture
 * from its ParseFile in the background. Public event rows get a share control that runs
 * ShareScreenAsyncTask, which writes the picture as a JPEG, builds the share message and passes
 * both to showCustomShareDialog. Task rows instead get a toggle that flips the event's selected
 * flag.
 */
package com.dordatix.Activities.AgendaList;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItemEdit.CustomShareDialog;
import com.dordatix.Model.Event;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.dordatix.Utils.ExecutorsController;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AgendaAdapter extends ArrayAdapter<Event> {

    /**
     * Chooses how inactive rows are grouped and labelled: EVENT groups by the event category type,
     * while TASK, and also an unset mode, groups by the task category type.
     */
    public enum EVENT_TYPE {
        EVENT,
        TASK
    }

    /**
     * Used to inflate rows and read strings and colours, and cast back to AgendaActivity in
     * showCustomShareDialog to reach its fragment manager.
     */
    private final Context context;
    /**
     * The same list handed to the ArrayAdapter super constructor; getView reads each item and the
     * item before it straight from here, so the list's order decides where section headers appear.
     */
    private ArrayList<Event> eventList;
    /**
     * Null until setEventType is called; while null, every inactive row is drawn by the task
     * branch of getView.
     */
    private EVENT_TYPE eventType;

    /*
     * Helper class to improve list performance via View Holding
     */
    static class ViewHolder {
        LinearLayout mainLayout = null;
        LinearLayout lineLayout = null;

        LinearLayout categoryTypeLin = null;
        LinearLayout contentLayout = null;
        TextView categoryTypeName = null;
        TextView agendaName = null;
        TextView location = null;
        TextView startDate = null;
        TextView startTime = null;
        TextView taskCount = null;
        TextView goingNumber = null;
        LinearLayout shareLin = null;

        ImageView imgEventImage = null;
        ImageView imgEventType = null;
        ImageView imgShareImage = null;
        ImageView imgClock = null;
        ImageView imgLocation = null;

        LinearLayout locationLayout = null;
        LinearLayout goingLin;
        LinearLayout eventTypeLin;
        LinearLayout backgroundLayout;

        /**
         * Written once with the position at which the holder was created and not updated when the
         * row is recycled for another position.
         */
        int index_position = -1;
    }

    // Callback for changes of an event's activation state
    interface AgendaAdapterInterface {
        /**
         * Receives the event together with its new on or off state.
         */
        void AgendaEventActivationStateChange(Event event, boolean isOn);
    }

    /**
     * Set through setAgendaAdapterInterfaceDelegate.
     */
    private AgendaAdapterInterface agendaAdapterInterfaceDelegate;

    /**
     * Takes an AgendaActivity rather than any Context because showCustomShareDialog later casts
     * the stored context to that type to open the share dialog.
     */
    public AgendaAdapter(AgendaActivity context, int resource, ArrayList<Event> eventList) {
        super(context, resource, eventList);
        this.context = context;
        this.eventList = eventList;
    }

    /**
     * Should be set before the list is drawn, since getView reads it for every inactive row to
     * choose between the event and task layouts.
     */
    public void setEventType(AgendaAdapter.EVENT_TYPE _eventType) {
        this.eventType = _eventType;
    }

    /**
     * Builds a row in two stages. First one of three branches fills the header, title, second text
     * line and task count: active items, inactive items in EVENT mode, or inactive items in any
     * other mode. Then shared steps run for every item: location visibility, date and time,
     * attendee count, active or inactive colours, the share or select control, the background
     * picture load and the media-type icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        final View view;
        ViewHolder v;
        // The findViewById lookups run only when a new row is inflated; the holder is kept in the
        // view's tag so a recycled row skips them.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.agenda_item_view_1, parent, false);
            v = new ViewHolder();
            v.mainLayout = (LinearLayout) view.findViewById(R.id.textAndSwitchLayout);
            v.lineLayout = (LinearLayout) view.findViewById(R.id.lineLayout);
            v.categoryTypeLin = (LinearLayout) view.findViewById(R.id.categoryTypeLayout);
            v.contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            v.categoryTypeName =(TextView) view.findViewById(R.id.categoryTypeName);
            v.agendaName = (TextView) view.findViewById(R.id.agendaName);
            v.location=(TextView) view.findViewById(R.id.location);
            v.startDate=(TextView)view.findViewById(R.id.start_date);
            v.taskCount=(TextView)view.findViewById(R.id.taskCount);
            v.shareLin=(LinearLayout)view.findViewById(R.id.share_lin);
            v.goingNumber=(TextView)view.findViewById(R.id.txt_going_number);
            v.goingLin=(LinearLayout)view.findViewById(R.id.goingLayout);
            v.eventTypeLin=(LinearLayout)view.findViewById(R.id.event_type_lin);

            v.imgEventImage = (ImageView) view.findViewById(R.id.img_event_image);
            v.imgEventType = (ImageView) view.findViewById(R.id.img_event_type);
            v.imgShareImage = (ImageView) view.findViewById(R.id.imgShareImage);
            v.index_position = position;
            v.startTime=(TextView)view.findViewById(R.id.start_time);
            v.imgClock = (ImageView) view.findViewById(R.id.imgClock);
            v.imgLocation = (ImageView) view.findViewById(R.id.imgLocation);

            v.locationLayout=(LinearLayout)view.findViewById(R.id.locationLayout);
            v.backgroundLayout = (LinearLayout)view.findViewById(R.id.backgroundLayout);

            view.setTag(v);
        } else {
            view = convertView;
            v = (ViewHolder) view.getTag();
        }
        // Final copy of the holder so the click listeners below can capture it and change the
        // share icon later.
        final ViewHolder holder = v;

        // Hidden on every bind because a recycled row may still show the header of its previous
        // item; the branches below show it again only where a group starts.
        v.categoryTypeLin.setVisibility(View.GONE);
        final Event currentItem = eventList.get(position);

        // Active items get the highlighted "active now" header, but only the row at position 0
        // shows it; any other active row gets no header.
        if (currentItem.getIsActived()) {
            if ( currentItem.getTasksList() != null ) {
                // Only counts above one use the plural label: a list of 3 shows "3 " with the
                // plural string, while lists of 1 or 0 use the singular task label.
                if (currentItem.getTasksList().size() > 1) {
                    v.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.slide_menu_item_task));
                } else {
                    v.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.task_label));
                }
            } else {
                // A null task list is shown as a count of 0 with the singular label.
                v.taskCount.setText("0 "+ context.getString(R.string.task_label));
            }

            if(position==0){
                v.categoryTypeLin.setVisibility(View.VISIBLE);
                v.mainLayout.setBackgroundResource(R.color.profile_summary_follow_color);
                v.categoryTypeName.setText(context.getString(R.string.item_active_now_label));
                v.categoryTypeName.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Category 0 events show their own name; every other category shows the subject name
            // instead.
            if (currentItem.getEventCategoryType() == Event.EventCategoryType.fromInt(0)) {
                v.agendaName.setText(currentItem.getName());
                v.location.setText(currentItem.getWhere());
            } else {
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }

            // The separator line is hidden for active rows.
            v.lineLayout.setVisibility(View.GONE);
        }
        else if (eventType == EVENT_TYPE.EVENT) {
            // Resets the background and header colour an active item may have left on a recycled
            // row.
            v.mainLayout.setBackgroundResource(R.color.white);
            v.categoryTypeName.setTextColor(context.getResources().getColor(R.color.black_dark));

            if ( currentItem.getTasksList() != null ) {

                if (currentItem.getTasksList().size() > 1) {
                    v.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.slide_menu_item_task));
                } else {
                    v.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.task_label));
                }
            } else {
                v.taskCount.setText("0 "+ context.getString(R.string.task_label));
            }

            // A category 0 header appears at the top of the list or right after an active item, so
            // it marks the first inactive row after the active block. For a list of active,
            // category 0, category 0, only position 1 gets the header.
            if(currentItem.getEventCategoryType()==Event.EventCategoryType.fromInt(0)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.EventCategoryType.fromInt(0).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(previousItem.getIsActived()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.EventCategoryType.fromInt(0).toString());
                    }
                }
                v.agendaName.setText(currentItem.getName());
                v.location.setText(currentItem.getWhere());
            }
            // Categories 1 to 3 show a header whenever the previous item's category differs. For
            // category 1, category 1, category 2, the headers fall on positions 0 and 2.
            if(currentItem.getEventCategoryType()==Event.EventCategoryType.fromInt(1)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.EventCategoryType.fromInt(1).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(currentItem.getEventCategoryType()!=previousItem.getEventCategoryType()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.EventCategoryType.fromInt(1).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }

            if(currentItem.getEventCategoryType()==Event.EventCategoryType.fromInt(2)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.EventCategoryType.fromInt(2).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(currentItem.getEventCategoryType()!=previousItem.getEventCategoryType()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.EventCategoryType.fromInt(2).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }

            if(currentItem.getEventCategoryType()==Event.EventCategoryType.fromInt(3)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.EventCategoryType.fromInt(3).toString());
                }else{
                    final Event previousItem = eventList.get(position - 1);
                    if (currentItem.getEventCategoryType() != previousItem.getEventCategoryType()) {
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.EventCategoryType.fromInt(3).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }

        }
        else {
            // Task mode: the same grouping rules as above, but keyed on the task category type.
            v.mainLayout.setBackgroundResource(R.color.white);
            v.categoryTypeName.setTextColor(context.getResources().getColor(R.color.black_dark));

            // As with event category 0, the header is driven by the previous item's active flag
            // rather than by a category change.
            if(currentItem.getTaskCategoryType()==Event.TaskCategoryType.fromInt(0)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(0).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(previousItem.getIsActived()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(0).toString());
                    }
                }
                v.agendaName.setText(currentItem.getName());
                v.location.setText(currentItem.getWhere());
            }

            // Task categories 1 to 4 start a new header when their category differs from the
            // previous item's.
            if(currentItem.getTaskCategoryType()==Event.TaskCategoryType.fromInt(1)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(1).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(currentItem.getTaskCategoryType()!=previousItem.getTaskCategoryType()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(1).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }

            if(currentItem.getTaskCategoryType()==Event.TaskCategoryType.fromInt(2)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(2).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(currentItem.getTaskCategoryType()!=previousItem.getTaskCategoryType()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(2).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());

                // Category 2 tasks reuse the location line to show an amount with a currency sign:
                // "12" becomes "12 $" when the event is marked USD, and "12 €" otherwise.
                String tempText = currentItem.getAmount();

                if( currentItem.getIsUsd())
                    tempText += " $";
                else
                    tempText += " \u20ac";

                v.location.setText(tempText);
            }

            if(currentItem.getTaskCategoryType()==Event.TaskCategoryType.fromInt(3)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(3).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(currentItem.getTaskCategoryType()!=previousItem.getTaskCategoryType()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(3).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }

            if(currentItem.getTaskCategoryType()==Event.TaskCategoryType.fromInt(4)){
                if(position==0){
                    v.categoryTypeLin.setVisibility(View.VISIBLE);
                    v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(4).toString());
                }else{
                    final Event previousItem = eventList.get(position-1);
                    if(currentItem.getTaskCategoryType()!=previousItem.getTaskCategoryType()){
                        v.categoryTypeLin.setVisibility(View.VISIBLE);
                        v.categoryTypeName.setText(Event.TaskCategoryType.fromInt(4).toString());
                    }
                }
                v.agendaName.setText(currentItem.getNameOfSubject());
                v.location.setText(currentItem.getWhere());
            }
        }

        // Visibility follows the location string even for category 2 tasks, whose second line
        // holds the amount rather than the location.
        if (currentItem.getWhere() == null || currentItem.getWhere().length() == 0) {
            v.locationLayout.setVisibility(View.GONE);
        } else {
            v.locationLayout.setVisibility(View.VISIBLE);
        }

        // Category 2 tasks show only the formatted date, so the time text and clock icon are
        // hidden; every other row shows both.
        if(currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)){
            v.startDate.setText(Utils.getDateFormatterFortime().format(currentItem.getStartDate()));
            v.startTime.setVisibility(View.GONE);
            v.imgClock.setVisibility(View.GONE);
        }
        else {
            v.startDate.setText(Utils.getDateFormatterFortime().format(currentItem.getStartDate()));
            v.startTime.setVisibility(View.VISIBLE);
            v.imgClock.setVisibility(View.VISIBLE);

            String strHour = "", strMinute = "";

            // Pads hours and minutes to two digits, so 9:05 becomes "09:05" and 14:30 stays
            // "14:30". Date.getHours and getMinutes read the time in the device's default time
            // zone.
            if ( currentItem.getStartDate().getHours() < 10 ) {
                strHour = "0" + currentItem.getStartDate().getHours();
            } else {
                strHour = "" + currentItem.getStartDate().getHours();
            }

            if ( currentItem.getStartDate().getMinutes() < 10 ) {
                strMinute = "0" + currentItem.getStartDate().getMinutes();
            } else {
                strMinute = "" + currentItem.getStartDate().getMinutes();
            }
            v.startTime.setText(strHour + ":" + strMinute);
        }

        // Counts the true entries of the attendee ID flags and then subtracts one before display,
        // so three true flags show "2" with the going label. Each element is cast to Boolean and
        // unboxed, so every element must be a non-null Boolean.
        if (currentItem.getAttendeeList().size() >= 0) {
            v.goingLin.setVisibility(View.VISIBLE);

            int number = 0;
            for (int i = 0; i < currentItem.getAttendeeListID().size(); i++) {
                if ((Boolean) currentItem.getAttendeeListID().get(i)) {
                    number ++;
                }
            }
            number --;

            v.goingNumber.setText(number + " " + context.getString(R.string.going_number_label));
        } else {
            v.goingLin.setVisibility(View.GONE);
        }

        // Hidden by default; shown again below only for public event rows and for task rows.
        v.shareLin.setVisibility(View.GONE);
        // Both branches set the same properties to opposite values, so a recycled row never keeps
        // the styling of its previous state. Active rows use the highlight background with white
        // text and white share icon; inactive rows use white with dark text.
        if (currentItem.getIsActived()) {
            v.contentLayout.setBackgroundResource(R.color.profile_summary_follow_color);

            v.agendaName.setTextColor(context.getResources().getColor(R.color.white));
            v.location.setTextColor(context.getResources().getColor(R.color.white));
            v.startDate.setTextColor(context.getResources().getColor(R.color.white));
            v.startTime.setTextColor(context.getResources().getColor(R.color.white));
            v.taskCount.setTextColor(context.getResources().getColor(R.color.white));

            v.goingLin.setBackgroundResource(R.drawable.going_white_background);
            v.goingNumber.setTextColor(context.getResources().getColor(R.color.profile_summary_follow_color));
            v.imgShareImage.setImageResource(R.drawable.share_white);

            v.imgLocation.setImageResource(R.drawable.location_icon);
            v.backgroundLayout.setBackgroundResource(R.color.white);
        } else {
            v.contentLayout.setBackgroundResource(R.color.white);
            v.agendaName.setTextColor(context.getResources().getColor(R.color.black_dark));
            v.location.setTextColor(context.getResources().getColor(R.color.black_dark));
            v.startDate.setTextColor(context.getResources().getColor(R.color.black_dark));
            v.startTime.setTextColor(context.getResources().getColor(R.color.black_dark));
            v.taskCount.setTextColor(context.getResources().getColor(R.color.black_dark));

            v.goingLin.setBackgroundResource(R.drawable.going_violet_background);
            v.goingNumber.setTextColor(context.getResources().getColor(R.color.white));
            v.imgShareImage.setImageResource(R.drawable.share_black);

            v.imgLocation.setImageResource(R.drawable.location_icon_1);
            v.backgroundLayout.setBackgroundResource(R.color.profile_summary_follow_color);
        }

        // Event rows show the task count and a 40 by 40 share icon, while task rows hide the count
        // and use an 80 by 80 icon. LayoutParams sizes are in pixels.
        if (currentItem.getEventType()) {
            v.taskCount.setVisibility(View.VISIBLE);

            // Fix the Image set to the Same Layout
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imgShareImage.getLayoutParams();
            params.width = 40;
            params.height = 40;
            holder.imgShareImage.setLayoutParams(params);

            // Only public events get a visible share control; other event rows keep the hidden
            // state set above.
            if (currentItem.getEventAccessType() == Event.EventAccessType.PUBLIC) {
                v.shareLin.setVisibility(View.VISIBLE);
                v.goingNumber.setVisibility(View.VISIBLE);
                v.shareLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task's constructor reads the image bytes on the thread that runs
                        // this click, and the item is shared without a picture when no image can
                        // be read. Only the JPEG write happens in the background.
                        ExecutorsController.INSTANCE.executeTask(new ShareScreenAsyncTask(currentItem), new Void[0]);
                    }
                });
            }
        } else {
            // INVISIBLE rather than GONE, so the space the count takes is kept and the row layout
            // stays the same.
            v.taskCount.setVisibility(View.INVISIBLE);

            // Fix the Image set to the Same Layout
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imgShareImage.getLayoutParams();
            params.width = 80;
            params.height = 80;
            holder.imgShareImage.setLayoutParams(params);

            // Each bind resets the event's selected flag to false, so a selection does not outlast
            // the row being rebound. Active and inactive task rows use different pairs of selected
            // and unselected icons.
            if (currentItem.getIsActived()) {
                v.shareLin.setVisibility(View.VISIBLE);
                v.imgShareImage.setImageResource(R.drawable.un_active_task_selected);
                v.goingLin.setVisibility(View.GONE);
                currentItem.setIsSelected(false);
                // Each click flips the event's selected flag and swaps the icon to match; the flag
                // lives on the Event, so code reading the list sees the choice.
                v.shareLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentItem.getIsSelected()) {
                            currentItem.setIsSelected(false);
                            holder.imgShareImage.setImageResource(R.drawable.un_active_task_selected);
                        } else {
                            currentItem.setIsSelected(true);
                            holder.imgShareImage.setImageResource(R.drawable.active_task_selected);
                        }
                    }
                });
            } else {
                v.shareLin.setVisibility(View.VISIBLE);
                v.imgShareImage.setImageResource(R.drawable.un_task_selected);
                v.goingLin.setVisibility(View.GONE);
                currentItem.setIsSelected(false);
                // Same toggle as above, with the icon pair used for inactive tasks.
                v.shareLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentItem.getIsSelected()) {
                            currentItem.setIsSelected(false);
                            holder.imgShareImage.setImageResource(R.drawable.un_task_selected);
                        } else {
                            currentItem.setIsSelected(true);
                            holder.imgShareImage.setImageResource(R.drawable.task_selected);
                        }
                    }
                });
            }
        }

        // The placeholder is shown first, and the view is tagged with its event so that a late
        // image callback can tell whether the row was rebound to another item.
        final ImageView eventImage = v.imgEventImage;
        ParseFile imageResourceFile = currentItem.getImageResourceFile();
        eventImage.setImageResource(R.drawable.placeholder_image);
        eventImage.setTag(currentItem);
        if (imageResourceFile != null) {
            imageResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    // Drops the result when the row now shows a different event. Otherwise the
                    // bytes are stored on the event and decoded at a size sampled to the image
                    // view's current dimensions; on a load error the placeholder stays.
                    if (eventImage.getTag() != currentItem) return;
                    if (e == null) {
                        currentItem.setImageByteArray(data);
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, eventImage.getWidth(), eventImage.getHeight());
                        eventImage.setImageBitmap(b);
                        eventImage.invalidate();
                    } else {
                        eventImage.setImageResource(R.drawable.placeholder_image);
                    }
                }
            });
        }

        // Media mode 1 shows the video icon and 2 the voice icon; any other value falls back to
        // the photo icon. The container is made visible in every case.
        if(currentItem.getMediaMode() == 1) {
            v.eventTypeLin.setVisibility(View.VISIBLE);
            v.imgEventType.setImageResource(R.drawable.add_video);
        } else if(currentItem.getMediaMode() == 2) {
            v.eventTypeLin.setVisibility(View.VISIBLE);
            v.imgEventType.setImageResource(R.drawable.add_voice);
        } else {
            v.eventTypeLin.setVisibility(View.VISIBLE);
            v.imgEventType.setImageResource(R.drawable.add_photo);
        }

        return view;
    }

    /**
     * Appended to Constants.dordatixPath to build the shared image's path.
     */
    private static final String SCREENSHOT_THEME_JPG = "/dordatix_agenda_image.jpg";

    /**
     * Shares one event. The constructor fetches and decodes the picture before the task starts,
     * doInBackground writes it to a file, and onPostExecute builds the share text and opens the
     * dialog with it.
     */
    private final class ShareScreenAsyncTask extends AsyncTask<Void, Void, File> {

        private Event event;
        /**
         * Prefix to which the event's object id is appended to form the link placed at the end of
         * the share text.
         */
        private final String DOWNLOAD_URL_FORMATTED_STRING = "http://share.example/newEvent?id=";
        private final String downloadUrl;
        /**
         * Stays null when the event has no image file or when fetching its data throws.
         */
        byte[] bytes;
        private final Bitmap abmp;

        private ShareScreenAsyncTask(Event event) {
            downloadUrl = DOWNLOAD_URL_FORMATTED_STRING + event.getObjectId();
            // ParseFile.getData blocks until the data is available; a ParseException is printed
            // and the share goes on without a picture.
            try {
                if (event.getImageResourceFile() != null) bytes = event.getImageResourceFile().getData();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // BitmapFactory.decodeByteArray returns null for data it cannot decode, which also
            // leads to a text-only share.
            abmp= bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
            this.event = event;
        }

        @Override
        protected File doInBackground(Void... params) {
            // No bitmap means no file is written, and onPostExecute then receives null.
            return abmp != null ? saveScreenCapture(abmp) : null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // A null file becomes a null Uri, so the dialog gets no attachment.
            Uri uri = file != null ? Uri.fromFile(file) : null;
            // Falls back to the subject name when the event has no name, matching the title used
            // in the rows.
            String name = event.getName() != null ? event.getName() : event.getNameOfSubject();
            // The subject string is a format pattern filled with the name. The text is built in
            // this order: the subject, the formatted message line, the "that event on" label with
            // the start date, an optional " in " with the location, and finally the link.
            String subject = String.format(context.getString(R.string.share_message_subject), name);
            String text = subject + "\n" +
                    String.format(context.getString(R.string.share_message_text), name);
            text = text + "\n" + context.getString(R.string.that_event_on) +
                    Utils.getDateFormatter().format(event.getStartDate());
            // The location is appended only when it is non-null and non-empty.
            if( event.getWhere() != null && !event.getWhere().equals( "" ) ) text = text + " in " + event.getWhere();
            text = text + "\n" + downloadUrl;
            showCustomShareDialog( context,subject, text, uri, downloadUrl, event );
        }

        /**
         * Saves the bitmap as a JPEG in the dordatix folder
         * and returns the image file.
         */
        private File saveScreenCapture( Bitmap abmp ) {
            // The file name is fixed, so each share overwrites the picture from the previous one;
            // deleting first makes the new JPEG replace any old file.
            File file = new File(Constants.dordatixPath + SCREENSHOT_THEME_JPG);
            //create new file or if file exists, replace it.
            file.delete();
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                // Writes the bitmap as JPEG at quality 85.
                abmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                // Failures are logged and null is returned, so a missing or partial file is not
                // shared.
                Log.d("SHARE", String.valueOf(e.getMessage()));
                return null;
            }
            return file;
        }
    }

    /**
     * Opens the share dialog under the tag "ChooseShare". Any dialog already shown under that tag
     * is removed in the same transaction, so only one is shown at a time. The transaction goes on
     * the back stack, so pressing back undoes it. The context must be an AgendaActivity because it
     * is cast to reach the fragment manager. Content and share data are set on the dialog before
     * show is called.
     */
    void showCustomShareDialog( Context context,String subject, String text, Uri uri, String downloadUrl, Event event ) {
        FragmentTransaction ft = ((AgendaActivity) context).getFragmentManager().beginTransaction();
        Fragment prev = ((AgendaActivity) context).getFragmentManager().findFragmentByTag("ChooseShare");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        CustomShareDialog newFragment = new CustomShareDialog ();
        newFragment.setContent(context, event);
        newFragment.setShareData( subject, text, uri, downloadUrl );
        newFragment.show(ft, "ChooseShare");
    }

    /**
     * Sets the callback for the agenda adapter
     */
    public void setAgendaAdapterInterfaceDelegate(AgendaAdapterInterface agendaAdapterInterfaceDelegate) {
        // Replaces any previously set callback.
        this.agendaAdapterInterfaceDelegate = agendaAdapterInterfaceDelegate;
    }
}
