/*
 * Builds or edits a calendar event on a two-page form. The first page holds the photo, optional
 * video or voice, name, note, place, dates and repeat rules; the second holds the notification and
 * display checkboxes. onCreate inflates the views, attaches the listeners, and then either loads
 * an existing event by its ID or fills in default dates. The repeat listeners and the
 * custom-repeat controls all write to the same fields: repeating, repeatMode, the explicit week
 * and month day lists, the interval and the week position. The first save press validates the form
 * and switches pages. The second press builds an Event from those fields and the view texts, sends
 * it to the server, and closes the activity with a result.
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
import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.DordatixApplication;
import com.dordatix.Model.BitmapDownloadCallback;
import com.dordatix.Model.DateTimePicker;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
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

public class AdministrativeTaskActivity extends Activity implements View.OnClickListener, ChooseDialog.ChooseDialogInterface, TextWatcher, AudioRecordDialog.AudioRecordDialogInterface, VideoRecordDialog.VideoRecordDialogInterface {

    protected Event event;

    protected Button saveButton;
    protected Button discardButton;
    protected Button doneButton;

    private EditText nameOfSubject;
    /**
     * Media mode of a loaded event: 1 means video and 2 means audio. It is set only when the
     * event's media file has been downloaded.
     */
    private int type = 1;

    /**
     * Comes from the EVENT_TYPE extra. 0 selects the "creating event" message and passes true as
     * the second constructor argument; any other value selects the task message.
     */
    private int eventType = 0;

    /**
     * Comes from the ACCESS_TYPE extra and is turned into an Event.EventAccessType by fromInt when
     * a new event is built.
     */
    private int accessType = 0;

    /**
     * Comes from the EVENT_CATEGORY_TYPE extra and is passed unchanged to the Event constructor
     * for new events only.
     */
    private int eventCategoryType = 0;

    private FramedImage itemImage;
    private EditText noteOfSubject;
    private AutoCompleteTextView agendaWhere;
    private Button endDateButton;
    private Button startDateButton;
    private ViewGroup customRepeatLayout;
    private Spinner repeatSpinner;
    private Spinner positionInTheMonthSpinner;
    private Spinner selectedDaySpinner;
    private Spinner everySpinner;
    private RelativeLayout weeklyRepeatLayout;
    private RelativeLayout monthlyRepeatLayout;
    private TextView endDateLabel;
    private TextView repeatTextView;
    private CheckBox tabButton;
    private TextView eachTitle;
    private TextView onTheTitle;
    private RelativeLayout onTheLayout;
    private LinearLayout eachLayout;
    private CheckBox showTextOverlayCheckBox;
    private CheckBox lockScreenCheckBox;
    private CheckBox profileCheckBox;
    private CheckBox soundNotificationCheckBox;
    private DordatixSpinner notificationSpinner;
    private ListAdapter adapter;
    private AutoCompleteSearchAdapter autoCompleteSearchAdapter;
    private ListView placesList;
    private PlacesAutoCompleteAdapter placesAutoCompleteSearchAdapter;
    private RelativeLayout progressLayout;
    protected DordatixNavigationBar navBarView;
    private LinearLayout middleSectionLayout;
    private LinearLayout photoCloseLin;
    private RelativeLayout photoItemLin;
    private RelativeLayout mediaItemLin;
    private RelativeLayout mediaPlayLin;
    private RelativeLayout eventPhotoLin;
    private ImageView photoClose;
    private ImageView mediaClose;
    private ImageView mediaPlay;
    private ImageView mediaType;

    /**
     * Image file of the loaded event. getBitmapForEventSave decodes it when the user has picked no
     * new image, so an edit keeps the stored picture.
     */
    private ParseFile imageResourceFile;
    /**
     * Media file of the loaded event. It is downloaded to external storage in loadGuiFromEvent and
     * then treated like newly attached media.
     */
    private ParseFile mediaResourceFile;

    private AutoCompleteTextView txtPlacesAutocomplete;
    private Boolean is_map = false;
    /**
     * Becomes true once a photo is picked, taken, chosen from the wallet, or downloaded for a
     * loaded event. Removing the photo sets it back to false. validateAgendaItemParams refuses to
     * continue while it is false.
     */
    private boolean customImage = false;

    /**
     * Becomes true only in validateAgendaItemParams when the repeat checkbox is checked, or from a
     * loaded event. Unchecking the box sets it back to false.
     */
    protected boolean repeating = false;
    /**
     * The current repeat rule. It is changed by the basic spinner, the custom repeat spinner, the
     * each/on-the toggle and the Done button, and it is sent unchanged on save.
     */
    protected Event.RepeatMode repeatMode = Event.RepeatMode.NONE;
    /**
     * Set from the intent extras. A non-null value makes eventFromCloud load that event instead of
     * starting a new one.
     */
    protected String parseObjectID = null;
    /**
     * 1-based repeat interval: row 0 of everySpinner gives 1, row 2 gives 3.
     */
    private int customRepeatInterval = 1;
    /**
     * Week day indices 0 (Sunday) to 6 (Saturday). For the "on the" monthly mode, index 7 stands
     * for the weekend label and 8 for the business day label.
     */
    private ArrayList<Integer> explicitWeekDays = new ArrayList<Integer>();
    /**
     * Month day numbers 1 to 31. The descriptions show 31 as the "last" label.
     */
    private ArrayList<Integer> explicitMonthDays = new ArrayList<Integer>();
    /**
     * Index i holds the checkbox for day i+1; loadDaysOfTheMonth fills the list.
     */
    private ArrayList<CheckBox> daysOfTheMonthCheckboxes;
    /**
     * Index 0 is Sunday and index 6 is Saturday, which matches the numbers stored in
     * explicitWeekDays.
     */
    private ArrayList<CheckBox> daysOfTheWeekCheckboxes;
    /**
     * Used only by the "on the" monthly mode. It is set from positionInTheMonthSpinner when Done
     * is pressed.
     */
    private Event.WeekPositionWithinMonth positionInTheMonth = Event.WeekPositionWithinMonth.NONE;
    private DordatixSpinner repeatBasicPeriodSpinner;
    private static int count = 0;
    /**
     * Static, so every instance of this activity shares the list of recent places. It is replaced
     * only when saved preferences hold at least one entry.
     */
    private static ArrayList<String> placesArrayList = new ArrayList<String>();
    private CheckBox repeatCheckBox;

    private LinearLayout addPhotoLin;
    private LinearLayout addVideoLin;
    private LinearLayout addVoiceLin;
    /**
     * A non-null value means a video is attached. When both URIs are set, video takes precedence
     * on save and on play.
     */
    private Uri videoUri = null;
    /**
     * A non-null value means an audio clip is attached. Closing the media card clears both URIs.
     */
    private Uri audioUri = null;

    private String mediaFileName = null;
    /**
     * The file read into bytes on save. It is left in place when the media card is closed; the
     * URIs alone decide whether it is sent.
     */
    private String mediaFilePath = null;
    private RelativeLayout eventCommonLayout;
    private RelativeLayout eventAdminLayout;
    SharedPreferences myPrefs;
    /**
     * false while the first (common) page is shown and true on the second (admin) page. It decides
     * what save and discard do.
     */
    private Boolean is_common_setting = false;

    /**
     * A single progress dialog, passed back into Utils.showSpinnerWithText and dismissed in each
     * server callback.
     */
    private ProgressDialog dialog;

    /**
     * The order matters: views must exist before listeners are attached, and the event is loaded
     * last so that its values go through the listeners that are already in place.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loadGui();
        setListeners();
        Analytics.getInstance(this).CreateEventScreen();
        // Reads the extras and either starts loading the event or fills default dates.
        eventFromCloud();
    }
    /**
     * Extra key under which a place-picking activity returns the chosen place text.
     */
    public static final String REQUEST_PLACE = "REQUEST_PLACE";
    /**
     * Request code whose result fills the place field in onActivityResult.
     */
    public static final int REQUEST_PLACE_SELECT = 5009;
    /**
     * Sets up place autocomplete on the same view that loadGui keeps as agendaWhere, both being
     * R.id.eventWhere. It also opens the "places" preferences, which loadGui reads right after
     * this returns.
     */
    private void initializingViews() {


        placesList = (ListView) findViewById(R.id.autocompletePlacesListView);
        txtPlacesAutocomplete = (AutoCompleteTextView) findViewById(R.id.eventWhere);
        // loadGui reads the saved place list from these preferences, so this must run before that
        // read.
        myPrefs = getSharedPreferences("places", MODE_PRIVATE);
        // Registers the activity's own TextWatcher methods, whose bodies are empty.
        txtPlacesAutocomplete.addTextChangedListener(this);
        // The drop-down suggestions appear only after three characters have been typed.
        txtPlacesAutocomplete.setThreshold(3);
        txtPlacesAutocomplete.setDropDownVerticalOffset(0);
        txtPlacesAutocomplete.setDropDownHorizontalOffset(0);
        setDropDownHeightAndWidth(txtPlacesAutocomplete);
        // deviceWidth is -1 until setDropDownHeightAndWidth has run on the line above. With a
        // display 1080 pixels wide, the drop-down becomes 1056 pixels wide.
        txtPlacesAutocomplete.setDropDownWidth(deviceWidth-24);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        txtPlacesAutocomplete.setDropDownBackgroundResource(
                R.color.autocompletet_background_color);
        // The search adapter gets the progress layout so it can show or hide the spinner during
        // lookups.
        autoCompleteSearchAdapter = new
                AutoCompleteSearchAdapter("search", getApplicationContext(),
                R.layout.autocompletelistview_test, AdministrativeTaskActivity.this);
        autoCompleteSearchAdapter.setProgressLayout(progressLayout);
        // startAutoComplete may return null; in that case the field keeps no adapter and shows no
        // suggestions.
        placesAutoCompleteSearchAdapter = autoCompleteSearchAdapter.startAutoComplete();
        if (placesAutoCompleteSearchAdapter != null) {
            txtPlacesAutocomplete.setAdapter(placesAutoCompleteSearchAdapter);
        }
    }
    /**
     * Static and shared across instances. It holds -1 until a display has been measured.
     */
    public static int deviceWidth = -1;
    private int deviceHeight;
    /**
     * Records the display size in deviceWidth and deviceHeight for later sizing. It also sets
     * drop-down widths, using -1 and -2, the ViewGroup.LayoutParams values for match-parent and
     * wrap-content.
     */
    protected void setDropDownHeightAndWidth(AutoCompleteTextView myAutoComplete) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        int list_width = -1;
        int list_hieght = -2;
        myAutoComplete.setDropDownWidth(list_width);
        myAutoComplete.setDropDownWidth(list_hieght);
    }

    /**
     * Inflates the layout, looks up every view the other methods use, and sets which sections
     * start visible. It also restores recent places and attaches the place field's listeners. The
     * first page starts visible and the admin page starts hidden.
     */
    protected void loadGui() {

        setContentView(R.layout.activity_administrative_task);

        itemImage = (FramedImage) findViewById(R.id.itemImage);

        nameOfSubject = (EditText) findViewById(R.id.nameOfSubject);
        noteOfSubject = (EditText) findViewById(R.id.noteOfSubject);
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
        lockScreenCheckBox = (CheckBox) findViewById(R.id.showLockScreenCheckBox);
        profileCheckBox = (CheckBox) findViewById(R.id.showProfileCheckBox);
        soundNotificationCheckBox = (CheckBox) findViewById(R.id.showSoundNotificationCheckBox);

        customRepeatLayout = (ViewGroup) findViewById(R.id.custom_repeat_layout);
        repeatSpinner = (Spinner) findViewById(R.id.repeat_spinner);

        notificationSpinner = (DordatixSpinner) findViewById(R.id.notification_spinner);

        // In Hebrew the notification row is split 35 to 65 between the spinner and its title,
        // using zero widths and layout weights.
        if (LocaleUtils.isHebrew()){
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.35);
            notificationSpinner.setLayoutParams(params1);

            FontFitTextView notificationTitle = (FontFitTextView) findViewById(R.id.notificationTitle);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.65);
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

        // Video and voice can be added only after a photo. The image branches of onActivityResult
        // make these rows visible.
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

        // Clears the navigation bar's buttons before the day lists are built; setListeners then
        // iterates over those lists.
        disableNavigationBar();
        loadDaysOfTheMonth();
        loadDaysOfTheWeek();
        // Created here because onActivityResult and the choose-dialog callbacks use it to import
        // images.
        imageImportHelper = new ImageImportHelper(this);

        eventCommonLayout = (RelativeLayout) findViewById(R.id.event_common_layout);
        eventAdminLayout = (RelativeLayout) findViewById(R.id.event_admin_layout);
        eventCommonLayout.setVisibility(View.VISIBLE);
        eventAdminLayout.setVisibility(View.GONE);
        // Must run before the preference read below, because myPrefs is assigned inside it.
        initializingViews();
        // Places are stored as a count under array_size plus one string per key. A count of 2
        // reads placesList0 and placesList1, and any missing key yields a null entry.
        int size = myPrefs.getInt("array_size", 0);
        if (size>0) {
            String[] array = new String[size];
            for (int i=0; i<size; i++) {
                array[i] = myPrefs.getString("placesList" + i, null);
            }
            placesArrayList = new ArrayList<String>(Arrays.asList(array));
        }
        adapter = new ListAdapter(this, placesArrayList);
        adapter.notifyDataSetChanged();
        placesList.setAdapter(adapter);


        // A second watcher on the place field. It shows the progress layout once the trimmed text
        // has two or more characters; "  ab" counts as 2.
        agendaWhere.addTextChangedListener(new TextWatcher() {

            private int countForText;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countForText = agendaWhere.getText().toString().trim().length();
                if (countForText >= 2) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // When a suggestion is picked, the drop-down and spinner are closed and the final text is
        // stored through PlacesAutoCompleteAdapter.remember.
        agendaWhere.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                agendaWhere.dismissDropDown();
                progressLayout.setVisibility(View.GONE);
                PlacesAutoCompleteAdapter.remember(AdministrativeTaskActivity.this, agendaWhere.getText().toString());
            }
        });
    }

    /**
     * Wires every control to the shared repeat fields and to the date and save flow. It must run
     * after loadGui, because it iterates the day checkbox lists built there.
     */
    protected void setListeners() {

        repeatBasicPeriodSpinner.setOnItemSelectedEvenIfUnchangedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
                        String label = adapter.getItem(position).toString();
                        // repeatMode changes only when the label maps to a real mode. A label that
                        // maps to NONE, such as the custom entry, keeps the previous mode.
                        repeatMode = Event.repeatModFromString(label) == Event.RepeatMode.NONE ? repeatMode : Event.repeatModFromString(label);
                        // getRepeatDescription returns an empty string while repeating is still
                        // false, and repeating becomes true only during validation or when an
                        // event is loaded.
                        generateRepeatText();

                        // For the custom entry, the keyboard is closed on all three text fields,
                        // and the custom panel appears half a second later.
                        if (label.equals(getString(R.string.custom_label))) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(nameOfSubject.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(noteOfSubject.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(agendaWhere.getWindowToken(), 0);
                            new Handler().postDelayed(new Runnable() {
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
                }
        );
        // Checking the box replaces the end date with the repeat spinner. Unchecking it restores
        // the end date and resets the repeat state to none.
        repeatCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            repeatBasicPeriodSpinner.setVisibility(View.VISIBLE);
                            endDateButton.setVisibility(View.GONE);
                            endDateLabel.setVisibility(View.GONE);
                            generateRepeatText();
                        }
                        else {
                            repeatBasicPeriodSpinner.setVisibility(View.GONE);
                            endDateButton.setVisibility(View.VISIBLE);
                            endDateLabel.setVisibility(View.VISIBLE);
                            repeatTextView.setText("");
                            repeatMode = Event.RepeatMode.NONE;
                            repeating = false;
                        }
                        findViewById(android.R.id.content).invalidate();
                    }
                }
        );

        // The first press validates and moves to the admin page; the second press saves. See
        // saveEditedEvent.
        saveButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        saveEditedEvent(AdministrativeTaskActivity.this);
                    }
                }
        );

        // On the admin page this goes back to the first page; on the first page it closes with
        // RESULT_CANCELED.
        discardButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        FinishActivity(false, false);
                    }
                }
        );

        // Copies the custom panel's choices into repeatMode and related fields, refreshes the
        // description, then hides the panel.
        doneButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        setRepeatModeFromGui();
                        generateRepeatText();
                        customRepeatLayout.setVisibility(View.GONE);
                    }
                }
        );

        // The picker opens at the date currently shown on the button. After a pick, validation
        // runs again and may move the end date forward.
        startDateButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        DateTimePicker dateTimePicker = new DateTimePicker(AdministrativeTaskActivity.this,
                                new DateTimePicker.ICustomDateTimeListener() {
                                    @Override
                                    public void onSet(Calendar calendarSelected, Date dateSelected,
                                                      int year, String monthFullName, String monthShortName, int monthNumber,
                                                      int date, String weekDayFullName, String weekDayShortName,
                                                      int hour24, int hour12, int min, int sec,
                                                      String AM_PM) {
                                        updateDateTitle(startDateButton, dateSelected);
                                        validateAgendaItemParams();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                });
                        // If the button text does not parse, dateFromButtonText falls back to the
                        // current time.
                        dateTimePicker.setDate(dateFromButtonText(startDateButton));
                        dateTimePicker.set24HourFormat(true);
                        dateTimePicker.showDialog();
                    }
                }
        );

        // Same flow as the start button. Validation after the pick can replace an end date that
        // falls before the start.
        endDateButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        DateTimePicker dateTimePicker = new DateTimePicker(AdministrativeTaskActivity.this,
                                new DateTimePicker.ICustomDateTimeListener() {
                                    @Override
                                    public void onSet(Calendar calendarSelected, Date dateSelected,
                                                      int year, String monthFullName, String monthShortName, int monthNumber,
                                                      int date, String weekDayFullName, String weekDayShortName,
                                                      int hour24, int hour12, int min, int sec,
                                                      String AM_PM) {
                                        updateDateTitle(endDateButton, dateSelected);
                                        validateAgendaItemParams();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                });
                        dateTimePicker.setDate(dateFromButtonText(endDateButton));
                        dateTimePicker.set24HourFormat(true);
                        dateTimePicker.showDialog();
                    }
                }
        );

        // Compares the shown row text with the weekly and monthly strings, so the row views must
        // be TextViews. Any other row hides both sub-panels and leaves repeatMode as it was.
        repeatSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (((TextView) view).getText().equals(getString(R.string.weekly))) {
                            weeklyRepeatLayout.setVisibility(View.VISIBLE);
                            monthlyRepeatLayout.setVisibility(View.GONE);
                            repeatMode = Event.RepeatMode.CUSTOM_WEEKLY;
                        }
                        else if (((TextView) view).getText().equals(getString(R.string.monthly))) {
                            weeklyRepeatLayout.setVisibility(View.GONE);
                            monthlyRepeatLayout.setVisibility(View.VISIBLE);
                            // In monthly mode the each/on-the toggle decides between the two
                            // custom monthly modes.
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
                }
        );

        // Selections are not stored here; createEventForSaving reads the selected row's text when
        // it builds the event.
        notificationSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        everySpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Rows are 0-based while the interval is 1-based: row 0 means every 1, and
                        // row 3 means every 4.
                        customRepeatInterval = position+1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        // Checked selects "on the" (a week position plus a day) and shows its layout. Unchecked
        // selects "each" (explicit month days).
        tabButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            eachTitle.setTextColor(getResources().getColor(R.color.dordatix_blue));
                            onTheTitle.setTextColor(getResources().getColor(R.color.dordatix_blue_transparent));
                            onTheLayout.setVisibility(View.VISIBLE);
                            eachLayout.setVisibility(View.GONE);
                            repeatMode = Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL;
                        }
                        else {
                            eachTitle.setTextColor(getResources().getColor(R.color.dordatix_blue_transparent));
                            onTheTitle.setTextColor(getResources().getColor(R.color.dordatix_blue));
                            onTheLayout.setVisibility(View.GONE);
                            eachLayout.setVisibility(View.VISIBLE);
                            repeatMode = Event.RepeatMode.CUSTOM_MONTHLY_EACH;
                        }
                    }
                }
        );

        // Each week checkbox maps to its Calendar constant minus one, so Sunday is 0 and Saturday
        // is 6. For example, Tuesday is Calendar.TUESDAY (3) minus 1, which gives 2.
        for (CheckBox checkBox : daysOfTheWeekCheckboxes) {
            checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int day;
                            switch (buttonView.getId()) {
                                case R.id.sundayCheckBox: day = Calendar.SUNDAY-1; break;
                                case R.id.mondayCheckBox: day = Calendar.MONDAY-1; break;
                                case R.id.tuesdayCheckBox: day = Calendar.TUESDAY-1; break;
                                case R.id.wednesdayCheckBox: day = Calendar.WEDNESDAY-1; break;
                                case R.id.thursdayCheckBox: day = Calendar.THURSDAY-1; break;
                                case R.id.fridayCheckBox: day = Calendar.FRIDAY-1; break;
                                case R.id.saturdayCheckBox: day = Calendar.SATURDAY-1; break;
                                default: return;
                            }
                            // Days are added at most once, in click order. The Integer cast makes
                            // remove match by value instead of treating day as a list index.
                            if (isChecked && !explicitWeekDays.contains(day))
                                explicitWeekDays.add(day);
                            else if (!isChecked && explicitWeekDays.contains(day))
                                explicitWeekDays.remove((Integer) day);
                        }
                    }
            );
        }

        // Each month checkbox has no day of its own. The day number comes from the text of a
        // sibling DordatixTextView in the same parent. The class must match exactly, so subclasses
        // are skipped. If several match, the last one wins. If none matches, day stays -1. A
        // non-numeric label makes Integer.parseInt throw NumberFormatException.
        for(final CheckBox cBox : daysOfTheMonthCheckboxes) {
            cBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int day = -1;
                            ViewGroup parent = (ViewGroup)cBox.getParent();
                            for( int i = 0; i < parent.getChildCount(); i++ ) {
                                View v = parent.getChildAt(i);
                                if (v.getClass().equals(DordatixTextView.class)) {
                                    String num = ((TextView) v).getText().toString();
                                    day = Integer.parseInt(num);
                                }
                            }

                            // The Integer cast makes remove drop the value, not the element at
                            // that index; unchecking day 5 removes the number 5.
                            if (isChecked && !explicitMonthDays.contains(day))
                                explicitMonthDays.add(day);
                            else if (!isChecked)
                                explicitMonthDays.remove((Integer)day);
                        }
                    }
            );
        }
    }

    /**
     * On the first page this validates, then slides to the admin page and sets is_common_setting.
     * On the admin page it builds the event and updates an existing one or creates a new one. Each
     * server callback closes the spinner and the activity, with RESULT_OK only on success.
     */
    protected void saveEditedEvent(final Context context) {
        if (is_common_setting) {
            try {
                final Event item = createEventForSaving();
                // A loaded event is updated in place; otherwise a new one is created.
                if (this.event != null) {
                    dialog = Utils.showSpinnerWithText(this, getString(R.string.updating_message), dialog);
                    Server.getInstance().UpdateEvent(context, item, new ServerOperationDoneCallback() {

                        @Override
                        public void ServerOperationDone(boolean isSuccess) {
                            Utils.dismissSpinner(dialog);
                            if (isSuccess) {
                                FinishActivity(true, true);
                            } else {
                                FinishActivity(false, true);
                            }
                        }

                        @Override
                        public void ServerOperationDone(boolean isSuccess, String objectId) {
                            Utils.dismissSpinner(dialog);
                            if (isSuccess) {
                                FinishActivity(true, true);
                            } else {
                                FinishActivity(false, true);
                            }
                        }
                    });
                } else {
                    // eventType 0 shows the event message and any other value shows the task
                    // message.
                    if (eventType == 0) {
                        dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_event_message), dialog);
                    } else {
                        dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_task_message), dialog);
                    }
                    Server.getInstance().SaveEventToCloud(context, item, new ServerOperationDoneCallback() {

                        @Override
                        public void ServerOperationDone(boolean isSuccess) {
                            Utils.dismissSpinner(dialog);
                            if (isSuccess) {
                                FinishActivity(true, true);
                            } else {
                                FinishActivity(false, true);
                            }
                        }

                        @Override
                        public void ServerOperationDone(boolean isSuccess, String objectId) {
                            Utils.dismissSpinner(dialog);
                            if (isSuccess) {
                                // Only the create callback that carries an object ID stores the
                                // event in Constants.createdEvent and passes the ID back through
                                // the result intent.
                                Constants.createdEvent = item;
                                FinishActivity(true, true, objectId);
                            } else {
                                FinishActivity(false, true);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Validation shows a toast for the first problem it finds and keeps the user on the
            // first page.
            if (validateAgendaItemParams()) {
                is_common_setting = true;
                eventCommonLayout.setVisibility(View.GONE);
                eventCommonLayout.setAnimation(AnimationUtils.loadAnimation
                        (AdministrativeTaskActivity.this, R.animator.disappear_to_left));
                eventAdminLayout.setVisibility(View.VISIBLE);
                eventAdminLayout.setAnimation(AnimationUtils.loadAnimation
                        (AdministrativeTaskActivity.this, R.animator.appear_from_right));
            }
        }
    }

    /**
     * Gathers everything from the views and shared fields. The date buttons' text is the source of
     * the dates, so it must parse with Utils.getDateFormatter, or a ParseException is thrown. An
     * edit writes onto the loaded event; otherwise a new Event is constructed.
     */
    protected Event createEventForSaving() throws ParseException {

        Date startDate = Utils.getDateFormatter().parse(startDateButton.getText().toString());
        Date endDate = Utils.getDateFormatter().parse(endDateButton.getText().toString());
        // Compresses the chosen image, the loaded image, or the placeholder, in that order of
        // preference.
        byte[] byteArray = fetchBitmapBytes();

        // The selected notification row's text is sent to analytics and converted by
        // EventNotificationHelper into the period list.
        String notificationPeriodString = ((TextView) notificationSpinner.getSelectedView()).getText().toString();
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(0);
        Analytics.getInstance(this).CreateEvent(repeating,
                notificationPeriodString,
                showTextOverlayCheckBox.isChecked(),
                customImage, this.event != null);

        // media mode: 0 = none, 1 = video, 2 = sound
        int mediaMode = 0;
        byte[] mediaByteArray = null;
        // Video wins when both URIs are set. In both cases the bytes come from mediaFilePath, and
        // they are null when the read fails.
        if (videoUri != null) {
            mediaMode = 1;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        } else if (audioUri != null) {
            mediaMode = 2;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        }

        Event event;
        if (this.event != null) {
            // When editing, loaded media count as attached, so the mode becomes 0 only when the
            // media were removed.
            if (mediaMode != 0)
                this.event.setMediaByteArray(mediaByteArray);
            this.event.setMediaMode(mediaMode);
            this.event.setNameOfSubject(nameOfSubject.getText().toString());
            this.event.setNoteOfSubject(noteOfSubject.getText().toString());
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
            // An edit replaces the attendee list with an empty one; a new event also starts with
            // an empty list.
            this.event.setAttendeeList(new ArrayList<String>());
            this.event.setShowTextOverlay(showTextOverlayCheckBox.isChecked());
            this.event.setLockScreen(lockScreenCheckBox.isChecked());
            this.event.setProfile(profileCheckBox.isChecked());
            this.event.setSoundNotification(soundNotificationCheckBox.isChecked());
            this.event.setNotificationsPeriod(EventNotificationHelper.
                    NotificationPeriodListFromString(this, notificationPeriodString));
            event = this.event;
        }
        else event = new Event(
                    User.getID(),
                    eventType == 0,
                    Event.EventAccessType.fromInt(accessType),
                    eventCategoryType,
                    nameOfSubject.getText().toString(),
                    noteOfSubject.getText().toString(),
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
                    EventNotificationHelper.
                            NotificationPeriodListFromString(this, notificationPeriodString),
                    lockScreenCheckBox.isChecked(),
                    profileCheckBox.isChecked(),
                    soundNotificationCheckBox.isChecked()

        );
        return event;
    }

    /**
     * Compresses as JPEG at quality 70. Afterwards it recycles the bitmap, except the shared
     * placeholder, which must stay usable for other views.
     */
    protected byte[] fetchBitmapBytes() {
        Bitmap bm = getBitmapForEventSave();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getPlaceHolder())
            ImageUtils.SafeRecycleBitMap(bm);

        return stream.toByteArray();
    }

    /**
     * Same compression, but the bitmap spared from recycling is the default user photo rather than
     * the placeholder.
     */
    protected byte[] fetchBitmapBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getDefaultUserPhoto())
            ImageUtils.SafeRecycleBitMap(bm);

        return stream.toByteArray();
    }


    /**
     * A loaded image that fails to download or decode falls through to the placeholder.
     */
    private Bitmap getBitmapForEventSave() {
        Bitmap b = this.eventImageBitmap;
        if (b == null) {
            if (this.imageResourceFile != null) {
                try {
                    // getData is called twice: once for the bytes and once for their length.
                    b = BitmapFactory.decodeByteArray(this.imageResourceFile.getData(), 0, this.imageResourceFile.getData().length);
                    return b;
                } catch (com.parse.ParseException e) {
                }
            }
            b = DordatixApplication.getPlaceHolder();
        }
        return b;
    }

    /**
     * Request code for a camera capture that returns a thumbnail in the "data" extra.
     */
    static final int REQUEST_TAKE_PHOTO = 5010;

    /**
     * Extras that are missing read as 0, so eventType, accessType and eventCategoryType default to
     * 0.
     */
    protected void eventFromCloud() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.parseObjectID = (String) extras.getString(Event.ObjectIDKey);
            eventType = (int) extras.getInt("EVENT_TYPE");
            accessType = (int) extras.getInt("ACCESS_TYPE");
            eventCategoryType = (int) extras.getInt("EVENT_CATEGORY_TYPE");
        }

        if (parseObjectID != null) {
            fetchEventFromCloudByID();
        } else {
            setupNewEvent(new Date());
        }
    }

    /**
     * Reads the whole file in 8192-byte chunks. On an IOException it returns null, and the stream
     * is closed in every case.
     */
    private byte[] convertFileToByteArray(File f)
    {
        byte[] byteArray = null;
        InputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int bytesRead =0;

            while ((bytesRead = inputStream.read(b)) != -1)
            {
                bos.write(b, 0, bytesRead);
            }

            byteArray = bos.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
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
     * The start is formatted first, and then the same Date is moved one hour ahead for the end.
     * For example, 09:30 gives an end of 10:30, and 23:30 rolls over to 00:30 the next day.
     */
    private void setupNewEvent(Date startDate) {
        notificationSpinner.setSelection(0);
        updateDateTitle(startDateButton, startDate);
        startDate.setHours(1 + startDate.getHours());
        updateDateTitle(endDateButton, startDate);
    }

    /**
     * Shows the loading spinner and fills the form from the first returned event. With an empty
     * list, event stays null, so a later save takes the create path.
     */
    protected void fetchEventFromCloudByID() {
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
        Server.getInstance().GetEventByID(this, this.parseObjectID,
                new LoadEventsCallback() {
                    @Override
                    public void loadEventsDone(ArrayList<Event> events,
                                               boolean isSuccess) {
                        Utils.dismissSpinner(dialog);
                        if (events.size() > 0) {
                            event = events.get(0);
                            loadGuiFromEvent();
                        }
                    }
                });
    }

    /**
     * Copies the loaded event into the views and shared fields. The image and media download in
     * the background and update the views when they arrive. It ends with validation, which may
     * show a toast or move the end date.
     */
    protected void loadGuiFromEvent() {
        nameOfSubject.setText(event.getNameOfSubject());
        noteOfSubject.setText(event.getNoteOfSubject());
        // An empty or null place leaves the field as it is.
        if ((event.getWhere() != null) && !event.getWhere().equals(""))
        agendaWhere.setText(event.getWhere());
        updateDateTitle(startDateButton, event.getStartDate());
        updateDateTitle(endDateButton, event.getEndDate());

        // Downloads the event image only when none has been picked, at itemImage's current size. A
        // result sets customImage, which validation requires.
        if (eventImageBitmap == null) {
            Server.getInstance().getBitmapForEvent(this, event, itemImage.getWidth(), itemImage.getHeight(),
                    new BitmapDownloadCallback() {
                @Override
                public void downloadDoneWithBitmap(Bitmap newBitmap) {
                    if (newBitmap != null) {
                        customImage = true;
                        eventImageBitmap = newBitmap;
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
        }
        this.imageResourceFile = event.getImageResourceFile();
        this.mediaResourceFile = event.getMediaResourceFile();
        // The media file goes to the root of external storage under its stored name, and any file
        // already there with that name is deleted first.
        if (mediaResourceFile != null) {
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, com.parse.ParseException e) {
                    if (e == null) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + mediaResourceFile.getName());
                        file.delete();
                        FileOutputStream fOut;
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
                            mediaFilePath = Environment.getExternalStorageDirectory() +
                                    "/" + mediaResourceFile.getName();
                            // The loaded media play, and are saved again, like newly attached ones.
                            if (type == 2) audioUri = Uri.fromFile(new File(mediaFilePath)); else if (type == 1) videoUri = Uri.fromFile(new File(mediaFilePath));
                            // Only audio sets its icon here; a video keeps the icon already on
                            // mediaType.
                            if (type == 2) {
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                            }
                        } catch (Exception e1) {
                            // Write errors are logged under the tag SHARE, and the media card
                            // stays hidden.
                            Log.d("SHARE", e1.getMessage());
                        }

                    }
                }
            });
        }

        // The checkbox is set before repeatMode is read back, because its listener resets
        // repeatMode to NONE when it turns the box off.
        repeating = event.isRepeating();
        repeatCheckBox.setChecked(repeating);

        showTextOverlayCheckBox.setChecked(event.isShowTextOverlay());
        lockScreenCheckBox.setChecked(event.getLockScreen());
        profileCheckBox.setChecked(event.getProfile());
        soundNotificationCheckBox.setChecked(event.getSoundNotification());

        repeatMode = event.getRepeatMode();

        setSpinnerRepeatMode();
        if (repeating) {
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
            // The basic spinner row is found by the mode's text; getPosition returns -1 when no
            // row matches.
            int spinnerPos = adapter.getPosition(repeatMode.toString());
            repeatBasicPeriodSpinner.setSelection(spinnerPos);
            repeatTextView.setText(event.getRepeatDescription());
        }
        // EventNotificationHelper maps the event's notification periods to a spinner row.
        notificationSpinner.setSelection(EventNotificationHelper.NotificationSpinnerPosition(this, event));

        customRepeatInterval = event.getCustomRepeatInterval();
        setSpinnerCustomRepeatInterval();

        positionInTheMonth = event.getPositionInTheMonth();
        setSpinnerPositionInTheMonth();

        // Both helpers first clear their checkboxes, whose listeners remove days, and then check
        // the loaded days, whose listeners add them only when absent.
        updateExplicitWeekDays();
        updateExplicitMonthDay();

        validateAgendaItemParams();
    }

    /**
     * Writes the text built by getRepeatDescription into the label under the repeat controls.
     */
    private void generateRepeatText() {
        repeatTextView.setText(getRepeatDescription());
    }

    /**
     * Returns an empty string unless repeating is true and a mode is set. Otherwise it is the
     * repeat label plus the mode's text, for example the repeat label, a space, then the daily
     * string. Custom modes add their day lists, and the strings come from the application context.
     */
    public String getRepeatDescription() {
        if (!repeating || repeatMode == Event.RepeatMode.NONE) return "";
        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.repeat_label)+" ";
        switch (repeatMode) {
            case DAILY: rv = rv + cntxt.getString(R.string.daily); break;
            case WEEKLY: rv = rv + cntxt.getString(R.string.weekly); break;
            case MONTHLY: rv = rv + cntxt.getString(R.string.monthly); break;
            case ANNUALLY: rv = rv + cntxt.getString(R.string.annually); break;
            case CUSTOM_WEEKLY: rv = rv + getExplicitWeekDaysString(); break;
            case CUSTOM_MONTHLY_EACH: rv = rv + getExplicitMonthDaysString(); break;
            case CUSTOM_MONTHLY_SPECIAL: rv = rv + getSpecialMonthDayString(); break;
            default: rv = ""; break;
        }
        return rv;
    }

    /**
     * Reads only the first entry of explicitWeekDays. 0 to 6 name a week day, 7 the weekend and 8
     * business days, and anything higher empties the whole string. An empty list gives an empty
     * string.
     */
    private String getSpecialMonthDayString() {
        String rv;
        if (explicitWeekDays == null || explicitWeekDays.isEmpty())
        {
            return "";
        }
        rv = getString(R.string.monthly)+"\n"+getString(R.string.on_the_label)+" ";
        // The week position's text follows "on the", so [7] at some position reads as that
        // position followed by the weekend label.
        rv = rv + positionInTheMonth.toString()+" ";
        int dayIndx = explicitWeekDays.get(0);
        if (dayIndx <= 6) rv = rv + Event.WeekDays.values()[dayIndx].toString();
        else if (dayIndx == 7) rv = rv + getString(R.string.weekend_label);
        else if (dayIndx == 8) rv = rv + getString(R.string.business_day_label);
        else rv = "";
        return rv;
    }
    /**
     * Lists the month days in list order, showing 31 as the "last" label: [1, 15, 31] gives "1,
     * 15, " followed by that label, after the monthly and "on" prefix.
     */
    private String getExplicitMonthDaysString() {
        String rv = getString(R.string.monthly)+"\n"+getString(R.string.on__)+" ";
        for (int index=0;index<explicitMonthDays.size();index++) {
            if (explicitMonthDays.get(index) == 31)
                rv = rv + getString(R.string.last_label);
            else rv = rv + explicitMonthDays.get(index).toString();
            if (index < explicitMonthDays.size() - 1)
                rv = rv+", ";
        }
        return rv;
    }
    /**
     * Builds the weekly prefix, then names each stored day from 0 to 6 in list order; for [1, 3],
     * the names at WeekDays indices 1 and 3, separated by a comma. Entries 7 and 8 add no name.
     */
    private String getExplicitWeekDaysString() {
        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.weekly)+"\n"+cntxt.getString(R.string.on__)+" ";
        for (int indx=0;indx<explicitWeekDays.size();indx++) {
            int day = explicitWeekDays.get(indx);
            if (day <= 6) {
                rv = rv + Event.WeekDays.values()[day].toString();
                if (indx < explicitWeekDays.size() - 1)
                    rv=rv + ", ";
            }
        }
        return rv;
    }

    /**
     * Sets both navigation buttons to do nothing and removes their images.
     */
    protected void disableNavigationBar() {

        navBarView.setLeftOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );

        navBarView.setRightOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );

        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
    }

    /**
     * Returns the current time when the button text does not parse.
     */
    private Date dateFromButtonText(Button button) {
        Date date = null;
        try {
            date = Utils.getDateFormatter().parse(button.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Every date the form shows or later parses goes through this same formatter.
     */
    private void updateDateTitle(Button button, Date date) {
        String dateStr = Utils.getDateFormatter().format(date);
        button.setText(dateStr);
    }

    /**
     * Checks, in order, the photo, the name, the note, the dates and the custom repeat days. The
     * first failure returns false, with a toast except for the date case. A date text that fails
     * to parse ends the checks, and true is returned. As a side effect it sets repeating when the
     * repeat box is checked.
     */
    protected boolean validateAgendaItemParams() {
        try {
            if (!customImage) {
                Toast.makeText(this, getString(R.string.please_add_photo), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (nameOfSubject.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_add_meeting_who), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (noteOfSubject.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_add_meeting_topic), Toast.LENGTH_SHORT).show();
                return false;
            }
            Date startDate = Utils.getDateFormatter().parse(startDateButton.getText().toString());
            if (repeatCheckBox.isChecked()) {
                repeating = true;
            }
            else {
                Date endDate = Utils.getDateFormatter().parse(endDateButton.getText().toString());
                // A non-repeating end before the start is replaced by the start plus one hour and
                // shown, and false is returned without a toast. For example, start 10:00 and end
                // 09:00 becomes an end of 11:00.
                if (endDate.before(startDate)) {
                    endDate = startDate;
                    endDate.setHours(startDate.getHours() + 1);
                    updateDateTitle(endDateButton, endDate);
                    return false;
                }
            }
            // The custom day rules are checked only while the custom panel is open, and the "on
            // the" monthly mode is not checked here.
            if (this.customRepeatLayout.getVisibility() == View.VISIBLE) {
                if (this.repeatMode == Event.RepeatMode.CUSTOM_WEEKLY) {
                    if ((explicitWeekDays == null) || (explicitWeekDays.isEmpty())) {
                        Toast.makeText(this, getString(R.string.please_select_weekdays), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else
                if (this.repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_EACH) {
                    if ((explicitMonthDays == null) || (explicitMonthDays.isEmpty())) {
                        Toast.makeText(this, getString(R.string.please_select_month_days), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs from the Done button. It reads the custom panel only while the panel is visible, and
     * for "on the" it stores the week position and the single selected day.
     */
    private void setRepeatModeFromGui() {

        ///set explicit week day... if enabled
        if (this.customRepeatLayout.getVisibility() == View.VISIBLE) {
            if (((TextView) this.repeatSpinner.getSelectedView()).getText().equals(getString(R.string.weekly))) {
                this.repeatMode = Event.RepeatMode.CUSTOM_WEEKLY;
            } else if (((TextView) this.repeatSpinner.getSelectedView()).getText().equals(getString(R.string.monthly))) {
                this.repeatMode = tabButton.isChecked() ? Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL : Event.RepeatMode.CUSTOM_MONTHLY_EACH;
            }

            //weekPosition if enabled
            if (this.repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL) {
                String s = ((TextView) positionInTheMonthSpinner.getSelectedView()).getText().toString();
                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
                // The +1 skips the first enum constant, so row 0 of the spinner maps to
                // values()[1]. A text that is not found gives -1 + 1, which is index 0.
                this.positionInTheMonth = Event.WeekPositionWithinMonth.values()[adapter.getPosition(s) + 1];

                // "On the" keeps exactly one entry, the selected day's row index, which
                // getSpecialMonthDayString later reads as 0 to 6, 7 or 8.
                explicitWeekDays.clear();
                s = ((TextView) selectedDaySpinner.getSelectedView()).getText().toString();
                adapter = (ArrayAdapter<CharSequence>) selectedDaySpinner.getAdapter();
                explicitWeekDays.add(adapter.getPosition(s));
            }
        }
    }
    /**
     * Copies the event's month days into the list. Day d checks the box at index d-1, so day 1
     * checks box 0. A value outside 1 to 31 throws, and the error is logged to Crashlytics with
     * the event ID.
     */
    private void updateExplicitMonthDay() {
        // clear checkboxes
        for (CheckBox box : daysOfTheMonthCheckboxes) {
            box.setChecked(false);
        }

        if (event.getExplicitMonthDays() == null) return;
        explicitMonthDays.clear();
        explicitMonthDays.addAll( event.getExplicitMonthDays() );
        // activate checkboxes
        for (int i=0; i<explicitMonthDays.size(); i++) {
            int day = explicitMonthDays.get(i);
            try {
                daysOfTheMonthCheckboxes.get(day-1).setChecked(true);
            } catch (Exception e) {
                Crashlytics.setString("evendID", this.event.getObjectId());
                Crashlytics.logException(e);
            }

        }
    }
    /**
     * Assigns the event's own list object, so the checkbox listeners later change the event's list
     * directly. Only days 0 to 6 get a box checked.
     */
    private void updateExplicitWeekDays() {
        // clear checkboxes
        for (CheckBox box : daysOfTheWeekCheckboxes) {
            box.setChecked(false);
        }

        if (event.getExplicitWeekDays() == null) return;
        explicitWeekDays = event.getExplicitWeekDays();
        // activate checkboxes
        for (int i=0; i<explicitWeekDays.size() ; i++) {
            int day = explicitWeekDays.get(i);
            if (day > 6) continue; // ignore business day and weekend
            daysOfTheWeekCheckboxes.get(day).setChecked(true);
        }
    }
    /**
     * Selects the custom repeat row whose text equals the mode's text, and checks the toggle only
     * for the "on the" monthly mode.
     */
    private void setSpinnerRepeatMode() {

        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>)repeatSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(repeatMode.toString());
        repeatSpinner.setSelection(spinnerPos);
        tabButton.setChecked( event.getRepeatMode() == Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL );
    }
    /**
     * The interval is looked up as text, so 3 selects the row labelled "3".
     */
    private void setSpinnerCustomRepeatInterval() {

        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>)everySpinner.getAdapter();
        int spinnerPos = adapter.getPosition(""+customRepeatInterval);
        everySpinner.setSelection(spinnerPos);

    }
    /**
     * Selects the row whose text equals the stored week position's text.
     */
    private void setSpinnerPositionInTheMonth() {

        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>)positionInTheMonthSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(positionInTheMonth.toString());
        positionInTheMonthSpinner.setSelection(spinnerPos);
    }

    /**
     * Sunday-to-Saturday order makes the list index equal the day number stored in
     * explicitWeekDays.
     */
    private void loadDaysOfTheWeek() {
        if (daysOfTheWeekCheckboxes == null) {
            daysOfTheWeekCheckboxes = new ArrayList<CheckBox>();
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.sundayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.mondayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.tuesdayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.wednesdayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.thursdayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.fridayCheckBox));
            daysOfTheWeekCheckboxes.add((CheckBox)findViewById(R.id.saturdayCheckBox));
        }
    }
    /**
     * Built once, in order 1 to 31, so that index i is day i+1.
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
    protected Bitmap bitmap;
    /**
     * The image chosen in this session, or downloaded for a loaded event. A null value lets
     * getBitmapForEventSave fall back to the loaded file or the placeholder.
     */
    private Bitmap eventImageBitmap;
    private ImageImportHelper imageImportHelper;

    /**
     * Sorts results by request code: camera thumbnail, image import, picked video (401/402) or
     * audio (403/404), place selection, and wallet picture. The camera check is a separate if, so
     * the image-import check still runs after it. Each accepted image shows the photo card and
     * unlocks video and voice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK )
        {
            Bundle extras = data.getExtras();
            // The camera returns only a small thumbnail in the "data" extra; a null value leaves
            // the form unchanged.
            eventImageBitmap = (Bitmap) extras.get("data");

            if (eventImageBitmap == null) return;
            itemImage.setImage(eventImageBitmap);
            itemImage.invalidate();
            customImage = true;
            eventPhotoLin.setVisibility(View.VISIBLE);
            photoItemLin.setVisibility(View.VISIBLE);
            addPhotoLin.setVisibility(View.GONE);
            addVideoLin.setVisibility(View.VISIBLE);
            addVoiceLin.setVisibility(View.VISIBLE);
        }
        if (imageImportHelper.IsImageImportHelperRequestCode(requestCode))
        {
            // The helper scales its output to the current size of the image view.
            imageImportHelper.setOutputHeight(itemImage.getHeight());
            imageImportHelper.setOutputWidth(itemImage.getWidth());
            this.eventImageBitmap = imageImportHelper.OnActivityResult(requestCode,
                    resultCode, data);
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

        } else if ((requestCode == 401 || requestCode == 402) && data != null) {
            // A length above 10, as measured by Constants.getFileLength, shows an error and keeps
            // any earlier media.
            if (Constants.getFileLength(AdministrativeTaskActivity.this, data.getData()) > 10){
                Utils.showMessage(AdministrativeTaskActivity.this,
                        getString(R.string.notice), getString(R.string.file_length_error));
            } else {
                videoUri = data.getData();
                mediaFileName = Constants.getFileNameFromUri(AdministrativeTaskActivity.this, videoUri);
                mediaFilePath = Constants.getFilePathFromUri(AdministrativeTaskActivity.this, videoUri);
                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);
                mediaType.setImageResource(R.drawable.video_icon_white);
                // Without a photo, the photo area is shown without its close control, so the media
                // card has a place to appear.
                if (!customImage) {
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }
            }
        } else if ((requestCode == 403 || requestCode == 404) && data != null) {
            if (Constants.getFileLength(AdministrativeTaskActivity.this, data.getData()) > 10){
                Utils.showMessage(AdministrativeTaskActivity.this,
                        getString(R.string.notice), getString(R.string.file_length_error));
            } else {
                audioUri = data.getData();
                mediaFileName = Constants.getFileNameFromUri(AdministrativeTaskActivity.this, audioUri);
                mediaFilePath = Constants.getFilePathFromUri(AdministrativeTaskActivity.this, audioUri);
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
                // The place comes back under REQUEST_PLACE and replaces the field's text.
                String place = data.getExtras().getString(REQUEST_PLACE);
                agendaWhere.setText(place);
                is_map = false;
            }
        } else if (requestCode == Constants.WALLET_PICTURE && resultCode == 1) {
          // The wallet screen leaves the picture in the static Constants.selectedWalletPicture,
          // and FinishActivity clears it when the activity closes.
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

    /**
     * Same size check and card updates as a picked audio file. The recorded file's path becomes
     * both the URI and the path read on save.
     */
    @Override
    public void AudioRecordEnd(String audioFilePath, String audioFileName) {
        if (Constants.getFileLength(AdministrativeTaskActivity.this, audioFilePath) > 10){
            Utils.showMessage(AdministrativeTaskActivity.this,
                    getString(R.string.notice), getString(R.string.file_length_error));
        } else {
            audioUri = Uri.fromFile(new File(audioFilePath));
            mediaFileName = audioFileName;
            mediaFilePath = audioFilePath;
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

    /**
     * chooseType is set in onClick just before the choose dialog opens, and it decides which
     * capture flow starts.
     */
    public void TakeCameraTapped() {
        if (chooseType == Constants.TAKE_TYPE.PHOTO) {
            imageImportHelper.ImportFromCamera();
        } else if (chooseType == Constants.TAKE_TYPE.VIDEO) {
            showVideoRecordDialog();
        } else if (chooseType == Constants.TAKE_TYPE.VOICE) {
            showAudioRecordDialog();
        }
    }

    /**
     * Video is picked with request code 402 and audio with 404, and onActivityResult handles both
     * codes.
     */
    public void FromGalleryTapped() {
        if (chooseType == Constants.TAKE_TYPE.PHOTO) {
            imageImportHelper.ImportFromGallery();
        } else if (chooseType == Constants.TAKE_TYPE.VIDEO) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("video/*");
            startActivityForResult(i, 402);
        } else if (chooseType == Constants.TAKE_TYPE.VOICE) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 404);
        }
    }

    /**
     * The result comes back under Constants.WALLET_PICTURE with result code 1.
     */
    @Override
    public void WalletTapped() {
        Intent i = new Intent(this, WalletCategoryActivity.class);
        startActivityForResult(i, Constants.WALLET_PICTURE);
    }

    @Override
    public void CancelTapped() {

    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction, so only one stays
     * open.
     */
    void showVideoRecordDialog() {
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

    /**
     * Same pattern as the video dialog: the earlier instance is removed, and the new dialog
     * reports back through AudioRecordEnd.
     */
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

    /**
     * The dialog offers the wallet source only for photos.
     */
    void showChooseDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(chooseType);
        if (chooseType == Constants.TAKE_TYPE.PHOTO) {
            newFragment.setIsWallet(true);
        }
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");

    }

    /**
     * Static, so it is shared by every instance of this activity. It is set before each choose
     * dialog and read in its callbacks.
     */
    public static Constants.TAKE_TYPE chooseType;
    /**
     * Handles media playback, removal of media or photo, and the three "add" rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_media_play:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Video is played when present; otherwise audio is played.
                if (videoUri != null){
                    intent.setDataAndType(videoUri, "video/*");
                } else {
                    intent.setDataAndType(audioUri, "audio/*");
                }
                startActivity(intent);
                break;
            case R.id.img_media_close:
                // Clearing both URIs makes the next save send media mode 0, while mediaFilePath is
                // left unchanged.
                videoUri = null;
                audioUri = null;
                photoCloseLin.setVisibility(View.VISIBLE);
                mediaItemLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
                break;
            case R.id.img_photo_close:
                // Resets the import helper's path and URI and shows the placeholder. customImage
                // becomes false, so validation will ask for a photo again.
                imageImportHelper.setPicturePath(null);
                imageImportHelper.setPictureUri(null);
                if (eventImageBitmap != null){
                    eventImageBitmap = null;
                }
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
            case R.id.add_photo_lin:
                // The type is stored before showing the dialog, because the dialog's callbacks
                // read it.
                chooseType = Constants.TAKE_TYPE.PHOTO;
                showChooseDialog();
                break;
            case R.id.add_video_lin:
                chooseType = Constants.TAKE_TYPE.VIDEO;
                showChooseDialog();
                break;
            case R.id.add_voice_lin:
                chooseType = Constants.TAKE_TYPE.VOICE;
                showChooseDialog();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Same as AudioRecordEnd, but it sets videoUri and the video icon.
     */
    @Override
    public void VideoRecordEnd(String videoFilePath, String videoFileName) {
        if (Constants.getFileLength(AdministrativeTaskActivity.this, videoFilePath) > 10){
            Utils.showMessage(AdministrativeTaskActivity.this,
                    getString(R.string.notice), getString(R.string.file_length_error));
        } else {
            videoUri = Uri.fromFile(new File(videoFilePath));
            mediaFileName = videoFileName;
            mediaFilePath = videoFilePath;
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

    /**
     * With withFinish true, it clears the wallet picture, puts the first objectId entry under
     * NEW_EVENT_OBJECTID on success, sets RESULT_OK or RESULT_CANCELED, and closes. With
     * withFinish false, on the admin page it slides back to the first page. On the first page it
     * closes with a result and adds no object ID.
     */
    private void FinishActivity(boolean withSuccess, boolean withFinish, Object... objectId) {
        if (withFinish) {
            Constants.selectedWalletPicture = null;
            Intent resultIntent = new Intent();
            if (withSuccess) {
                if (objectId.length > 0) {
                    // The first variable argument must be a String, otherwise the cast throws
                    // ClassCastException.
                    String _objectID = (String) objectId[0];
                    resultIntent.putExtra("NEW_EVENT_OBJECTID", _objectID);
                }

            }
            setResult(withSuccess ? Activity.RESULT_OK
                    : Activity.RESULT_CANCELED, resultIntent);
            finish();
        } else {
            if (is_common_setting) {
                is_common_setting = false;
                eventAdminLayout.setVisibility(View.GONE);
                eventAdminLayout.setAnimation(AnimationUtils.loadAnimation
                        (AdministrativeTaskActivity.this, R.animator.disappear_to_right));
                eventCommonLayout.setVisibility(View.VISIBLE);
                eventCommonLayout.setAnimation(AnimationUtils.loadAnimation
                        (AdministrativeTaskActivity.this, R.animator.appear_from_left));
            }
            else {
                Constants.selectedWalletPicture = null;
                Intent resultIntent = new Intent();
                setResult(withSuccess ? Activity.RESULT_OK
                        : Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        }
    }

    public enum TAKE_TYPE {
        PHOTO,
        VIDEO,
        VOICE
    }
}
