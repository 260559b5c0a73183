package com.dordatix.Activities.AgendaItemEdit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.Activities.Common.AudioRecordDialog;
import com.dordatix.Activities.Common.ChooseDialog;
import com.dordatix.Activities.Common.VideoRecordDialog;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the callback target for the chooser and record dialogs: ChooseDialog calls
 * TakeCameraTapped, FromGalleryTapped, WalletTapped or CancelTapped, and the record dialogs call
 * AudioRecordEnd and VideoRecordEnd, so each dialog's result lands in this activity's media
 * fields. The TextWatcher methods have empty bodies.
 */
public class FinanceTaskActivity extends Activity implements View.OnClickListener, ChooseDialog.ChooseDialogInterface, TextWatcher, AudioRecordDialog.AudioRecordDialogInterface , VideoRecordDialog.VideoRecordDialogInterface{

    public enum TAKE_TYPE {
        PHOTO,
        VIDEO,
        VOICE;
    }

    private FramedImage itemImage;
    private EditText nameOfSubject;
    private EditText amount;

    private Button startDateButton;
    private Button endDateButton;
    private AutoCompleteTextView agendaWhere;

    protected DordatixNavigationBar navBarView;
    protected Button saveButton;
    protected Button discardButton;
    private CheckBox repeatCheckBox;
    private CheckBox showTextOverlayCheckBox;
    private CheckBox lockScreenCheckBox;
    private CheckBox profileCheckBox;
    private CheckBox soundNotificationCheckBox;
    private TextView repeatTextView;
    private DordatixSpinner repeatBasicPeriodSpinner;
    private Spinner repeatSpinner;
    private DordatixSpinner notificationSpinner;
    private Spinner positionInTheMonthSpinner;
    private Spinner selectedDaySpinner;
    private Spinner everySpinner;
    private ArrayList<CheckBox> daysOfTheWeekCheckboxes;
    private ArrayList<CheckBox> daysOfTheMonthCheckboxes;
    private CheckBox tabButton;

    private RelativeLayout eventCommonLayout;
    private RelativeLayout eventAdminLayout;

    private LinearLayout addPhotoLin;
    private LinearLayout addVideoLin;
    private LinearLayout addVoiceLin;
    private LinearLayout photoCloseLin;
    private RelativeLayout photoItemLin;
    private RelativeLayout mediaItemLin;
    private RelativeLayout mediaPlayLin;
    private RelativeLayout eventPhotoLin;
    private ImageView photoClose;
    private ImageView mediaClose;
    private ImageView mediaPlay;
    private ImageView mediaType;

    // Dialog
    public Constants.TAKE_TYPE chooseType;


    // variables
    private boolean customImage = false;
    /**
     * Copied into the saved event. Set to true by validateAgendaItemParams when the repeat
     * checkbox is checked, cleared when the box is unchecked, and loaded from an edited event;
     * getRepeatDescription yields an empty string while this is false, even when repeatMode is
     * set.
     */
    protected boolean repeating = false;
    /**
     * Written by the basic repeat spinner, the custom repeat spinner, the month tab checkbox and
     * the Done button, so it holds whichever of these ran last; it goes back to NONE when the
     * repeat checkbox is unchecked.
     */
    protected Event.RepeatMode repeatMode = Event.RepeatMode.NONE;
    /**
     * Taken from the intent extras; when non-null the activity fetches that event instead of
     * setting up a blank form.
     */
    protected String parseObjectID = null;
    /**
     * Non-null only after fetchEventFromCloudByID receives an event. It selects the update path in
     * saveEditedEvent, and createEventForSaving then writes the form values into this same object
     * instead of building a new one.
     */
    protected Event event;
    /**
     * Repeat every N periods, set from the every spinner as position + 1, so the third entry
     * (position 2) gives 3.
     */
    private int customRepeatInterval = 1;
    /**
     * Week day indexes, 0 for Sunday up to 6 for Saturday, matching the order of the day
     * checkboxes. In CUSTOM_MONTHLY_SPECIAL mode setRepeatModeFromGui replaces the contents with a
     * single index from the selected day spinner, where 7 and 8 are read back as weekend and
     * business day.
     */
    private ArrayList<Integer> explicitWeekDays = new ArrayList<Integer>();
    /**
     * Day numbers parsed from the month checkbox labels, kept in the order they were checked; 31
     * is displayed with the last-day label.
     */
    private ArrayList<Integer> explicitMonthDays =new ArrayList<Integer>();
    /**
     * Set in setRepeatModeFromGui from the on-the-order spinner; used in the
     * CUSTOM_MONTHLY_SPECIAL text and saved with the event.
     */
    private Event.WeekPositionWithinMonth positionInTheMonth = Event.WeekPositionWithinMonth.NONE;
    /**
     * Bitmap currently shown as the event picture, or null when none was picked or it was removed.
     * fetchBitmapBytes encodes it and leaves it unrecycled because the view still draws it.
     */
    private Bitmap eventImageBitmap;
    /**
     * Files of an edited event: the image is decoded as a fallback when no new bitmap exists, and
     * the media file is downloaded to external storage so it can be played and saved again.
     */
    private ParseFile imageResourceFile;
    private ParseFile mediaResourceFile;

    // views
    private TextView eachTitle;
    private TextView onTheTitle;
    private RelativeLayout onTheLayout;
    private LinearLayout eachLayout;

    // layouts
    private ViewGroup customRepeatLayout;
    private RelativeLayout weeklyRepeatLayout;
    private RelativeLayout monthlyRepeatLayout;

    protected Button doneButton;
    private LinearLayout middleSectionLayout;

    /**
     * Request code whose result carries the picture as a Bitmap in the data extra;
     * onActivityResult reads it from there.
     */
    static final int REQUEST_TAKE_PHOTO = 5010;
    private static int count = 0;
    private ImageImportHelper imageImportHelper;
    /**
     * Progress spinner reused for loading and saving; Utils.showSpinnerWithText receives the
     * previous instance and its return value replaces it.
     */
    private ProgressDialog dialog;

    /**
     * Only one clip is saved: createEventForSaving checks videoUri first, so when both are set the
     * video wins. The media close button clears both.
     */
    private Uri videoUri = null;
    private Uri audioUri = null;

    private String mediaFileName = null;
    /**
     * Path of the clip on disk; createEventForSaving reads the bytes from this path, not from the
     * Uri.
     */
    private String mediaFilePath = null;
    /**
     * Set by the media close button; lets a save of an edited event write media mode 0 even though
     * the event still has a stored media file.
     */
    private boolean mediaRemoved = false;

    private TextView endDateLabel;

    /**
     * Media mode of a loaded event's clip, using the numbering createEventForSaving uses: 1 for
     * video, 2 for audio.
     */
    private int type = 1;
    /**
     * From the EVENT_TYPE extra, 0 when absent; a new Event receives the boolean eventType == 0.
     */
    private int eventType = 0;
    /**
     * From the ACCESS_TYPE extra, converted with Event.EventAccessType.fromInt when a new event is
     * built.
     */
    private int accessType = 0;
    private int eventCategoryType = 0;

    /**
     * False while the first page (event_common_layout) is shown and true on the second page
     * (event_admin_layout); saveEditedEvent and FinishActivity branch on it.
     */
    private Boolean is_common_setting = false;
    /**
     * Saved with the event; loadGui sets it to false for French, Portuguese, Spanish and Russian
     * device languages.
     */
    private Boolean isUsd = true;

    protected Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: loadGui builds the day checkbox lists that setListeners iterates, and
        // eventFromCloud runs last so that values loaded into checkboxes and spinners pass through
        // listeners that are already registered.
        super.onCreate(savedInstanceState);

        loadGui();
        setListeners();
        Analytics.getInstance(this).CreateEventScreen();
        eventFromCloud();
    }

    protected void loadGui() {

        setContentView(R.layout.activity_finance_task);

        itemImage = (FramedImage)findViewById(R.id.itemImage);
        nameOfSubject = (EditText) findViewById(R.id.nameOfSubject);
        amount = (EditText) findViewById(R.id.amount);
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

        // Under a Hebrew locale the notification row is re-weighted, giving the spinner weight .35
        // and the title weight .65 of the row width.
        if(LocaleUtils.isHebrew()){
            // RTL support
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float).35);
            notificationSpinner.setLayoutParams(params1);
            FontFitTextView notificationTitle = (FontFitTextView) findViewById(R.id.notificationTitle);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float).65);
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
        onTheLayout = (RelativeLayout)findViewById(R.id.on_the_layout);
        eachLayout = (LinearLayout)findViewById(R.id.each_layout);

        doneButton = (Button) findViewById(R.id.doneBtn);
        middleSectionLayout = (LinearLayout) findViewById(R.id.middleSectionLayout);

        addPhotoLin = (LinearLayout)findViewById(R.id.add_photo_lin);
        addVideoLin = (LinearLayout)findViewById(R.id.add_video_lin);
        addVoiceLin = (LinearLayout)findViewById(R.id.add_voice_lin);
        photoCloseLin = (LinearLayout)findViewById(R.id.lin_photo_close);

        // The three add rows, the photo close row and the media icons below all share this
        // activity's onClick, which dispatches on the view ID.
        addPhotoLin.setOnClickListener(this);
        addVideoLin.setOnClickListener(this);
        addVoiceLin.setOnClickListener(this);

        photoCloseLin.setOnClickListener(this);

        // Video and voice can only be added once a picture is present; the picture branches of
        // onActivityResult and the image download callback make these rows visible.
        addVideoLin.setVisibility(View.GONE);
        addVoiceLin.setVisibility(View.GONE);

        photoItemLin = (RelativeLayout)findViewById(R.id.photo_item_lin);
        mediaItemLin = (RelativeLayout)findViewById(R.id.media_item_lin);
        mediaPlayLin = (RelativeLayout)findViewById(R.id.media_play_lin);
        eventPhotoLin = (RelativeLayout)findViewById(R.id.event_photo_lin);
        photoClose = (ImageView)findViewById(R.id.img_photo_close);
        mediaClose = (ImageView)findViewById(R.id.img_media_close);
        mediaPlay = (ImageView)findViewById(R.id.img_media_play);
        mediaType = (ImageView)findViewById(R.id.img_media_type);

        photoClose.setOnClickListener(this);
        mediaClose.setOnClickListener(this);
        mediaPlay.setOnClickListener(this);

        disableNavigationBar();
        // Both checkbox lists must exist before setListeners runs, since it attaches a listener to
        // every entry.
        loadDaysOfTheMonth();
        loadDaysOfTheWeek();

        imageImportHelper = new ImageImportHelper(this);

        eventCommonLayout = (RelativeLayout) findViewById(R.id.event_common_layout);
        eventAdminLayout = (RelativeLayout) findViewById(R.id.event_admin_layout);

        // The form starts on the first page, matching is_common_setting being false.
        eventCommonLayout.setVisibility(View.VISIBLE);
        eventAdminLayout.setVisibility(View.GONE);

        // Compares the two-letter language code of the default locale; any other language keeps
        // isUsd true and the layout's default background for the amount field.
        if(Locale.getDefault().getLanguage().equals("fr") || Locale.getDefault().getLanguage().equals("pt") || Locale.getDefault().getLanguage().equals("es") || Locale.getDefault().getLanguage().equals("ru")){
            isUsd = false;
            amount.setBackgroundResource(R.drawable.euros_med_input);
        }
    }

    /**
     * Wires the widgets to the repeat and date state. Must run after loadGui, which assigns the
     * views and fills the two day checkbox lists.
     */
    protected void setListeners() {

        // This spinner variant reports a selection even when the same item is picked again, so
        // choosing Custom a second time reopens the custom panel.
        repeatBasicPeriodSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
                String label = adapter.getItem(position).toString();
                // The label is mapped with Event.repeatModFromString; a label that maps to NONE
                // keeps the earlier repeatMode instead of clearing it.
                repeatMode = (Event.repeatModFromString(label) == Event.RepeatMode.NONE) ? repeatMode : Event.repeatModFromString(label);
                generateRepeatText();
                // For Custom, the keyboard is hidden from all three text fields and the custom
                // repeat panel is shown 500 ms later by a Handler on the main thread.
                if (label.equals(getString(R.string.custom_label))) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameOfSubject.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(amount.getWindowToken(), 0);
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
        });

        // Toggles between a repeat rule and an end date: checking shows the basic period spinner
        // and hides the end date; unchecking brings the end date back and resets repeatMode to
        // NONE and repeating to false. Checking does not set repeating; validateAgendaItemParams
        // does that.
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
                findViewById(android.R.id.content).invalidate();
            }
        });


        // On the first page this validates and moves to the second page; on the second page it
        // builds and uploads the event.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    saveEditedEvent(FinanceTaskActivity.this);
            }
        });

        // Passing withFinish false makes FinishActivity step back to the first page when on the
        // second, and close the activity as cancelled when already on the first.
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActivity(false, false);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRepeatModeFromGui reads the panel only while it is visible, so it must run
                // before the panel is hidden.
                setRepeatModeFromGui();
                generateRepeatText();
                customRepeatLayout.setVisibility(View.GONE);
            }
        });

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a 24-hour date-time picker seeded from the button's current text; a chosen
                // value replaces the text and revalidates, which can move the end date when it now
                // falls before the start.
                final DateTimePicker dateTimePicker =   new DateTimePicker(FinanceTaskActivity.this, new DateTimePicker.ICustomDateTimeListener() {
                    @Override
                    public void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {
                        updateDateTitle(startDateButton, dateSelected);
                        validateAgendaItemParams();
                    }
                    @Override
                    public void onCancel() {
                    }
                });

                // When the text cannot be parsed, dateFromButtonText falls back to the current
                // time.
                dateTimePicker.setDate(dateFromButtonText(startDateButton));
                dateTimePicker.set24HourFormat(true);
                dateTimePicker.showDialog();
            }
        });

        // Same flow as the start date picker, writing to the end date button.
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateTimePicker dateTimePicker =   new DateTimePicker(FinanceTaskActivity.this, new DateTimePicker.ICustomDateTimeListener() {
                    @Override
                    public void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {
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
        });

        // Picks the custom layout from the selected item's text: weekly shows the week day
        // checkboxes and sets CUSTOM_WEEKLY, monthly shows the month layout and takes the monthly
        // mode from tabButton, and any other item hides both and leaves repeatMode unchanged. The
        // item view is cast to TextView to read its label.
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((TextView)view).getText().equals(getString(R.string.weekly))) {
                    weeklyRepeatLayout.setVisibility(View.VISIBLE);
                    monthlyRepeatLayout.setVisibility(View.GONE);
                    repeatMode = Event.RepeatMode.CUSTOM_WEEKLY;
                } else if (((TextView)view).getText().equals(getString(R.string.monthly))) {
                    weeklyRepeatLayout.setVisibility(View.GONE);
                    monthlyRepeatLayout.setVisibility(View.VISIBLE);
                    repeatMode = (tabButton.isChecked()) ? Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL : Event.RepeatMode.CUSTOM_MONTHLY_EACH;
                } else {
                    weeklyRepeatLayout.setVisibility(View.GONE);
                    monthlyRepeatLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // No action on selection; createEventForSaving reads the chosen notification period from
        // the selected view's text.
        notificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        everySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                customRepeatInterval = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checked shows the on-the layout and sets CUSTOM_MONTHLY_SPECIAL; unchecked shows the day
        // grid and sets CUSTOM_MONTHLY_EACH. The two titles swap between the full and the
        // transparent blue.
        tabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Each week day checkbox maps its view ID to a day index, Sunday 0 through Saturday 6; an
        // unknown ID returns without changing the list.
        for (CheckBox checkBox:daysOfTheWeekCheckboxes) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int day;

                    switch (buttonView.getId()) {
                        case R.id.sundayCheckBox: {
                            day = 0;
                            break;
                        }
                        case R.id.mondayCheckBox: {
                            day = 1;
                            break;
                        }
                        case R.id.tuesdayCheckBox: {
                            day = 2;
                            break;
                        }
                        case R.id.wednesdayCheckBox: {
                            day = 3;
                            break;
                        }
                        case R.id.thursdayCheckBox: {
                            day = 4;
                            break;
                        }
                        case R.id.fridayCheckBox: {
                            day = 5;
                            break;
                        }
                        case R.id.saturdayCheckBox: {
                            day = 6;
                            break;
                        }
                        default:{
                            return;
                        }
                    }
                    // The contains checks keep the list free of duplicates, so a tick for a day
                    // that is already listed, as when updateExplicitWeekDays ticks the loaded
                    // days, adds nothing.
                    if (isChecked && !explicitWeekDays.contains(Integer.valueOf(day))) {
                        explicitWeekDays.add(Integer.valueOf(day));
                    } else if (!isChecked && explicitWeekDays.contains(Integer.valueOf(day))){
                        explicitWeekDays.remove(Integer.valueOf(day));
                    }

                }
            });
        }

        for (final CheckBox cBox:daysOfTheMonthCheckboxes) {
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The day number comes from the text of the sibling DordatixTextView in the same
                    // parent. The class match is exact, so a subclass is not picked up, and if
                    // none is found the day stays -1. A label that is not numeric makes parseInt
                    // throw.
                    int day = -1;
                    ViewGroup parent = (ViewGroup)cBox.getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View v = parent.getChildAt(i);
                        if (v.getClass().equals(DordatixTextView.class)){
                            String num = ((TextView) v).getText().toString();
                            day = Integer.parseInt(num);
                        }
                    }

                    // Unchecking removes the day if present; checking a day already listed adds
                    // nothing, so loading an event's days and then ticking their boxes leaves one
                    // entry each.
                    if (isChecked && !explicitMonthDays.contains(Integer.valueOf(day))){
                        explicitMonthDays.add(Integer.valueOf(day));
                    }else if(!isChecked){
                        explicitMonthDays.remove(Integer.valueOf(day));
                    }
                }
            });
        }
    }

    /**
     * Called by the Save button. On the first page it only validates and switches pages; on the
     * second page it builds the event and calls Server.UpdateEvent when an event was loaded, or
     * Server.SaveEventToCloud otherwise.
     */
    protected void saveEditedEvent(Context context) {
        if(is_common_setting){
            try {
                // createEventForSaving throws ParseException when a date button's text cannot be
                // parsed and IllegalStateException when an attached clip cannot be read; the catch
                // below shows the message and the activity stays open.
                final Event item = createEventForSaving();
                if (event != null) {
                    dialog = Utils.showSpinnerWithText(this, getString(R.string.updating_message), dialog);
                    // Both callback overloads dismiss the spinner and close the activity; only the
                    // overload that receives an object ID passes it on through FinishActivity, and
                    // a failure closes with RESULT_CANCELED.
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
                                FinishActivity(true, true, objectId);
                            } else {
                                FinishActivity(false, true);
                            }
                        }
                    });

                } else {
                    dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_task_message), dialog);
                    Server.getInstance().SaveEventToCloud(context,item, new ServerOperationDoneCallback() {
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
                                // Only a successful create that reports an object ID publishes the
                                // new event through Constants.createdEvent.
                                Constants.createdEvent = item;

                                FinishActivity(true, true, objectId);
                            } else {
                                FinishActivity(false, true);
                            }
                        }
                    });

                }
            } catch (Exception e){
                e.printStackTrace();
                Utils.showMessage(this, getString(R.string.notice), String.valueOf(e.getLocalizedMessage()));
            }
        } else {
            // Moves to the second page only when validation passes; each failed check has already
            // shown its own toast.
            if(validateAgendaItemParams()){
                is_common_setting = true;
                eventCommonLayout.setVisibility(View.GONE);
                eventCommonLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_to_left));
                eventAdminLayout.setVisibility(View.VISIBLE);
                eventAdminLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_right));
            }
        }
    }

    /**
     * Collects the form into an Event. For a loaded event the existing object is updated in place
     * and returned; otherwise a new Event is built for the current user. Dates are parsed from the
     * button texts, which updateDateTitle wrote with the same formatter, so that text parses back.
     */
    protected Event createEventForSaving() throws ParseException {

        Date startDate = Utils.getDateFormatterFortime().parse(startDateButton.getText().toString());
        Date endDate = Utils.getDateFormatterFortime().parse(endDateButton.getText().toString());
        // fetchBitmapBytes may recycle a temporary bitmap it decoded, but not the displayed
        // eventImageBitmap.
        byte[] byteArray = fetchBitmapBytes();
        // The notification period comes from the text of the selected spinner view and is turned
        // into a list by EventNotificationHelper.
        String notificationPeriodString = ((TextView) notificationSpinner.getSelectedView()).getText().toString();
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(Integer.valueOf(0));
        Analytics.getInstance(this).CreateEvent(repeating, notificationPeriodString, showTextOverlayCheckBox.isChecked(), customImage, (event != null));

        byte[] mediaByteArray = null;

        // Media mode numbering: 1 video, 2 audio, 0 none. Both clip types are read from
        // mediaFilePath, and convertFileToByteArray returns null on a read error, which the check
        // below turns into an exception.
        int mediaMode;
        if (videoUri != null){
            mediaMode = 1;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        } else if (audioUri != null){
            mediaMode = 2;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        } else {
            mediaMode = 0;
        }
        if (mediaMode != 0 && mediaByteArray == null) throw new IllegalStateException("Media file could not be read");

        Event event;
        if ( this.event != null) {
            // Loaded media count as attached, so the mode becomes 0 only when the media were
            // removed.
            if (mediaMode != 0) this.event.setMediaByteArray(mediaByteArray);
            // Worked cases for an edited event: a loaded audio clip whose download has finished
            // set audioUri, so mode 2 is written with the re-read bytes; after the media close
            // button, mode 0 is written; if the download has not finished yet, audioUri is null
            // and mediaResourceFile is non-null, so the stored mode and media are left as they
            // were.
            if (mediaMode != 0 || mediaRemoved || mediaResourceFile == null) this.event.setMediaMode(mediaMode);
            this.event.setNameOfSubject(nameOfSubject.getText().toString());
            this.event.setAmount(amount.getText().toString());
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
            // The attendee list is replaced by an empty list on each save of an edited event, as
            // it is for a new one.
            this.event.setAttendeeList(new ArrayList<String>());
            this.event.setShowTextOverlay(showTextOverlayCheckBox.isChecked());
            this.event.setLockScreen(lockScreenCheckBox.isChecked());
            this.event.setProfile(profileCheckBox.isChecked());
            this.event.setSoundNotification(soundNotificationCheckBox.isChecked());
            this.event.setNotificationsPeriod(EventNotificationHelper.NotificationPeriodListFromString(this, notificationPeriodString));
            this.event.setIsUsd(isUsd);

            event = this.event;
        } else {
            // A new event gets media bytes only when mediaMode is non-zero; otherwise
            // mediaByteArray stays null.
            event = new Event(User.getID(), true, (eventType == 0), Event.EventAccessType.fromInt(accessType), eventCategoryType,
                    nameOfSubject.getText().toString(), amount.getText().toString(), true, byteArray, mediaByteArray, startDate, endDate, repeating,
                    repeatMode, customRepeatInterval, explicitWeekDays, explicitMonthDays,
                    positionInTheMonth, agendaWhere.getText().toString(), new ArrayList<String>(), showTextOverlayCheckBox.isChecked(), mediaMode,
                            EventNotificationHelper.NotificationPeriodListFromString(this, notificationPeriodString),
                            lockScreenCheckBox.isChecked(), profileCheckBox.isChecked(), soundNotificationCheckBox.isChecked(), isUsd);
        }

        return event;
    }

    /**
     * Returns JPEG bytes of the picture chosen by getBitmapForEventSave; with nothing picked and
     * no stored image, that is the application placeholder.
     */
    protected byte[] fetchBitmapBytes() {
        Bitmap bm = getBitmapForEventSave();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes at JPEG quality 70. Any bitmap other than the shared placeholder and the
        // displayed eventImageBitmap is then passed to ImageUtils.SafeRecycleBitMap.
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getPlaceHolder() && bm != eventImageBitmap) {
            ImageUtils.SafeRecycleBitMap(bm);
        }
        return stream.toByteArray();
    }

    /**
     * Unlike the no-argument version, this one recycles the given bitmap after encoding unless it
     * is the default user photo, so the caller must not draw it afterwards.
     */
    protected byte[] fetchBitmapBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getDefaultUserPhoto()) {
            ImageUtils.SafeRecycleBitMap(bm);
        }
        return stream.toByteArray();
    }

    /**
     * Picks the picture to save: the displayed bitmap first, then the stored image of a loaded
     * event decoded from its ParseFile, then the application placeholder. A ParseException while
     * reading the file falls through to the placeholder.
     */
    private Bitmap getBitmapForEventSave() {
        Bitmap b = eventImageBitmap;
        if (b == null) {
            if (imageResourceFile != null) {
                try {
                    // getData is called twice here, once for the bytes and once for their length.
                    b = BitmapFactory.decodeByteArray(imageResourceFile.getData(), 0, imageResourceFile.getData().length);
                    return b;
                } catch (com.parse.ParseException e) {
                }
            }
            b = DordatixApplication.getPlaceHolder();
        }
        return b;
    }

    /**
     * Reads the intent extras; Bundle.getInt returns 0 for the three type keys when they are
     * absent. An object ID selects the edit path; otherwise the form gets default dates starting
     * now.
     */
    protected void eventFromCloud() {
        Bundle extras = getIntent().getExtras();
        if( extras != null) {
            parseObjectID = extras.getString(Event.ObjectIDKey);
            eventType = extras.getInt("EVENT_TYPE");
            accessType = extras.getInt("ACCESS_TYPE");
            eventCategoryType = extras.getInt("EVENT_CATEGORY_TYPE");
            if (parseObjectID != null) {
                fetchEventFromCloudByID();
            } else {
                setupNewEvent(new Date());
            }
        } else {
            setupNewEvent(new Date());
        }
    }

    /**
     * Reads the whole file in 8 KB chunks. Returns null when opening or reading fails, including a
     * missing file, and the stream is closed in the finally block either way.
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
     * Fills a blank form: first notification entry, start at the given time, end one hour later.
     * Example: 23:30 gives an end of 00:30 on the next day, since Date.setHours rolls the extra
     * hour over. The start title is formatted before the Date is changed, so the change affects
     * only the end.
     */
    private void setupNewEvent(Date startDate) {
        notificationSpinner.setSelection(0);
        updateDateTitle(startDateButton, startDate);
        startDate.setHours(startDate.getHours() + 1);
        updateDateTitle(endDateButton, startDate);
    }

    /**
     * Shows the loading spinner, then asks Server for the event by ID. Only the first returned
     * event is used; when the list is empty the form is left without the default dates
     * setupNewEvent would give.
     */
    protected void fetchEventFromCloudByID() {
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
        Server.getInstance().GetEventByID(this, parseObjectID, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                Utils.dismissSpinner(dialog);
                if (events.size() > 0) {
                    event = events.get(0);
                    loadGuiFromEvent();
                }
            }
        });
    }

    /**
     * Copies a loaded event into the widgets. Several setChecked and setSelection calls here can
     * trigger the listeners from setListeners, which write repeatMode and the day lists, so the
     * order of the steps below matters.
     */
    protected void loadGuiFromEvent() {
        nameOfSubject.setText(event.getNameOfSubject());
        amount.setText(event.getAmount());

        // The place is written only when the event has a non-empty value; otherwise the field is
        // left untouched.
        if(event.getWhere() != null && !event.getWhere().equals("")){
            agendaWhere.setText(event.getWhere());
        }

        updateDateTitle(startDateButton, event.getStartDate());
        updateDateTitle(endDateButton, event.getEndDate());
        // The stored picture is downloaded at the image view's current size only when no bitmap is
        // set yet; a successful download sets customImage so validation accepts the form, and
        // offers video and voice only when no clip is attached.
        if (eventImageBitmap == null) {
            Server.getInstance().getBitmapForEvent(this, event, itemImage.getWidth(), itemImage.getHeight(), new BitmapDownloadCallback() {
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
        imageResourceFile = event.getImageResourceFile();
        mediaResourceFile = event.getMediaResourceFile();
        if (mediaResourceFile != null){
            // The clip is downloaded in the background and written to the external storage root
            // under the ParseFile's name, deleting any earlier file there first; that path then
            // feeds playback and the next save.
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, com.parse.ParseException e) {
                    if (e == null){
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + mediaResourceFile.getName());
                        file.delete();
                        try
                        {
                            FileOutputStream fOut = new FileOutputStream(file);
                            try {
                                fOut.write(bytes);
                                fOut.flush();
                            } finally {
                                fOut.close();
                            }

                            mediaItemLin.setVisibility(View.VISIBLE);
                            photoCloseLin.setVisibility(View.GONE);
                            addVideoLin.setVisibility(View.GONE);
                            addVoiceLin.setVisibility(View.GONE);
                            // type takes the event's media mode, 1 for video and 2 for audio.
                            type = event.getMediaMode();
                            mediaFilePath = Environment.getExternalStorageDirectory() + "/" + mediaResourceFile.getName();
                            // The loaded media play, and are saved again, like newly attached ones.
                            if (type == 2) audioUri = Uri.fromFile(new File(mediaFilePath)); else if (type == 1) videoUri = Uri.fromFile(new File(mediaFilePath));
                            // Only audio changes the icon here; for video the icon keeps its
                            // layout image.
                            if (type == 2){
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                            }
                        }
                        catch(Exception ex)
                        {
                            Log.d("SHARE", ex.getMessage());
                        }
                    }
                }
            });
        }

        repeating = event.isRepeating();
        // Checking the box fires its listener, which shows the basic period spinner and hides the
        // end date; CompoundButton reports only actual changes, so setting false on an unchecked
        // box fires nothing.
        repeatCheckBox.setChecked(repeating);
        showTextOverlayCheckBox.setChecked(event.isShowTextOverlay());

        lockScreenCheckBox.setChecked(event.getLockScreen());
        profileCheckBox.setChecked(event.getProfile());
        soundNotificationCheckBox.setChecked(event.getSoundNotification());


        repeatMode = event.getRepeatMode();
        setSpinnerRepeatMode();
        // For a repeating event the basic spinner is positioned by matching repeatMode.toString()
        // against its labels, and the stored description replaces the text the listener generated.
        if (repeating) {
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
            int spinnerPos = adapter.getPosition(repeatMode.toString());
            repeatBasicPeriodSpinner.setSelection(spinnerPos);
            repeatTextView.setText(event.getRepeatDescription());
        }
        notificationSpinner.setSelection(EventNotificationHelper.NotificationSpinnerPosition(this, event));
        customRepeatInterval = event.getCustomRepeatInterval();
        setSpinnerCustomRepeatInterval();
        positionInTheMonth = event.getPositionInTheMonth();
        setSpinnerPositionInTheMonth();
        // These reload the day lists and tick the matching checkboxes; the checkbox listeners then
        // see days that are already listed and add nothing.
        updateExplicitWeekDays();
        updateExplicitMonthDay();
        // Runs the same checks as the Save button; besides showing toasts, this can move an end
        // date that lies before the start.
        validateAgendaItemParams();
    }

    private void generateRepeatText(){
        repeatTextView.setText(getRepeatDescription());
    }

    /**
     * Builds the repeat text from the repeat label and the mode. Example: with repeating true,
     * CUSTOM_MONTHLY_EACH and explicitMonthDays [5, 31], the result is the repeat label, the
     * monthly label, a line break, the on label, then 5 and the last-day label joined by a comma.
     * NONE and any mode not listed give an empty string.
     */
    public String getRepeatDescription(){
        String s = "";
        if (repeating && repeatMode != Event.RepeatMode.NONE) {
            Context cntxt = DordatixApplication.getAppContext();
            String rv = cntxt.getString(R.string.repeat_label) + " ";

            switch (repeatMode) {
                case DAILY:
                    rv += cntxt.getString(R.string.daily);
                    break;
                case WEEKLY:
                    rv += cntxt.getString(R.string.weekly);
                    break;
                case MONTHLY:
                    rv += cntxt.getString(R.string.monthly);
                    break;
                case ANNUALLY:
                    rv += cntxt.getString(R.string.annually);
                    break;
                case CUSTOM_WEEKLY:
                    rv += getExplicitWeekDaysString();
                    break;
                case CUSTOM_MONTHLY_EACH:
                    rv += getExplicitMonthDaysString();
                    break;
                case CUSTOM_MONTHLY_SPECIAL:
                    rv += getSpecialMonthDayString();
                    break;
                default:
                    rv = "";
                    break;
            }
            s = rv;
        }

        return s;
    }

    /**
     * Uses only the first entry of explicitWeekDays: 0 to 6 name a week day through
     * Event.WeekDays, 7 the weekend, 8 a business day, and any larger index blanks the text. An
     * empty list gives an empty string.
     */
    private String getSpecialMonthDayString() {
        String s = "";
        if (explicitWeekDays != null && !explicitWeekDays.isEmpty()) {
            String rv = getString(R.string.monthly) + "\n" + getString(R.string.on_the_label) + " ";
            rv += positionInTheMonth.toString() + " ";

            int dayIndx = explicitWeekDays.get(0).intValue();
            if (dayIndx <= 6) {
                rv += Event.WeekDays.values()[dayIndx].toString();
            } else if (dayIndx == 7) {
                //weekend
                rv += getString(R.string.weekend_label);
            } else if (dayIndx == 8) {
                //business day
                rv += getString(R.string.business_day_label);
            } else {
                rv = "";
            }
            s = rv;
        }
        return s;
    }

    /**
     * Lists the month days in stored order, with 31 shown as the last-day label; with no days the
     * result is just the monthly and on labels.
     */
    private String getExplicitMonthDaysString() {
        String rv = getString(R.string.monthly) + "\n" + getString(R.string.on__) + " ";
        for (int index = 0; index < explicitMonthDays.size(); index++) {

            if( explicitMonthDays.get(index).intValue() == 31){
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
     * Builds the weekly text from explicitWeekDays; indexes above 6 have no WeekDays name and are
     * left out.
     */
    private String getExplicitWeekDaysString() {
        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.weekly) + "\n" + cntxt.getString(R.string.on__) + " ";
        for (int indx = 0; indx < explicitWeekDays.size(); indx++) {
            int day = explicitWeekDays.get(indx).intValue();
            if (day <= 6) {
                rv += Event.WeekDays.values()[day].toString();
                if (indx < explicitWeekDays.size() - 1) {
                    rv += ", ";
                }
            }
        }
        return rv;
    }

    /**
     * Gives both navigation bar buttons empty click handlers and removes their images.
     */
    protected void disableNavigationBar() {

        navBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        navBarView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);

    }

    /**
     * Parses a date button's text; on failure the stack trace is printed and the current time is
     * used instead.
     */
    private Date dateFromButtonText(Button button) {
        Date date;
        try {
            date = Utils.getDateFormatterFortime().parse(button.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Writes the date with the same formatter the parsers use, so the text parses back to the
     * shown time.
     */
    private void updateDateTitle(Button button, Date date) {
        button.setText(Utils.getDateFormatterFortime().format((date)));
    }

    /**
     * Checks, in order: a picture is set, the name is not empty, the amount is not empty, then the
     * dates and, while the custom panel is open, the chosen days. The first failure shows a toast
     * and returns false. A ParseException from a date button skips the remaining checks and the
     * method returns true.
     */
    protected boolean validateAgendaItemParams(){
        try {
            if (!customImage) {
                Toast.makeText(this, getString(R.string.please_add_photo), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (nameOfSubject.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_add_meeting_who), Toast.LENGTH_SHORT).show();
                return false;
            } else if (amount.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_add_meeting_topic), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Date fexedEndDate;
                Date startDate = Utils.getDateFormatterFortime().parse(startDateButton.getText().toString());
                // With repeat on, repeating becomes true and the end date is not compared.
                if (repeatCheckBox.isChecked() == true) {
                    repeating = true;
                } else {
                    Date endDate = Utils.getDateFormatterFortime().parse(endDateButton.getText().toString());
                    if (endDate.before(startDate)) {
                        fexedEndDate = startDate;
                        // fexedEndDate and startDate are the same Date object, so adding the hour
                        // here also moves fexedEndDate. Example: start 10:00 and end 09:00 set the
                        // end button to 11:00 and return false, leaving the start button
                        // unchanged.
                        startDate.setHours(startDate.getHours() + 1);
                        updateDateTitle(endDateButton, fexedEndDate);
                        return false;
                    }
                }

                // The weekly and month-day checks apply only while the custom panel is still open;
                // after Done hides it, an empty day list passes.
                if ( customRepeatLayout.getVisibility() == View.VISIBLE
                        && repeatMode == Event.RepeatMode.CUSTOM_WEEKLY
                        && (explicitWeekDays == null || explicitWeekDays.isEmpty())) {
                    Toast.makeText(this, getString(R.string.please_select_weekdays), Toast.LENGTH_SHORT).show();
                    return false;
                }

                if ( customRepeatLayout.getVisibility() == View.VISIBLE
                        && repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_EACH
                        && (explicitMonthDays == null || explicitMonthDays.isEmpty())) {
                    Toast.makeText(this, getString(R.string.please_select_month_days), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the custom repeat panel into the repeat fields, doing nothing when the panel is
     * hidden. Weekly and monthly are told apart by the selected item's text, and for monthly the
     * tab button chooses between the special and each modes.
     */
    private void setRepeatModeFromGui() {
        if (customRepeatLayout.getVisibility() == View.VISIBLE) {
            if (((TextView) repeatSpinner.getSelectedView()).getText().equals(getString(R.string.weekly))) {
                repeatMode = Event.RepeatMode.CUSTOM_WEEKLY;
            }else if (((TextView) repeatSpinner.getSelectedView()).getText().equals(getString(R.string.monthly))) {
                repeatMode = (tabButton.isChecked()) ? Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL : Event.RepeatMode.CUSTOM_MONTHLY_EACH;
            }

            if (repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL) {
                String s = ((TextView) positionInTheMonthSpinner.getSelectedView()).getText().toString();
                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
                // The spinner position is shifted by one into the enum values: item 0 maps to
                // WeekPositionWithinMonth.values()[1], item 1 to values()[2]. When the text is not
                // found, getPosition gives -1 and the index becomes 0.
                positionInTheMonth = Event.WeekPositionWithinMonth.values()[adapter.getPosition(s)+1];

                // Special mode stores exactly one entry, the index of the chosen day spinner item,
                // so week days ticked for weekly mode are dropped.
                explicitWeekDays.clear();
                s = ((TextView) selectedDaySpinner.getSelectedView()).getText().toString();
                ArrayAdapter<CharSequence> adapter1 = (ArrayAdapter<CharSequence>) selectedDaySpinner.getAdapter();
                explicitWeekDays.add(Integer.valueOf(adapter1.getPosition(s)));
            }
        }
    }

    /**
     * Unticks every day, then copies the event's days into explicitMonthDays and ticks box d-1 for
     * day d; unticking first also removes days through the checkbox listener. A day outside 1 to
     * 31, such as 0, makes the list lookup throw; the exception is reported to Crashlytics with
     * the event's object ID and the loop goes on.
     */
    private void updateExplicitMonthDay() {
        for (CheckBox box : daysOfTheMonthCheckboxes) {
            box.setChecked(false);
        }
        if (event.getExplicitMonthDays() != null) {
            explicitMonthDays.clear();
            explicitMonthDays.addAll(event.getExplicitMonthDays());
            for (int i = 0; i < explicitMonthDays.size();i++) {
                int day = (explicitMonthDays.get(i)).intValue();
                try {
                    daysOfTheMonthCheckboxes.get(day - 1).setChecked(true);
                } catch (Exception e){
                    Crashlytics.setString("evendID", event.getObjectId());
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Unticks every week day box, then takes the event's list and ticks box i for each day i up to
     * 6; larger indexes have no box and are skipped.
     */
    private void updateExplicitWeekDays() {
        for (CheckBox box: daysOfTheWeekCheckboxes) {
            box.setChecked(false);
        }
        if (event.getExplicitWeekDays() != null) {
            explicitWeekDays = event.getExplicitWeekDays();
            for (int i =0; i < explicitWeekDays.size(); i++) {
                int day = explicitWeekDays.get(i).intValue();
                if (day <= 6) {
                    daysOfTheWeekCheckboxes.get(day).setChecked(true);
                }
            }
        }
    }

    /**
     * Selects the custom repeat spinner item whose label equals repeatMode.toString(), and ticks
     * the month tab only for CUSTOM_MONTHLY_SPECIAL; both changes may fire listeners that set
     * repeatMode. Reads event, so it needs a loaded event.
     */
    private void setSpinnerRepeatMode() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(repeatMode.toString());
        repeatSpinner.setSelection(spinnerPos);
        tabButton.setChecked(event.getRepeatMode() == Event.RepeatMode.CUSTOM_MONTHLY_SPECIAL);
    }

    /**
     * Matches the interval as text, so an interval of 3 selects the item labelled 3.
     */
    private void setSpinnerCustomRepeatInterval() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) everySpinner.getAdapter();
        int spinnerPos = adapter.getPosition(customRepeatInterval + "");
        everySpinner.setSelection(spinnerPos);
    }

    private void setSpinnerPositionInTheMonth() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(positionInTheMonth.toString());
        positionInTheMonthSpinner.setSelection(spinnerPos);
    }

    /**
     * The Sunday-to-Saturday order makes each box's index equal the day index used by the
     * listeners and by updateExplicitWeekDays. The null check keeps the first list on repeated
     * calls.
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
     * The box for day d sits at index d-1, which updateExplicitMonthDay relies on.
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

    /**
     * Handles each returned request. The camera branch stands apart from the chain below, so the
     * image import helper check still runs after it. Requests 402 and 404 come from the gallery
     * pickers in FromGalleryTapped, and the wallet screen's picture comes back with resultCode 1,
     * not RESULT_OK, through the static Constants.selectedWalletPicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture arrives as a Bitmap in the data extra; a null bitmap returns from the method
        // and leaves the form as it was.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            eventImageBitmap =(Bitmap) extras.get("data");

            if(eventImageBitmap == null) return;

            itemImage.setImage(eventImageBitmap);
            itemImage.invalidate();
            customImage = true;
            eventPhotoLin.setVisibility(View.VISIBLE);
            photoItemLin.setVisibility(View.VISIBLE);
            addPhotoLin.setVisibility(View.GONE);
            addVideoLin.setVisibility(View.VISIBLE);
            addVoiceLin.setVisibility(View.VISIBLE);
        }

        // Check which request we're responding to
        if (imageImportHelper.IsImageImportHelperRequestCode(requestCode)) {
            // The helper is given the image view size before producing the bitmap. Its result
            // replaces eventImageBitmap even when null, while the view and customImage change only
            // for a non-null bitmap.
            imageImportHelper.setOutputHeight(itemImage.getHeight());
            imageImportHelper.setOutputWidth(itemImage.getWidth());
            eventImageBitmap = imageImportHelper.OnActivityResult(requestCode, resultCode, data);
            if(eventImageBitmap != null){
                itemImage.setImage(eventImageBitmap);
                itemImage.invalidate();
                customImage = true;
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                addPhotoLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
            }

        } else if((requestCode == 401 || requestCode == 402) && data != null){
            // A length over 10, as reported by Constants.getFileLength, is rejected with a
            // message, and videoUri stays as it was.
            if (Constants.getFileLength(this, data.getData()) > 10){
                Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
            } else {
                // A clip that passes the length check becomes the attached video; its file name
                // and path are resolved from the Uri, and the path is what the save reads.
                videoUri = data.getData();
                mediaFileName = Constants.getFileNameFromUri(this, videoUri);

                mediaFilePath = Constants.getFilePathFromUri(this, videoUri);
                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);
                mediaType.setImageResource(R.drawable.video_icon_white);
                // With no picture yet, the picture area is still shown without its close row, and
                // the add-photo row is hidden.
                if (!customImage){
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }
            }
        } else if ((requestCode == 403 || requestCode == 404) && data != null) {
            // Same length limit and layout changes as the video branch, for an audio clip.
            if (Constants.getFileLength(this, data.getData()) > 10){
                Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
            } else {
                audioUri = data.getData();
                mediaFileName = Constants.getFileNameFromUri(this, audioUri);
                mediaFilePath = Constants.getFilePathFromUri(this, audioUri);
                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);
                mediaType.setImageResource(R.drawable.voice_icon_white);
                if (!customImage){
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == Constants.WALLET_PICTURE && resultCode == 1){
            // The wallet picture is handed over through a static field, which FinishActivity
            // clears when the activity closes.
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

    @Override
    public void AudioRecordEnd(String audioFilePath, String audioFileName) {
        // Called when the audio record dialog finishes; the recorded file is checked by path
        // against the same length limit as picked clips.
        if (Constants.getFileLength(this, audioFilePath) > 10){
            Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
        } else {
            // The Uri is built from the path so that playback and the media mode choice treat a
            // recording like a picked clip.
            audioUri = Uri.fromFile(new File(audioFilePath));
            mediaFileName = audioFileName;
            mediaFilePath = audioFilePath;
            photoCloseLin.setVisibility(View.GONE);
            mediaItemLin.setVisibility(View.VISIBLE);
            addVideoLin.setVisibility(View.GONE);
            addVoiceLin.setVisibility(View.GONE);
            mediaType.setImageResource(R.drawable.voice_icon_white);
            if (!customImage){
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                photoCloseLin.setVisibility(View.GONE);
                addPhotoLin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * chooseType was set by the add row that opened ChooseDialog; a photo goes to the image import
     * helper's camera, while video and voice open the matching record dialog.
     */
    @Override
    public void TakeCameraTapped() {
        if (chooseType == Constants.TAKE_TYPE.PHOTO){
            imageImportHelper.ImportFromCamera();
        } else if(chooseType == Constants.TAKE_TYPE.VIDEO){
            showVideoRecordDialog();
        } else if (chooseType == Constants.TAKE_TYPE.VOICE){
            showAudioRecordDialog();
        }
    }

    @Override
    public void FromGalleryTapped() {
        if (chooseType == Constants.TAKE_TYPE.PHOTO){
            imageImportHelper.ImportFromGallery();
        } else if(chooseType == Constants.TAKE_TYPE.VIDEO){
            // Video uses ACTION_PICK with request 402 and audio uses ACTION_GET_CONTENT with
            // request 404; onActivityResult handles both codes.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("video/*");
            startActivityForResult(i, 402);
        } else if (chooseType == Constants.TAKE_TYPE.VOICE){
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 404);
        }
    }

    /**
     * The chosen wallet picture returns through Constants.selectedWalletPicture with resultCode 1.
     */
    @Override
    public void WalletTapped() {
        Intent i = new Intent(this, WalletCategoryActivity.class);
        startActivityForResult(i, Constants.WALLET_PICTURE);
    }

    @Override
    public void CancelTapped() {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Removes any dialog already shown under the same tag and adds the transaction to the back
     * stack before showing a new record dialog with this activity as its handler.
     */
    void showVideoRecordDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("VideoRecordDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

// Create and show the dialog.
        VideoRecordDialog newFragment = new VideoRecordDialog();
        newFragment.setVideoRecordDialogInterfaceHandler(this);
        newFragment.show(ft, "VideoRecordDialog");
    }

    /**
     * Same pattern as showVideoRecordDialog, for the audio recorder.
     */
    void showAudioRecordDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("AudioRecordDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

// Create and show the dialog.
        AudioRecordDialog newFragment = new AudioRecordDialog();
        newFragment.setAudioRecordDialogInterfaceHandler(this);
        newFragment.show(ft, "AudioRecordDialog");

    }

    /**
     * Shows the source chooser for the current chooseType; the wallet choice is offered only for
     * photos.
     */
    void showChooseDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

// Create and show the dialog.
        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(chooseType);
        if (chooseType == Constants.TAKE_TYPE.PHOTO){
            newFragment.setIsWallet(true);
        }
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");

    }

    /**
     * Handles the photo, media and add rows registered in loadGui.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Plays the video when one is attached, otherwise the audio, through an ACTION_VIEW
            // intent.
            case R.id.img_media_play:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (videoUri != null){
                    intent.setDataAndType(videoUri, "video/*");
                } else {
                    intent.setDataAndType(audioUri, "audio/*");
                }
                startActivity(intent);
                break;
            // Detaches the clip: both Uris are cleared and mediaRemoved is set so that a save of
            // an edited event writes media mode 0. The downloaded file stays on disk.
            case R.id.img_media_close:
                videoUri = null;
                audioUri = null;
                mediaRemoved = true;
                photoCloseLin.setVisibility(View.VISIBLE);
                mediaItemLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
                break;
            // Removes the picture: the helper's path and Uri are cleared, the placeholder is shown
            // and customImage becomes false, so validation asks for a photo again and video and
            // voice can no longer be added.
            case R.id.img_photo_close:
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
            // Each add row sets chooseType before opening the chooser; that value later decides
            // what TakeCameraTapped and FromGalleryTapped do.
            case R.id.add_photo_lin:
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
            default:
                break;
        }

    }

    /**
     * Mirror of AudioRecordEnd for a recorded video.
     */
    @Override
    public void VideoRecordEnd(String videoFilePath, String videoFileName) {
        if (Constants.getFileLength(this, videoFilePath) > 10){
            Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
        } else {
            videoUri = Uri.fromFile(new File(videoFilePath));
            mediaFileName = videoFileName;
            mediaFilePath = videoFilePath;
            photoCloseLin.setVisibility(View.GONE);
            mediaItemLin.setVisibility(View.VISIBLE);
            addVideoLin.setVisibility(View.GONE);
            addVoiceLin.setVisibility(View.GONE);
            mediaType.setImageResource(R.drawable.video_icon_white);
            if (!customImage){
                eventPhotoLin.setVisibility(View.VISIBLE);
                photoItemLin.setVisibility(View.VISIBLE);
                photoCloseLin.setVisibility(View.GONE);
                addPhotoLin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes or steps back. With withFinish true it clears the wallet picture and finishes with
     * RESULT_OK or RESULT_CANCELED, adding NEW_EVENT_OBJECTID when successful and an ID is passed.
     * With withFinish false it returns from the second page to the first, or finishes when already
     * on the first. Example: Discard on the second page only slides back; Discard again finishes
     * with RESULT_CANCELED.
     */
    private void FinishActivity(boolean withSuccess, boolean withFinish, Object... objectId){
        if(withFinish){
            Constants.selectedWalletPicture = null;
            Intent resultIntent = new Intent();
            // The optional first vararg is cast to String; calls without it return no object ID.
            if(withSuccess && objectId.length > 0){
                String _objectID = (String) objectId[0];
                resultIntent.putExtra("NEW_EVENT_OBJECTID", _objectID);
            }

            setResult(withSuccess == false ? RESULT_CANCELED : RESULT_OK, resultIntent);
            finish();
        }

        else if(is_common_setting){
            is_common_setting = false;
            eventAdminLayout.setVisibility(View.GONE);
            eventAdminLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_to_right));
            eventCommonLayout.setVisibility(View.VISIBLE);
            eventCommonLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_left));
        } else {
            Constants.selectedWalletPicture = null;
            Intent resultIntent = new Intent();
            setResult(withSuccess == false ? RESULT_CANCELED : RESULT_OK, resultIntent);
            finish();
        }
    }
}
