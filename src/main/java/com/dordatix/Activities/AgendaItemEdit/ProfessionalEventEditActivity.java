/*
 * Drives a two-page form that creates a new event or edits an existing one, including its photo,
 * optional video or audio clip, dates, repeat rule, reminders and invitees. onCreate binds the
 * views and wires the two address autocomplete fields, attaches the listeners, and then either
 * loads the event named in the launch extras or seeds start and end times for a new one. The
 * repeat listeners and the custom repeat panel share the fields repeating, repeatMode,
 * customRepeatInterval, explicitWeekDays, explicitMonthDays and positionInTheMonth, and
 * createEventForSaving reads them all into an Event. The first press of save validates the common
 * page and slides to the admin page; the second press sends the event to Server as an update or a
 * new save. A new event with invitations checked waits for group members to load, invites each
 * collected phone, and finishes with the new object id.
 */
package com.dordatix.Activities.AgendaItemEdit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.Activities.Common.AudioRecordDialog;
import com.dordatix.Activities.Common.ChooseDialog;
import com.dordatix.Activities.Common.VideoRecordDialog;
import com.dordatix.Activities.GoogleAPI.AutoCompleteSearchAdapter;
import com.dordatix.Activities.GoogleAPI.ListAdapter;
import com.dordatix.Activities.GoogleAPI.PlacesAutoCompleteAdapter;
import com.dordatix.Activities.Group.GroupManagerActivity;
import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.DordatixApplication;
import com.dordatix.Model.BitmapDownloadCallback;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.DateTimePicker;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.GroupModel;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.LoadGroupMembersCallback;
import com.dordatix.Model.ParseEventCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;
import com.dordatix.Utils.LocaleUtils;
import com.dordatix.Views.DordatixNavigationBar;
import com.dordatix.Views.DordatixSpinner;
import com.dordatix.Views.DordatixTextView;
import com.dordatix.Views.FontFitTextView;
import com.dordatix.Views.FramedImage;
import com.crashlytics.android.Crashlytics;
import com.parse.GetDataCallback;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own listener for the media buttons, for the choose, audio and video dialogs, and for
 * the two autocomplete fields through the TextWatcher methods near the end, whose bodies are
 * empty.
 */
public class ProfessionalEventEditActivity extends Activity implements View.OnClickListener, ChooseDialog.ChooseDialogInterface, TextWatcher, AudioRecordDialog.AudioRecordDialogInterface, VideoRecordDialog.VideoRecordDialogInterface {

    /**
     * Stays null for a new event and is set only after fetchEventFromCloudByID gets a result.
     * saveEditedEvent and createEventForSaving test it to choose between updating this object and
     * building a new one.
     */
    protected Event event;

    protected Button saveButton;
    protected Button discardButton;
    private EditText nameOfSubject;
    private EditText noteOfSubject;
    private Button comingWithName;
    private Button pickupBefore;
    private AutoCompleteTextView pickupAddressName;
    private CheckBox sendInvitation;
    private AutoCompleteTextView agendaWhere;
    private Button startDateButton;
    private Button endDateButton;
    /**
     * Closes the custom repeat panel after its choices are read into the repeat fields.
     */
    protected  Button doneButton;
    private TextView endDateLabel;
    protected DordatixNavigationBar navBarView;
    private CheckBox repeatCheckBox;
    private CheckBox showTextOverlayCheckBox;
    private CheckBox lockScreenCheckBox;
    private CheckBox profileCheckBox;
    private CheckBox soundNotificationCheckBox;

    private ViewGroup customRepeatLayout;
    private Spinner repeatSpinner;
    private DordatixSpinner repeatBasicPeriodSpinner;
    private TextView repeatTextView;
    private DordatixSpinner notificationSpinner;
    private Spinner positionInTheMonthSpinner;
    private Spinner selectedDaySpinner;
    private Spinner everySpinner;
    private RelativeLayout weeklyRepeatLayout;
    private RelativeLayout monthlyRepeatLayout;
    private TextView eachTitle;
    private TextView onTheTitle;
    private RelativeLayout onTheLayout;
    private LinearLayout eachLayout;
    private CheckBox tabButton;


    private LinearLayout middleSectionLayout;
    private LinearLayout addPhotoLin;
    private LinearLayout addVideoLin;
    private LinearLayout addVoiceLin;
    private LinearLayout customLayout;
    private RelativeLayout photoItemLin;
    private RelativeLayout mediaItemLin;
    private LinearLayout photoCloseLin;
    private RelativeLayout mediaPlayLin;
    private RelativeLayout progressLayout;
    private RelativeLayout eventPhotoLin;
    private ImageView photoClose;
    private ImageView mediaClose;
    private ImageView mediaPlay;
    private ImageView mediaType;

    protected Bitmap bitmap;
    /**
     * The photo currently chosen, from the camera, the import helper, the wallet or a download.
     * The photo close button clears it, and fetchBitmapBytes never recycles it because it is still
     * on screen.
     */
    private Bitmap eventImageBitmap;
    /**
     * Index i holds the box for weekday i, with 0 as Sunday, in the order loadDaysOfTheWeek adds
     * them.
     */
    private ArrayList<CheckBox> daysOfTheWeekCheckboxes;
    /**
     * Index i holds the box for month day i + 1, so day 31 sits at index 30.
     */
    private ArrayList<CheckBox> daysOfTheMonthCheckboxes;
    private EditText nameOfCustom;
    private ImageImportHelper imageImportHelper;
    /**
     * Set by onClick just before showChooseDialog. The dialog callbacks read it to decide whether
     * camera or gallery means photo, video or voice.
     */
    private Constants.TAKE_TYPE chooseType;
    private Boolean is_map = false;


    /**
     * Request code for the guest picker. Its reply is accepted only with result code 1, not
     * RESULT_OK.
     */
    private int INVITE_GUESTS = 101;

    /**
     * True once a photo was picked or downloaded. validateAgendaItemParams refuses to leave the
     * common page while it is false, and the photo close button resets it.
     */
    private boolean customImage = false;
    /**
     * Set true by validateAgendaItemParams when the repeat box is checked, cleared when the box is
     * unchecked, and loaded from the event. getRepeatDescription returns an empty string while it
     * is false.
     */
    protected boolean repeating = false;
    /**
     * Holds the chosen repeat rule. It is written by the basic period spinner, the custom repeat
     * spinner, the monthly tab and setRepeatModeFromGui.
     */
    protected Event.RepeatMode repeatMode = Event.RepeatMode.NONE;
    /**
     * Object id from the launch extras. A non-null value makes eventFromCloud load that event
     * instead of seeding a new one.
     */
    protected String parseObjectID = null;
    /**
     * Ranges from 1 upward and is taken as the every spinner position plus one.
     */
    private int customRepeatInterval = 1;
    /**
     * Values 0 to 6 are weekdays with Sunday as 0. In CUSTOM_MONTHLY_SPECIAL mode the list holds a
     * single entry, the selected day spinner index, where 7 and 8 are also allowed.
     */
    private ArrayList<Integer> explicitWeekDays = new ArrayList<Integer>();
    /**
     * Month days from 1 to 31, kept in the order they were checked. Day 31 is displayed with the
     * "last" label.
     */
    private ArrayList<Integer> explicitMonthDays = new ArrayList<Integer>();
    private Event.WeekPositionWithinMonth positionInTheMonth = Event.WeekPositionWithinMonth.NONE;
    /**
     * Server image of the loaded event. It is decoded when saving only if no new photo was chosen.
     */
    private ParseFile imageResourceFile;
    private ParseFile mediaResourceFile;
    /**
     * At most one of the two media URIs is normally set, because attaching either clip hides both
     * add buttons. createEventForSaving checks the video URI first.
     */
    private Uri videoUri = null;
    private Uri audioUri = null;
    /**
     * mediaFilePath is the local file that createEventForSaving reads in full as the clip's bytes.
     */
    private String mediaFileName = null;
    private String mediaFilePath = null;
    /**
     * Media mode of the loaded event: 1 is video and 2 is audio, the same codes
     * createEventForSaving writes.
     */
    private int type = 1;
    static final int REQUEST_TAKE_PHOTO = 5010;

    /**
     * eventType 0 marks an event and any other value a task; it chooses the progress message and
     * the hint set. accessType is converted through Event.EventAccessType.fromInt, and
     * eventCategoryType picks the field hints.
     */
    private int eventType = 0;
    private int accessType = 0;
    private int eventCategoryType = 0;

    /**
     * False while the common page is shown and true on the admin page. Both saveEditedEvent and
     * FinishActivity branch on it.
     */
    private Boolean is_common_setting = false;
    private RelativeLayout eventCommonLayout, eventAdminLayout;

    /**
     * Holds the invitees picked in the guest picker. getShareContactsUser appends a phone-only
     * entry for each group member, and sendPushNotification invites every entry.
     */
    private ArrayList<ContactsModel> contactsModels = new ArrayList<>();
    private ArrayList<ContactsModel> contactsModelsForGroup = new ArrayList<>();
    private ArrayList<GroupModel> groupModels = new ArrayList<>();
    /**
     * One progress dialog reused for loading, updating and creating. Utils.showSpinnerWithText
     * receives the previous instance.
     */
    private ProgressDialog dialog;

    private ListView placesList;
    /**
     * Extra key and request code for a place chosen on another screen. The place text is written
     * into the pickup address field.
     */
    public static final String REQUEST_PLACE = "REQUEST_PLACE";
    public static final int REQUEST_PLACE_SELECT = 5009;
    SharedPreferences myPrefs;
    private ListAdapter adapter;
    private AutoCompleteSearchAdapter autoCompleteSearchAdapter;
    private PlacesAutoCompleteAdapter placesAutoCompleteSearchAdapter;
    private AutoCompleteTextView txtPlacesAutocomplete;
    private AutoCompleteTextView txtWhereAutocomplete;
    /**
     * Static, so a list loaded by an earlier instance stays when the stored size is 0.
     */
    private static ArrayList<String> placesArrayList = new ArrayList<String>();
    /**
     * Static counter of finished group member loads, reset at the start of each
     * getShareContactsUser run.
     */
    private static int count = 0;
    private int deviceHeight;
    /**
     * Static and -1 until setDropDownHeightAndWidth reads the display. The drop-down width is
     * derived from it.
     */
    public static int deviceWidth = -1;


    /**
     * The order matters: loadGui builds the views and the day checkbox lists that setListeners
     * attaches to, and eventFromCloud fills those views last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGui();
        setListeners();
        Analytics.getInstance(this).CreateEventScreen();
        eventFromCloud();
    }

    /**
     * Configures the pickup address and where fields the same way. Each field gets its own
     * AutoCompleteSearchAdapter sharing the one progress layout, and a field is left without an
     * adapter if startAutoComplete returns null.
     */
    private void initializingViews() {
        placesList = (ListView)findViewById(R.id.autocompletePlacesListView);
        txtPlacesAutocomplete  = (AutoCompleteTextView) findViewById(R.id.pickup_address_name);
        // The "places" preferences also hold the recent places list that loadGui reads after this
        // method returns.
        myPrefs = getSharedPreferences("places", Context.MODE_PRIVATE);
        txtPlacesAutocomplete.addTextChangedListener(this);
        // Suggestions are requested only from the third typed character.
        txtPlacesAutocomplete.setThreshold(3);
        txtPlacesAutocomplete.setDropDownVerticalOffset(0);
        txtPlacesAutocomplete.setDropDownHorizontalOffset(0);
        setDropDownHeightAndWidth(txtPlacesAutocomplete);  // set height and width of autocomplete and place holder
        // deviceWidth was filled by the call above. For a 1080 pixel wide display the drop-down
        // becomes 1056 pixels wide.
        txtPlacesAutocomplete.setDropDownWidth(deviceWidth-24);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
        txtPlacesAutocomplete.setDropDownBackgroundResource(R.color.autocompletet_background_color);



        autoCompleteSearchAdapter = new AutoCompleteSearchAdapter("search", getApplicationContext(),R.layout.autocompletelistview_test,this);
        autoCompleteSearchAdapter.setProgressLayout(progressLayout);          //By providing layout id we can find progress layout in
        // startAutoComplete supplies the adapter actually attached to the field. A null result
        // leaves the field as plain text input.
        placesAutoCompleteSearchAdapter=autoCompleteSearchAdapter.startAutoComplete();                   //our AutoComplete class
        if(placesAutoCompleteSearchAdapter!=null){

            txtPlacesAutocomplete.setAdapter(placesAutoCompleteSearchAdapter);

        }


        // agendaWhere
        txtWhereAutocomplete  = (AutoCompleteTextView) findViewById(R.id.eventWhere);
        myPrefs = getSharedPreferences("places", Context.MODE_PRIVATE);
        txtWhereAutocomplete.addTextChangedListener(this);
        txtWhereAutocomplete.setThreshold(3);
        txtWhereAutocomplete.setDropDownVerticalOffset(0);
        txtWhereAutocomplete.setDropDownHorizontalOffset(0);
        setDropDownHeightAndWidth(txtPlacesAutocomplete);  // set height and width of autocomplete and place holder
        txtWhereAutocomplete.setDropDownWidth(deviceWidth-24);
        txtWhereAutocomplete.setDropDownBackgroundResource(R.color.autocompletet_background_color);

        // A fresh adapter object is built for the where field instead of reusing the pickup
        // field's adapter.
        autoCompleteSearchAdapter = new AutoCompleteSearchAdapter("search", getApplicationContext(),R.layout.autocompletelistview_test,this);
        autoCompleteSearchAdapter.setProgressLayout(progressLayout);          //By providing layout id we can find progress layout in
        placesAutoCompleteSearchAdapter=autoCompleteSearchAdapter.startAutoComplete();                   //our AutoComplete class
        if(placesAutoCompleteSearchAdapter!=null){

            txtWhereAutocomplete.setAdapter(placesAutoCompleteSearchAdapter);

        }



    }

    /**
     * Stores the display size into deviceWidth and deviceHeight for the callers. The two width
     * calls pass the ViewGroup.LayoutParams constants MATCH_PARENT (-1) and WRAP_CONTENT (-2), so
     * WRAP_CONTENT is what remains, and the callers then replace it with a pixel width.
     */
    protected void setDropDownHeightAndWidth(AutoCompleteTextView myAutoComplete) {

        Display display = getWindowManager().getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();

        // below lines are for Auto Complete view in Linear layout and
        // Relative layout in Auto complete place holders

        myAutoComplete.setDropDownWidth(-1);
        myAutoComplete.setDropDownWidth(-2);
    }




    /**
     * Inflates the layout and binds every view. It must finish before setListeners, because the
     * day checkbox lists and the views the listeners use are created here.
     */
    protected void loadGui() {
        setContentView(R.layout.activity_professional_event_edit);
        itemImage = (FramedImage) findViewById(R.id.itemImage);
        nameOfCustom = (EditText) findViewById(R.id.nameOfCustom);
        nameOfSubject = (EditText) findViewById(R.id.nameOfSubject);
        noteOfSubject = (EditText) findViewById(R.id.noteOfSubject);
        comingWithName = (Button) findViewById(R.id.coming_with_name);
        pickupBefore = (Button) findViewById(R.id.pickup_before_name);
        pickupAddressName = (AutoCompleteTextView) findViewById(R.id.pickup_address_name);
        sendInvitation = (CheckBox) findViewById(R.id.send_invite_checkbox);
        agendaWhere = (AutoCompleteTextView) findViewById(R.id.eventWhere);
        startDateButton = (Button) findViewById(R.id.startDateButton);
        endDateButton = (Button) findViewById(R.id.endDateButton);
        repeatBasicPeriodSpinner = (DordatixSpinner) findViewById(R.id.repeat_basic_spinner);
        endDateLabel = (TextView) findViewById(R.id.endDateLabel);
        repeatTextView = (TextView) findViewById(R.id.repeat_description);
        navBarView = (DordatixNavigationBar) findViewById(R.id.navBarView);
        saveButton = (Button) findViewById(R.id.saveBtn);
        discardButton = (Button) findViewById(R.id.discardBtn);
        repeatCheckBox = (CheckBox) findViewById(R.id.repeatCheckBox);
        showTextOverlayCheckBox = (CheckBox) findViewById(R.id.showTextOverlayCheckBox);
        lockScreenCheckBox = (CheckBox)findViewById(R.id.showLockScreenCheckBox);
        profileCheckBox = (CheckBox)findViewById(R.id.showProfileCheckBox);
        soundNotificationCheckBox = (CheckBox)findViewById(R.id.showSoundNotificationCheckBox);
        customRepeatLayout = (ViewGroup) findViewById(R.id.custom_repeat_layout);
        repeatSpinner = (Spinner) findViewById(R.id.repeat_spinner);
        notificationSpinner = (DordatixSpinner) findViewById(R.id.notification_spinner);
        // For Hebrew the spinner and its title get zero width with weights 0.35 and 0.65, so the
        // row width is split between them by weight alone.
        if (LocaleUtils.isHebrew()) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.35f);
            notificationSpinner.setLayoutParams(params1);
            FontFitTextView notificationTitle = (FontFitTextView) findViewById(R.id.notificationTitle);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f);
            notificationTitle.setLayoutParams(params2);
        }
        positionInTheMonthSpinner = (Spinner) findViewById(R.id.on_the_order_spinner);
        selectedDaySpinner = (Spinner) findViewById(R.id.on_the_days_spinner);
        everySpinner = (Spinner) findViewById(R.id.every_spinner);
        weeklyRepeatLayout = (RelativeLayout) findViewById(R.id.weekly_repeat_layout);
        monthlyRepeatLayout = (RelativeLayout) findViewById(R.id.monthly_repeat_layout);

        tabButton = (CheckBox) findViewById(R.id.tab_button);
        eachTitle = (TextView) findViewById(R.id.eachTitle);
        onTheTitle = (TextView) findViewById(R.id.onTheTitle);
        onTheLayout = (RelativeLayout) findViewById(R.id.on_the_layout);
        eachLayout = (LinearLayout) findViewById(R.id.each_layout);

        doneButton = (Button) findViewById(R.id.doneBtn);
        middleSectionLayout = (LinearLayout) findViewById(R.id.middleSectionLayout);

        addPhotoLin = (LinearLayout) findViewById(R.id.add_photo_lin);
        addVideoLin = (LinearLayout) findViewById(R.id.add_video_lin);
        addVoiceLin = (LinearLayout) findViewById(R.id.add_voice_lin);
        photoCloseLin = (LinearLayout) findViewById(R.id.lin_photo_close);
        addPhotoLin.setOnClickListener(this);
        addVideoLin.setOnClickListener(this);
        addVoiceLin.setOnClickListener(this);
        photoCloseLin.setOnClickListener(this);
        // The video and voice buttons stay hidden until a photo exists. Each photo path in
        // onActivityResult and in the image download shows them again.
        addVideoLin.setVisibility(View.GONE);
        addVoiceLin.setVisibility(View.GONE);

        photoItemLin = (RelativeLayout) findViewById(R.id.photo_item_lin);
        mediaItemLin = (RelativeLayout) findViewById(R.id.media_item_lin);
        mediaPlayLin = (RelativeLayout) findViewById(R.id.media_play_lin);
        eventPhotoLin = (RelativeLayout) findViewById(R.id.event_photo_lin);

        photoClose = (ImageView) findViewById(R.id.img_photo_close);
        mediaClose = (ImageView) findViewById(R.id.img_media_close);
        mediaPlay = (ImageView) findViewById(R.id.img_media_play);
        mediaType = (ImageView) findViewById(R.id.img_media_type);

        photoClose.setOnClickListener(this);
        mediaClose.setOnClickListener(this);
        mediaPlay.setOnClickListener(this);

        // The navigation bar buttons are turned into no-ops, so this screen is left only through
        // save, discard or finish.
        disableNavigationBar();
        loadDaysOfTheMonth();
        loadDaysOfTheWeek();
        imageImportHelper = new ImageImportHelper(this);

        eventCommonLayout = (RelativeLayout) findViewById(R.id.event_common_layout);
        eventAdminLayout = (RelativeLayout) findViewById(R.id.event_admin_layout);
        // The form opens on the common page. The admin page appears only after saveEditedEvent
        // validates the first one.
        eventCommonLayout.setVisibility(View.VISIBLE);
        eventAdminLayout.setVisibility(View.GONE);
        customLayout = (LinearLayout) findViewById(R.id.custom_layout);
        // The custom type field is shown only for a custom category in eventFromCloud or for a
        // loaded event that has a custom type.
        customLayout.setVisibility(View.GONE);

        //for autocomplete work
        initializingViews();
        // myPrefs is assigned inside initializingViews, so that call has to come first. The list
        // is stored as a size plus keys placesList0 and up; a size of 3 reads placesList0 to
        // placesList2, and a missing key becomes a null entry.
        int size = myPrefs.getInt("array_size", 0);
        String[] array;
        if(size > 0) {
            array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = myPrefs.getString("placesList" + i, null);
            }
            placesArrayList = new ArrayList<String>(Arrays.asList(array));
        }
        // Fills the recent places list view from the stored entries, or from the static list kept
        // by an earlier instance.
        adapter = new ListAdapter(this, placesArrayList);

        adapter.notifyDataSetChanged();
        placesList.setAdapter(adapter);
        // show progress while typing an address
        pickupAddressName.addTextChangedListener(new TextWatcher() {
            private int countForText=0;



            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // Progress shows once the trimmed text has at least two characters. " a " trims to
                // one and hides it, while "ab" shows it.
                countForText=pickupAddressName.getText().toString().trim().length();
                if(countForText>=2)
                    progressLayout.setVisibility(View.VISIBLE);
                else
                    progressLayout.setVisibility(View.GONE);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Picking a suggestion closes the drop-down, hides the progress and passes the chosen text
        // to PlacesAutoCompleteAdapter.remember.
        pickupAddressName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                pickupAddressName.dismissDropDown();
                progressLayout.setVisibility(View.GONE);
                PlacesAutoCompleteAdapter.remember(ProfessionalEventEditActivity.this, pickupAddressName.getText().toString());
            }
        });

        // Same progress rule as for the pickup field: visible from two trimmed characters.
        agendaWhere.addTextChangedListener(new TextWatcher() {
            private int countForText=0;



            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                countForText=agendaWhere.getText().toString().trim().length();
                if(countForText>=2)
                    progressLayout.setVisibility(View.VISIBLE);
                else
                    progressLayout.setVisibility(View.GONE);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Same selection handling as the pickup field, remembering the where text instead.
        agendaWhere.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                agendaWhere.dismissDropDown();
                progressLayout.setVisibility(View.GONE);
                PlacesAutoCompleteAdapter.remember(ProfessionalEventEditActivity.this, agendaWhere.getText().toString());
            }
        });



    }

    /**
     * Expects loadGui to have filled daysOfTheWeekCheckboxes and daysOfTheMonthCheckboxes, because
     * the loops at the end iterate them directly.
     */
    protected void setListeners()
    {

        comingWithName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the group picker in invite mode. The picked contacts and groups come back
                // in onActivityResult under INVITE_GUESTS.
                Intent i = new Intent(ProfessionalEventEditActivity.this, GroupManagerActivity.class);
                i.putExtra(GroupManagerActivity.IS_INVITE, true);
                startActivityForResult(i,INVITE_GUESTS);
            }
        });


        repeatBasicPeriodSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //generate repeat text
                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
                String label = adapter.getItem(position).toString();
                // A label that maps to NONE, such as the custom label, keeps the current
                // repeatMode. Any other label replaces it with the parsed mode.
                repeatMode = Event.repeatModFromString(label) == Event.RepeatMode.NONE ? repeatMode : Event.repeatModFromString(label);
                generateRepeatText();
                if (label.equals(getString(R.string.custom_label))) {
                    // hide keyboard when custom label selected
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameOfSubject.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(noteOfSubject.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(comingWithName.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(agendaWhere.getWindowToken(), 0);
                    // The custom panel becomes visible 500 ms after the keyboard hide requests,
                    // posted on a Handler of the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customRepeatLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checking the box swaps the end date for the basic period spinner. Unchecking clears the
        // text, repeatMode and repeating. On a new event repeating is still false here, so the
        // generated text stays empty until validation sets it.
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    repeatBasicPeriodSpinner.setVisibility(View.VISIBLE);
                    endDateButton.setVisibility(View.GONE);
                    endDateLabel.setVisibility(View.GONE);
                    generateRepeatText();
                } else {
                    repeatBasicPeriodSpinner.setVisibility(View.GONE);
                    endDateButton.setVisibility(View.VISIBLE);
                    endDateLabel.setVisibility(View.VISIBLE);
                    repeatTextView.setText("");
                    repeatMode = Event.RepeatMode.NONE;
                    repeating = false;
                }
                // Redraws the whole content view after the visibility changes.
                findViewById(android.R.id.content).invalidate();
            }
        });


        //save button of eventcommon layout
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only validates and moves to the admin page; the second press
                // saves. See saveEditedEvent.
                saveEditedEvent(ProfessionalEventEditActivity.this);
            }
        });

        //discard button of eventcommon layout
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the admin page this goes back to the common page. On the common page it
                // cancels the screen.
                FinishActivity(false,false);
            }
        });


        //done button of custom repeat layout
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This must run while the panel is still visible, since setRepeatModeFromGui reads
                // the panel only in that state.
                setRepeatModeFromGui();
                generateRepeatText();
                customRepeatLayout.setVisibility(View.GONE);
            }
        });


        //pickup before date picker
        pickupBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a 24 hour picker seeded from the button's own text, or from now if that
                // text does not parse. Unlike the start and end pickers, it runs no validation
                // afterwards.
                final DateTimePicker dtpd = new DateTimePicker(ProfessionalEventEditActivity.this, new DateTimePicker.ICustomDateTimeListener() {
                    @Override
                    public void onSet(Calendar calendarSelected, Date dateSelected,
                                      int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec, String AM_PM) {
                        updateDateTitle(pickupBefore, dateSelected);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dtpd.setDate(dateFromButtonText(pickupBefore));
                dtpd.set24HourFormat(true);
                dtpd.showDialog();
            }
        });

        //start date picker
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateTimePicker dtpd = new DateTimePicker(ProfessionalEventEditActivity.this, new DateTimePicker.ICustomDateTimeListener() {
                    @Override
                    public void onSet(Calendar calendarSelected, Date dateSelected,
                                      int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec, String AM_PM) {
                        // The validation after a new start time may move the end date to one hour
                        // after the start.
                        updateDateTitle(startDateButton, dateSelected);
                        validateAgendaItemParams();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dtpd.setDate(dateFromButtonText(startDateButton));
                dtpd.set24HourFormat(true);
                dtpd.showDialog();
            }
        });

        //end date picker
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateTimePicker dtpd = new DateTimePicker(ProfessionalEventEditActivity.this, new DateTimePicker.ICustomDateTimeListener() {
                    @Override
                    public void onSet(Calendar calendarSelected, Date dateSelected,
                                      int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec, String AM_PM) {
                        updateDateTitle(endDateButton, dateSelected);
                        validateAgendaItemParams();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dtpd.setDate(dateFromButtonText(endDateButton));
                dtpd.set24HourFormat(true);
                dtpd.showDialog();
            }
        });

        //custom repeat spinner
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is made by comparing the shown text with the weekly and monthly
                // strings. Any other label hides both sub-layouts and leaves repeatMode unchanged,
                // while monthly uses the tab state to choose between special and each.
                if (((TextView) view).getText().equals(getString(R.string.weekly))) {
                    weeklyRepeatLayout.setVisibility(View.VISIBLE);
                    monthlyRepeatLayout.setVisibility(View.GONE);
                    repeatMode = Event.RepeatMode.CUSTOM_WEEKLY;
                }
                else if (((TextView) view).getText().equals(getString(R.string.monthly))) {
                    weeklyRepeatLayout.setVisibility(View.GONE);
                    monthlyRepeatLayout.setVisibility(View.VISIBLE);
                    repeatMode = tabButton.isChecked() ? Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL : Event.RepeatMode.CUSTOM_MONTHLY_EACH;
                }
                else {
                    weeklyRepeatLayout.setVisibility(View.GONE);
                    monthlyRepeatLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //notification spinner
        notificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //every spinner
        everySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means every 1, and position 2 means every 3.
                customRepeatInterval = position + 1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked selects the "on the" form (CUSTOM_MONTHLY_SPECIAL), unchecked selects
                // the day grid (CUSTOM_MONTHLY_EACH). The two title colours swap to mark the
                // active form.
                if (isChecked) {
                    eachTitle.setTextColor(getResources().getColor(R.color.dordatix_blue));
                    onTheTitle.setTextColor(getResources().getColor(R.color.dordatix_blue_transparent));

                    onTheLayout.setVisibility(View.VISIBLE);
                    eachLayout.setVisibility(View.GONE);

                    repeatMode = Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL;
                } else {
                    eachTitle.setTextColor(getResources().getColor(R.color.dordatix_blue_transparent));
                    onTheTitle.setTextColor(getResources().getColor(R.color.dordatix_blue));

                    onTheLayout.setVisibility(View.GONE);
                    eachLayout.setVisibility(View.VISIBLE);

                    repeatMode = Event.RepeatMode.CUSTOM_MONTHLY_EACH;
                }
            }
        });

        for( CheckBox checkBox : daysOfTheWeekCheckboxes) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int day;
                    // The numbers follow the list order in loadDaysOfTheWeek, so day n is index n
                    // there. Boxes with other ids are ignored.
                    switch (buttonView.getId()){
                        case R.id.sundayCheckBox:
                            day = 0;
                            break;
                        case R.id.mondayCheckBox:
                            day = 1;
                            break;
                        case R.id.tuesdayCheckBox:
                            day = 2;
                            break;
                        case R.id.wednesdayCheckBox:
                            day = 3;
                            break;
                        case R.id.thursdayCheckBox:
                            day = 4;
                            break;
                        case R.id.fridayCheckBox:
                            day = 5;
                            break;
                        case R.id.saturdayCheckBox:
                            day = 6;
                            break;
                        default:
                            return;
                    }

                    // The contains checks keep each day at most once. The cast to Integer selects
                    // remove(Object); remove(3) as an int would drop the fourth element instead of
                    // the value 3.
                    if (isChecked && !explicitWeekDays.contains(day)) {
                        explicitWeekDays.add(day);
                    } else if (!isChecked && explicitWeekDays.contains(day)) {
                        explicitWeekDays.remove((Integer) day);
                    }
                }
            });
        }

        for( final CheckBox cBox : daysOfTheMonthCheckboxes ) {
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The day number comes from the text of the DordatixTextView next to the box,
                    // not from the box id. The class match is exact, so a subclass label is
                    // ignored. If several labels match, the last one wins; with none, day stays
                    // -1. A non-numeric label makes parseInt throw NumberFormatException.
                    int day=-1;
                    // the day number is the text of the sibling label
                    ViewGroup parent = (ViewGroup) cBox.getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View v = parent.getChildAt(i);
                        if (v.getClass().equals(DordatixTextView.class)) {
                            String num = ((TextView) v).getText().toString();
                            day = Integer.parseInt(num);
                        }
                    }
                    // A duplicate day is not added. Unchecking removes the value through the
                    // Integer cast, not by index.
                    if (isChecked && !explicitMonthDays.contains(day)) {
                        explicitMonthDays.add(day);
                    } else if ( ! isChecked ) {
                        explicitMonthDays.remove((Integer) day);
                    }
                }
            });
        }
    }


    /**
     * Joins contact names and then group names, each followed by a comma. Contacts A and B with
     * group G give "A,B,G,", and empty lists give an empty string that is saved as comingWith.
     */
    private void setComingWith()
    {
        String comingWith = "";
        for (int i = 0; i < contactsModels.size(); i++) {
            comingWith += contactsModels.get(i).getContactsName() + ",";
        }
        for (int i = 0; i < groupModels.size(); i++) {
            comingWith += groupModels.get(i).getGroupName() + ",";
        }
        comingWithName.setText(comingWith);
    }

    /**
     * Loads the members of each selected group asynchronously and counts the callbacks, failed
     * ones included. When the count reaches the number of groups, it dismisses the spinner,
     * invites every collected phone and finishes with the id. With two groups the second callback
     * to arrive triggers this, and with no groups it happens at once.
     */
    private void getShareContactsUser(final String eventID)
    {
        if (groupModels.size() > 0) {
            count = 0;
            for (int i = 0; i < groupModels.size(); i++) {
                Server.getInstance().LoadGroupMembers(this, true, groupModels.get(i).getGroupId(), new LoadGroupMembersCallback() {
                    @Override
                    public void loadGroupMembersDone(ArrayList<GroupMemberEvent> groupMemberEvents, boolean isSuccess) {
                        count++;
                        // Each member becomes a contact holding only a phone number, appended
                        // after the contacts picked directly.
                        if (groupMemberEvents.size() > 0) {

                            for (int i = 0; i < groupMemberEvents.size(); i++) {

                                ContactsModel contactsModel = new ContactsModel();
                                contactsModel.setContactsPhone(groupMemberEvents.get(i).getUserPhone());
                                contactsModels.add(contactsModel);
                            }
                        }

                        // all groups loaded
                        if (count == groupModels.size()){
                            Utils.dismissSpinner(dialog);
                            sendPushNotification(eventID);
                            FinishActivity(true,true,eventID);
                        }

                    }
                });
            }
        }
        else {
            Utils.dismissSpinner(dialog);
            sendPushNotification(eventID);
            FinishActivity(true,true,eventID);
        }
    }

    /**
     * Makes one InviteGroupEvent call per entry and ignores each reply. A phone that appears both
     * as a contact and in a group is invited twice.
     */
    private void sendPushNotification(String eventId)
    {

        for (int i = 0; i < contactsModels.size(); i++) {
            Server.getInstance().InviteGroupEvent(this, eventId, contactsModels.get(i).getContactsPhone(), new ParseEventCallback() {
                @Override
                public void done(String e) {

                }
            });
        }

    }

    /**
     * Runs in two stages chosen by is_common_setting: on the common page it validates and slides
     * to the admin page, and on the admin page it builds the Event and sends it. Any exception,
     * including a date that will not parse, is only printed and leaves the screen open.
     */
    protected void saveEditedEvent(final Context context )  {
        if (is_common_setting) // admin layout shown: save the event
        {
            try {
                final Event item = createEventForSaving();
                // An existing event is updated. Both callback overloads close the screen and
                // report success or failure through the result code.
                if(event != null) {
                    dialog = Utils.showSpinnerWithText(this, getString(R.string.updating_message), dialog);
                    Server.getInstance().UpdateEvent(context, item, new ServerOperationDoneCallback() {
                        @Override
                        public void ServerOperationDone(boolean success) {
                            Utils.dismissSpinner(dialog);
                            if (success) {
                                FinishActivity(true,true);
                            } else {
                                FinishActivity(false,true);
                            }
                        }

                        @Override
                        public void ServerOperationDone(boolean b, String s) {
                            Utils.dismissSpinner(dialog);
                            if (b) {
                                FinishActivity(true,true);
                            } else {
                                FinishActivity(false,true);
                            }
                        }
                    });
                }
                else {
                    // eventType 0 shows the event message, and any other value shows the task
                    // message.
                    if (eventType == 0)
                        dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_event_message), dialog);
                    else
                        dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_task_message), dialog);

                    Server.getInstance().SaveEventToCloud(context, item, new ServerOperationDoneCallback() {
                        @Override
                        public void ServerOperationDone(boolean success) {
                            Utils.dismissSpinner(dialog);
                            if (success) {
                                FinishActivity(true,true);
                            } else {
                                FinishActivity(false,true);
                            }
                        }

                        @Override
                        public void ServerOperationDone(boolean b, String s) {

                            // The two-argument callback carries the new object id in s. The built
                            // event is stored in Constants.createdEvent, and with invitations
                            // checked the spinner stays up until getShareContactsUser finishes.
                            if (b) {
                                Constants.createdEvent = item;
                                if (sendInvitation.isChecked())
                                    getShareContactsUser(s);
                                else {
                                    Utils.dismissSpinner(dialog);
                                    FinishActivity(true, true, s);
                                }
                            } else {
                                Utils.dismissSpinner(dialog);
                                FinishActivity(false, true);
                            }
                        }

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (validateAgendaItemParams()) { // if validation succeeded, jump to next admin layout
                is_common_setting = true;
                eventCommonLayout.setVisibility(View.GONE);
                // The animations are attached as the views change visibility: the common page
                // leaves to the left and the admin page enters from the right.
                eventCommonLayout.setAnimation(AnimationUtils.loadAnimation(ProfessionalEventEditActivity.this, R.animator.disappear_to_left));
                eventAdminLayout.setVisibility(View.VISIBLE);
                eventAdminLayout.setAnimation(AnimationUtils.loadAnimation(ProfessionalEventEditActivity.this, R.animator.appear_from_right));
            }
        }

    }

    /**
     * Parses the start and end button texts with the same formatter updateDateTitle writes, so
     * text the screen wrote itself round-trips; other text throws ParseException to the caller. An
     * existing event is edited in place, otherwise a new Event is built from the same inputs.
     */
    protected Event createEventForSaving() throws ParseException {

        Date startDate = Utils.getDateFormatter().parse(startDateButton.getText().toString());
        Date endDate = Utils.getDateFormatter().parse(endDateButton.getText().toString());
        byte[] byteArray = fetchBitmapBytes();
        // The reminder setting is read from the displayed text of the selected spinner item and
        // converted by NotificationPeriodListFromString.
        String notificationPeriodString = ((TextView) notificationSpinner.getSelectedView()).getText().toString();
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(0);

        // The last argument is true when an existing event is edited.
        Analytics.getInstance(this).CreateEvent(
                repeating,
                notificationPeriodString,
                showTextOverlayCheckBox.isChecked(),
                customImage,
                event != null);

        // create media file byte array
        int mediaMode = 0;
        // mediaMode is 0 for none, 1 for video and 2 for audio, with video checked first. The
        // whole file at mediaFilePath is read into memory, and the result is null if reading
        // fails.
        byte[] mediaByteArray = null;
        if (videoUri != null) {
            mediaMode = 1;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        } else if (audioUri != null) {
            mediaMode = 2;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        }

        Event event;
        if (this.event != null) {

            // update existing event
            if(mediaMode!=0) {
                this.event.setMediaByteArray(mediaByteArray);
            }
            // The mode is written even when it is 0, so clearing the clip records no media. The
            // bytes are replaced only when a clip is attached.
            this.event.setMediaMode(mediaMode);
            this.event.setNameOfSubject(nameOfSubject.getText().toString());
            this.event.setNoteOfSubject(noteOfSubject.getText().toString());
            this.event.setComingWith(comingWithName.getText().toString());
            this.event.setPickupBefore(pickupBefore.getText().toString());
            this.event.setPickupAddress(pickupAddressName.getText().toString());
            this.event.setWhere(agendaWhere.getText().toString());
            this.event.setSendInvitation(sendInvitation.isChecked());
            this.event.setCustomType(nameOfCustom.getText().toString());
            this.event.setImageByteArray(byteArray);
            this.event.setStartDate(startDate);
            this.event.setEndDate(endDate);
            this.event.setRepeating(repeating);
            this.event.setRepeatMode(repeatMode);
            this.event.setCustomRepeatInterval(customRepeatInterval);
            this.event.setExplicitWeekDays(explicitWeekDays);
            this.event.setExplicitMonthDays(explicitMonthDays);
            this.event.setPositionInTheMonth(positionInTheMonth);
            this.event.setWhere(agendaWhere.getText().toString());
            // The attendee list is reset to empty on each save of an existing event.
            this.event.setAttendeeList(new ArrayList<String>());
            this.event.setShowTextOverlay(showTextOverlayCheckBox.isChecked());
            this.event.setLockScreen(lockScreenCheckBox.isChecked());
            this.event.setProfile(profileCheckBox.isChecked());
            this.event.setSoundNotification(soundNotificationCheckBox.isChecked());
            this.event.setNotificationsPeriod(EventNotificationHelper.NotificationPeriodListFromString(this, notificationPeriodString));
            // The loaded object itself is returned, so the update targets the same server record.
            event = this.event;
        } else
            // create new event for saving
            event = new Event(User.getID(),
                    eventType == 0,
                    Event.EventAccessType.fromInt(accessType),
                    eventCategoryType,
                    nameOfSubject.getText().toString(),
                    noteOfSubject.getText().toString(),
                    comingWithName.getText().toString(),
                    pickupBefore.getText().toString(),
                    pickupAddressName.getText().toString(),
                    agendaWhere.getText().toString(),
                    sendInvitation.isChecked(),
                    true,
                    byteArray,
                    mediaByteArray,
                    startDate,
                    endDate,
                    repeating,
                    repeatMode,
                    customRepeatInterval,
                    explicitWeekDays,
                    explicitMonthDays,
                    positionInTheMonth,
                    agendaWhere.getText().toString(),
                    new ArrayList<String>(),
                    showTextOverlayCheckBox.isChecked(),
                    mediaMode,
                    EventNotificationHelper.NotificationPeriodListFromString(this, notificationPeriodString),
                    lockScreenCheckBox.isChecked(),
                    profileCheckBox.isChecked(),
                    soundNotificationCheckBox.isChecked(),
                    nameOfCustom.getText().toString());
        // For a new event the owner is User.getID(), the second argument is true for events
        // (eventType 0), and the same where text fills both the where and location arguments.
        return event;
    }

    /**
     * Compresses the event image as JPEG at quality 70. Every bitmap except DordatixApplication's
     * placeholder and the displayed eventImageBitmap is recycled afterwards.
     */
    protected byte[] fetchBitmapBytes() {
        // The bitmap comes from getBitmapForEventSave, which tries the chosen photo, then the
        // server image, then the application placeholder.
        Bitmap bm = getBitmapForEventSave();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, stream);
        // Recycling happens only after compress has read the pixels. The shared placeholder and
        // the photo still on screen are kept, because a recycled bitmap can no longer be drawn.
        if (bm != DordatixApplication.getPlaceHolder() && bm != eventImageBitmap)
            ImageUtils.SafeRecycleBitMap(bm);
        return stream.toByteArray();
    }

    /**
     * Same as above, but the bitmap passed in is kept only when it is DordatixApplication's default
     * user photo.
     */
    protected byte[] fetchBitmapBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getDefaultUserPhoto())
            ImageUtils.SafeRecycleBitMap(bm);
        return stream.toByteArray();
    }

    /**
     * The chosen bitmap wins. Otherwise the server image file is fetched and decoded, and if that
     * fetch throws a Parse exception, or there is no file, the placeholder is used.
     */
    private Bitmap getBitmapForEventSave() {
        Bitmap b = eventImageBitmap;
        if (b == null)
            if (imageResourceFile != null) {
                try {
                    b = BitmapFactory.decodeByteArray(imageResourceFile.getData(), 0, imageResourceFile.getData().length);
                    return b;
                } catch (com.parse.ParseException e) {
                }
            }
        if (b == null)
            b = DordatixApplication.getPlaceHolder();
        return b;
    }

    /**
     * Reads the object id, the type, the access mode and the category from the extras; missing int
     * extras read as 0. An id loads the event, and without one the dates are seeded from now.
     */
    protected void eventFromCloud() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parseObjectID = extras.getString(Event.ObjectIDKey);
            eventType = extras.getInt("EVENT_TYPE");
            accessType = extras.getInt("ACCESS_TYPE");
            eventCategoryType = extras.getInt("EVENT_CATEGORY_TYPE");

            if (parseObjectID != null) {
                fetchEventFromCloudByID();
            } else {
                setupNewEvent(new Date());
            }

            // The hints depend on type and category. For events, 1 is meeting, 2 is doctor and 3
            // is custom; for tasks, 1 is meeting and 4 is custom. Only the custom categories
            // reveal the custom type field.
            if (eventType == 0) {
                if (eventCategoryType == 1) {
                    nameOfSubject.setHint(R.string.meeting_who_hint);
                    noteOfSubject.setHint(R.string.meeting_topic_hint);
                } else if (eventCategoryType == 2) {
                    nameOfSubject.setHint(R.string.doctor_name_hint);
                    noteOfSubject.setHint(R.string.doctor_speciality_hint);
                } else if (eventCategoryType == 3) {
                    nameOfSubject.setHint(R.string.custom_name_hint);
                    noteOfSubject.setHint(R.string.custom_note_hint);
                    customLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (eventCategoryType == 1) {
                    nameOfSubject.setHint(R.string.meeting_who_hint);
                    noteOfSubject.setHint(R.string.meeting_topic_hint);
                } else if (eventCategoryType == 4) {
                    nameOfSubject.setHint(R.string.custom_name_hint);
                    noteOfSubject.setHint(R.string.custom_note_hint);
                    customLayout.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Without extras the screen starts as a new event with type, access and category all
            // 0.
            setupNewEvent(new Date());
        }
    }

    /**
     * Copies the file into memory in 8 KB chunks; a 20,000 byte file is read as 8192, 8192 and
     * 3616 bytes. It returns null if opening or reading fails, and the stream is closed in finally
     * either way.
     */
    private byte[] convertFileToByteArray(File file) {
        InputStream inputStream = null;
        byte[] byteArray = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }

            byteArray = bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Selects the first reminder option, sets the start to d and the end to one hour later.
     * setHours changes d itself, and Date rolls past midnight, so 23:30 gives an end of 00:30 on
     * the next day.
     */
    private void setupNewEvent(Date d) {
        notificationSpinner.setSelection(0);
        updateDateTitle(startDateButton, d);
        d.setHours(d.getHours() + 1);
        updateDateTitle(endDateButton, d);
    }

    /**
     * The load is asynchronous and the spinner stays up until the callback. An empty result leaves
     * the form as the layout built it, without seeded dates.
     */
    protected void fetchEventFromCloudByID() {
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
        Server.getInstance().GetEventByID(this, parseObjectID, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> objects, boolean success) {
                Utils.dismissSpinner(dialog);
                if (objects.size() > 0) {
                    event = objects.get(0);
                    loadGuiFromEvent();
                }
            }
        });
    }

    /**
     * Copies the loaded event into the form. Only when no photo was chosen yet is the image
     * downloaded at itemImage's current size. A stored clip is written to external storage and
     * attached as if it were new, and the repeat spinners and day boxes are restored from the
     * event.
     */
    protected void loadGuiFromEvent() {
        nameOfSubject.setText(event.getNameOfSubject());
        noteOfSubject.setText(event.getNoteOfSubject());
        nameOfCustom.setText(event.getCustomType());
        if (event.getCustomType() != null && event.getCustomType().length() > 0)
            customLayout.setVisibility(View.VISIBLE);
        comingWithName.setText(event.getComingWith());
        pickupBefore.setText(event.getPickupBefore());
        pickupAddressName.setText(event.getPickupAddress());
        agendaWhere.setText(event.getWhere());
        sendInvitation.setChecked(event.getSendInvitation());
        if (event.getWhere() != null && !event.getWhere().equals(""))
            agendaWhere.setText(event.getWhere());
        updateDateTitle(startDateButton, event.getStartDate());
        updateDateTitle(endDateButton, event.getEndDate());
        if (eventImageBitmap == null)
            Server.getInstance().getBitmapForEvent(this, event, itemImage.getWidth(), itemImage.getHeight(), new BitmapDownloadCallback() {
                @Override
                public void downloadDoneWithBitmap(Bitmap result) {
                    if (result != null) {
                        customImage = true;
                        eventImageBitmap = result;
                        itemImage.setImage(eventImageBitmap);
                        itemImage.invalidate();
                        repeatTextView.invalidate();
                        addPhotoLin.setVisibility(View.GONE);
                        photoItemLin.setVisibility(View.VISIBLE);
                        photoCloseLin.setVisibility(View.VISIBLE);
                        eventPhotoLin.setVisibility(View.VISIBLE);
                        if (videoUri == null && audioUri == null) {
                            addVideoLin.setVisibility(View.VISIBLE);
                            addVoiceLin.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        imageResourceFile = event.getImageResourceFile();
        mediaResourceFile = event.getMediaResourceFile();
        if (mediaResourceFile != null) {
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, com.parse.ParseException e) {
                    if (e == null) {
                        // The clip is saved under the server file name, and an existing file of
                        // the same name is deleted first. Fetch errors are ignored, and write
                        // errors are logged and close the stream.
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + mediaResourceFile.getName());
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            fOut.write(data);
                            fOut.flush();
                            fOut.close();

                            mediaItemLin.setVisibility(View.VISIBLE);
                            photoCloseLin.setVisibility(View.GONE);
                            addVideoLin.setVisibility(View.GONE);
                            addVoiceLin.setVisibility(View.GONE);
                            type = event.getMediaMode();
                            mediaFilePath = Environment.getExternalStorageDirectory() + "/" + mediaResourceFile.getName();
                            // The loaded media play, and are saved again, like newly attached ones.
                            if (type == 2) audioUri = Uri.fromFile(new File(mediaFilePath)); else if (type == 1) videoUri = Uri.fromFile(new File(mediaFilePath));
                            if (type == 2)
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                        } catch (Exception e1) {
                            Log.d("SHARE", e1.getMessage());
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (IOException e2) {
                                }
                            }
                        }
                    }
                }
            });
        }

        repeating = event.isRepeating();
        repeatCheckBox.setChecked(repeating);
        showTextOverlayCheckBox.setChecked(event.isShowTextOverlay());
        lockScreenCheckBox.setChecked(event.getLockScreen());
        profileCheckBox.setChecked(event.getProfile());
        soundNotificationCheckBox.setChecked(event.getSoundNotification());
        repeatMode = event.getRepeatMode();
        // Needs event to be set, since it reads the repeat mode from it directly.
        setSpinnerRepeatMode();

        //load repeat basic period
        if (repeating) {
            // The basic period spinner is matched by repeatMode's text. The stored description is
            // shown as is instead of being rebuilt.
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
            int spinnerPos = adapter.getPosition(repeatMode.toString());
            repeatBasicPeriodSpinner.setSelection(spinnerPos);
            repeatTextView.setText(event.getRepeatDescription());
        }

        notificationSpinner.setSelection(EventNotificationHelper.NotificationSpinnerPosition(this, event));
        // Restores the interval and the month position, then the day lists. The day helpers
        // uncheck and recheck boxes, which also runs the checkbox listeners from setListeners.
        customRepeatInterval = event.getCustomRepeatInterval();
        setSpinnerCustomRepeatInterval();
        positionInTheMonth = event.getPositionInTheMonth();
        setSpinnerPositionInTheMonth();
        updateExplicitWeekDays();
        updateExplicitMonthDay();
        // Runs the same checks as the first save press. It may show a toast or move the end date,
        // and its result is ignored here.
        validateAgendaItemParams();

    }

    private void generateRepeatText()
    {
        repeatTextView.setText(getRepeatDescription());
    }

    /**
     * Builds the repeat label, a space, then text chosen by repeatMode. WEEKLY gives the repeat
     * label followed by the weekly string, while the custom modes add the day lists built by the
     * helpers below. Not repeating, or NONE, gives an empty string.
     */
    public String getRepeatDescription() {
        String s;
        if (repeating && (repeatMode != Event.RepeatMode.NONE)) {

            Context cntxt = DordatixApplication.getAppContext();
            String rv = cntxt.getString(R.string.repeat_label) + " ";
            switch (repeatMode) {
                case DAILY:
                    s= rv + cntxt.getString(R.string.daily);
                    break;
                case WEEKLY:
                    s= rv + cntxt.getString(R.string.weekly);
                    break;
                case MONTHLY:
                    s= rv + cntxt.getString(R.string.monthly);
                    break;
                case ANNUALLY:
                    s=rv + cntxt.getString(R.string.annually);
                    break;
                case CUSTOM_WEEKLY:
                    // need to construct the string
                    s=rv + getExplicitWeekDaysString();
                    break;
                case CUSTOM_MONTHLY_EACH:
                    s=rv + getExplicitMonthDaysString();
                    break;
                case CUSTOM_MONTHLY_SPECIAL:
                    s=rv+ getSpecialMonthDayString();
                    break;
                default:
                    s="";
                    break;
            }
        } else {
            s="";
        }
        return s;
    }

    /**
     * Uses only the first entry of explicitWeekDays, as setRepeatModeFromGui stores a single one
     * in this mode. With position P and entry 7 the result is the monthly string, a newline, the
     * "on the" label, P and the weekend label. An entry above 8 gives an empty string.
     */
    private String getSpecialMonthDayString() {

        String s;
        if (explicitWeekDays==null || explicitWeekDays.isEmpty()) {
            s="";
        } else {
            String rv = getString(R.string.monthly) + "\n";
            rv += getString(R.string.on_the_label) + " ";
            rv += positionInTheMonth.toString() + " ";

            // 0-6 are week days, 7 is weekend, 8 is business day
            int dayIndx = explicitWeekDays.get(0);
            if (dayIndx <= 6) {
                s=rv+Event.WeekDays.values()[dayIndx].toString();
            } else if (dayIndx==7) {
                s=rv+getString(R.string.weekend_label);
            }else if (dayIndx==8) {
                s=rv+getString(R.string.business_day_label);
            } else {
                s="";
            }
        }
        return s;
    }

    /**
     * Lists days in the order they were checked, not sorted. [5, 31, 12] gives "5, " then the last
     * label, then ", 12", and an empty list leaves only the heading.
     */
    private String getExplicitMonthDaysString() {
        String rv = getString(R.string.monthly) + "\n"+ getString(R.string.on__)+" ";
        for (int index = 0 ; index < explicitMonthDays.size() ; index++) {
            if (explicitMonthDays.get(index) == 31) {
                rv += getString(R.string.last_label);
            } else {
                rv += explicitMonthDays.get(index).toString();
            }
            if (index < explicitMonthDays.size() - 1) {
                rv += ", ";
            }
        }
        return rv;
    }

    /**
     * Only entries 0 to 6 are named; the special-mode values 7 and 8 are left out.
     */
    private String getExplicitWeekDaysString() {
        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.weekly) + "\n"+ cntxt.getString(R.string.on__) + " ";
        for (int index = 0 ; index < explicitWeekDays.size() ; index++) {
            int day = explicitWeekDays.get(index);
            if (day <= 6) {
                rv += Event.WeekDays.values()[day].toString();
                if (index < explicitWeekDays.size() - 1) {
                    rv += ", ";
                }
            }
        }
        return rv;
    }

    //disable navigationbar
    protected void disableNavigationBar() {
        // Both bar buttons get click listeners that do nothing and lose their images.
        navBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        navBarView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
    }

    /**
     * Falls back to the current time when the button text does not parse, so a picker always opens
     * on some date.
     */
    private Date dateFromButtonText(Button b) {
        Date rv;
        try {
            rv = Utils.getDateFormatter().parse(b.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            rv = new Date();
        }
        return rv;
    }

    /**
     * Writing with the same formatter the parse calls use keeps button text and Date in step.
     */
    private void updateDateTitle(Button b, Date d) {
        String s = Utils.getDateFormatter().format(d);
        b.setText(s);
    }

    /**
     * Checks the photo, the subject and the note in that order, toasting and returning false at
     * the first failure. Checking the repeat box sets repeating here. A date parse failure is only
     * printed, and the method then returns true.
     */
    protected boolean validateAgendaItemParams() {
        try {

            if (!customImage) {
                Toast.makeText(this, getString(R.string.please_add_photo), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (nameOfSubject.getText().toString().length()==0) {
                Toast.makeText(this, getString(R.string.please_add_meeting_who), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (noteOfSubject.getText().toString().length()==0) {
                Toast.makeText(this, getString(R.string.please_add_meeting_topic), Toast.LENGTH_SHORT).show();
                return false;
            }


            Date startDate = Utils.getDateFormatter().parse(startDateButton.getText().toString());


            if (repeatCheckBox.isChecked()) {
                repeating = true;
            } else {
                Date endDate = Utils.getDateFormatter().parse(endDateButton.getText().toString());
                // startDate and fexedEndDate are the same object, so the end button shows start
                // plus one hour. With a start of 10:00 and an end of 09:00, the end becomes 11:00
                // while the start button keeps 10:00, and false is returned without a toast.
                if (endDate.before(startDate)) {
                    Date fexedEndDate = startDate;
                    startDate.setHours(startDate.getHours() + 1);
                    updateDateTitle(endDateButton, fexedEndDate);
                    return false;
                }
            }





            // The custom day checks apply only while the custom panel is open. Weekly needs at
            // least one weekday, and monthly-each needs at least one month day.
            if (customRepeatLayout.getVisibility() == View.VISIBLE &&
                    repeatMode == Event.RepeatMode.CUSTOM_WEEKLY &&
                    (explicitWeekDays == null || explicitWeekDays.isEmpty()))
            {
                Toast.makeText(this, getString(R.string.please_select_weekdays), Toast.LENGTH_SHORT).show();
                return false;
            }



            if (customRepeatLayout.getVisibility() == View.VISIBLE &&
                    repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_EACH &&
                    (explicitMonthDays == null || explicitMonthDays.isEmpty()) )
            {
                Toast.makeText(this, getString(R.string.please_select_month_days), Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Does nothing unless the panel is visible. In special mode the position is adapter index plus
     * one into WeekPositionWithinMonth.values(), so index 0 picks the second constant.
     * explicitWeekDays is then replaced by the single selected day index, from 0 to 8.
     */
    private void setRepeatModeFromGui() {
        if (customRepeatLayout.getVisibility() == View.VISIBLE) {
            if (((TextView) repeatSpinner.getSelectedView()).getText().equals(getString(R.string.weekly))) {
                repeatMode = Event.RepeatMode.CUSTOM_WEEKLY;
            } else if (((TextView) repeatSpinner.getSelectedView()).getText().equals(getString(R.string.monthly))) {
                repeatMode = tabButton.isChecked()?Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL:Event.RepeatMode.CUSTOM_MONTHLY_EACH;
            }

            if (repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL) {
                String s = ((TextView) positionInTheMonthSpinner.getSelectedView()).getText().toString();
                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
                positionInTheMonth = Event.WeekPositionWithinMonth.values()[adapter.getPosition(s) + 1];
                explicitWeekDays.clear();
                s = ((TextView) selectedDaySpinner.getSelectedView()).getText().toString();
                adapter = (ArrayAdapter<CharSequence>) selectedDaySpinner.getAdapter();
                explicitWeekDays.add(adapter.getPosition(s));
            }
        }
    }

    /**
     * Unchecks every box, copies the event's days, and checks box day - 1. A day outside 1 to 31
     * causes an index exception, which is reported to Crashlytics with the event id. Each check
     * runs the listener, which skips days already in the list.
     */
    private void updateExplicitMonthDay() {
        for ( CheckBox box : daysOfTheMonthCheckboxes ) {
            box.setChecked(false);
        }
        if (event.getExplicitMonthDays()!=null) {
            explicitMonthDays.clear();
            explicitMonthDays.addAll(event.getExplicitMonthDays());
            for (int i = 0 ; i < explicitMonthDays.size() ; i++) {
                int day = explicitMonthDays.get(i);
                try {
                    daysOfTheMonthCheckboxes.get(day-1).setChecked(true);
                } catch (Exception e) {
                    Crashlytics.setString("evendID",event.getObjectId());
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * The field is replaced by the list the event getter returns, not a copy made here. Days 0 to
     * 6 check their boxes, and 7 or 8 check none.
     */
    private void updateExplicitWeekDays() {
        for ( CheckBox box : daysOfTheWeekCheckboxes ) {
            box.setChecked(false);
        }
        if (event.getExplicitWeekDays () != null) {
            explicitWeekDays = event.getExplicitWeekDays();
            for (int i = 0 ; i < explicitWeekDays.size() ; i++) {
                int day = explicitWeekDays.get(i);
                if (day<=6) {
                    daysOfTheWeekCheckboxes.get(day).setChecked(true);
                }
            }
        }
    }

    /**
     * Checking the tab for special mode runs the tab listener, which sets repeatMode to the same
     * special value.
     */
    private void setSpinnerRepeatMode() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(repeatMode.toString());
        repeatSpinner.setSelection(spinnerPos);
        tabButton.setChecked(event.getRepeatMode() == Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL);
    }

    /**
     * The spinner item is found by text, so an interval of 3 selects the item "3".
     */
    private void setSpinnerCustomRepeatInterval() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) everySpinner.getAdapter();
        int spinnerPos = adapter.getPosition(""+customRepeatInterval);
        everySpinner.setSelection(spinnerPos);
    }

    private void setSpinnerPositionInTheMonth() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(positionInTheMonth.toString());
        positionInTheMonthSpinner.setSelection(spinnerPos);
    }

    /**
     * The add order, Sunday to Saturday, is what makes list index equal day number for the
     * listeners and updateExplicitWeekDays. The null check keeps a second call from adding the
     * boxes again.
     */
    private void loadDaysOfTheWeek() {
        if (daysOfTheWeekCheckboxes == null) {
            daysOfTheWeekCheckboxes = new ArrayList<CheckBox>();
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.sundayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.mondayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.tuesdayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.wednesdayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.thursdayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.fridayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox) findViewById(R.id.saturdayCheckBox));
        }
    }


    /**
     * Index i holds the box for day i + 1, which updateExplicitMonthDay depends on.
     */
    private void loadDaysOfTheMonth() {
        if (daysOfTheMonthCheckboxes == null) {
            daysOfTheMonthCheckboxes = new ArrayList<CheckBox>(31);
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_1));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_2));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_3));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_4));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_5));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_6));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_7));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_8));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_9));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_10));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_11));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_12));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_13));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_14));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_15));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_16));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_17));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_18));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_19));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_20));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_21));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_22));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_23));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_24));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_25));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_26));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_27));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_28));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_29));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_30));
            daysOfTheMonthCheckboxes.add((CheckBox) findViewById(R.id.month_31));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This camera branch stands apart from the else-if chain below, so a camera result is also
        // tested against the import helper codes. The photo is the small bitmap in the "data"
        // extra.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) { // image from camera picker
            eventImageBitmap = (Bitmap)data.getExtras().get("data");

            if(eventImageBitmap == null)
                return;

            itemImage.setImage(eventImageBitmap);
            itemImage.invalidate();
            customImage = true;
            eventPhotoLin.setVisibility(View.VISIBLE);
            photoItemLin.setVisibility(View.VISIBLE);
            addPhotoLin.setVisibility(View.GONE);
            addVideoLin.setVisibility(View.VISIBLE);
            addVoiceLin.setVisibility(View.VISIBLE);
        }

        if (imageImportHelper.IsImageImportHelperRequestCode(requestCode)) { // image from image import helper
            // The helper receives the frame's current size before it decodes the result.
            imageImportHelper.setOutputHeight(itemImage.getHeight());
            imageImportHelper.setOutputWidth(itemImage.getWidth());
            eventImageBitmap = imageImportHelper.OnActivityResult(requestCode, resultCode, data);

            if (eventImageBitmap != null) {
                itemImage.setImage(eventImageBitmap);
                itemImage.invalidate();
                customImage = true;
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                addPhotoLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
            }

        } else if (requestCode == 401 || requestCode == 402) { //video from camera/gallery picker
            if (data == null)
                return;
            if (Constants.getFileLength(this, data.getData()) > 10)
                Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
            else {
                videoUri = data.getData();

                mediaFileName = Constants.getFileNameFromUri(this, videoUri);
                mediaFilePath = Constants.getFilePathFromUri(this, videoUri);

                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);

                mediaType.setImageResource(R.drawable.video_icon_white);

                // Without a photo, the photo frame is still shown so the clip has somewhere to
                // appear, but its close control stays hidden.
                if (!customImage) {
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 403 || requestCode == 404) { //audio from gallery picker
            if (data == null)
                return;
            if (Constants.getFileLength(this, data.getData()) > 10)
                Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
            else {
                audioUri = data.getData();
                mediaFileName = Constants.getFileNameFromUri(this, audioUri);
                mediaFilePath = Constants.getFilePathFromUri(this, audioUri);

                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);

                mediaType.setImageResource(R.drawable.voice_icon_white);

                if (!customImage) {
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }
            }

        } else if (requestCode == REQUEST_PLACE_SELECT) {
            if (resultCode == RESULT_OK) {
                // Only the pickup address receives the returned place.
                String place = data.getExtras().getString(REQUEST_PLACE);
                pickupAddressName.setText(place);
                is_map= false;
            }
        }

        else if (requestCode == INVITE_GUESTS)
        {
            if (resultCode == 1)
            {
                // A result code of 1 replaces the whole previous selection and rebuilds the
                // "coming with" text.
                contactsModels = (ArrayList<ContactsModel>) data.getSerializableExtra("CONTACTS");
                groupModels = (ArrayList<GroupModel>) data.getSerializableExtra("GROUPS");

                setComingWith();
            }
        }
        else if (requestCode == Constants.WALLET_PICTURE)
        {
            if (resultCode == 1)
            {
                // The wallet picture is handed over through the static
                // Constants.selectedWalletPicture, which FinishActivity clears.
                eventImageBitmap = Constants.selectedWalletPicture;
                itemImage.setImage(eventImageBitmap);
                itemImage.invalidate();
                customImage = true;
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                addPhotoLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void AudioRecordEnd(String filePath, String fileName) {
        // Applies the same length limit of 10 as picked clips. On success the recorded file
        // becomes the audio clip.
        if (Constants.getFileLength(this, filePath) > 10)
            Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
        else {
            audioUri = Uri.fromFile(new File(filePath));
            mediaFileName = fileName;
            mediaFilePath = filePath;

            photoCloseLin.setVisibility(View.GONE);
            mediaItemLin.setVisibility(View.VISIBLE);
            addVideoLin.setVisibility(View.GONE);
            addVoiceLin.setVisibility(View.GONE);
            mediaType.setImageResource(R.drawable.voice_icon_white);

            if (!customImage) {
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                photoCloseLin.setVisibility(View.GONE);
                addPhotoLin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void TakeCameraTapped() {
        // chooseType was set by the button that opened the dialog. Photo goes to the camera
        // import, and video or voice opens the matching record dialog.
        if (chooseType == Constants.TAKE_TYPE.PHOTO) { // camera image
            imageImportHelper.ImportFromCamera();
        } else if (chooseType == Constants.TAKE_TYPE.VIDEO) { // record video
            showVideoRecordDialog();
        } else if (chooseType == Constants.TAKE_TYPE.VOICE) { // record audio
            showAudioRecordDialog();
        }
    }

    @Override
    public void FromGalleryTapped() {
        if (chooseType == Constants.TAKE_TYPE.PHOTO) { // gallery image
            imageImportHelper.ImportFromGallery();
        } else if (chooseType == Constants.TAKE_TYPE.VIDEO) { // gallery video
            // Picked video returns with code 402 and audio with code 404; both are handled in
            // onActivityResult.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("video/*");
            startActivityForResult(i, 402);
        } else if (chooseType == Constants.TAKE_TYPE.VOICE) { // gallery audio
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 404);
        }
    }

    @Override
    public void WalletTapped() {
        Intent i = new Intent(ProfessionalEventEditActivity.this, WalletCategoryActivity.class);
        startActivityForResult(i, Constants.WALLET_PICTURE);
    }

    @Override
    public void CancelTapped() {

    }

    void showVideoRecordDialog() {
        // Any dialog with the same tag is removed first, so only one is shown. Adding to the back
        // stack lets Back dismiss it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("VideoRecordDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        VideoRecordDialog newFragment = new VideoRecordDialog();
        newFragment.setVideoRecordDialogInterfaceHandler(this);
        newFragment.show(ft, "VideoRecordDialog");
    }

    void showAudioRecordDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("AudioRecordDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AudioRecordDialog newFragment = new AudioRecordDialog();
        newFragment.setAudioRecordDialogInterfaceHandler(this);
        newFragment.show(ft, "AudioRecordDialog");
    }

    void showChooseDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(chooseType);
        // The wallet option is offered only for photos.
        if (chooseType == Constants.TAKE_TYPE.PHOTO)
            newFragment.setIsWallet(true);
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_media_play:
                // Plays the clip in an external viewer, using the video URI if it is set and the
                // audio URI otherwise.
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (videoUri != null)
                    i.setDataAndType(videoUri, "video/*");
                else
                    i.setDataAndType(audioUri, "audio/*");
                startActivity(i);
                break;
            case R.id.img_media_close:
                // Clears both clip URIs and restores the add buttons. mediaFilePath is kept, but
                // createEventForSaving ignores it once both URIs are null.
                videoUri = null;
                audioUri = null;
                photoCloseLin.setVisibility(View.VISIBLE);
                mediaItemLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
                break;
            case R.id.img_photo_close:
                // Clears the helper's picture path and URI and the chosen bitmap, shows the
                // placeholder, and hides the video and voice buttons, since they require a photo.
                // customImage false makes validation ask for a photo again.
                imageImportHelper.setPicturePath(null);
                imageImportHelper.setPictureUri(null);
                if (eventImageBitmap != null) eventImageBitmap = null;
                itemImage.setImage(DordatixApplication.getPlaceHolder());
                itemImage.invalidate();
                customImage = false;
                photoItemLin.setVisibility(View.GONE);
                eventPhotoLin.setVisibility(View.GONE);
                addPhotoLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);
                customImage = false;
                break;
            case R.id.add_photo_lin://photo
                chooseType = Constants.TAKE_TYPE.PHOTO;
                showChooseDialog();
                break;
            case R.id.add_video_lin://video
                chooseType = Constants.TAKE_TYPE.VIDEO;
                showChooseDialog();
                break;

            case R.id.add_voice_lin://voice
                chooseType = Constants.TAKE_TYPE.VOICE;

                showChooseDialog();
                break;
        }
    }

    /**
     * The three TextWatcher methods are the listener registered on both autocomplete fields in
     * initializingViews, and all of them do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void VideoRecordEnd(String filePath, String fileName) {
        // Same length check as audio. On success the recorded file becomes the video clip.
        if (Constants.getFileLength(this, filePath) > 10)
            Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
        else {
            videoUri = Uri.fromFile(new File(filePath));
            mediaFileName = fileName;
            mediaFilePath = filePath;

            photoCloseLin.setVisibility(View.GONE);
            mediaItemLin.setVisibility(View.VISIBLE);
            addVideoLin.setVisibility(View.GONE);
            addVoiceLin.setVisibility(View.GONE);
            mediaType.setImageResource(R.drawable.video_icon_white);

            if (!customImage) {
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                photoCloseLin.setVisibility(View.GONE);
                addPhotoLin.setVisibility(View.GONE);
            }
        }
    }
    //finish activity
    private void FinishActivity(boolean hasSucceeded, boolean closeActivity, Object... args)
    {
        // With closeActivity set, it clears the wallet picture and finishes with RESULT_OK or
        // RESULT_CANCELED, adding NEW_EVENT_OBJECTID when it succeeded and an id was passed.
        // Without it, the admin page goes back to the common page, or the common page cancels the
        // screen.
        if (closeActivity)
        {
            Constants.selectedWalletPicture = null;
            Intent resultIntent = new Intent();

            if (hasSucceeded)
                if (args.length > 0)
                {
                    String _objectID = ((String) args[0]);
                    resultIntent.putExtra("NEW_EVENT_OBJECTID", _objectID);
                }

            setResult(hasSucceeded ? RESULT_OK : RESULT_CANCELED, resultIntent);
            finish();
        }
        else {
            if (is_common_setting)
            {
                // go back from admin layout to common layout
                is_common_setting = false;
                eventAdminLayout.setVisibility(View.GONE);
                eventAdminLayout.setAnimation(AnimationUtils.loadAnimation(ProfessionalEventEditActivity.this, R.animator.disappear_to_right));
                eventCommonLayout.setVisibility(View.VISIBLE);
                eventCommonLayout.setAnimation(AnimationUtils.loadAnimation(ProfessionalEventEditActivity.this, R.animator.appear_from_left));

            }
            else
            {
                Constants.selectedWalletPicture = null;
                Intent resultIntent = new Intent();
                setResult(hasSucceeded ? RESULT_OK : RESULT_CANCELED, resultIntent);
                finish();
            }
        }
    }

    /**
     * Frame that shows the event photo or the placeholder. It is bound in loadGui, and its size
     * sets the download and import dimensions.
     */
    private FramedImage itemImage;
}
