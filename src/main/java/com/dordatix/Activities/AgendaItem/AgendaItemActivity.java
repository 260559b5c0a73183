/*
 * Shows one agenda item, either an event or a task, whose ID arrives in the intent extras under
 * Event.ObjectIDKey. onCreate binds the views, fetches the item through Server.GetEventByID and
 * hands it to updateView. It then starts background loads for the pickup creator, the linked tasks
 * and the attendees, and each load fills its own section when it returns. The loaded item is kept
 * in the event field, which the nav bar, share, delete and attendee handlers read afterwards.
 * Sharing runs ShareScreenAsyncTask and then a CustomShareDialog; e-mail sharing goes through
 * DordatixShareDialog, a contact picker and onActivityResult; deleting goes through DeleteAlert
 * and OkTapped. The screen registers on the EventBus in onCreate, unregisters in onDestroy, and
 * refreshes in onEvent when its own item is reported updated.
 */
package com.dordatix.Activities.AgendaItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dordatix.Activities.AgendaItemEdit.AdministrativeTaskActivity;
import com.dordatix.Activities.AgendaItemEdit.AgendaEventEditActivity;
import com.dordatix.Activities.AgendaItemEdit.CustomShareDialog;
import com.dordatix.Activities.AgendaItemEdit.FinanceTaskActivity;
import com.dordatix.Activities.AgendaItemEdit.ProfessionalEventEditActivity;
import com.dordatix.Activities.Location.LocationActivity;
import com.dordatix.Activities.Location.LocationInvitedEventActivity;
import com.dordatix.EventBus.EventUpdatedEvent;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventForContacts;
import com.dordatix.Model.EventForGroup;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.FindNamesCallback;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.OperationDone;
import com.dordatix.Model.ParseEventCallback;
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
import com.dordatix.Views.DordatixNavigationBar;
import com.dordatix.Views.DordatixTextView;
import com.dordatix.Views.FramedImage;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the callback handler for two prompts: the delete prompt (answered in OkTapped()) and the
 * e-mail share prompt (answered in OkTapped(String)).
 */
public class AgendaItemActivity extends Activity implements DeleteAlert.DeleteAlertDialogInterface,
        DordatixShareDialog.ShareDialogInterface {

    @InjectView(R.id.dateText)
    DordatixTextView dateText;

    @InjectView(R.id.repeatText)
    TextView repeatText;

    @InjectView(R.id.whereLayout)
    LinearLayout whereLayout;

    @InjectView(R.id.whereText)
    TextView whereText;

    @InjectView(R.id.attendeeText)
    TextView attendeeText;

    @InjectView(R.id.itemImage)
    FramedImage itemImage;

    /**
     * Both constants count seconds, HOUR being 3600 and DAY 86400. updateView compares them with
     * the item's first notification period.
     */
    private static final Integer HOUR = 60 * 60;
    private static final Integer DAY = HOUR * 24;

    private GpsInfo gps;
    private ProgressDialog dialog;

    /**
     * Request code for the e-mail contact pick started in OkTapped(String); onActivityResult
     * handles only results carrying this code.
     */
    private static int PICK_CONTACT_REQUEST_INTENT = 2;

    /**
     * Created on the first DeleteWallpaper call and reused for every later delete prompt on this
     * screen.
     */
    private DeleteAlert deleteAlert = null;

    private ArrayList<EventForGroup> eventForGroups = new ArrayList<EventForGroup>();
    /**
     * The last cropped item image of this screen instance. onDestroy recycles it.
     */
    private Bitmap bitmap = null;
    private ArrayList<EventForContacts> eventForContacts = new ArrayList<EventForContacts>();
    private ArrayList<GroupEvent> groupEvents = new ArrayList<GroupEvent>();
    private Button deleteButton;
    /**
     * ID read from the intent extras in onCreate; onEvent compares incoming update notices against
     * it.
     */
    private String parseObjectID;
    /**
     * Copied from the loaded item; it decides whether tapping the invite title opens the creator's
     * location.
     */
    private Boolean isPickupEvent = false;
    private TextView agendaName;
    private TextView soundCheck;
    private TextView notificationBefore;
    private static int count = 0;
    ShareHelper helper;
    private LinearLayout membersLayout;

    private LinearLayout guestsLayout;
    private LinearLayout tasksLayout;
    private LinearLayout tasksListLayout;

    private LinearLayout inviteTitleLayout;
    private LinearLayout invitedLayout;
    /**
     * Attendee users returned by the attendee query in onCreate, appended in the order the query
     * returns them; show_attendee renders them.
     */
    private ArrayList<ParseUser> followUsers = new ArrayList<ParseUser>();

    TextView inviteCreatorText;
    TextView eatTimeText;
    private static String SHARE = "SHARE_AGENDA";

    /**
     * Cleared in every onResume; setShareScreenDisplayed can only set it while it is still false.
     */
    private boolean mIsShareDisplayed = false;

    private Event event = null;

    private RelativeLayout mediaItemLin;
    private ImageView mediaType;
    private ImageView mediaPlay;
    /**
     * Media mode copied from the item once its media file is saved. The play button treats 1 as
     * video and 2 as audio.
     */
    private int type;
    private String mediaPath;
    /**
     * Appended to Constants.dordatixPath, so each share image is written over the same single
     * file.
     */
    private static final String SCREENSHOT_THEME_JPG = "/dordatix_agenda_image.jpg";

    /**
     * Filled by getMyLocation only when a location is available; otherwise both stay at 0.0. The
     * pickup arrival estimate reads them.
     */
    double mylocation_lat, mylocation_lng;

    public void setEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * The transition is set right after the superclass finishes the screen, so the exit plays the
     * slide-out-top animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.in_place, R.animator.show_out_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenta_item);
        // Must follow setContentView, because the injector looks the views up in the content view
        // and fails on any missing required one.
        ButterKnife.inject(this);

        // Paired with the unregister in onDestroy; from here on, onEvent can be delivered to this
        // screen.
        EventBus.getDefault().register(this);

        // Runs before the item load, so the coordinates are already set when the pickup creator
        // query computes the arrival time.
        getMyLocation();

        deleteButton = (Button) findViewById(R.id.deleteButton);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteWallpaper();
            }
        });
        findViewById(R.id.shareEmailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareByEmail();
            }
        });

        // These time views are not injected, so they are looked up by hand after the layout is
        // set.
        startTimeLabel = (TextView) findViewById(R.id.dateTextLabel);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        endTimeLayout = (LinearLayout) findViewById(R.id.endTimeLayout);
        startTimeLayout = (LinearLayout) findViewById(R.id.startTimeLayout);

        // Kept so that ShareScreenAsyncTask.onPostExecute can pass the activity to the share
        // dialog.
        mContext = this;

        // The edit button picks an editor from the loaded item's kind. For events, category 0
        // opens AgendaEventEditActivity and any other category opens
        // ProfessionalEventEditActivity. For tasks, category 0 opens AgendaEventEditActivity, 2
        // opens FinanceTaskActivity, 3 opens AdministrativeTaskActivity, and the rest open
        // ProfessionalEventEditActivity. The item ID travels under Event.ObjectIDKey.
        navBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // A true getEventType selects the event editors; false selects the task editors.
                if (event.getEventType()) // event
                {
                    if (event.getEventCategoryType() == Event.EventCategoryType.fromInt(0)) {
                        i = new Intent(getApplicationContext(), AgendaEventEditActivity.class);
                    } else {
                        i = new Intent(getApplicationContext(), ProfessionalEventEditActivity.class);
                    }

                } else // task
                {
                    if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(0)) {
                        i = new Intent(getApplicationContext(), AgendaEventEditActivity.class);
                    } else if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {

                        i = new Intent(getApplicationContext(), FinanceTaskActivity.class);

                    } else if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(3)) {
                        i = new Intent(getApplicationContext(), AdministrativeTaskActivity.class);

                    } else {
                        i = new Intent(getApplicationContext(), ProfessionalEventEditActivity.class);
                    }
                }

                i.putExtra(Event.ObjectIDKey, event.getObjectId());
                startActivity(i);
                overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
            }
        });
        // The share button starts the background image preparation that ends in the custom share
        // dialog.
        navBarView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSharePopup();
            }
        });
        // These are the default button images; updateView removes them for private items and for
        // users who did not create the item.
        navBarView.setLeftButtonImage(R.drawable.write_btn);
        navBarView.setRightButtonImage(R.drawable.share_btn);

        agendaName = (TextView) findViewById(R.id.agendaName);
        notificationBefore = (TextView) findViewById(R.id.before_hour_txt);
        soundCheck = (TextView) findViewById(R.id.sound_check_txt);

        invitedLayout = (LinearLayout) findViewById(R.id.inviteGuest);
        membersLayout = (LinearLayout) findViewById(R.id.membersLayout);
        tasksLayout = (LinearLayout) findViewById(R.id.tasksLayout);
        tasksListLayout = (LinearLayout) findViewById(R.id.taskslistLayout);

        guestsLayout = (LinearLayout) findViewById(R.id.guestsLayout);
        // Stays hidden unless the loaded item is not a pickup and EventNotificationHelper reports
        // it as active.
        guestsLayout.setVisibility(View.GONE);
        TextView txt_active_now = (TextView) findViewById(R.id.txt_active_now);
        txt_active_now.setText(getString(R.string.item_active_now_label) + ": "
                + getString(R.string.item_active_now_find_label));
        // Opens LocationActivity without its location fragment and with the item's attendee IDs as
        // the friends list.
        guestsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AgendaItemActivity.this,
                        LocationActivity.class);
                i.putExtra(LocationActivity.LOCATION_FRAGMENT, false); // not to display the location fragment by default
                i.putStringArrayListExtra(LocationActivity.LOCATION_FRIENDS, event.getAttendeeList());
                startActivity(i);
                overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
            }
        });

        inviteTitleLayout = (LinearLayout) findViewById(R.id.inviteLayout);
        // Shown only after the pickup creator query returns a user.
        inviteTitleLayout.setVisibility(View.GONE);
        inviteCreatorText = (TextView) findViewById(R.id.txt_creator_name);
        eatTimeText = (TextView) findViewById(R.id.txt_eat_time);

        // For items that are not pickups the tap does nothing. For pickups it opens
        // LocationInvitedEventActivity for the item's creator ID.
        inviteTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPickupEvent == true) {
                    Intent i = new Intent(AgendaItemActivity.this,
                            LocationInvitedEventActivity.class);
                    i.putExtra(LocationInvitedEventActivity.LOCATION_CREATORID, event.getPickupCreatorID());
                    startActivity(i);
                    overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
                }
            }
        });

        mediaItemLin = (RelativeLayout) findViewById(R.id.media_item_lin);
        // Becomes visible only after the item's media file has been written to storage in
        // updateView.
        mediaItemLin.setVisibility(View.GONE);
        mediaPlay = (ImageView) findViewById(R.id.img_media_play);
        mediaType = (ImageView) findViewById(R.id.img_media_type);
        // Media mode 1 opens the downloaded file with a video MIME type and mode 2 with an audio
        // one, through ACTION_VIEW. If no app can handle it, or mediaPath is still unset, the
        // exception is caught and logged.
        mediaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Uri uri = Uri.fromFile(new File(mediaPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Any type value other than 1 or 2 builds the intent but never starts it.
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

        // Without extras nothing is fetched, and the screen keeps the layout's initial state.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            parseObjectID = extras.getString(Event.ObjectIDKey);

            // A loading spinner covers the screen until the callbacks below dismiss it.
            dialog = Utils.showSpinnerWithText(this,
                    getString(R.string.loading_message), dialog);

            // Blanks the text fields before the fetch, so nothing from the layout shows while
            // loading.
            clearView();

            // The first returned item becomes the screen's item. An empty result or a null first
            // element dismisses the spinner and closes the screen.
            Server.getInstance().GetEventByID(this, parseObjectID,
                    new LoadEventsCallback() {
                        @Override
                        public void loadEventsDone(ArrayList<Event> events,
                                                   boolean isSuccess) {
                            if (events.size() > 0) {
                                // Becomes true when a tasks or attendees load is started; those
                                // callbacks dismiss the spinner themselves, otherwise it is
                                // dismissed at the end of this callback.
                                boolean is_exist = false;
                                event = events.get(0);
                                if (event != null) {

                                    isPickupEvent = event.isPickupTask();

                                    // For a pickup item, the creator's user record is queried by
                                    // objectId to fill the invite title with their name and an
                                    // estimated arrival time.
                                    if (isPickupEvent == true) {

                                        String creatorID = event
                                                .getPickupCreatorID();
                                        // invited event
                                        ParseQuery<ParseUser> query = ParseUser
                                                .getQuery();
                                        query.whereEqualTo("objectId",
                                                creatorID);
                                        query.findInBackground(new FindCallback<ParseUser>() {
                                            @Override
                                            public void done(
                                                    List<ParseUser> list,
                                                    ParseException e) {
                                                // A failed query, a null list or no matching user
                                                // leaves the invite title hidden.
                                                if (e != null || list == null || list.isEmpty())
                                                    return;
                                                inviteTitleLayout
                                                        .setVisibility(View.VISIBLE);
                                                inviteCreatorText
                                                        .setText(list.get(0)
                                                                .getString("name"));

                                                // take the place
                                                if (event.getWhere() != null) {
                                                    eatTimeText
                                                            .setVisibility(View.VISIBLE);
                                                    // The arrival estimate needs the creator's shared
                                                    // point; without it the label reads "EAT: N/A".
                                                    ParseGeoPoint geoPoint = list
                                                            .get(0)
                                                            .getParseGeoPoint(
                                                                    "sharedGeoPoint");
                                                    if (geoPoint != null) {

                                                        // The distance from this device's coordinates to the
                                                        // creator's point is truncated to an int. If no
                                                        // location was obtained, the device coordinates are
                                                        // 0.0, 0.0.
                                                        int EAT = (int) Utils.distance(
                                                                mylocation_lat,
                                                                mylocation_lng,
                                                                geoPoint.getLatitude(),
                                                                geoPoint.getLongitude());
                                                        // Half the absolute distance counts as seconds, with
                                                        // integer division. For example, a distance of 10000
                                                        // gives 5000 seconds, which is 1 hour and 23 minutes
                                                        // (5000 / 3600 = 1, 1400 / 60 = 23).
                                                        long seconds = Math.abs(EAT) / 2;

                                                        int hours = (int) seconds / 3600;
                                                        int minutes = (int) (seconds % 3600) / 60;

                                                        // An estimate above 24 hours shows N/A; exactly 24
                                                        // hours still gets a clock time.
                                                        if (hours > 24) {
                                                            // abnormal eat
                                                            eatTimeText
                                                                    .setText("EAT: N/A");

                                                        } else {

                                                            // Date.getHours and getMinutes give the current
                                                            // local time. Adding the travel minutes carries at
                                                            // most one hour, because both values are below 60.
                                                            // For example, 10:50 plus 1h23m gives minute 73,
                                                            // which becomes 11:13; adding the hour gives 12,
                                                            // shown as "12:13PM".
                                                            Date date = new Date();
                                                            int EATHour = date
                                                                    .getHours();
                                                            int EATMinute = date
                                                                    .getMinutes();

                                                            EATMinute = EATMinute
                                                                    + minutes;
                                                            if (EATMinute >= 60) {
                                                                EATHour++;
                                                                EATMinute = EATMinute - 60;
                                                            }
                                                            // The arrival's hour of the day, past midnight too.
                                                            EATHour = (EATHour + hours) % 24;
                                                            // The hour is mapped to a 12-hour label. Below 12 is
                                                            // AM. 12 stays 12 and from 13 to 23, 12 is subtracted;
                                                            // the label is PM. Both fields are zero-padded to
                                                            // two digits.
                                                            if (EATHour < 12) {
                                                                String strEATHour, strEATMinute;
                                                                if (EATHour < 10) {
                                                                    strEATHour = "0"
                                                                            + EATHour;
                                                                } else {
                                                                    strEATHour = EATHour
                                                                            + "";
                                                                }

                                                                if (EATMinute < 10) {
                                                                    strEATMinute = "0"
                                                                            + EATMinute;
                                                                } else {
                                                                    strEATMinute = EATMinute
                                                                            + "";
                                                                }
                                                                eatTimeText
                                                                        .setText("EAT: "
                                                                                + strEATHour
                                                                                + ":"
                                                                                + strEATMinute
                                                                                + "AM");
                                                            } else {
                                                                EATHour = EATHour == 12 ? 12 : EATHour - 12;
                                                                String strEATHour, strEATMinute;
                                                                if (EATHour < 10) {
                                                                    strEATHour = "0"
                                                                            + EATHour;
                                                                } else {
                                                                    strEATHour = EATHour
                                                                            + "";
                                                                }
                                                                if (EATMinute < 10) {
                                                                    strEATMinute = "0"
                                                                            + EATMinute;
                                                                } else {
                                                                    strEATMinute = EATMinute
                                                                            + "";
                                                                }
                                                                eatTimeText
                                                                        .setText("EAT: "
                                                                                + strEATHour
                                                                                + ":"
                                                                                + strEATMinute
                                                                                + "PM");
                                                            }
                                                        }

                                                    } else {
                                                        eatTimeText
                                                                .setText("EAT: N/A");
                                                    }

                                                } else {
                                                    eatTimeText
                                                            .setVisibility(View.GONE);
                                                }

                                            }
                                        });
                                    } else {

                                        // Non-pickup items skip the creator query and only decide
                                        // whether the guests row appears.
                                        if (EventNotificationHelper
                                                .getIsActiveEvent(event)) {
                                            guestsLayout
                                                    .setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // The item's own fields are shown at once, before the task and
                                    // attendee loads return.
                                    updateView(event);
                                    // tasks list
                                    if (event.getTasksList().size() > 0) {
                                        // Task IDs listed on the item are loaded as full items.
                                        // The spinner is dismissed whether the load succeeds or
                                        // not, and rows are drawn only on success.
                                        is_exist = true;
                                        Server.getInstance()
                                                .LoadEventsWithEventIds(
                                                        AgendaItemActivity.this,
                                                        true,
                                                        event.getTasksList(),
                                                        new LoadEventsCallback() {
                                                            @Override
                                                            public void loadEventsDone(
                                                                    ArrayList<Event> events,
                                                                    boolean isSuccess) {
                                                                Utils.dismissSpinner(dialog);
                                                                if (isSuccess == true) {
                                                                    show_tasks(events);

                                                                }
                                                            }
                                                        });

                                    } else {
                                        // With no linked tasks, both the section title and its
                                        // list are hidden.
                                        tasksLayout.setVisibility(View.GONE);
                                        tasksListLayout.setVisibility(View.GONE);
                                    }

                                    if (event.getAttendeeList().size() > 0) {
                                        // Attendee users are queried by their objectIds. A failed
                                        // query yields no list, so no users are added, but
                                        // show_attendee still runs and the spinner is still
                                        // dismissed.
                                        is_exist = true;
                                        // attendees list
                                        ParseQuery<ParseUser> query = ParseUser
                                                .getQuery();
                                        query.whereContainedIn("objectId",
                                                event.getAttendeeList());
                                        query.findInBackground(new FindCallback<ParseUser>() {
                                            @Override
                                            public void done(List<ParseUser> list, ParseException e) {
                                                for (int i = 0; list != null && i < list.size(); i++) {
                                                    followUsers.add(list.get(i));
                                                }
                                                show_attendee();
                                                Utils.dismissSpinner(dialog);
                                            }
                                        });
                                    } else {
                                        // With no attendees, the invited title and the members
                                        // list are both hidden.
                                        invitedLayout.setVisibility(View.GONE);
                                        membersLayout.setVisibility(View.GONE);
                                    }
                                    // When neither load was started, no callback would dismiss the
                                    // spinner, so it is dismissed here.
                                    if (is_exist == false)
                                        Utils.dismissSpinner(dialog);

                                } else {
                                    Utils.dismissSpinner(dialog);
                                    finish();
                                }
                            } else {
                                Utils.dismissSpinner(dialog);
                                finish();
                            }
                        }
                    });
        }
        // The screen view is reported once per onCreate, whether or not an item ID arrived.
        Analytics.getInstance(this).ViewEventScreen();
    }

    /**
     * Reads the device position once into mylocation_lat and mylocation_lng. Without a location it
     * shows the settings prompt and leaves both at 0.0.
     */
    private void getMyLocation() {

        gps = new GpsInfo(this);
        // check if GPS enabled
        if (gps.isGetLocation()) {

            mylocation_lat = gps.getLatitude();
            mylocation_lng = gps.getLongitude();

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    /**
     * Rebuilds membersLayout from followUsers and skips the signed-in user. Each row shows the
     * user's name, an accepted or pending status and a photo that loads in the background.
     */
    private void show_attendee() {
        membersLayout.removeAllViews();
        for (int i = 0; i < followUsers.size(); i++) {

            if (!User.getID().equals(followUsers.get(i).getObjectId())) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Inflated without attaching; the finished row is added to membersLayout at the
                // end of the iteration.
                View view = inflater.inflate(R.layout.item_agendaitem_shared_list, null, false);
                final ImageView img_user_photo = (ImageView) view.findViewById(R.id.img_user_photo);
                TextView userName = (TextView) view.findViewById(R.id.userName);
                TextView status = (TextView) view.findViewById(R.id.status);
                userName.setText(followUsers.get(i).getString("name"));
                // getAttendeeListID is read at the same index as getAttendeeList, so the two lists
                // must stay parallel. For example, IDs [a, b] with flags [true, false] mark a as
                // accepted and b as pending. A user missing from the list keeps the status text
                // from the row's layout.
                for (int j = 0; j < event.getAttendeeList().size(); j++) {
                    if (event.getAttendeeList().get(j).equals(followUsers.get(i).getObjectId())) {
                        if (event.getAttendeeListID().get(j)) {
                            status.setText(getString(R.string.accepted_label));
                            status.setTextColor(getResources().getColor(R.color.profile_summary_friend_color));
                        } else {
                            status.setText(R.string.pending_label);
                            status.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
                        }
                    }
                }
                // A user with a photo gets it decoded at the image view's current size and then
                // scaled to fit 150 by 100. A user without one gets the default user drawable. A
                // failed download leaves the image as it was.
                ParseFile userPhotoResourceFile = followUsers.get(i).getParseFile("userPhoto");
                if (userPhotoResourceFile != null) {
                    userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                Bitmap b = ImageUtils.decodeSampledBitmapByteArray(
                                        bytes, img_user_photo.getWidth(),
                                        img_user_photo.getHeight());

                                b = ImageUtils.scaleToFit(b, 150, 100);
                                img_user_photo.setImageBitmap(b);

                            }
                        }
                    });
                } else {
                    Bitmap userIcon = BitmapFactory.decodeResource(
                            getResources(), R.drawable.user);
                    img_user_photo.setImageBitmap(userIcon);
                }
                membersLayout.addView(view);
            }
        }
    }

    /**
     * Rebuilds the task list with one numbered row per loaded task, counting from 1. A row shows
     * the task's name, or its subject name when the name is null.
     */
    private void show_tasks(final ArrayList<Event> events) {
        tasksListLayout.removeAllViews();
        for (int i = 0; i < events.size(); i++) {


            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_agendaitem_tasks_list, null, false);

            TextView taskNumber = (TextView) view.findViewById(R.id.taskNumber);
            taskNumber.setText((i + 1) + "");

            TextView taskName = (TextView) view.findViewById(R.id.taskName);
            if (events.get(i).getName() != null)
                taskName.setText(events.get(i).getName());
            else
                taskName.setText(events.get(i).getNameOfSubject());

            // Captured per row so that each click listener opens its own task.
            final Event selectedEvent = events.get(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Opens the task in a new instance of this same screen, stacked on top. A task
                    // without an ID sends no extras, so that screen loads nothing.
                    Intent i = new Intent(AgendaItemActivity.this, AgendaItemActivity.class);
                    if (selectedEvent != null && selectedEvent.getObjectId() != null) {
                        i.putExtra(Event.ObjectIDKey, selectedEvent.getObjectId());
                    }
                    startActivity(i);
                    overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
                }
            });


            tasksListLayout.addView(view);

        }
    }

    private void show_members() {
        membersLayout.removeAllViews();
        for (int i = 0; i < eventForContacts.size(); i++) {

            final int position = i;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_contacts_list, null, false);

            TextView user_name = (TextView) view.findViewById(R.id.user_name);

            TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
            View lin = view.findViewById(R.id.lin_user_phone);

            lin.setVisibility(View.GONE);

            user_name.setText(eventForContacts.get(position).getUserName());

            String userPhone = eventForContacts.get(position).getUserPhone();
            if (userPhone.length() == 10) {
                userPhone = userPhone.substring(0, 3) + "-"
                        + userPhone.substring(3, 6) + "-"
                        + userPhone.substring(6);
            } else if (userPhone.length() > 8) {
                userPhone = userPhone.substring(0, 3) + "-"
                        + userPhone.substring(3, 7) + "-"
                        + userPhone.substring(7);
            }
            user_phone.setText(userPhone);

            final ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            user_image.setImageBitmap(getRoundedBitmap(userIcon));

            ParseFile imageResourceFile = eventForContacts.get(position).getImageResourceFile();
            if (imageResourceFile != null) {
                imageResourceFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if (e == null) {

                            eventForContacts.get(position).setImageByteArray(bytes);

                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, user_image.getWidth(), user_image.getHeight());
                            user_image.setImageBitmap(b);
                            user_image.invalidate();
                        } else {
                            user_image.setImageResource(R.drawable.placeholder_image);
                        }
                    }
                });
            }


            ImageView check = (ImageView) view.findViewById(R.id.check);
            check.setVisibility(View.GONE);

            membersLayout.addView(view);
        }

        for (int i = 0; i < groupEvents.size(); i++) {

            final int position = i;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_contacts_list, null, false);

            TextView group_name = (TextView) view.findViewById(R.id.user_name);
            group_name.setText(groupEvents.get(position).getGroupName());

            TextView user_phone = (TextView) view
                    .findViewById(R.id.user_phone);
            user_phone.setText(groupEvents.get(position).getCount() + " members");
            View lin = view
                    .findViewById(R.id.lin_user_phone);

            lin.setVisibility(View.VISIBLE);

            ImageView check = (ImageView) view.findViewById(R.id.check);
            check.setVisibility(View.GONE);

            final ImageView user_image = (ImageView) view
                    .findViewById(R.id.user_image);
            Bitmap userIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.user);
            user_image.setImageBitmap(getRoundedBitmap(userIcon));

            ParseFile imageResourceFile = groupEvents.get(position).getImageResourceFile();
            if (imageResourceFile != null) {
                imageResourceFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if (e == null) {

                            groupEvents.get(position).setImageByteArray(bytes);

                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, user_image.getWidth(), user_image.getHeight());
                            user_image.setImageBitmap(b);
                            user_image.invalidate();
                        } else {
                            user_image.setImageResource(R.drawable.placeholder_image);
                        }
                    }
                });
            }

            membersLayout.addView(view);
        }
    }

    /**
     * Returns a copy of the bitmap clipped to the oval inscribed in its bounds: a circle for
     * square input, an ellipse otherwise. The input is recycled, so the caller must not use it
     * again.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the pixels outside the oval can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent before the oval is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source bitmap's pixels only where the gray oval is already drawn, and
        // the oval's alpha decides the result's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();
        return output;
    }

    /**
     * Any open spinner is dismissed when the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utils.dismissSpinner(dialog);

    }

    /**
     * Handles the contact picked for e-mail sharing. It reads the e-mail address from the first
     * row and asks the server to share the item with it. If the server answers "No such user" (any
     * letter case), it sends a mail invitation instead. Other errors show a failure toast, and
     * success shows a success toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CONTACT_REQUEST_INTENT) {

            if (resultCode == Activity.RESULT_OK) {
                Uri contactUri = data.getData();

                Cursor cursor = getContentResolver()
                        .query(contactUri, null, null, null, null);
                // On an empty cursor moveToFirst fails, and the getCount check below then yields
                // null instead of reading a column.
                cursor.moveToFirst();

                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                // e-mail address of the picked contact
                final String mailId = cursor.getCount() > 0 ? cursor.getString(column) : null;
                cursor.close();
                if (mailId == null) {
                    return;
                }

                Server.getInstance().ShareEventWithEmail(this, event.getObjectId(), mailId, new ParseEventCallback() {
                    @Override
                    public void done(String errorMessage) {
                        if (errorMessage != null) {
                            if (errorMessage.equalsIgnoreCase("No such user")) {
                                Server.getInstance().InviteByMail(AgendaItemActivity.this, event, mailId, new ParseEventCallback() {
                                    @Override
                                    public void done(String errorMessage) {
                                        if (errorMessage != null)
                                            Log.d("InviteByMail", errorMessage);
                                    }
                                });

                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.share_event_fail_message), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.share_event_success_message), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the share preparation on the shared executor for the item loaded at the time of the
     * call.
     */
    public void loadSharePopup() {

        Log.d(SHARE, "loadSharePopup() - calling ShareScreenTask()");
        ExecutorsController.INSTANCE.executeTask(new ShareScreenAsyncTask(event));
    }

    /**
     * Prepares the share. The constructor builds the download link from the item ID.
     * doInBackground fetches and decodes the item image and writes it as a JPEG. onPostExecute
     * composes the subject and text and opens the share dialog on the main thread.
     */
    private final class ShareScreenAsyncTask extends AsyncTask<Void, Void, File> {
        private final String DOWNLOAD_URL_FORMATTED_STRING = "http://events.example/newEvent?id=";
        private final String downloadUrl;
        byte bytes[];
        private Bitmap abmp;
        private Event event;

        private ShareScreenAsyncTask(Event event) {
            // The link is the fixed prefix followed by the item's objectId; for an ID of abc it
            // ends in "?id=abc".
            downloadUrl = DOWNLOAD_URL_FORMATTED_STRING + event.getObjectId();
            this.event = event;
        }

        @Override
        protected File doInBackground(Void... params) {
            // An item without an image file, a failed fetch or undecodable bytes each make the
            // result null, so the share carries no picture.
            ParseFile imageFile = event.getImageResourceFile();
            if (imageFile == null)
                return null;
            try {
                // The image bytes are fetched and decoded here, off the main thread, before the
                // file is written.
                bytes = imageFile.getData();
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            abmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (abmp == null)
                return null;
            return saveScreenCapture(abmp);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // Without a readable image the item is shared without a picture.
            Uri uri = file != null ? Uri.fromFile(file) : null;
            // The subject is the formatted subject template with the item's name. The text repeats
            // the subject on its first line, then the formatted message, the start date, the place
            // when one is set, and the link on its last line.
            String subject = String.format(getString(R.string.share_message_subject),
                    event.getName());
            String text = subject + "\n" + String.format(getString(R.string.share_message_text),
                    event.getName());
            text += "\n" + getString(R.string.that_event_on)
                    + Utils.getDateFormatter().format(event.getStartDate());
            if (!event.getWhere().equals(""))//user enters location
                text += " in " + event.getWhere();
            text += "\n" + downloadUrl;

            showCustomShareDialog(mContext, subject, text, uri, downloadUrl, event);
        }


        /**
         * Removes any earlier share image, then writes this one as JPEG at quality 85 to the fixed
         * path.
         */
        private File saveScreenCapture(Bitmap abmp) {

            File file = new File(Constants.dordatixPath + SCREENSHOT_THEME_JPG);
            file.delete();
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                abmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                Log.d(SHARE, e.getMessage());
            }
            return file;
        }
    }

    //region CustomShareDialog

    void showCustomShareDialog(Context mContext, String subject, String text, Uri uri, String downloadUrl, Event event) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Looking the fragment up by tag and removing it keeps a single share dialog on screen.
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseShare");
        if (prev != null) {
            ft.remove(prev);
        }

        // Because the transaction is on the back stack, pressing back dismisses the dialog instead
        // of the screen.
        ft.addToBackStack(null);

        CustomShareDialog newFragment = new CustomShareDialog();

        // The dialog's content and share data must be set before show attaches it.
        newFragment.setContent(mContext, event);
        newFragment.setShareData(subject, text, uri, downloadUrl);
        newFragment.show(ft, "ChooseShare");
    }

    //endregion


    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen lets setShareScreenDisplayed record the share state again.
        mIsShareDisplayed = false;

        // The image is made square at 95% of the display width. The multiplication comes first so
        // the integer division keeps precision; a 1080-pixel display gives 1026 by 1026.
        ViewGroup.LayoutParams params = itemImage.getLayoutParams();
        params.width = getWindowManager().getDefaultDisplay().getWidth() * 95 / 100;
        params.height = params.width;
        itemImage.setLayoutParams(params);
        itemImage.invalidate();

        // Locale-dependent alignment for the attendee count and the date.
        LocaleUtils.toLeftInRelativeLayoutIfNeeded(attendeeText);
        LocaleUtils.toRightInRelativeLayoutIfNeeded(dateText);
        // When the preference allows it, a share suggestion appears 800 ms after resuming. If the
        // user accepts, the share popup opens.
        if (Preferences.isToShowSuggestShare(this)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Utils.showSuggestToShareEvent(AgendaItemActivity.this, new OperationDone() {
                        @Override
                        public void OperationDone(boolean isSuccess) {
                            if (isSuccess)
                                loadSharePopup();

                        }
                    });
                }
            }, 800);

        }

    }

    /**
     * Only a false-to-true change takes effect. Once the flag is true, later calls are ignored
     * until onResume clears it.
     */
    public void setShareScreenDisplayed(boolean isDisplayed) {
        if (!mIsShareDisplayed) {
            Log.d(SHARE, "set share screen displayed to: " + isDisplayed);
            mIsShareDisplayed = isDisplayed;
        }
    }

    private LinearLayout endTimeLayout;
    private TextView endTimeLabel;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout startTimeLayout;
    private TextView startTimeLabel;

    private Context mContext;
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    /**
     * Fills the screen from an item and stores it as the current one. It runs after the first
     * fetch in onCreate and again from onEvent when the item is updated. It also starts the
     * background downloads of the item image and the media file.
     */
    private void updateView(Event anEvent) {
        event = anEvent;

        // Private items lose the share buttons.
        if (event.getEventAccessType() == Event.EventAccessType.PRIVATE) {
            navBarView.setRightButtonImage(null);
            findViewById(R.id.shareEmailButton).setVisibility(View.GONE);
        }

        // For anyone other than the creator, the edit image and the delete button are removed.
        if (!User.getID().equals(event.getCreatorID())) {
            navBarView.setLeftButtonImage(null);

            deleteButton.setVisibility(View.GONE);
        }
        if (anEvent.getName() != null) {
            agendaName.setText(event.getName());
        } else {
            agendaName.setText(event.getNameOfSubject());
        }

        // Only the first notification period is shown: 3600 is "1h", 7200 "2h", 10800 "3h", 18000
        // "5h" and 86400 "1d". Any other value also shows "1h". With no periods, the text keeps
        // its previous value.
        if (event.getNotificationsPeriod() != null && event.getNotificationsPeriod().size() != 0) {
            Integer period = 0;
            period = event.getNotificationsPeriod().get(0);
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
                // default is 1 hour.
                notificationBefore.setText("1h");

        }
        if (event.getSoundNotification()) {
            soundCheck.setText(getString(R.string.YES));

        } else
            soundCheck.setText(getString(R.string.NO));

        // The where row is made visible only for a non-empty place. clearView hides it before the
        // first load.
        if (!anEvent.getWhere().equals("")) {
            whereLayout.setVisibility(View.VISIBLE);
            whereText.setText(anEvent.getWhere());
        }

        // The badge background grows with the number of digits: 7 attendees use amt_1num, 42 use
        // amt_2num, 150 use amt_3num, and 1000 or more use amt_4num.
        attendeeText.setText(String.valueOf(event.getAttendeeList().size()));

        if (event.getAttendeeList().size() < 10)
            attendeeText.setBackgroundResource(R.drawable.amt_1num);
        else if (event.getAttendeeList().size() < 100)
            attendeeText.setBackgroundResource(R.drawable.amt_2num);
        else if (event.getAttendeeList().size() < 1000)
            attendeeText.setBackgroundResource(R.drawable.amt_3num);
        else
            attendeeText.setBackgroundResource(R.drawable.amt_4num);

        // financial task
        if (!anEvent.getEventType() && anEvent.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {
            // A task in category 2 shows its due date only and puts the amount in the repeat line,
            // with "$" when getIsUsd is true and "€" otherwise; for an amount of 250 in USD the
            // line ends in "250 $". The start and end time rows are hidden.
            startTimeLabel.setText(getString(R.string.due_date_label_));

            String tempText = "";
            String datetimeStr = Utils.getDateFormatterFortime().format(anEvent.getStartDate());
            tempText += datetimeStr;
            String amountStr = getString(R.string.amount_label) + ": ";
            amountStr += anEvent.getAmount();
            if (anEvent.getIsUsd())
                amountStr += " $";
            else
                amountStr += " €";

            dateText.setText(tempText);
            repeatText.setText(amountStr);

            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        } else {
            dateText.setText(Utils.getDateFormatter().format(event.getStartDate()));

            dateText.setText(Utils.getDateFormatterFortime().format(event.getStartDate()));
            String timeStr = "";
            // Hours 0–11 are labelled AM, 12 is labelled PM, and 13–23 have 12 subtracted and are
            // labelled PM. For example, 14:05 shows "02:05PM" and 12:30 shows "12:30PM". Both fields
            // are zero-padded.
            if (event.getStartDate().getHours() <= 12) {
                if (event.getStartDate().getHours() < 10)
                    timeStr = "0" + event.getStartDate().getHours();
                else
                    timeStr = event.getStartDate().getHours() + "";
                if (event.getStartDate().getMinutes() < 10)
                    timeStr = timeStr + ":0" + event.getStartDate().getMinutes() + (event.getStartDate().getHours() == 12 ? "PM" : "AM");
                else
                    timeStr = timeStr + ":" + event.getStartDate().getMinutes() + (event.getStartDate().getHours() == 12 ? "PM" : "AM");
                startTimeText.setText(timeStr);
            } else {
                if (event.getStartDate().getHours() - 12 < 10)
                    timeStr = "0" + (event.getStartDate().getHours() - 12);
                else
                    timeStr = (event.getStartDate().getHours() - 12) + "";
                if (event.getStartDate().getMinutes() < 10)
                    timeStr = timeStr + ":0" + event.getStartDate().getMinutes() + "PM";
                else
                    timeStr = timeStr + ":" + event.getStartDate().getMinutes() + "PM";
                startTimeText.setText(timeStr);
            }

            // Without a repeat description, the repeat line shows the end date after the end label
            // and the end time is filled in by the same 12-hour rules as the start time. With a
            // description, the line shows it and the end time row is hidden.
            String tempText = event.getRepeatDescription();
            if (tempText.equals("")) {
                tempText = getString(R.string.end_label) + "   " + Utils.getDateFormatterFortime().format(event.getEndDate());

                if (event.getEndDate().getHours() <= 12) {
                    if (event.getEndDate().getHours() < 10)
                        timeStr = "0" + event.getEndDate().getHours();
                    else
                        timeStr = event.getEndDate().getHours() + "";
                    if (event.getEndDate().getMinutes() < 10)
                        timeStr = timeStr + ":0" + event.getEndDate().getMinutes() + (event.getEndDate().getHours() == 12 ? "PM" : "AM");
                    else
                        timeStr = timeStr + ":" + event.getEndDate().getMinutes() + (event.getEndDate().getHours() == 12 ? "PM" : "AM");
                    endTimeText.setText(timeStr);
                } else {
                    if (event.getEndDate().getHours() - 12 < 10)
                        timeStr = "0" + (event.getEndDate().getHours() - 12);
                    else
                        timeStr = (event.getEndDate().getHours() - 12) + "";
                    if (event.getEndDate().getMinutes() < 10)
                        timeStr = timeStr + ":0" + event.getEndDate().getMinutes() + "PM";
                    else
                        timeStr = timeStr + ":" + event.getEndDate().getMinutes() + "PM";
                    endTimeText.setText(timeStr);
                }
            } else
                endTimeLayout.setVisibility(View.GONE);

            repeatText.setText(tempText);
        }
        // Asks the system to rebuild the options menu for the newly shown item.
        invalidateOptionsMenu();


        // The item image is decoded at the view's current size, and the result goes into the
        // bitmap field.
        ParseFile imageResourceFile = event.getImageResourceFile();
        if (imageResourceFile != null) {
            imageResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if (e == null) {
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(
                                bytes, itemImage.getWidth(), itemImage.getHeight());

                        // If scaleCropToFit returns a new bitmap, the intermediate decoded one is
                        // recycled; if it returns the same object, that object is kept.
                        bitmap = ImageUtils.scaleCropToFit(b, itemImage.getWidth(),
                                itemImage.getHeight());
                        if (b != bitmap)
                            ImageUtils.SafeRecycleBitMap(b);
                        itemImage.setImage(bitmap);
                        itemImage.invalidate();

                    }
                }
            });
        }

        // The media file is saved under Constants.dordatixPath with its own file name, replacing
        // any earlier copy. Only after the write succeeds are the row shown and the type and path
        // stored for the play button. Mode 2 gets the voice icon; other modes keep the layout's
        // icon.
        final ParseFile mediaResourceFile = event.getMediaResourceFile();
        if (mediaResourceFile != null) {
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if (e == null) {

                        File file = new File(Constants.dordatixPath
                                + mediaResourceFile.getName());
                        file.delete();
                        try {
                            FileOutputStream fOut = new FileOutputStream(file);
                            fOut.write(bytes);
                            fOut.flush();
                            fOut.close();
                            mediaItemLin.setVisibility(View.VISIBLE);
                            type = event.getMediaMode();
                            mediaPath = Constants.dordatixPath + mediaResourceFile.getName();
                            if (type == 2) {
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                            }
                        } catch (Exception ce) {
                            Log.d(SHARE, ce.getMessage());
                        }
                    }
                }
            });
        }

        // allow owner to edit event
        if (!User.getID().equals(event.getCreatorID())) {
            navBarView.setLeftButtonImage(null);
        }
    }


    /**
     * Paired with the register in onCreate. The item image is released, and a garbage collection
     * is requested afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases this screen's item image when this screen is destroyed.
        ImageUtils.SafeRecycleBitMap(bitmap);
        System.gc();
    }

    /**
     * Resets the text fields, shows an attendee count of "0" and hides the where row. onCreate
     * calls it before fetching the item.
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
     * Shows the delete confirmation, first removing any prompt still tagged "deleteAlert". Its OK
     * button leads to OkTapped().
     */
    public void DeleteWallpaper() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("deleteAlert");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        if (deleteAlert == null) {
            deleteAlert = new DeleteAlert();
            deleteAlert.setDeleteAlertDialogInterfaceHandler(this);
        }
        deleteAlert.show(ft, "deleteAlert");
    }

    /**
     * Shows the e-mail share prompt as DeleteWallpaper shows the delete one. Its OK button leads to
     * OkTapped(String).
     */
    public void ShareByEmail() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        DordatixShareDialog shareDialog = new DordatixShareDialog();
        shareDialog.setShareDialogInterfaceHandler(this);
        shareDialog.show(ft, "shareDialog");
    }

    /**
     * Bound by the injector's listener on the where row. It hands the displayed place text to the
     * navigation intent helper.
     */
    @OnClick(R.id.whereLayout)
    public void whereLayoutTapped() {
        Utils.OpenNavigationIntent(this, whereText.getText().toString());
    }

    /**
     * Bound to taps on the attendee count. With at least one attendee, it looks up their names
     * behind a spinner and lists them in a dialog whose items do nothing when tapped. With no
     * attendees, the tap does nothing.
     */
    @OnClick(R.id.attendeeText)
    public void attendeeTextTapped() {
        if (event.getAttendeeList().size() != 0) {
            final ProgressDialog dialog = Utils.showSpinnerWithText(
                    this, "Please wait ...", null);

            Server.getInstance().FindNamesByUserID(event.getAttendeeList(),
                    new FindNamesCallback() {
                        @Override
                        public void FindNamesCallDone(ArrayList<String> names) {
                            Utils.dismissSpinner(dialog);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AgendaItemActivity.this);
                            builder.setTitle(getString(R.string.attending_this_event_dialog_header));

                            // The adapter receives the names as an array, in the order returned by
                            // FindNamesByUserID.
                            AttendeeListAdapter adapter = new AttendeeListAdapter(
                                    AgendaItemActivity.this,
                                    R.layout.attendee_list, names.toArray());
                            builder.setAdapter(adapter,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }

                                    }
                            );
                            final AlertDialog alert = builder.create();
                            alert.show();

                        }

                    }
            );

        }
    }

    @Override
    public void OkTapped() {
        // Pops the delete prompt's back-stack transaction before the deleting spinner appears.
        getFragmentManager().popBackStack();
        dialog = Utils.showSpinnerWithText(this, getString(R.string.deleting_event), dialog);


        // A successful delete closes the screen; a failed one only dismisses the spinner and
        // leaves the screen open.
        Server.getInstance().DeleteEvent(this, event, new ServerOperationDoneCallback() {
            @Override
            public void ServerOperationDone(boolean isSuccess) {
                Utils.dismissSpinner(dialog);
                if (isSuccess) {

                    AgendaItemActivity.this.finish();
                }
            }

            @Override
            public void ServerOperationDone(boolean isSuccess, String objectId) {

            }
        });
    }

    @Override
    public void OkTapped(String shareMessage) {
        // Opens the system picker over e-mail contacts; the choice returns to onActivityResult
        // under PICK_CONTACT_REQUEST_INTENT.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        startActivityForResult(i, PICK_CONTACT_REQUEST_INTENT);
    }

    @Override
    public void CancelTapped() {

    }

    /**
     * Called through the event bus. When this screen's item was updated, it refetches it by its ID
     * and refreshes the view; other items' updates leave it alone. An empty result leaves the screen
     * unchanged.
     */
    public void onEvent(EventUpdatedEvent event) {
        // The parameter hides the event field, so this compares the update's ID with the ID this
        // screen was opened for.
        if (!parseObjectID.equals(event.parseObjectID))
            return;
        Server.getInstance().GetEventByID(this, event.parseObjectID,
                new LoadEventsCallback() {
                    @Override
                    public void loadEventsDone(ArrayList<Event> events,
                                               boolean isSuccess) {
                        if (events.size() > 0) {
                            // Only the first returned item is used, and a null one is ignored.
                            Event updatedItem = (Event) events.get(0);
                            if (updatedItem != null)
                                updateView(updatedItem);
                        }
                    }
                });
    }
}
