/*
 * Shows one agenda event and lets the user share it, delete it or make a group from it.
 * onCreateView binds the views and, if an object id was set, loads the event through Server. It
 * then fills the labels with updateView and starts background loads for sub-tasks (show_tasks),
 * attendee users (show_attendee), pickup creator details, the cover image and attached media. A
 * progress spinner shown before the load is dismissed by the task or attendee callback, or at once
 * when neither query starts. The event field is written by the load and read by every click
 * handler and by the share task, so those actions expect the load to have completed.
 */
package com.dordatix.Activities.AgendaItem;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItemEdit.CustomShareDialog;
import com.dordatix.Activities.Group.CreateGroupActivity;
import com.dordatix.Activities.Location.LocationActivity;
import com.dordatix.Activities.Location.LocationInvitedEventActivity;
import com.dordatix.Model.DateUtils;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventForContacts;
import com.dordatix.Model.EventForGroup;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.OperationDone;
import com.dordatix.Model.Preferences;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Share.ShareHelper;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;
import com.dordatix.Utils.ExecutorsController;
import com.dordatix.Utils.GpsInfo;
import com.dordatix.Utils.LocaleUtils;
import com.dordatix.Views.DordatixMenuBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the handler for both the delete confirmation (OkTapped, CancelTapped) and the share
 * dialog (OkTapped with a message). DeleteAlert and DordatixShareDialog call back into it.
 */
public class AgendaItemFragment extends Fragment implements DeleteAlert.DeleteAlertDialogInterface, DordatixShareDialog.ShareDialogInterface {

    /**
     * File name appended to Constants.dordatixPath to build the JPEG that the share task writes
     * and passes to the share dialog. Each share deletes and rewrites it.
     */
    private static final String SCREENSHOT_THEME_JPG = "/dordatix_agenda_image.jpg";

    /**
     * Notification periods are compared against these values: HOUR is 3600 and DAY is 86400, and
     * updateView maps 3600, 7200, 10800, 18000 and 86400 to short labels.
     */
    private static final Integer HOUR = 60 * 60;
    private static final Integer DAY = HOUR * 24;

    private LinearLayout membersLayout;
    private LinearLayout tasksLayout;
    private LinearLayout tasksListLayout;
    private LinearLayout guestsLayout;
    private LinearLayout invitedLayout;

    private DordatixMenuBar menuBar;

    /**
     * Stores the event directly; onCreateView doesn't load or display anything from this alone,
     * and a later load by object id replaces it.
     */
    public void setEvent(Event event){
        this.event = event;
    }

    public Event getEvent(){
        return this.event;
    }

    /**
     * Must be set before updateView runs for an event the current user didn't create, because that
     * path calls menuBar without a null check.
     */
    public void setMenuBar(DordatixMenuBar bar){
        this.menuBar = bar;
    }

    private String parseObjectID;
    private Event event = null;

    private TextView startTimeLabel;
    private TextView dateText;
    private TextView repeatText;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout whereLayout;
    TextView attendeeText;
    private TextView whereText;
    ImageView itemImage;
    private TextView agendaName;
    private TextView notificationBefore;
    private TextView soundCheck;
    private ProgressDialog dialog;
    private DeleteAlert deleteAlert = null;
    private LinearLayout inviteTitleLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout shareLayout;

    ShareHelper helper;

    TextView inviteCreatorText;
    TextView eatTimeText ;

    /**
     * These three lists are read only by show_members, which renders eventForContacts and then
     * groupEvents into membersLayout.
     */
    private ArrayList<EventForGroup> eventForGroups = new ArrayList<EventForGroup>();
    private ArrayList<EventForContacts> eventForContacts = new ArrayList<EventForContacts>();
    private ArrayList<GroupEvent> groupEvents = new ArrayList<GroupEvent>();
    /**
     * Filled by the attendee query in onCreateView with the ParseUser records whose ids are in the
     * event's attendee list; show_attendee renders from it.
     */
    private ArrayList<ParseUser> followUsers = new ArrayList<ParseUser>();
    /**
     * Set from event.isPickupTask() after loading; the invite header's click handler only opens
     * the creator's location when it is true.
     */
    private Boolean isPickupEvent = false;
    Button shareBtn;
    Button deleteBtn;
    Button createGroupBtn;

    /**
     * Request code passed with the email contact picker started from OkTapped(String).
     */
    private static int PICK_CONTACT_REQUEST_INTENT = 2;

    private Context mContext;

    /**
     * Static, so one bitmap is shared by every instance; it holds the last cover image decoded and
     * cropped in updateView.
     */
    private static Bitmap bitmap = null;
    private static int count = 0;

    private RelativeLayout mediaItemLin;
    private ImageView mediaType;
    private ImageView mediaPlay;
    /**
     * Media mode of the attached file, copied from event.getMediaMode() after the file is written;
     * 1 opens a video viewer, 2 an audio player, and any other value makes the play button do
     * nothing.
     */
    private int type;
    /**
     * Local path of the downloaded media file; it is set only after the bytes have been written,
     * together with type.
     */
    private String mediaPath;

    private static String SHARE = "SHARE_AGENDA";
    private GpsInfo gps;
    /**
     * Filled once by getMyLocation at view creation; if no location was available they keep the
     * default 0.0 and the arrival estimate is computed from that point.
     */
    double mylocation_lat;
    double mylocation_lng;

    /**
     * The id used by onCreateView to fetch the event; it must be set before the fragment's view is
     * created, otherwise the screen stays empty and no spinner appears.
     */
    public void setParseObjectID(String parseObjectID){ this.parseObjectID = parseObjectID; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_agenta_item, null, false);

        // Runs before mContext is set because it uses getActivity() directly; the coordinates it
        // stores are used later by the pickup arrival estimate.
        getMyLocation();
        mContext = getActivity();

        startTimeLabel = (TextView)view.findViewById(R.id.dateTextLabel);
        dateText = (TextView)view.findViewById(R.id.dateText);
        repeatText = (TextView)view.findViewById(R.id.repeatText);
        startTimeText = (TextView)view.findViewById(R.id.startTimeText);
        endTimeText = (TextView)view.findViewById(R.id.endTimeText);
        endTimeLayout = (LinearLayout)view.findViewById(R.id.endTimeLayout);
        startTimeLayout = (LinearLayout)view.findViewById(R.id.startTimeLayout);
        whereLayout = (LinearLayout)view.findViewById(R.id.whereLayout);
        whereText = (TextView)view.findViewById(R.id.whereText);
        attendeeText = (TextView)view.findViewById(R.id.attendeeText);
        itemImage = (ImageView)view.findViewById(R.id.itemImage);
        shareLayout = (LinearLayout)view.findViewById(R.id.shareLayout);

        shareBtn = (Button)view.findViewById(R.id.shareButon);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSharePopup();
            }
        });

        // Reuses one DeleteAlert per fragment instance and removes any fragment still tagged
        // "deleteAlert" first, so repeated taps don't stack dialogs. Confirming leads to
        // OkTapped().
        deleteBtn = (Button)view.findViewById(R.id.deleteButton);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.  We also want to remove any currently showing
                // dialog, so make our own transaction and take care of that here.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("deleteAlert");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                if(deleteAlert == null)
                {
                    deleteAlert = new DeleteAlert();
                    deleteAlert.setDeleteAlertDialogInterfaceHandler(AgendaItemFragment.this);
                }

                deleteAlert.show(ft, "deleteAlert");
            }
        });

        // Builds the group from accepted attendees only. getAttendeeList() and getAttendeeListID()
        // are parallel lists: the boolean at index i tells whether the user at index i has
        // accepted. For example ids [a, b, c] with flags [true, false, true] send [a, c] under
        // "CONTACTS_TAG".
        createGroupBtn = (Button)view.findViewById(R.id.createGroupButton);
        createGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> comingAttendeeList = new ArrayList<String>();
                // Loops over the id list and indexes the flag list with the same i, so the flag
                // list must be at least as long as the id list.
                for (int i = 0; i < event.getAttendeeList().size(); i++){
                    if (event.getAttendeeListID().get(i) == true)
                        comingAttendeeList.add(event.getAttendeeList().get(i));
                }
                Intent i = new Intent(getActivity(), CreateGroupActivity.class);
                i.putStringArrayListExtra("CONTACTS_TAG",comingAttendeeList);
                startActivity(i);

                getActivity().overridePendingTransition(R.animator.slide_in_left,
                        R.animator.in_place);
            }
        });

        agendaName =  (TextView) view.findViewById(R.id.agendaName);
        notificationBefore = (TextView)view.findViewById(R.id.before_hour_txt);
        soundCheck = (TextView)view.findViewById(R.id.sound_check_txt);

        invitedLayout = (LinearLayout)view.findViewById(R.id.inviteGuest);
        membersLayout = (LinearLayout)view.findViewById(R.id.membersLayout);
        tasksLayout = (LinearLayout)view.findViewById(R.id.tasksLayout);
        tasksListLayout = (LinearLayout)view.findViewById(R.id.taskslistLayout);
        guestsLayout = (LinearLayout)view.findViewById(R.id.guestsLayout);
        // Hidden until the loaded event turns out to be an active, non-pickup event; tapping it
        // opens LocationActivity with all attendee ids.
        guestsLayout.setVisibility(View.GONE);

        TextView txt_active_now = (TextView)view.findViewById(R.id.txt_active_now);
        txt_active_now.setText(getString(R.string.item_active_now_label)
                + ": " + getString(R.string.item_active_now_find_label));

        guestsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LocationActivity.class);
                i.putExtra(LocationActivity.LOCATION_FRAGMENT, false);
                i.putStringArrayListExtra(LocationActivity.LOCATION_FRIENDS, event.getAttendeeList());
                startActivity(i);

                getActivity().overridePendingTransition(R.animator.slide_in_left,
                        R.animator.in_place);
            }
        });

        inviteTitleLayout = (LinearLayout)view.findViewById(R.id.inviteLayout);
        // Shown only after the pickup creator's user record is found; the click handler ignores
        // taps unless the event is a pickup task.
        inviteTitleLayout.setVisibility(View.GONE);
        inviteCreatorText = (TextView)view.findViewById(R.id.txt_creator_name);
        eatTimeText = (TextView)view.findViewById(R.id.txt_eat_time);
        inviteTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupEvent == true){
                    Intent i = new Intent(getActivity(), LocationInvitedEventActivity.class);
                    i.putExtra(LocationInvitedEventActivity.LOCATION_CREATORID, event.getPickupCreatorID());
                    startActivity(i);

                    getActivity().overridePendingTransition(R.animator.slide_in_left,
                            R.animator.in_place);
                }
            }
        });

        //show photo and video
        mediaItemLin = (RelativeLayout)view.findViewById(R.id.media_item_lin);
        // Stays hidden until the attached media file has been downloaded and saved in updateView.
        mediaItemLin.setVisibility(View.GONE);
        mediaPlay = (ImageView)view.findViewById(R.id.img_media_play);
        mediaType = (ImageView)view.findViewById(R.id.img_media_type);
        mediaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from building the file URI or starting the viewer are caught and only
                // logged, so a missing player app or an unset path doesn't end the screen.
                try {
                    Uri uri = Uri.fromFile(new File(mediaPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (type == 1) {
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    } else if (type == 2) {
                        intent.setDataAndType(uri, "audio/*");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            }
        });
        // Everything below runs only when an object id was supplied. The spinner is stored in
        // dialog and dismissed by the task or attendee callbacks, or directly below when neither
        // query is started or the lookup returns no event.
        if(parseObjectID != null) {
            dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.loading_message), dialog);

            clearView();

            // Expects a non-null list even on failure, since events.size() is read before
            // isSuccess; only the first returned event is used.
            Server.getInstance().GetEventByID(getActivity(), parseObjectID, new LoadEventsCallback() {

                @Override
                public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                    if(events.size() > 0) {
                        // Becomes true when a task or attendee query is started; those callbacks
                        // then own dismissing the spinner, and otherwise it is dismissed right
                        // here.
                        boolean is_exist = false;
                        event = events.get(0);

                        isPickupEvent = event.isPickupTask();

                        // Pickup tasks show the creator header and an arrival estimate. Other
                        // events that EventNotificationHelper reports as active show the guests
                        // row instead. An event can only get one of the two.
                        if (isPickupEvent == true){
                            String creatorID = event.getPickupCreatorID();
                            ParseQuery<ParseUser> query = ParseUser.getQuery();
                            query.whereEqualTo("objectId", creatorID);
                            query.findInBackground(new FindCallback<ParseUser>() {

                                @Override
                                public void done(List<ParseUser> users, ParseException e) {
                                    // On error or an unknown creator the header simply stays
                                    // hidden.
                                    if (e != null || users == null || users.isEmpty())
                                        return;
                                    inviteTitleLayout.setVisibility(View.VISIBLE);
                                    inviteCreatorText.setText(users.get(0).getString("name"));
                                    // The estimate is shown only when the event has a place.
                                    // Without a shared geo point on the creator's record the text
                                    // reads N/A.
                                    if (event.getWhere() != null){
                                        eatTimeText.setVisibility(View.VISIBLE);

                                        ParseGeoPoint geoPoint = users.get(0).getParseGeoPoint("sharedGeoPoint");
                                        if (geoPoint != null){
                                            // Takes the result of Utils.distance between this
                                            // device's location and the creator's shared point,
                                            // truncates it to an int, drops its sign and halves
                                            // it. The code then treats that number as seconds. For
                                            // example 9000 becomes 4500 seconds, which gives h = 1
                                            // and m = 15 below.
                                            long totalsecond = Math.abs((int)Utils.distance(mylocation_lat, mylocation_lng, geoPoint.getLatitude(), geoPoint.getLongitude())) / 2;
                                            int h = (int)totalsecond / 3600;
                                            int m = (int)(totalsecond % 3600) / 60;

                                            // Estimates longer than 24 hours aren't shown as a
                                            // time.
                                            if (h > 24){
                                                eatTimeText.setText("EAT: N/A");
                                            }else{
                                                // Adds the estimate to the local clock with Date's
                                                // deprecated hour and minute getters. Continuing the
                                                // example at 10:50, minutes become 65, which carries
                                                // to h = 2 and m = 5, so the hour is 12 and the PM
                                                // branch prints "12:05PM".
                                                Date currenttime = new Date();

                                                int current_h = currenttime.getHours();
                                                int current_m = currenttime.getMinutes();

                                                current_m += m;
                                                if (current_m >= 60){
                                                    h += 1;
                                                    current_m -= 60;
                                                }
                                                current_h += h;

                                                String currrent_h_str;
                                                String current_m_str;
                                                // Sums below 12 are printed as they are, padded to
                                                // two digits, with AM; an hour of 0 here prints as
                                                // "00".
                                                if (current_h < 12) {
                                                    if (current_h < 10)
                                                        currrent_h_str = "0" + current_h;
                                                    else
                                                        currrent_h_str = "" + current_h;

                                                    if (current_m < 10)
                                                        current_m_str = "0" + current_m;
                                                    else
                                                        current_m_str = "" + current_m;

                                                    eatTimeText.setText("EAT: " + currrent_h_str + ":" + current_m_str + "AM");
                                                } else if (current_h < 24) {  // 12 - 23 -> PM
                                                    // Sums from 12 to 23 are shifted down by 12 before
                                                    // padding, and 0 is shown as 12. For example, 13:05
                                                    // becomes "01:05PM" and 12:30 becomes "12:30PM".
                                                    current_h -= 12;
                                                    if (current_h == 0)
                                                        current_h = 12;

                                                    if (current_h < 10)
                                                        currrent_h_str = "0" + current_h;
                                                    else
                                                        currrent_h_str = "" + current_h;

                                                    if (current_m < 10)
                                                        current_m_str = "0" + current_m;
                                                    else
                                                        current_m_str = "" + current_m;

                                                    eatTimeText.setText("EAT: " + currrent_h_str + ":" + current_m_str + "PM");
                                                } else {  // past midnight -> AM of the next day
                                                    // Sums of 24 or more are wrapped into the next day and
                                                    // labelled AM or PM. For example, 22:00 plus 3h gives 25,
                                                    // which is shown as "01:00AM".
                                                    current_h = (current_h - 24) % 24;
                                                    String suffix = current_h < 12 ? "AM" : "PM";
                                                    if (current_h > 12)
                                                        current_h -= 12;

                                                    if (current_h < 10)
                                                        currrent_h_str = "0" + current_h;
                                                    else
                                                        currrent_h_str = "" + current_h;
                                                    if (current_m < 10)
                                                        current_m_str = "0" + current_m;
                                                    else
                                                        current_m_str = "" + current_m;

                                                    eatTimeText.setText("EAT: " + currrent_h_str + ":" + current_m_str + suffix);
                                                }
                                            }
                                        }else{
                                            eatTimeText.setText("EAT: N/A");
                                        }
                                    }else{
                                        eatTimeText.setVisibility(View.GONE);
                                    }
                                }});
                        }else if (EventNotificationHelper.getIsActiveEvent(event)){
                            guestsLayout.setVisibility(View.VISIBLE);
                        }

                        // Runs right after the pickup or active check has been started, not after
                        // the creator query returns; that query's callback updates its own views
                        // later.
                        updateView(event);

                        // getTasksList() holds ids of the sub-task events; they are loaded as full
                        // events and listed numbered from 1 by show_tasks.
                        if(event.getTasksList().size() > 0) {
                            is_exist = true;
                            Server.getInstance().LoadEventsWithEventIds(getActivity(), true, event.getTasksList(), new LoadEventsCallback() {

                                @Override
                                public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                                    // Dismisses the spinner whether or not the task load
                                    // succeeded; on failure the task list keeps whatever it
                                    // already had.
                                    Utils.dismissSpinner(dialog);

                                    if(isSuccess) {
                                        show_tasks(events);
                                    }
                                }
                            });
                        } else {
                            tasksLayout.setVisibility(View.GONE);
                            tasksListLayout.setVisibility(View.GONE);
                        }

                        if(event.getAttendeeList().size() > 0) {
                            is_exist = true;
                            //get user object to show detail informations
                            ParseQuery<ParseUser> query = ParseUser.getQuery();
                            // Fetches the user records for every attendee id in one query; the
                            // order of the results isn't tied to the attendee list order, so
                            // show_attendee matches them back by object id.
                            query.whereContainedIn("objectId", event.getAttendeeList());
                            query.findInBackground(new FindCallback<ParseUser>() {

                                @Override
                                public void done(List<ParseUser> users, ParseException e) {

                                    // Cleared first so a repeated callback doesn't duplicate rows;
                                    // a failed query leaves users null and yields an empty list.
                                    followUsers.clear();
                                    for(int i = 0; users != null && i < users.size(); i ++) {
                                        followUsers.add(users.get(i));
                                    }

                                    show_attendee();

                                    Utils.dismissSpinner(dialog);
                                }});
                        } else {
                            invitedLayout.setVisibility(View.GONE);
                            membersLayout.setVisibility(View.GONE);

                        }

                        if(!is_exist) {
                            Utils.dismissSpinner(dialog);
                        }
                    }else{
                        Utils.dismissSpinner(dialog);
                    }
                }});
        }
        Analytics.getInstance(getActivity()).ViewEventScreen();
        return view;
    }

    /**
     * Adds one row per fetched attendee except the signed-in user. A row shows the name, the
     * accepted or pending status taken from the parallel flag list, and the user's photo or a
     * default icon.
     */
    private void show_attendee() {

        membersLayout.removeAllViews();
        for (int i=0; i<followUsers.size(); i++) {
            if (User.getID().equals(followUsers.get(i).getObjectId())) {

            } else {
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.item_agendaitem_shared_list, null, false);
                final ImageView img_user_photo = (ImageView)view.findViewById(R.id.img_user_photo);
                TextView userName = (TextView) view.findViewById(R.id.userName);
                TextView status = (TextView) view.findViewById(R.id.status);
                userName.setText(followUsers.get(i).getString("name"));

                // Matches the user's object id against the event's attendee ids to find the status
                // flag at the same index; if an id appears twice, the later match decides the
                // shown status.
                for (int j=0; j<event.getAttendeeList().size(); j++) {
                    if (event.getAttendeeList().get(j).equals(followUsers.get(i).getObjectId())) {
                        if (event.getAttendeeListID().get(j) == true) {
                            status.setText(getString(R.string.accepted_label));
                            status.setTextColor(getResources().getColor(R.color.profile_summary_friend_color));
                        } else {
                            status.setText(R.string.pending_label);
                            status.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
                        }
                    }
                }

                ParseFile userPhotoResourceFile = followUsers.get(i).getParseFile("userPhoto");
                if(userPhotoResourceFile != null) {
                    // The photo is downloaded in the background; it is decoded to roughly the
                    // ImageView's current size, then scaled to fit 150 by 100. On error the row
                    // keeps an empty image.
                    userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if(e == null) {
                                Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, img_user_photo.getWidth(), img_user_photo.getHeight());
                                Bitmap userPhoto = ImageUtils.scaleToFit(b, 150, 100);
                                img_user_photo.setImageBitmap(userPhoto);
                            }
                        }
                    });
                } else {
                    Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                    img_user_photo.setImageBitmap(userIcon);
                }
                membersLayout.addView(view);
            }
        }
    }

    /**
     * Blanks the fields before a load so an earlier event's text doesn't show while the spinner
     * runs; the attendee badge is reset to "0" and the place row hidden until updateView decides.
     */
    private void clearView() {
        agendaName.setText("");
        dateText.setText("");
        repeatText.setText("");
        whereText.setText("");
        attendeeText.setText("0");
        whereLayout.setVisibility(View.GONE);
    }

    /**
     * Fills every static label from the given event and starts the cover image and media
     * downloads. It is called once per load from onCreateView and overwrites the event field with
     * its argument.
     */
    private void updateView(Event anEvent) {
        event = anEvent;

        // Invited events can't be edited from the menu bar. Events created by someone else also
        // lose the delete button, and that check needs menuBar to be set.
        if(event.isInvite() && menuBar != null){
            menuBar.setEditTextShow(false);
        }

        if(!User.getID().equals(event.getCreatorID())){
            menuBar.setEditTextShow(false);
            deleteBtn.setVisibility(View.GONE);
        }

        // Shows the create-group button when DateUtils reports that the event applies relative to
        // the current date in BeforeDate mode; the button is never hidden here, only made visible.
        if (DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.BeforeDate) == true){
            createGroupBtn.setVisibility(View.VISIBLE);
        }

        // Private events hide the share row, so the share popup isn't reachable from its button
        // for them.
        if(anEvent.getEventAccessType() == Event.EventAccessType.PRIVATE) {
            shareLayout.setVisibility(View.GONE);
        }

        if(anEvent.getName() != null) {
            agendaName.setText(event.getName());
        } else {
            agendaName.setText(event.getNameOfSubject());
        }

        // Only the first notification period is shown. Its value is compared by number: 7200 gives
        // "2h", 86400 gives "1d", and an unlisted value such as 1800 falls back to "1h". An empty
        // or missing list leaves the label untouched.
        if (event.getNotificationsPeriod() == null ||
                event.getNotificationsPeriod().size() == 0)
            ;
        else {
            Integer period = event.getNotificationsPeriod().get(0);
            if (period.equals(HOUR))
                notificationBefore.setText("1h");
            else if (period == HOUR * 2)
                notificationBefore.setText("2h");
            else if (period == HOUR * 3)
                notificationBefore.setText("3h");
            else if (period == HOUR * 5)
                notificationBefore.setText("5h");
            else if (period.equals(DAY))
                notificationBefore.setText("1d");
            else
                notificationBefore.setText("1h");
        }

        if(event.getSoundNotification()) {
            soundCheck.setText(getString(R.string.YES));
        } else {
            soundCheck.setText(getString(R.string.NO));
        }

        // getWhere() must not be null here, because it is compared directly; an empty place keeps
        // the row hidden as clearView left it.
        if(!anEvent.getWhere().equals("")) {
            whereLayout.setVisibility(View.VISIBLE);
            whereText.setText(anEvent.getWhere());
        }

        attendeeText.setText(String.valueOf(event.getAttendeeList().size()));

        // Picks a badge background by digit count of the attendee total: 7 uses the one-digit
        // shape, 42 the two-digit, 350 the three-digit, and 1200 or more the four-digit one.
        if(event.getAttendeeList().size()<10) {
            attendeeText.setBackgroundResource(R.drawable.amt_1num);
        } else if(event.getAttendeeList().size()<100) {
            attendeeText.setBackgroundResource(R.drawable.amt_2num);
        } else if(event.getAttendeeList().size()<1000) {
            attendeeText.setBackgroundResource(R.drawable.amt_3num);
        } else {
            attendeeText.setBackgroundResource(R.drawable.amt_4num);
        }

        // Non-event items in task category 2 show a due date and an amount, with "$" when
        // getIsUsd() is true and "€" otherwise. For them the separate start and end time rows are
        // hidden.
        if(!anEvent.getEventType() && anEvent.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {

            startTimeLabel.setText(getString(R.string.due_date_label_));
            String startText = "";
            startText += Utils.getDateFormatterFortime().format(anEvent.getStartDate());
            String tempText = getString(R.string.amount_label) + ": ";
            tempText += anEvent.getAmount();
            if(anEvent.getIsUsd()) {
                tempText += " $";
            } else {
                tempText += " €";
            }
            dateText.setText(startText);
            repeatText.setText(tempText);
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);

        } else {

            // The second call overwrites the first, so the date label shows the
            // getDateFormatterFortime() format of the start date.
            dateText.setText(Utils.getDateFormatter().format(event.getStartDate()));
            dateText.setText(Utils.getDateFormatterFortime().format(event.getStartDate()));
            String strHour, strMinute;
            // Hours 0 to 11 are shown with AM, and hours 12 to 23 are shown minus 12 with PM, with
            // 0 shown as 12. For example, 14:07 becomes "02:07PM" and 12:00 becomes "12:00PM".
            if (event.getStartDate().getHours() < 12) {
                if (event.getStartDate().getHours() == 0)
                    strHour = "12";
                else if (event.getStartDate().getHours() < 10)
                    strHour = "0" + event.getStartDate().getHours();
                else
                    strHour = "" + event.getStartDate().getHours();

                if (event.getStartDate().getMinutes() < 10)
                    strMinute = "0" + event.getStartDate().getMinutes();
                else
                    strMinute = "" + event.getStartDate().getMinutes();

                startTimeText.setText(strHour + ":" + strMinute + "AM");
            } else {
                if (event.getStartDate().getHours() == 12)
                    strHour = "12";
                else if ((event.getStartDate().getHours() - 12) < 10)
                    strHour = "0" + (event.getStartDate().getHours() - 12);
                else
                    strHour = "" + (event.getStartDate().getHours() - 12);

                if (event.getStartDate().getMinutes() < 10)
                    strMinute = "0" + event.getStartDate().getMinutes();
                else
                    strMinute = "" + event.getStartDate().getMinutes();

                startTimeText.setText(strHour + ":" + strMinute + "PM");
            }

            // A non-empty repeat description replaces the end row; with no repeat the same text
            // field shows the end label and end date, and the end time is formatted separately
            // below.
            String tempText = event.getRepeatDescription();
            if(tempText.equals("")) {
                tempText = getString(R.string.end_label) + "   " + Utils.getDateFormatterFortime().format(event.getEndDate());

                // The end time uses the same rule as the start time: hours before 12 are shown as
                // AM, and later hours have 12 subtracted and are shown as PM, with 0 shown as 12.
                if (event.getEndDate().getHours() < 12) {
                    if (event.getEndDate().getHours() == 0)
                        strHour = "12";
                    else if (event.getEndDate().getHours() < 10)
                        strHour = "0" + event.getEndDate().getHours();
                    else
                        strHour = "" + event.getEndDate().getHours();

                    if (event.getEndDate().getMinutes() < 10)
                        strMinute = "0" + event.getEndDate().getMinutes();
                    else
                        strMinute = "" + event.getEndDate().getMinutes();

                    endTimeText.setText(strHour + ":" + strMinute + "AM");
                } else {
                    if (event.getEndDate().getHours() == 12)
                        strHour = "12";
                    else if ((event.getEndDate().getHours() - 12) < 10)
                        strHour = "0" + (event.getEndDate().getHours() - 12);
                    else
                        strHour = "" + (event.getEndDate().getHours() - 12);

                    if (event.getEndDate().getMinutes() < 10)
                        strMinute = "0" + event.getEndDate().getMinutes();
                    else
                        strMinute = "" + event.getEndDate().getMinutes();

                    endTimeText.setText(strHour + ":" + strMinute + "PM");
                }

            } else {
                endTimeLayout.setVisibility(View.GONE);
            }

            repeatText.setText(tempText);

        }

        ParseFile imageResourceFile = event.getImageResourceFile();
        if(imageResourceFile != null) {
            // The downloaded cover is first decoded near the view's size, then cropped to fill it.
            // The intermediate bitmap is recycled only when cropping produced a new object, so the
            // displayed one is never recycled here.
            imageResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if(e == null) {
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, itemImage.getWidth(), itemImage.getHeight());

                        bitmap = ImageUtils.scaleCropToFit(b, itemImage.getWidth(), itemImage.getHeight());

                        if(b != bitmap) {
                            ImageUtils.SafeRecycleBitMap(b);
                        }

                        itemImage.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // attached media: saved to a local file to be played on tap
        ParseFile mediaResourceFile = event.getMediaResourceFile();
        if (mediaResourceFile != null) {
            // The bytes are saved under Constants.dordatixPath using the Parse file name,
            // replacing any earlier file of that name, because the play button hands a file URI to
            // an external viewer.
            mediaResourceFile.getDataInBackground(new GetDataCallback() {

                @Override
                public void done(final byte[] res, ParseException e) {
                    if(e == null) {
                        File file = new File(Constants.dordatixPath + mediaResourceFile.getName());
                        file.delete();
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            fOut.write(res);
                            fOut.flush();
                            fOut.close();
                            // The media row, type and path are set only after a successful write,
                            // so a failed save leaves the play button hidden.
                            mediaItemLin.setVisibility(View.VISIBLE);
                            type = event.getMediaMode();
                            mediaPath = Constants.dordatixPath + mediaResourceFile.getName();
                            if (type == 2) {
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                            }
                        }catch (Exception error) {
                            Log.d("SHARE", error.getMessage());
                        } finally {
                            // Closes the stream when write or flush throws before the close inside
                            // the try; a second close after a normal close is allowed by
                            // FileOutputStream.
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the task list from scratch, numbering rows from 1. Each row opens another
     * AgendaItemActivity for that task, passing its object id under Event.ObjectIDKey when one
     * exists.
     */
    private void show_tasks(ArrayList<Event> eventList) {
        tasksListLayout.removeAllViews();

        for(int i = 0; i < eventList.size(); i++) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_agendaitem_tasks_list, null, false);

            TextView taskNumber = (TextView) view.findViewById(R.id.taskNumber);
            taskNumber.setText(""+(i+1));

            TextView taskName = (TextView) view.findViewById(R.id.taskName);
            if(eventList.get(i).getName() != null) {
                taskName.setText(eventList.get(i).getName());
            } else {
                taskName.setText(eventList.get(i).getNameOfSubject());
            }

            // Captured per row so each click handler opens its own task instead of the loop's last
            // one.
            final Event selectedEvent = eventList.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent i = new Intent(getActivity(), AgendaItemActivity.class);
                    if(selectedEvent != null && selectedEvent.getObjectId() != null) {
                        i.putExtra(Event.ObjectIDKey, selectedEvent.getObjectId());
                    }

                    startActivity(i);

                    getActivity().overridePendingTransition(R.animator.slide_in_left,
                            R.animator.in_place);
                }
            });

            tasksListLayout.addView(view);
        }
    }

    /**
     * Renders the contact rows first and then the group rows into the same membersLayout,
     * replacing anything already there. Each row starts with a rounded default icon that a
     * downloaded image replaces.
     */
    private void show_members() {
        membersLayout.removeAllViews();

        for(int i = 0; i < eventForContacts.size(); i ++) {
            // Copied into a final local so the background image callback can update the matching
            // contact entry.
            final int position = i;
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_contacts_list, null, false);

            TextView user_name = (TextView)view.findViewById(R.id.user_name);
            TextView user_phone = (TextView)view.findViewById(R.id.user_phone);
            View lin_user_phone = (View)view.findViewById(R.id.lin_user_phone);
            lin_user_phone.setVisibility(View.GONE);
            user_name.setText(eventForContacts.get(position).getUserName());

            String phoneNumber = eventForContacts.get(position).getUserPhone();

            // A 10-character number is split 3-3-4, so "0123456789" becomes "012-345-6789". Other
            // numbers longer than 8 are split 3-4-rest, so "012345678" becomes "012-3456-78".
            // Numbers of 8 characters or fewer are shown unchanged.
            if (phoneNumber.length() == 10)
                phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3,6) + "-" + phoneNumber.substring(6);
            else if (phoneNumber.length() > 8)
                phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3,7) + "-" + phoneNumber.substring(7);

            user_phone.setText(phoneNumber);

            final ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            user_image.setImageBitmap(getRoundedBitmap(userIcon));

            ParseFile imageResourceFile = eventForContacts.get(position).getImageResourceFile();
            if(imageResourceFile != null) {
                imageResourceFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if(e == null) {
                            // Keeps the downloaded bytes on the contact entry before decoding; a
                            // failed download shows the placeholder image instead.
                            eventForContacts.get(position).setImageByteArray(bytes);
                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, user_image.getWidth(), user_image.getHeight());
                            user_image.setImageBitmap(b);
                            user_image.invalidate();
                        } else {
                            user_image.setImageResource(R.drawable.placeholder_image);
                        }
                    }});
            }

            ImageView check = (ImageView)view.findViewById(R.id.check);
            check.setVisibility(View.GONE);

            membersLayout.addView(view);
        }

        // Group rows reuse the contact row layout, with the phone line showing the member count
        // and made visible.
        for (int i = 0; i < groupEvents.size(); i++) {
            final int position = i;
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_contacts_list, null, false);

            TextView group_name = (TextView)view.findViewById(R.id.user_name);
            group_name.setText(groupEvents.get(position).getGroupName());
            TextView user_phone = (TextView)view.findViewById(R.id.user_phone);
            user_phone.setText(groupEvents.get(position).getCount() + " members");

            View lin_user_phone = (View)view.findViewById(R.id.lin_user_phone);
            lin_user_phone.setVisibility(View.VISIBLE);

            ImageView check = (ImageView)view.findViewById(R.id.check);
            check.setVisibility(View.GONE);

            final ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            user_image.setImageBitmap(getRoundedBitmap(userIcon));

            ParseFile imageResourceFile = groupEvents.get(position).getImageResourceFile();
            if(imageResourceFile != null) {
                imageResourceFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if(e == null) {
                            groupEvents.get(position).setImageByteArray(bytes);
                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, user_image.getWidth(), user_image.getHeight());
                            user_image.setImageBitmap(b);
                            user_image.invalidate();
                        } else {
                            user_image.setImageResource(R.drawable.placeholder_image);
                        }
                    }});
            }

            membersLayout.addView(view);
        }
    }

    /**
     * Returns a new ARGB bitmap of the same size with only the pixels inside an ellipse kept. A
     * gray oval is drawn first, then the source is drawn with SRC_IN so it shows only where the
     * oval has alpha. The input bitmap is recycled, so callers must not use it afterwards.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Called by DeleteAlert on confirmation; it reads the event field, so it relies on the load in
     * onCreateView having set it.
     */
    @Override
    public void OkTapped() {
        dialog = Utils.showSpinnerWithText(this.getActivity(), this.getString(R.string.deleting_event), dialog);

        Server.getInstance().DeleteEvent(getActivity(), event, new ServerOperationDoneCallback() {
            @Override
            public void ServerOperationDone(boolean isSuccess) {
                Utils.dismissSpinner(dialog);

                // The screen is popped only on success; a failed delete just removes the spinner
                // and leaves the event on screen.
                if(isSuccess) {
                    // back to event list
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void ServerOperationDone(boolean isSuccess, String objectId) {
                //back to event list
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Opens the system picker for a contact email address with PICK_CONTACT_REQUEST_INTENT; the
     * share message argument isn't used here.
     */
    @Override
    public void OkTapped(String shareMessage) {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        startActivityForResult(i, PICK_CONTACT_REQUEST_INTENT);

    }

    @Override
    public void CancelTapped() {

    }

    /**
     * Used both by the share button and by the delayed suggestion in onResume. The task
     * constructor reads the cover image data on the calling thread, and only the file write runs
     * on the executor.
     */
    public void loadSharePopup() {
        Log.d (SHARE, "loadSharePopup() - calling ShareScreenTask()");
        final ShareScreenAsyncTask shareScreenTask = new ShareScreenAsyncTask(event);
        // Execute task through the shared ExecutorsController
        ExecutorsController.INSTANCE.executeTask(shareScreenTask, new Void[0]);
    }

    /**
     * Reads a single location fix when the fragment view is created. If none is available it asks
     * GpsInfo to show its settings prompt and leaves the coordinates unchanged.
     */
    private void getMyLocation() {
        gps = new GpsInfo(getActivity());
        // check if GPS enabled
        if(gps.isGetLocation()){

            mylocation_lat = gps.getLatitude();
            mylocation_lng = gps.getLongitude();

        }else
        {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    /**
     * Writes the event's cover image to a JPEG file, then builds the share subject and text on the
     * main thread and opens CustomShareDialog. The event is captured at construction, so later
     * changes to the fragment's field don't affect a running share.
     */
    private final class ShareScreenAsyncTask extends AsyncTask<Void, Void, File> {

        /**
         * The link shared with the event is this fixed prefix followed by the event's object id.
         */
        private final String DOWNLOAD_URL_FORMATTED_STRING = "http://events.example/newEvent?id=";
        private final String downloadUrl;
        private final Bitmap abmp;
        byte[] bytes;
        private Event event;

        private ShareScreenAsyncTask(Event event) {
            super();
            this.downloadUrl = DOWNLOAD_URL_FORMATTED_STRING + event.getObjectId();
            // getData() blocks until the image bytes are available; if it throws, bytes stays null
            // and no image is written.
            try {
                if (event.getImageResourceFile() != null)
                    bytes = event.getImageResourceFile().getData();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The cover image is decoded here once, and doInBackground only compresses it to disk.
            // Without image data there is no bitmap to write.
            abmp = bytes != null ? BitmapFactory.decodeByteArray(bytes,0,bytes.length) : null;

            this.event = event;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Runs off the main thread through the executor and only writes the file; the file
            // object is returned even if writing failed.
            return saveScreenCapture(abmp);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // Accesses the fragment's activity; it needs the fragment to still be attached when
            // the task finishes.
            Uri uri = Uri.fromFile(file);

            String subject = String.format(getActivity().getString(R.string.share_message_subject), event.getName());
            String text = subject + "\n" + String.format(getActivity().getString(R.string.share_message_text), event.getName());
            // The share text is the subject, the formatted message, the start date, then " in "
            // and the place when one is set, and finally the link on its own line.
            text += "\n" + getString(R.string.that_event_on) + Utils.getDateFormatter().format(event.getStartDate());

            if(!event.getWhere().equals("")) {
                text += " in " + event.getWhere();
            }

            text += "\n" + downloadUrl;

            showCustomShareDialog(mContext, subject, text, uri, downloadUrl, event);
        }

        /**
         * Deletes any earlier file at the fixed path and then writes the bitmap at JPEG quality
         * 85. With no bitmap the file is created empty. Errors are logged, not thrown.
         */
        private File saveScreenCapture(Bitmap abmp) {
            final File file = new File(Constants.dordatixPath + SCREENSHOT_THEME_JPG);
            file.delete();
            FileOutputStream fOut;
            try {
                fOut = new FileOutputStream(file);
                if (abmp != null)
                    abmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch(Exception e) {
                Log.d(SHARE, e.getMessage());
            }
            return file;
        }

    }

    /**
     * Replaces any dialog already tagged "ChooseShare" in the same transaction, so only one share
     * chooser is shown; the transaction is added to the back stack so Back closes it.
     */
    void showCustomShareDialog(Context context, String subject, String text, Uri uri, String downloadUrl, Event event) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseShare");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        CustomShareDialog newFragment = new CustomShareDialog();
        newFragment.setContent(context, event);
        newFragment.setShareData(subject, text, uri, downloadUrl);
        newFragment.show(ft, "ChooseShare");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-enables setShareScreenDisplayed, which otherwise keeps its flag once it
        // is true.
        mIsShareDisplayed = false;
        // Sizes the cover image as a square 95% of the display width; for a 1080 pixel wide
        // display both sides become 1026. The cover download in updateView decodes to the view's
        // size at that moment.
        ViewGroup.LayoutParams params = itemImage.getLayoutParams();
        params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth()*95/100;
        params.height = params.width;
        itemImage.setLayoutParams(params);
        itemImage.invalidate();

        // Adjusts the badge and date alignment for the current locale on every resume.
        LocaleUtils.toLeftInRelativeLayoutIfNeeded(attendeeText);
        LocaleUtils.toRightInRelativeLayoutIfNeeded(dateText);

        // When preferences ask for it, waits 800 ms before offering to share. Accepting runs the
        // same share flow as the share button and uses the event loaded so far.
        if(Preferences.isToShowSuggestShare(getActivity())) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Utils.showSuggestToShareEvent(getActivity(), new OperationDone() {

                        @Override
                        public void OperationDone(boolean isSuccess) {
                            if(isSuccess) {
                                loadSharePopup();
                            }
                        }});
                }
            }, 800);
        }
    }

    /**
     * Records whether the share screen is showing; it is reset to false in onResume.
     */
    private boolean mIsShareDisplayed = false;

    public void setShareScreenDisplayed(boolean isDisplayed) {
        // Only takes effect while the flag is false: once set to true, calls are ignored until
        // onResume clears it again.
        if(!mIsShareDisplayed) {
            Log.d(SHARE, "set share screen displayed to: " + isDisplayed);
            mIsShareDisplayed = isDisplayed;
        }
    }
}
