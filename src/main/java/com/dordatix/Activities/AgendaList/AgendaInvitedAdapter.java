/*
 * Renders the agenda list rows, one Event per row, through an ArrayAdapter that inflates
 * agenda_item_view_1 once and caches its sub-views in a ViewHolder. Each call to getView first
 * restores the row's default look, then fills text, colors, section headers and icons from the
 * Event at that position. Headers come from comparing each row with the one before it, so they
 * appear only where the list changes from active to inactive items or from one category to the
 * next; setEventType picks whether inactive rows are grouped by event or by task category. On
 * public events the share button runs ShareScreenAsyncTask on ExecutorsController, which fetches
 * the event image, writes it as a JPEG and then opens CustomShareDialog through
 * showCustomShareDialog. On the other rows the same button toggles a selection flag on the Event
 * instead.
 */
package com.dordatix.Activities.AgendaList;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

/**
 * Keeps its own reference to the list passed to the constructor, so getView reads the same list
 * the ArrayAdapter superclass holds.
 */
public class AgendaInvitedAdapter extends ArrayAdapter<Event> {
    private final Context context;
    private ArrayList<Event> eventList;
    private AgendaAdapterInterface agendaAdapterInterfaceDelegate;
    /**
     * Stays null until setEventType is called; while null, inactive rows fall into the TASK branch
     * of getView because only an exact EVENT match selects the event branch.
     */
    private EVENT_TYPE eventType;

    public enum EVENT_TYPE {
        EVENT,
        TASK;
    }

    /**
     * Cached sub-views of one inflated row; mainBackground and headerTextColors keep the layout's
     * original look so a recycled row can be put back to it before it is reused.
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
        LinearLayout goingLin;
        ImageView imgEventImage = null;
        ImageView imgEventType = null;
        ImageView imgShareImage = null;
        ImageView imgClock = null;
        ImageView imgLocation = null;
        LinearLayout locationLayout = null;
        LinearLayout backgroundLayout = null;
        int index_position = -1;
        LinearLayout eventTypeLin;
        Drawable mainBackground = null;
        ColorStateList headerTextColors = null;
    }

    /**
     * Takes an AgendaActivity rather than any Context because showCustomShareDialog later casts
     * the stored context to AgendaActivity to reach its FragmentManager.
     */
    public AgendaInvitedAdapter(AgendaActivity context, int layoutID, ArrayList<Event> eventList) {
        // Call the parent constructor to set up the Array Adapter parameters
        super(context, layoutID, eventList);

        // Set some instance variables
        this.context = context;
        this.eventList = eventList;
    }

    /**
     * Must be set before the list is drawn; it decides which category scheme, event or task,
     * labels the headers of inactive rows.
     */
    public void setEventType(EVENT_TYPE _eventType) {
        this.eventType = _eventType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ViewHolder will buffer the assess to the individual fields of the row
        // layout
        ViewHolder holder;
        // If there is no existing row view (that we can recycle)
        if (convertView == null) {
            // Get a LayoutInflater to create a custom view from standard
            // Android layouts
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflate our custom layout into the view via the layout inflater
            convertView = inflater.inflate(R.layout.agenda_item_view_1, parent, false);

            // Create a new ViewHolder and cache references to each sub-view
            // (we do this once which is when the view is first created)
            holder = new ViewHolder();
            // These lookups run only when a row is first inflated; recycled rows reuse the
            // references stored in the tag.
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.textAndSwitchLayout);
            holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.lineLayout);
            holder.categoryTypeLin = (LinearLayout) convertView.findViewById(R.id.categoryTypeLayout);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
            holder.categoryTypeName = (TextView) convertView.findViewById(R.id.categoryTypeName);
            holder.agendaName = (TextView) convertView.findViewById(R.id.agendaName);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
            holder.taskCount = (TextView) convertView.findViewById(R.id.taskCount);
            holder.shareLin = (LinearLayout) convertView.findViewById(R.id.share_lin);
            holder.goingNumber = (TextView) convertView.findViewById(R.id.txt_going_number);
            holder.goingLin = (LinearLayout) convertView.findViewById(R.id.goingLayout);
            holder.eventTypeLin = (LinearLayout) convertView.findViewById(R.id.event_type_lin);
            holder.imgEventImage = (ImageView) convertView.findViewById(R.id.img_event_image);
            holder.imgEventType = (ImageView) convertView.findViewById(R.id.img_event_type);
            holder.imgShareImage = (ImageView) convertView.findViewById(R.id.imgShareImage);
            // Records the position the row was first built for; it is not updated when the view is
            // recycled.
            holder.index_position = position;
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.imgClock = (ImageView) convertView.findViewById(R.id.imgClock);
            holder.imgLocation = (ImageView) convertView.findViewById(R.id.imgLocation);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.locationLayout);
            holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.backgroundLayout);
            // Captured before any per-row change so the layout's default background can be
            // restored later.
            holder.mainBackground = holder.mainLayout.getBackground();
            // Captured for the same reason: the header color is turned white for the active-now
            // header and must be undone on reuse.
            holder.headerTextColors = holder.categoryTypeName.getTextColors();

            // Cache the view holder in the view
            convertView.setTag(holder);
        } else {
            // If there is an existing row view that we can recycle, retrieve
            // the view holder and reuse it to avoid having to call findViewById
            // () again
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalHolder = holder;
        final ViewHolder view = holder;
        // Resets state that an earlier position may have left on a recycled view: a visible
        // header, the highlighted background and white header text.
        holder.categoryTypeLin.setVisibility(View.GONE);
        holder.mainLayout.setBackgroundDrawable(holder.mainBackground);
        holder.categoryTypeName.setTextColor(holder.headerTextColors);
        // Active rows get a single "active now" header at position 0 and nothing else, so the list
        // is expected to hold its active items at the top.
        final Event currentItem = eventList.get(position);

        // Set up all the data for the current row

        if (currentItem.getIsActived() == true) {
            if(currentItem.getTasksList() != null)  {
                // Set counter
                if(currentItem.getTasksList().size() > 1) {
                    finalHolder.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.slide_menu_item_task));
                } else {
                    finalHolder.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.task_label));
                }
            } else {
                finalHolder.taskCount.setText("0 " + context.getString(R.string.task_label));
            }

            if (position == 0) {
                holder.categoryTypeLin.setVisibility(View.VISIBLE);
                holder.mainLayout.setBackgroundResource(R.color.profile_summary_follow_color);
                holder.categoryTypeName.setText(context.getString(R.string.item_active_now_label));
                holder.categoryTypeName.setTextColor(context.getResources().getColor(R.color.white));
            }
            // Category 0 rows show getName, every other category shows getNameOfSubject; the
            // location text is getWhere either way.
            if (currentItem.getEventCategoryType() == Event.EventCategoryType.fromInt(0)) {
                finalHolder.agendaName.setText(currentItem.getName());
                finalHolder.location.setText(currentItem.getWhere());
            } else {
                finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                finalHolder.location.setText(currentItem.getWhere());
            }
            holder.lineLayout.setVisibility(View.GONE);
        } else {
            // A header is drawn where a run of one category starts: at position 0 or where the
            // category differs from the previous row. For example, rows [active, cat0, cat0, cat1]
            // get headers at 0 (active now), 1 (cat0) and 3 (cat1).
            if (eventType == EVENT_TYPE.EVENT) {
                if(currentItem.getTasksList() != null) {
                    // Set counter
                    if(currentItem.getTasksList().size() > 1) {
                        finalHolder.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.slide_menu_item_task));
                    } else {
                        finalHolder.taskCount.setText(currentItem.getTasksList().size() + " " + context.getString(R.string.task_label));
                    }
                } else {
                    finalHolder.taskCount.setText("0 " + context.getString(R.string.task_label));
                }
                if (currentItem.getEventCategoryType() == Event.EventCategoryType.fromInt(0)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(0).toString());
                    } else {
                        // For category 0 the test is whether the previous row is active, not
                        // whether its category differs, so this header marks the first inactive
                        // row after the active block.
                        Event pastEvent = eventList.get(position - 1);
                        if (pastEvent.getIsActived()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(0).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getName());
                    finalHolder.location.setText(currentItem.getWhere());
                }
                // These are separate if checks, not else-if; each compares the row's category with
                // one fromInt value and sets its own header text and name.
                if (currentItem.getEventCategoryType() == Event.EventCategoryType.fromInt(1)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(1).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getEventCategoryType() != pastEvent.getEventCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(1).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    finalHolder.location.setText(currentItem.getWhere());
                }
                if (currentItem.getEventCategoryType() == Event.EventCategoryType.fromInt(2)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(2).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getEventCategoryType() != pastEvent.getEventCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(2).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    finalHolder.location.setText(currentItem.getWhere());
                }

                if (currentItem.getEventCategoryType() == Event.EventCategoryType.fromInt(3)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(3).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getEventCategoryType() != pastEvent.getEventCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.EventCategoryType.fromInt(3).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    finalHolder.location.setText(currentItem.getWhere());
                }

            } else {
                /* TASK */
                if (currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(0)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(0).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (pastEvent.getIsActived()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(0).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getName());
                    finalHolder.location.setText(currentItem.getWhere());
                }

                if (currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(1)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(1).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getTaskCategoryType() != pastEvent.getTaskCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(1).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    finalHolder.location.setText(currentItem.getWhere());
                }
                if (currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(2).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getTaskCategoryType() != pastEvent.getTaskCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(2).toString());
                        }
                    }
                    // Category 2 tasks show an amount in place of the location: "$" is appended
                    // when getIsUsd is true and the euro sign otherwise, so an amount of "12"
                    // becomes "12 $" or "12 €".
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    String tempText = currentItem.getAmount();
                    if (currentItem.getIsUsd())
                        tempText += " $";
                    else
                        tempText += " \u20ac";
                    finalHolder.location.setText(tempText);
                }

                if (currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(3)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(3).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getTaskCategoryType() != pastEvent.getTaskCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(3).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    finalHolder.location.setText(currentItem.getWhere());
                }

                if (currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(4)) {
                    if (position == 0) {
                        holder.categoryTypeLin.setVisibility(View.VISIBLE);
                        holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(4).toString());
                    } else {
                        Event pastEvent = eventList.get(position - 1);
                        if (currentItem.getTaskCategoryType() != pastEvent.getTaskCategoryType()) {
                            holder.categoryTypeLin.setVisibility(View.VISIBLE);
                            holder.categoryTypeName.setText("" + Event.TaskCategoryType.fromInt(4).toString());
                        }
                    }
                    finalHolder.agendaName.setText(currentItem.getNameOfSubject());
                    finalHolder.location.setText(currentItem.getWhere());
                }
            }
        }

        // Checks the task category on every row, whatever eventType is: task category 2 shows only
        // the date and hides the time and clock icon.
        if (currentItem.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {
            finalHolder.startDate.setText(Utils.getDateFormatterFortime().format(currentItem.getStartDate()));
            finalHolder.startTime.setVisibility(View.GONE);
            finalHolder.imgClock.setVisibility(View.GONE);
        } else {
            String strHour;
            // The time is built by hand as zero-padded HH:mm from the start date; 9 hours 5
            // minutes becomes "09:05".
            finalHolder.startDate.setText(Utils.getDateFormatterFortime().format(currentItem.getStartDate()));
            finalHolder.startTime.setVisibility(View.VISIBLE);
            finalHolder.imgClock.setVisibility(View.VISIBLE);
            if (currentItem.getStartDate().getHours() < 10)
                strHour = "0" + ((Integer) (currentItem.getStartDate().getHours())).toString();
            else
                strHour = ((Integer) (currentItem.getStartDate().getHours())).toString();

            String strMinute;
            if (currentItem.getStartDate().getMinutes() < 10)
                strMinute = "0" + ((Integer) (currentItem.getStartDate().getMinutes())).toString();
            else
                strMinute = ((Integer) (currentItem.getStartDate().getMinutes())).toString();

            finalHolder.startTime.setText(strHour + ":" + strMinute);
        }

        if(currentItem.getAttendeeList().size() >= 0){
            finalHolder.goingLin.setVisibility(View.VISIBLE);
            finalHolder.goingLin.setVisibility(View.VISIBLE);
            // Counts the true flags in getAttendeeListID and then subtracts one, so three true
            // entries show "2" followed by going_number_label.
            int number = 0;
            for(int i = 0; i < currentItem.getAttendeeListID().size(); i++) {
                if(currentItem.getAttendeeListID().get(i) == true) {
                    number ++;
                }
            }
            number--;
            finalHolder.goingNumber.setText(number + " " + context.getString(R.string.going_number_label));
        } else {
            finalHolder.goingLin.setVisibility(View.GONE);
        }

        // Hidden by default on every bind, which also makes any click listener left on a recycled
        // row unreachable until one of the branches below shows it again.
        finalHolder.shareLin.setVisibility(View.GONE);

        //no hay lugar
        if(currentItem.getWhere() == null || currentItem.getWhere().length() == 0){
            finalHolder.locationLayout.setVisibility(View.GONE);
        } else {
            finalHolder.locationLayout.setVisibility(View.VISIBLE);
        }

        // Active rows use the reverse color scheme: highlight-colored content with white text and
        // icons, and a white outer background, where inactive rows are white with dark text.
        if(currentItem.getIsActived()){
            finalHolder.contentLayout.setBackgroundResource(R.color.profile_summary_follow_color);
            finalHolder.agendaName.setTextColor(context.getResources().getColor(R.color.white));
            finalHolder.location.setTextColor(context.getResources().getColor(R.color.white));
            finalHolder.startDate.setTextColor(context.getResources().getColor(R.color.white));
            finalHolder.startTime.setTextColor(context.getResources().getColor(R.color.white));
            finalHolder.taskCount.setTextColor(context.getResources().getColor(R.color.white));
            finalHolder.goingLin.setBackgroundResource(R.drawable.going_white_background);
            finalHolder.goingNumber.setTextColor(context.getResources().getColor(R.color.profile_summary_follow_color));
            finalHolder.imgShareImage.setImageResource(R.drawable.share_white);
            holder.imgLocation.setImageResource(R.drawable.location_icon);
            holder.backgroundLayout.setBackgroundResource(R.color.white);
        } else {
            finalHolder.contentLayout.setBackgroundResource(R.color.white);
            finalHolder.agendaName.setTextColor(context.getResources().getColor(R.color.black_dark));
            finalHolder.location.setTextColor(context.getResources().getColor(R.color.black_dark));
            finalHolder.startDate.setTextColor(context.getResources().getColor(R.color.black_dark));
            finalHolder.startTime.setTextColor(context.getResources().getColor(R.color.black_dark));
            finalHolder.taskCount.setTextColor(context.getResources().getColor(R.color.black_dark));

            finalHolder.goingLin.setBackgroundResource(R.drawable.going_violet_background);

            finalHolder.goingNumber.setTextColor(context.getResources().getColor(R.color.white));
            finalHolder.imgShareImage.setImageResource(R.drawable.share_black);
            holder.imgLocation.setImageResource(R.drawable.location_icon_1);
            holder.backgroundLayout.setBackgroundResource(R.color.profile_summary_follow_color);
        }

        // getEventType true marks a shareable event; false turns the share button into a checkbox
        // that toggles getIsSelected.
        holder.imgShareImage.setVisibility(View.VISIBLE);
        if(currentItem.getEventType() == true) {
            holder.taskCount.setVisibility(View.VISIBLE);
            // The share listener is set only on public events, so non-public events keep the share
            // area hidden.
            if(currentItem.getEventAccessType() == Event.EventAccessType.PUBLIC) {
                holder.shareLin.setVisibility(View.VISIBLE);
                holder.shareLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the share task on the shared executor; the task holds the clicked
                        // Event, not the row, so it is not affected if the row is recycled
                        // meanwhile.
                        ExecutorsController.INSTANCE.executeTask(new ShareScreenAsyncTask(currentItem), new Void[0]);
                    }
                });
            }
        } else {
            holder.taskCount.setVisibility(View.INVISIBLE);
            holder.shareLin.setVisibility(View.VISIBLE);
            holder.imgShareImage.setImageResource(R.drawable.circle_check_0);
            // Selection is set back to false every time the row is bound, and the checkbox icon
            // starts unchecked to match.
            currentItem.setIsSelected(false);
            holder.shareLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // view is the same holder as holder; the toggle flips the flag on the Event
                    // and swaps the icon between circle_check_0 and circle_check_1.
                    if (currentItem.getIsSelected()) {
                        currentItem.setIsSelected(false);
                        view.imgShareImage.setImageResource(R.drawable.circle_check_0);
                    } else {
                        currentItem.setIsSelected(true);
                        view.imgShareImage.setImageResource(R.drawable.circle_check_1);
                    }

                }
            });
        }

        final ImageView eventImage = finalHolder.imgEventImage;
        final Event item = currentItem;
        // The image view is tagged with its Event so the background callback can tell whether the
        // view still shows that item after recycling.
        eventImage.setTag(item);
        // The placeholder is set first so a recycled row never shows the previous item's picture
        // while the new one loads.
        eventImage.setImageResource(R.drawable.placeholder_image);
        ParseFile imageFile = currentItem.getImageResourceFile();
        if (imageFile != null) {
            // Parse delivers the bytes later through this callback; rows with no image file keep
            // the placeholder.
            imageFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if (e == null) {
                        // Bytes are stored on the Event even when the view has moved to another
                        // item, so the data is not lost.
                        item.setImageByteArray(bytes);
                        // Leaves the view alone if it was rebound to another Event while the
                        // download ran.
                        if (eventImage.getTag() != item) return;
                        // Decoded at the view's current width and height to limit memory use.
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, eventImage.getWidth(), eventImage.getHeight());
                        eventImage.setImageBitmap(b);
                        eventImage.invalidate();

                    } else if (eventImage.getTag() == item) {
                        eventImage.setImageResource(R.drawable.placeholder_image);
                    }
                }
            });
        }

        // Media mode 1 shows the video icon, 2 the voice icon, and any other value the photo icon;
        // the icon row is shown in every case.
        if (currentItem.getMediaMode() == 1) {
            holder.eventTypeLin.setVisibility(View.VISIBLE);
            holder.imgEventType.setImageResource(R.drawable.add_video);
        } else if (currentItem.getMediaMode() == 2) {
            holder.eventTypeLin.setVisibility(View.VISIBLE);
            holder.imgEventType.setImageResource(R.drawable.add_voice);
        } else {
            holder.eventTypeLin.setVisibility(View.VISIBLE);
            holder.imgEventType.setImageResource(R.drawable.add_photo);
        }

        // Finally update the view that was recycled and the modified view
        // is returned
        return convertView;
    }
    // Saves the event image to a file and opens the share dialog for it
    private final class ShareScreenAsyncTask extends AsyncTask<Void, Void, File> {
        /**
         * Prefix to which the event's object id is added to build the link placed in the shared
         * text.
         */
        private final String DOWNLOAD_URL_FORMATTED_STRING = "http://agenda-share.example/newEvent?id=";
        private final String downloadUrl;
        byte[] bytes;
        private Bitmap abmp;

        private Event event;

        /**
         * The image bytes are fetched and decoded in doInBackground, off the UI thread, before
         * the bitmap is compressed and written.
         */
        private ShareScreenAsyncTask(Event _event) {
            // Built when the task is created, from the Event's object id.
            downloadUrl = DOWNLOAD_URL_FORMATTED_STRING + _event.getObjectId();
            event = _event;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Every failure (no file, a ParseException, empty data or a bitmap that can't be
            // decoded) returns null, and onPostExecute then shares the text without a picture.
            ParseFile imageFile = event.getImageResourceFile();
            if (imageFile == null) return null;
            try{
                // getData is the blocking Parse call, which is why it runs in doInBackground and
                // not in the click handler.
                bytes = imageFile.getData();
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            if (bytes == null) return null;
            abmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (abmp == null) return null;
            return saveScreenCapture(abmp);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // The file is handed to the share dialog by path, so it must still exist when the
            // dialog uses it. Without a readable image the item is shared without a picture.
            Uri uri = file != null ? Uri.fromFile(file) : null;

            // The subject and the body both put the event name into formatted string resources;
            // the body goes on with the start date and ends with downloadUrl.
            String subject = String.format(context.getString(R.string.share_message_subject), event.getName());
            String aBody = subject + "\n" + String.format(context.getString(R.string.share_message_text), event.getName());
            aBody += "\n" + context.getString(R.string.that_event_on) +  Utils.getDateFormatter().format(event.getStartDate());
            // " in <place>" is added only when getWhere is non-null and non-empty.
            if(event.getWhere() != null && !event.getWhere().equals("")) aBody += " in " +  event.getWhere();
            aBody += "\n" + downloadUrl;

            // Runs on the UI thread, where it is safe to start a fragment transaction.
            showCustomShareDialog(context, subject, aBody, uri, downloadUrl, event);
        }

        private File saveScreenCapture(Bitmap abmp) {
            // Always the same path, so each share overwrites the previous image; the old file is
            // deleted before it is written again.
            File file = new File(Constants.dordatixPath + SCREENSHOT_THEME_JPG);
            file.delete();
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                // Written as JPEG at quality 85; the stream is flushed and closed before the file
                // is returned.
                abmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                Log.d("SHARE", e.getMessage());
            }
            return file;
        }
    }

    /**
     * Replaces any dialog already shown under the "ChooseShare" tag so only one is open, and adds
     * the transaction to the back stack so Back closes it.
     */
    void showCustomShareDialog(Context _context, String subject, String text, Uri uri, String downloadUrl, Event event) {
        FragmentTransaction ft = ((AgendaActivity)_context).getFragmentManager().beginTransaction();
        Fragment prev = ((AgendaActivity)_context).getFragmentManager().findFragmentByTag("ChooseShare");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        CustomShareDialog newFragment = new CustomShareDialog();
        // The dialog gets the context and Event first, then the subject, text, image uri and link
        // to share.
        newFragment.setContent(_context, event);
        newFragment.setShareData(subject, text, uri, downloadUrl);
        newFragment.show(ft, "ChooseShare");
    }

    /**
     * Starts with a slash because it is appended directly to Constants.dordatixPath.
     */
    private static final String SCREENSHOT_THEME_JPG = "/dordatix_agenda_image.jpg";

    /**
     * Stores the listener for activation-state changes; it replaces any listener set earlier.
     */
    public void setAgendaAdapterInterfaceDelegate(AgendaAdapterInterface _agendaAdapterInterfaceDelegate) {
        agendaAdapterInterfaceDelegate = _agendaAdapterInterfaceDelegate;
    }

    /**
     * Callback for telling the owner that an event's activation state changed, together with the
     * new checked state.
     */
    interface AgendaAdapterInterface {
        void AgendaEventActivationStateChange(Event event, boolean isChecked);
    }
}
