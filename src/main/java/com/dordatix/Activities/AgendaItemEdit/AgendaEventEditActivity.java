/*
 * Screen for creating or editing a single calendar event or task: the form's values are collected
 * into an Event and saved or updated through Server. onCreate runs loadGui to bind views, then
 * setListeners to attach handlers, then eventFromCloud, which either fetches an existing event by
 * object id and copies it into the form (loadGuiFromEvent) or presets start and end dates for a
 * new one. Saving takes two presses of the save button: the first must pass
 * validateAgendaItemParams and slides from the common page to the admin page, and the second
 * builds the Event in createEventForSaving, uploads it, optionally sends invitations, and ends in
 * FinishActivity. Repeat rules are edited in a custom overlay, and listeners keep repeatMode,
 * repeating and the explicit day lists in step with the widgets. Picture, video and voice
 * attachments come back through onActivityResult or the recorder callbacks and live in
 * eventImageBitmap, videoUri and audioUri until saving.
 */
package com.dordatix.Activities.AgendaItemEdit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.dordatix.Model.Event.RepeatMode;
import com.dordatix.Model.Event.WeekDays;
import com.dordatix.Model.Event.WeekPositionWithinMonth;
import com.dordatix.Model.EventForContacts;
import com.dordatix.Model.EventForGroup;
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
import com.dordatix.Views.DordatixSwitch;
import com.dordatix.Views.DordatixTextView;
import com.dordatix.Views.FontFitTextView;
import com.dordatix.Views.FramedImage;
import com.crashlytics.android.Crashlytics;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click handler for the media controls, as the listener for ChooseDialog,
 * AudioRecordDialog and VideoRecordDialog, and as a TextWatcher on both address fields. Results
 * from the camera, the gallery, the place picker, the guest picker and the wallet all return
 * through onActivityResult and are told apart by request code.
 */
public class AgendaEventEditActivity extends Activity implements OnClickListener, ChooseDialog.ChooseDialogInterface,
        TextWatcher, AudioRecordDialog.AudioRecordDialogInterface, VideoRecordDialog.VideoRecordDialogInterface {

    /**
     * Extra key holding the chosen place text in the result of a REQUEST_PLACE_SELECT request;
     * onActivityResult copies that text into the "where" field.
     */
    public static final String REQUEST_PLACE = "REQUEST_PLACE";
    public static final int REQUEST_PLACE_SELECT = 5009;
    /**
     * Request code whose result carries a thumbnail Bitmap under the "data" extra, which
     * onActivityResult reads directly.
     */
    static final int REQUEST_TAKE_PHOTO = 5010;

    /**
     * Extra keys under which the guest picker returns serializable lists of ContactsModel and
     * GroupModel; both lists are replaced together in onActivityResult.
     */
    public static final String SELECTED_CONTACTS = "CONTACTS";
    public static final String SELECTED_GROUPS = "GROUPS";

    /**
     * Counts finished group-member loads in getShareContactsUser so that only the last callback
     * sends invitations and closes the screen. It is static, so every instance of this screen
     * shares one counter, and each invitation round resets it to zero.
     */
    private static int count = 0;

    protected DordatixNavigationBar navBarView;
    private Button takePictureBtn, fromGalleryBtn;
    protected Button doneButton, saveButton, discardButton; // Done in the repeat layout, not the bottom of the screen
    private Button startDateButton, endDateButton, comingWithName, pickupBefore;
    private EditText agendaName;
    private EditText nameOfSubject, noteOfSubject, nameOfCustom;
    private DordatixSwitch agendaSwitch;
    private FramedImage itemImage;
    private TextView repeatTextView;

    private CheckBox repeatCheckBox, showTextOverlayCheckBox, sendInvitation;
    private CheckBox lockScreenCheckBox, profileCheckBox, soundNotificationCheckBox;
    private TextView endDateLabel;
    private AutoCompleteTextView agendaWhere, pickupAddressName;
    private ViewGroup customRepeatLayout;

    private DordatixSpinner repeatBasicPeriodSpinner, notificationSpinner;

    private Spinner everySpinner;
    private Spinner positionInTheMonthSpinner;
    private Spinner selectedDaySpinner;
    private CheckBox tabButton;
    private TextView eachTitle, onTheTitle;
    private LinearLayout eachLayout;
    private RelativeLayout onTheLayout;

    private RelativeLayout weeklyRepeatLayout;
    private RelativeLayout monthlyRepeatLayout;
    private ArrayList<CheckBox> daysOfTheWeekCheckboxes, daysOfTheMonthCheckboxes;

    private LinearLayout middleSectionLayout, membersLayout;

    private LinearLayout inviteGuestsLayout;
    private Spinner repeatSpinner;
    private LinearLayout addPhotoLin, addVideoLin, addVoiceLin, photoCloseLin;
    private RelativeLayout photoItemLin, mediaItemLin, eventPhotoLin, mediaPlayLin;
    private ImageView photoClose, mediaClose, mediaPlay, mediaType;
    private RelativeLayout eventAdminLayout;
    private RelativeLayout eventCommonLayout;

    protected Bitmap bitmap;
    protected Event event;
    /**
     * True only after a loaded event says it repeats or after validateAgendaItemParams sees the
     * repeat checkbox ticked; it is reset by unticking that checkbox. getRepeatDescription returns
     * empty text while this is false, whatever repeatMode holds.
     */
    protected boolean repeating = false;
    /**
     * Repeat rule written to the event. It is changed by the basic period spinner, the custom
     * overlay spinner, the monthly tab button and the Done button, and the repeat checkbox resets
     * it to NONE.
     */
    protected Event.RepeatMode repeatMode = Event.RepeatMode.NONE;
    /**
     * Object id from the launching intent; when present the screen edits that server event instead
     * of creating a new one.
     */
    protected String parseObjectID = null;

    /**
     * Picture that is currently shown and that will be saved. It is filled from the camera,
     * gallery, wallet or server download, set to null when the photo is removed, and recycled in
     * onDestroy.
     */
    private Bitmap eventImageBitmap;
    /**
     * Set whenever any picture is applied and cleared when it is removed; validateAgendaItemParams
     * refuses to continue while it is false, so every saved event needs a picture.
     */
    private boolean customImage = false;

    /**
     * Interval for custom repeats, 1-based: everySpinner position 0 gives 1, position 2 gives 3.
     */
    private int customRepeatInterval = 1;
    /**
     * Weekday indices 0 (Sunday) through 6 (Saturday), kept in step with the weekday checkboxes.
     * In CUSTOM_MONTHLY_SPECIAL mode it instead holds one selectedDaySpinner position, where 7 and
     * 8 are shown with the weekend and business-day labels.
     */
    private ArrayList<Integer> explicitWeekDays = new ArrayList<Integer>();
    /**
     * Month-day numbers read from the labels beside the month checkboxes; the description prints
     * 31 with the "last" label instead of the number.
     */
    private ArrayList<Integer> explicitMonthDays = new ArrayList<Integer>();
    /**
     * Ordinal week position used only by CUSTOM_MONTHLY_SPECIAL; set from
     * positionInTheMonthSpinner when Done is pressed, or from a loaded event.
     */
    private WeekPositionWithinMonth positionInTheMonth = WeekPositionWithinMonth.NONE;
    /**
     * Server files of the loaded event. The image file is decoded only when saving finds no
     * eventImageBitmap, and the media file is downloaded once in loadGuiFromEvent.
     */
    private ParseFile imageResourceFile;
    private ParseFile mediaResourceFile;
    /**
     * Request code shared by the coming-with button and the invite-guests row; both open
     * GroupManagerActivity in invite mode.
     */
    private int INVITE_GUESTS = 101;
    /**
     * Screen width in pixels, static and -1 until setDropDownHeightAndWidth measures the display;
     * the autocomplete drop-downs are sized from it minus 24.
     */
    public static int deviceWidth = -1;
    private AutoCompleteTextView txtPlacesAutocomplete, txtWhereAutocomplete;
    private int deviceHeight;
    private AutoCompleteSearchAdapter autoCompleteSearchAdapter;
    private PlacesAutoCompleteAdapter placesAutoCompleteSearchAdapter;
    private RelativeLayout progressLayout;
    private ListAdapter adapter;
    private ListView placesList;
    SharedPreferences myPrefs;
    /**
     * Static list of remembered places that backs placesList. loadGui replaces it from the
     * "places" preferences only when a stored size above zero is found, so otherwise it keeps
     * whatever an earlier instance left.
     */
    private static ArrayList<String> placesArrayList = new ArrayList<String>();
    private Boolean is_map = false;
    private ProgressDialog dialog;

    private ArrayList<ContactsModel> contactsModels = new ArrayList<>();
    private ArrayList<ContactsModel> contactsModelsForGroup = new ArrayList<>();
    private ArrayList<GroupModel> groupModels = new ArrayList<>();

    private ImageImportHelper imageImportHelper;
    /**
     * Attached media. The add buttons hide as soon as media is attached, and the media close
     * button clears both fields, so through this screen at most one of them is set;
     * createEventForSaving checks video first.
     */
    private Uri videoUri = null;
    private Uri audioUri = null;
    /**
     * Name and local path of the attached media; createEventForSaving reads the file at
     * mediaFilePath into bytes when a URI is set.
     */
    private String mediaFileName = null;
    private String mediaFilePath = null;
    /**
     * Set when writing the downloaded media file fails; createEventForSaving then keeps the stored
     * media mode of the event rather than resetting it to 0.
     */
    private boolean mediaRestoreFailed = false;
    /**
     * Media mode copied from a loaded event: 1 restores videoUri, 2 restores audioUri and switches
     * the icon to the voice drawable.
     */
    private int type = 1;

    private int eventType = 0; // 0 : event, otherwise task
    /**
     * Raw ints from the intent, turned into EventAccessType and EventCategoryType through fromInt
     * only when a new event is built; a missing extra reads as 0.
     */
    private int accessType = 0;
    private int eventCategoryType = 0;

    /**
     * Kind of attachment the user asked for (photo, video or voice); set by onClick before
     * ChooseDialog opens and read by its callbacks to choose the action.
     */
    private Constants.TAKE_TYPE chooseType;
    /**
     * False while the common page is shown and true on the admin page; it decides whether the save
     * button validates and moves on or really saves, and how FinishActivity behaves.
     */
    private Boolean is_common_setting = false;

    /**
     * The order is required: loadGui sets the content view, looks up every view and builds the day
     * checkbox lists that setListeners then walks, and eventFromCloud runs last so that values
     * copied from a loaded event go through the listeners already attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGui();
        setListeners();
        Analytics.getInstance(this).CreateEventScreen();
        eventFromCloud();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Recycles the picture so its pixel memory is released with the screen; the field is nulled so
     * nothing draws the recycled bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventImageBitmap != null) {
            eventImageBitmap.recycle();
            eventImageBitmap = null;
        }
        System.gc();
    }

    /**
     * Back first closes an open custom repeat overlay without applying its choices (only Done
     * applies them); a second back leaves the screen with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (customRepeatLayout.getVisibility() == View.VISIBLE) {
            customRepeatLayout.setVisibility(View.GONE);
        }

        else {
            super.onBackPressed();
            this.overridePendingTransition(R.animator.in_place, R.animator.slide_out_right);
        }
    }

    /**
     * Rebuilds membersLayout from scratch, with one inflated row per selected contact followed by
     * one row per selected group. Contact rows can be tapped to toggle their selection, while
     * group rows only show the name, member count and image.
     */
    public void setInviteGuests() {
        membersLayout.removeAllViews();

        for(int i=0; i<contactsModels.size(); i++) {
            final int position = i;
            final View view = ((LayoutInflater)AgendaEventEditActivity.this.getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_contacts_list, null, false);
            TextView user_name = (TextView) view.findViewById(R.id.user_name);
            TextView user_phone = (TextView) view.findViewById(R.id.user_phone);

            view.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);

            // Phone contacts show name and formatted number; other contacts show their mail
            // address in both text views.
            if(contactsModels.get(position).getIs_Phone()) {
                user_name.setText(contactsModels.get(position).getContactsName());
                String phoneNumber = contactsModels.get(position).getContactsPhone();
                // A 10-character number becomes 3-3-4 groups, so "0123456789" gives
                // "012-345-6789"; any other length above 8 becomes 3-4-rest, so "012345678" gives
                // "012-3456-78"; numbers of 8 or fewer characters stay as they are.
                if(phoneNumber.length() == 10)
                    phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
                else if(phoneNumber.length() > 8)
                    phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7);

                user_phone.setText(phoneNumber);
            }
            else {
                user_name.setText(contactsModels.get(position).getContactsMail());
                user_phone.setText(contactsModels.get(position).getContactsMail());
            }

            // Uses the contact's own photo when the contacts provider has one, otherwise the
            // bundled user icon; both are cut to a circle by getRoundedBitmap, which recycles the
            // bitmap it is given.
            Bitmap bm = openPhoto(contactsModels.get(position).getContactsImageId());
            ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
            if (bm != null) {
                user_image.setImageBitmap(getRoundedBitmap(bm));
            }
            else
            {
                Bitmap userIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.user);
                user_image.setImageBitmap(getRoundedBitmap(userIcon));
            }
            ImageView check = (ImageView)view.findViewById(R.id.check);
            check.setVisibility(View.VISIBLE);
            // Tapping a row flips its is_Selected flag, shows or hides the phone line and swaps
            // the check drawable between the unchecked and checked images; position is captured as
            // a final copy so each listener keeps its own index.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(contactsModels.get(position).getIs_Selected()) {
                        contactsModels.get(position).setIs_Selected(false);
                        view.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);
                        ((ImageView)v.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_0);
                    }
                    else {
                        contactsModels.get(position).setIs_Selected(true);
                        view.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);
                        ((ImageView)v.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
                    }
                }
            });
            membersLayout.addView(view);
        }
        // Group rows reuse the contact row layout with the check mark hidden and the member count
        // always visible, e.g. "4 members".
        for(int i=0; i<groupModels.size(); i++) {
            final int position = i;
            final View view = ((LayoutInflater)AgendaEventEditActivity.this.getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_contacts_list, null, false);
            TextView group_name = (TextView) view.findViewById(R.id.user_name);
            group_name.setText(groupModels.get(position).getGroupName());

            TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
            user_phone.setText(groupModels.get(position).getCount() + " members");

            view.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.check)).setVisibility(View.GONE);
            ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
            user_image.setImageResource(R.drawable.placeholder_image);

            // Decodes the group's stored image bytes to the image view's current width and height
            // and replaces the placeholder set just above.
            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(groupModels.get(position).getImageByteArray(),
                    user_image.getWidth(), user_image.getHeight());
            user_image.setImageBitmap(b);
            user_image.invalidate();

            membersLayout.addView(view);
        }
    }

    /**
     * Dispatches on request code. The camera-thumbnail check stands alone, so after it the same
     * code is still tested against the image helper's codes; the remaining branches form one
     * else-if chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            eventImageBitmap = (Bitmap) data.getExtras().get("data");
            // A missing thumbnail stops here, so no later branch runs for this result either.
            if (eventImageBitmap == null)
                return;
            itemImage.setImage(eventImageBitmap);
            itemImage.invalidate();
            customImage = true;
            // Once a picture is present, the photo area appears and the video and voice adders
            // become visible; media can only be added after a photo.
            eventPhotoLin.setVisibility(View.VISIBLE);
            photoItemLin.setVisibility(View.VISIBLE);
            addPhotoLin.setVisibility(View.GONE);
            addVideoLin.setVisibility(View.VISIBLE);
            addVoiceLin.setVisibility(View.VISIBLE);
        }

        // The helper recognises its own request codes and scales its output to the current size of
        // itemImage, so the image view must already be laid out.
        if (imageImportHelper.IsImageImportHelperRequestCode(requestCode)) {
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
        } else if (requestCode == 401 || requestCode == 402) {
            if (data != null) {
                long byteLength = Constants.getFileLength(this, data.getData());
                if(byteLength > 10){
                    Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
                    return;
                }
                // Storing the URI is what marks video as attached: createEventForSaving treats a
                // non-null videoUri as media mode 1 and reads mediaFilePath.
                videoUri = data.getData();

                mediaFileName = Constants.getFileNameFromUri(this, videoUri);
                mediaFilePath = Constants.getFilePathFromUri(this, videoUri);

                // The photo close control is hidden while media is attached, so the picture cannot
                // be removed without first removing the media.
                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);
                mediaType.setImageResource(R.drawable.video_icon_white);

                // If no picture was chosen, the photo area is still shown so the media badge has
                // somewhere to appear, with its close control hidden.
                if(!customImage){
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }

            }
        } else if (requestCode == 403 || requestCode == 404) {
            if (data != null) {
                long byteLength = Constants.getFileLength(this, data.getData());
                if(byteLength > 10){
                    Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
                    return;
                }
                audioUri = data.getData();

                mediaFileName = Constants.getFileNameFromUri(this, audioUri);
                mediaFilePath = Constants.getFilePathFromUri(this, audioUri);

                photoCloseLin.setVisibility(View.GONE);
                mediaItemLin.setVisibility(View.VISIBLE);
                addVideoLin.setVisibility(View.GONE);
                addVoiceLin.setVisibility(View.GONE);
                mediaType.setImageResource(R.drawable.voice_icon_white);

                if(!customImage){
                    eventPhotoLin.setVisibility(View.VISIBLE);
                    photoItemLin.setVisibility(View.VISIBLE);
                    photoCloseLin.setVisibility(View.GONE);
                    addPhotoLin.setVisibility(View.GONE);
                }
            }
        }
        else if (requestCode == REQUEST_PLACE_SELECT) {
            if (resultCode == RESULT_OK) {
                String place = data.getExtras().getString(REQUEST_PLACE);
                agendaWhere.setText(place);
                is_map = false;
            }
        } else if (requestCode == INVITE_GUESTS) {
            if(resultCode == 1) {
                contactsModels = (ArrayList<ContactsModel>)data.getSerializableExtra(SELECTED_CONTACTS);
                groupModels = (ArrayList<GroupModel>)data.getSerializableExtra(SELECTED_GROUPS);
                setComingWith();
            }
        } else if(requestCode == Constants.WALLET_PICTURE) {
            if(resultCode == 1) {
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

    /**
     * Returns the contact's stored photo, or null when the contacts provider has no photo stream
     * for that id; the stream is closed in finally even if decoding fails.
     */
    private Bitmap openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
        if(input != null) {
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                try { input.close(); } catch (IOException e) { }
            }
        }
        return null;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which only the pixels inside the
     * inscribed oval are kept; the corners are transparent. For a 100x80 source the oval touches
     * all four edges, so it is an ellipse, not a circle. The source bitmap is recycled, so callers
     * must not use it afterwards.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.GRAY;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so everything outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the gray oval was drawn, which crops the image to
        // the oval shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }

    /**
     * Builds the coming-with text as every contact name followed by every group name, each
     * followed by a comma, e.g. contacts A and B and group C give "A,B,C,"; with no selections the
     * text becomes empty.
     */
    private void setComingWith() {
        String comingWith = "";
        for(int i=0; i<contactsModels.size(); i++) {
            comingWith += contactsModels.get(i).getContactsName() + ",";
        }
        for(int i=0; i<groupModels.size(); i++) {
            comingWith += groupModels.get(i).getGroupName() + ",";
        }
        comingWithName.setText(comingWith);
    }

    /**
     * Attaches every form listener. It must run after loadGui, because it dereferences the views
     * and the two checkbox lists that loadGui fills.
     */
    protected void setListeners() {

        comingWithName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AgendaEventEditActivity.this, GroupManagerActivity.class);
                i.putExtra(GroupManagerActivity.IS_INVITE, true);
                AgendaEventEditActivity.this.startActivityForResult(i, INVITE_GUESTS);
            }
        });

        // Opens a 24-hour date-time picker starting at the date currently shown on the pickup
        // button; choosing a date rewrites the button text only, without validation.
        pickupBefore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateTimePicker dateTimePicker = new DateTimePicker(AgendaEventEditActivity.this,
                        new DateTimePicker.ICustomDateTimeListener() {

                            @Override
                            public void onSet(Calendar calendarSelected, Date dateSelected, int year,
                                              String monthFullName, String monthShortName, int monthNumber, int date,
                                              String weekDayFullName, String weekDayShortName, int hour24h, int hour, int min,
                                              int sec, String AM_PM) {
                                updateDateTitle(pickupBefore, dateSelected);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                // dateFromButtonText falls back to the current time when the button text does not
                // parse, so the picker always gets a date.
                dateTimePicker.setDate(dateFromButtonText(pickupBefore));
                dateTimePicker.set24HourFormat(true);
                dateTimePicker.showDialog();
            }
        });

        fromGalleryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imageImportHelper.ImportFromGallery();

            }
        });

        takePictureBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imageImportHelper.ImportFromCamera();

            }
        });
        inviteGuestsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AgendaEventEditActivity.this, GroupManagerActivity.class);
                i.putExtra(GroupManagerActivity.IS_INVITE, true);
                AgendaEventEditActivity.this.startActivityForResult(i, INVITE_GUESTS);
            }
        });
        // Applies the basic repeat period as soon as an item is chosen and, for the custom item,
        // opens the custom overlay.
        repeatBasicPeriodSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
	        {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
	                String label = adapter.getItem(position).toString();
	                // Labels that repeatModFromString maps to NONE leave the previous repeatMode
	                // in place instead of clearing it.
	                repeatMode = Event.repeatModFromString(label) == Event.RepeatMode.NONE ? repeatMode : Event.repeatModFromString(label);

                    generateRepeatText();

                    // For the custom item the keyboard is hidden for both text fields and the
                    // overlay appears after a 500 ms delay, so it shows once the keyboard has
                    // gone.
                    if (label.equals(getString(R.string.custom_label))) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(agendaName.getWindowToken(), 0);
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

        // Tapping the switch flips its own checked state; the value is read only when the event is
        // built.
        agendaSwitch.setOnClickListener(new OnClickListener(){
            public void onClick(View view){
                DordatixSwitch swch = (DordatixSwitch) view;
                swch.setChecked(!swch.isChecked());
            }
        });

        // Ticking shows the period spinner and hides the end date, because repeating events are
        // saved without a user-chosen end. Unticking restores the end date and resets repeatMode
        // and repeating, so a later tick needs a period chosen again; repeating itself becomes
        // true only in validateAgendaItemParams.
        repeatCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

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

                    repeatMode = RepeatMode.NONE;
                    repeating = false;
                }
                // Force the whole layout to redraw
                findViewById(android.R.id.content).invalidate();
            }
        });

        // The first press validates and moves to the admin page; the second press saves (see
        // saveEditedEvent).
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveEditedEvent(AgendaEventEditActivity.this);
            }

        });

        // With withFinish false, FinishActivity returns from the admin page to the common page, or
        // cancels the screen when the common page is already showing.
        discardButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FinishActivity(false, false);
            }
        });

        // setRepeatModeFromGui only reads the overlay while it is visible, so it has to run before
        // the overlay is hidden on the last line.
        doneButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setRepeatModeFromGui();
                generateRepeatText();
                customRepeatLayout.setVisibility(View.GONE);
            }
        });

        // After a new start date is picked, validation runs at once, so an end date that is now
        // earlier is pushed to one hour after the start.
        startDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final DateTimePicker dateTimePicker = new DateTimePicker(AgendaEventEditActivity.this,
                        new DateTimePicker.ICustomDateTimeListener() {

                            @Override
                            public void onSet(Calendar calendarSelected, Date dateSelected, int year,
                                              String monthFullName, String monthShortName, int monthNumber, int date,
                                              String weekDayFullName, String weekDayShortName, int hour24h, int hour, int min,
                                              int sec, String AM_PM) {
                                updateDateTitle(startDateButton, dateSelected);
                                validateAgendaItemParams();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                dateTimePicker.setDate(dateFromButtonText(startDateButton));
                dateTimePicker.set24HourFormat(true);
                dateTimePicker.showDialog();
            }
        });

        // Same as the start picker, but for the end date; validation then corrects an end that
        // falls before the start.
        endDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final DateTimePicker dateTimePicker = new DateTimePicker(AgendaEventEditActivity.this,
                        new DateTimePicker.ICustomDateTimeListener() {

                            @Override
                            public void onSet(Calendar calendarSelected, Date dateSelected, int year,
                                              String monthFullName, String monthShortName, int monthNumber, int date,
                                              String weekDayFullName, String weekDayShortName, int hour24h, int hour, int min,
                                              int sec, String AM_PM) {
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

        // Compares the selected row's text with the localized weekly and monthly strings. Weekly
        // selects CUSTOM_WEEKLY, monthly selects special or each according to tabButton, and any
        // other row hides both panels and leaves repeatMode unchanged.
        repeatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((TextView) view).getText().equals(getString(R.string.weekly))) {
                    weeklyRepeatLayout.setVisibility(View.VISIBLE);
                    monthlyRepeatLayout.setVisibility(View.GONE);
                    repeatMode = RepeatMode.CUSTOM_WEEKLY;
                }
                else
                    if (((TextView) view).getText().equals(getString(R.string.monthly))) {
                    weeklyRepeatLayout.setVisibility(View.GONE);
                    monthlyRepeatLayout.setVisibility(View.VISIBLE);
                    repeatMode = tabButton.isChecked() ? RepeatMode.CUSTOM_MONTHLY_SPECIAL : RepeatMode.CUSTOM_MONTHLY_EACH;
                } else {
                    weeklyRepeatLayout.setVisibility(View.GONE);
                    monthlyRepeatLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // No-op; the notification period is read from the spinner's selected view only when the
        // event is built.
        notificationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Spinner positions are zero-based while the interval is one-based, so the third row
        // (position 2) means every 3 periods; setSpinnerCustomRepeatInterval relies on the row
        // texts being "1", "2", and so on.
        everySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                customRepeatInterval = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Checked means the "on the" form (a week position plus a day, CUSTOM_MONTHLY_SPECIAL) and
        // unchecked means the list of month days (CUSTOM_MONTHLY_EACH); the title colors show
        // which one is active.
        tabButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    eachTitle.setTextColor(getResources().getColor(R.color.dordatix_blue));
                    onTheTitle.setTextColor(getResources().getColor(R.color.dordatix_blue_transparent));
                    onTheLayout.setVisibility(View.VISIBLE);
                    eachLayout.setVisibility(View.GONE);
                    repeatMode = RepeatMode.CUSTOM_MONTHLY_SPECIAL;
                } else {
                    eachTitle.setTextColor(getResources().getColor(R.color.dordatix_blue_transparent));
                    onTheTitle.setTextColor(getResources().getColor(R.color.dordatix_blue));
                    onTheLayout.setVisibility(View.GONE);
                    eachLayout.setVisibility(View.VISIBLE);
                    repeatMode = RepeatMode.CUSTOM_MONTHLY_EACH;
                }
            }
        });

        // Maps each weekday checkbox id to 0 for Sunday through 6 for Saturday, the same order as
        // daysOfTheWeekCheckboxes and WeekDays.values(); an unknown id is ignored.
        for (CheckBox checkBox : daysOfTheWeekCheckboxes) {
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int day;
                    switch (buttonView.getId()) {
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

                    // Adds only when absent, so ticking twice cannot duplicate a day. The cast to
                    // Integer on removal makes remove drop that value instead of the element at
                    // that index; remove(3) without the cast would delete the fourth entry.
                    if (isChecked && explicitWeekDays.contains(day) == false) {
                        explicitWeekDays.add(day);
                    } else if (isChecked == false && explicitWeekDays.contains(day)) {
                        explicitWeekDays.remove((Integer) day);
                    }
                }
            });
        }

        for (final CheckBox cBox : daysOfTheMonthCheckboxes) {
            cBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The day number comes from the DordatixTextView beside the checkbox in the same
                    // parent. If several exist, the last one wins. The number stays -1 if none is
                    // found, and non-numeric text throws.
                    int day = -1;
                    ViewGroup parent = (ViewGroup) cBox.getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View v = parent.getChildAt(i);
                        if (v.getClass().equals(DordatixTextView.class)) {
                            String num = ((TextView) v).getText().toString();
                            day = Integer.parseInt(num);
                        }
                    }

                    // Adding is guarded against duplicates, and removing uses the Integer overload
                    // so the day value is dropped rather than a list position.
                    if (isChecked && explicitMonthDays.contains(day) == false) {
                        explicitMonthDays.add(day);
                    } else if (isChecked == false) {
                        explicitMonthDays.remove((Integer) day);
                    }
                }
            });
        }

    }

    /**
     * Shows getRepeatDescription in the repeat label; called after any change to repeatMode or the
     * repeat checkbox.
     */
    private void generateRepeatText() {
        repeatTextView.setText(getRepeatDescription());
    }

    /**
     * Builds the repeat text as the repeat label followed by the mode's own text, e.g. WEEKLY
     * gives "<repeat_label> <weekly>". It reads strings through the application context, and it
     * returns empty text unless repeating is true and the mode is not NONE.
     */
    public String getRepeatDescription() {
        String rv = "";
        if (repeating && repeatMode != RepeatMode.NONE) {
            Context cntxt = DordatixApplication.getAppContext();
            rv = cntxt.getString(R.string.repeat_label) + " ";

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
                // Any mode without its own case drops the "repeat" prefix as well and yields empty
                // text.
                default:
                    rv = "";
                    break;
            }
        }
        return rv;
    }

    /**
     * Uses only the first stored weekday index. For example, position X with index 3 gives
     * "monthly", a new line, then "on the X" followed by WeekDays.values()[3]; index 7 gives the
     * weekend label, 8 the business-day label, 9 or more empty text, and an empty list gives empty
     * text.
     */
    private String getSpecialMonthDayString() {
        String rv = "";
        if (explicitWeekDays == null || explicitWeekDays.isEmpty()) {
            return rv;
        }
        rv = getString(R.string.monthly) + "\n" + getString(R.string.on_the_label) + " ";
        rv += positionInTheMonth.toString() + " ";
        int dayIndx = explicitWeekDays.get(0);
        if (dayIndx <= 6) {
            rv += WeekDays.values()[dayIndx].toString();
        } else if (dayIndx == 7) {
            rv += getString(R.string.weekend_label);
        } else if (dayIndx == 8) {
            rv += getString(R.string.business_day_label);
        } else {
            rv = "";
        }
        return rv;
    }

    /**
     * Lists month days in stored order, separated by commas, with 31 shown as the "last" label,
     * e.g. [1, 15, 31] gives "monthly", a new line, then "on 1, 15, <last>". An empty list leaves
     * just the header.
     */
    private String getExplicitMonthDaysString() {
        String rv = getString(R.string.monthly) + "\n" + getString(R.string.on__) + " ";
        for (int index = 0; index < explicitMonthDays.size(); index++) {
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
     * Lists stored weekdays by their WeekDays names after the weekly header; entries above 6 (the
     * special monthly values) are skipped.
     */
    private String getExplicitWeekDaysString() {
        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.weekly) + "\n" + cntxt.getString(R.string.on__) + " ";
        for (int indx = 0; indx < explicitWeekDays.size(); indx++) {
            int day = explicitWeekDays.get(indx);
            if(day <= 6) {
                rv += WeekDays.values()[day].toString();

                if (indx < explicitWeekDays.size() - 1) {
                    rv += ", ";
                }
            }
        }
        return rv;
    }

    /**
     * Replaces both navigation bar handlers with no-ops and removes their images, so the bar shows
     * no buttons and taps on it do nothing; leaving goes through back, discard or save.
     */
    protected void disableNavigationBar() {
        navBarView.setLeftOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        navBarView.setRightOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);

    }

    /**
     * Reads the launch extras. getInt gives 0 for a missing key, so a missing EVENT_TYPE counts as
     * an event and selects the event name hint. An object id means editing; no id, or no extras at
     * all, starts a new event at the current time.
     */
    protected void eventFromCloud() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parseObjectID = extras.getString(Event.ObjectIDKey);
            eventType = extras.getInt("EVENT_TYPE");
            accessType = extras.getInt("ACCESS_TYPE");
            eventCategoryType = extras.getInt("EVENT_CATEGORY_TYPE");
            if(eventType == 0)
                agendaName.setHint(R.string.event_name_hint);
            else
                agendaName.setHint(R.string.task_name_hint);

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
     * The start button shows the given time and the end button that time plus one hour, e.g. 14:05
     * gives an end of 15:05. setHours changes the passed Date itself, so it is formatted for the
     * start first. The enable switch is hidden for new events.
     */
    private void setupNewEvent(Date startDate) {
        notificationSpinner.setSelection(0);

        updateDateTitle(startDateButton, startDate);

        startDate.setHours(startDate.getHours() + 1);
        updateDateTitle(endDateButton, startDate);
        agendaSwitch.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a loading spinner until the server answers; only the first returned event is used, and
     * an empty result leaves the form as it was laid out.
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
     * Sets up the pickup-address and "where" fields identically: each gets this activity as
     * TextWatcher, a 3-character threshold before suggestions, a drop-down sized from the display,
     * and its own AutoCompleteSearchAdapter tied to the shared progressLayout. The fields keep the
     * last adapters created.
     */
    private void initializingViews() {
        placesList = (ListView) findViewById(R.id.autocompletePlacesListView);
        txtPlacesAutocomplete = (AutoCompleteTextView) findViewById(R.id.pickup_address_name);

        myPrefs = getSharedPreferences("places", MODE_PRIVATE);

        txtPlacesAutocomplete.addTextChangedListener(this);
        txtPlacesAutocomplete.setThreshold(3);
        txtPlacesAutocomplete.setDropDownVerticalOffset(0);
        txtPlacesAutocomplete.setDropDownHorizontalOffset(0);
        // setDropDownHeightAndWidth has to come first, because it sets the static deviceWidth that
        // the next line subtracts 24 from; otherwise the width would be computed from -1.
        setDropDownHeightAndWidth(txtPlacesAutocomplete);
        txtPlacesAutocomplete.setDropDownWidth(deviceWidth - 24);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        txtPlacesAutocomplete.setDropDownBackgroundResource(R.color.autocompletet_background_color);

        autoCompleteSearchAdapter = new AutoCompleteSearchAdapter("search", getApplicationContext(),
                R.layout.autocompletelistview_test, this);

        autoCompleteSearchAdapter.setProgressLayout(progressLayout);

        // startAutoComplete can return null, in which case the field gets no adapter and offers no
        // suggestions.
        placesAutoCompleteSearchAdapter = autoCompleteSearchAdapter.startAutoComplete();
        if (placesAutoCompleteSearchAdapter != null) {
            txtPlacesAutocomplete.setAdapter(placesAutoCompleteSearchAdapter);
        }

        txtWhereAutocomplete = (AutoCompleteTextView) findViewById(R.id.eventWhere);

        myPrefs = getSharedPreferences("places", MODE_PRIVATE);

        txtWhereAutocomplete.addTextChangedListener(this);
        txtWhereAutocomplete.setThreshold(3);
        txtWhereAutocomplete.setDropDownVerticalOffset(0);
        txtWhereAutocomplete.setDropDownHorizontalOffset(0);
        setDropDownHeightAndWidth(txtWhereAutocomplete);
        txtWhereAutocomplete.setDropDownWidth(deviceWidth - 24);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        txtWhereAutocomplete.setDropDownBackgroundResource(R.color.autocompletet_background_color);

        autoCompleteSearchAdapter = new AutoCompleteSearchAdapter("search", getApplicationContext(),
                R.layout.autocompletelistview_test, this);

        autoCompleteSearchAdapter.setProgressLayout(progressLayout);

        placesAutoCompleteSearchAdapter = autoCompleteSearchAdapter.startAutoComplete();
        if (placesAutoCompleteSearchAdapter != null) {
            txtWhereAutocomplete.setAdapter(placesAutoCompleteSearchAdapter);
        }
    }

    /**
     * Records the display width in the static deviceWidth and the height in deviceHeight. The two
     * setDropDownWidth calls here are overwritten by the caller, which sets deviceWidth - 24 right
     * afterwards.
     */
    protected void setDropDownHeightAndWidth(AutoCompleteTextView myAutoComplete) {
        Display display = getWindowManager().getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        deviceWidth = display.getWidth(); // deprecated
        deviceHeight = display.getHeight(); // deprecated
        myAutoComplete.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        myAutoComplete.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Sets the layout, looks up every view, hooks the media controls to onClick, builds the
     * checkbox lists, creates the image import helper, opens on the common page, sets up the
     * autocomplete fields and restores the remembered places. Everything it assigns is used later
     * by setListeners and onActivityResult.
     */
    protected void loadGui() {
        setContentView(R.layout.activity_agendaitem_edit);

        takePictureBtn = (Button) findViewById(R.id.imageFromCameraBtn);
        fromGalleryBtn = (Button) findViewById(R.id.imageFromGalleryBtn);
        itemImage = (FramedImage) findViewById(R.id.itemImage);
        agendaName = (EditText) findViewById(R.id.eventName);
        comingWithName = (Button) findViewById(R.id.coming_with_name);
        pickupBefore = (Button) findViewById(R.id.pickup_before_name);
        pickupAddressName = (AutoCompleteTextView) findViewById(R.id.pickup_address_name);
        sendInvitation = (CheckBox) findViewById(R.id.send_invite_checkbox);
        agendaWhere = (AutoCompleteTextView) findViewById(R.id.eventWhere);
        agendaSwitch = (DordatixSwitch) findViewById(R.id.eventEnableSwitch);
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

        // For Hebrew the notification row is reweighted to 0.35 for the spinner and 0.65 for the
        // title, using zero widths so the weights alone decide the split.
        if (LocaleUtils.isHebrew()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) 0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.35);
            notificationSpinner.setLayoutParams(params);

            FontFitTextView notificationTitle = (FontFitTextView) findViewById(R.id.notificationTitle);
            params = new LinearLayout.LayoutParams(
                    (int) 0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.65);
            notificationTitle.setLayoutParams(params);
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
        inviteGuestsLayout = (LinearLayout) findViewById(R.id.inviteGuest);
        membersLayout = (LinearLayout) findViewById(R.id.membersLayout);

        addPhotoLin = (LinearLayout) findViewById(R.id.add_photo_lin);
        addVideoLin = (LinearLayout) findViewById(R.id.add_video_lin);
        addVoiceLin = (LinearLayout) findViewById(R.id.add_voice_lin);

        photoCloseLin = (LinearLayout) findViewById(R.id.lin_photo_close);

        addPhotoLin.setOnClickListener(this);
        addVideoLin.setOnClickListener(this);
        addVoiceLin.setOnClickListener(this);
        photoCloseLin.setOnClickListener(this);

        // Video and voice adders start hidden; they appear only once a picture has been added.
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

        // Day checkbox lists must exist before setListeners iterates them and before
        // loadGuiFromEvent checks boxes by index.
        disableNavigationBar();

        loadDaysOfTheMonth();
        loadDaysOfTheWeek();

        // Created here because onActivityResult and the picture buttons use it as soon as the
        // screen is running.
        imageImportHelper = new ImageImportHelper(this);

        eventCommonLayout = (RelativeLayout)findViewById(R.id.event_common_layout);
        eventAdminLayout = (RelativeLayout)findViewById(R.id.event_admin_layout);

        // The admin page stays hidden until the first save press passes validation.
        eventCommonLayout.setVisibility(View.VISIBLE);
        eventAdminLayout.setVisibility(View.GONE);

        // initializingViews also opens the "places" preferences into myPrefs, which the restore
        // below reads.
        initializingViews();

        // Restore the saved places list
        int size = myPrefs.getInt("array_size", 0);
        // Stored entries are keyed "placesList0" up to "placesList" + (size - 1); with a size of
        // 3, keys 0 to 2 are read and a missing key yields null in the list.
        if (size > 0) {
            String array[] = new String[size];
            for (int i = 0; i < size; i++)
                array[i] = myPrefs.getString("placesList" + i, null);
            placesArrayList = new ArrayList<String>(Arrays.asList(array));
        }

        adapter = new ListAdapter(this, placesArrayList);
        adapter.notifyDataSetChanged();
        placesList.setAdapter(adapter);

        // Shows the shared progress indicator once the trimmed text has 2 or more characters and
        // hides it below that, so " a " (trimmed length 1) hides it.
        agendaWhere.addTextChangedListener(new TextWatcher() {
            private int countForText;
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countForText = agendaWhere.getText().toString().trim().length();
                if (countForText >= 2)
                    progressLayout.setVisibility(View.VISIBLE);
                else
                    progressLayout.setVisibility(View.GONE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        pickupAddressName.addTextChangedListener(new TextWatcher() {
            private int countForText;
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countForText = pickupAddressName.getText().toString().trim().length();
                if (countForText >= 2)
                    progressLayout.setVisibility(View.VISIBLE);
                else
                    progressLayout.setVisibility(View.GONE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Picking a suggestion closes the drop-down, hides the progress indicator and stores the
        // chosen text through PlacesAutoCompleteAdapter.remember.
        pickupAddressName.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                pickupAddressName.dismissDropDown();
                progressLayout.setVisibility(View.GONE);
                PlacesAutoCompleteAdapter.remember(AgendaEventEditActivity.this, pickupAddressName.getText().toString());
            }
        });

        agendaWhere.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                PlacesAutoCompleteAdapter.remember(AgendaEventEditActivity.this, agendaWhere.getText().toString());
            }
        });
    }

    /**
     * Copies a fetched event into every widget. event must already be set, because
     * setSpinnerRepeatMode and the day-list updates read it directly.
     */
    protected void loadGuiFromEvent() {
        agendaName.setText(event.getName());
        comingWithName.setText(event.getComingWith());
        pickupBefore.setText(event.getPickupBefore());
        pickupAddressName.setText(event.getPickupAddress());
        agendaWhere.setText(event.getWhere());
        sendInvitation.setChecked(event.getSendInvitation());
        if(event.getWhere() != null && !event.getWhere().equals(""))
            agendaWhere.setText(event.getWhere());

        agendaSwitch.setChecked(event.isEnabled());
        updateDateTitle(startDateButton, event.getStartDate());
        updateDateTitle(endDateButton, event.getEndDate());

        // The server picture is fetched only when none was chosen yet, so a picture picked while
        // loading is kept. A downloaded picture sets customImage, shows the photo close control,
        // and shows the media adders only if no media is attached.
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

        imageResourceFile = event.getImageResourceFile();
        mediaResourceFile = event.getMediaResourceFile();

        // Downloads the stored media in the background and writes it to the external storage root
        // under the server file name, deleting any file already there. It then shows the media
        // badge and restores videoUri or audioUri from the media mode, so the media can be played
        // and is saved again.
        if(mediaResourceFile != null) {
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, com.parse.ParseException e) {
                    if (e == null) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + mediaResourceFile.getName());
                        file.delete();
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            fOut.write(bytes);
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

                            if(type == 2)
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                        }
                        catch (Exception ex) {
                            // A write failure leaves both URIs null and sets mediaRestoreFailed,
                            // which stops createEventForSaving from overwriting the stored media
                            // mode.
                            mediaRestoreFailed = true;
                            Log.d("SHARE", ex.getMessage());
                        }
                        finally {
                            if (fOut != null) {
                                try { fOut.close(); } catch (IOException ignored) { }
                            }
                        }
                    }
                }
            });
        }

        // setChecked fires the repeat checkbox listener, and unticking sets repeatMode to NONE;
        // that is why repeatMode is copied from the event only after the checkbox has been set.
        repeating = event.isRepeating();
        repeatCheckBox.setChecked(repeating);
        showTextOverlayCheckBox.setChecked(event.isShowTextOverlay());
        lockScreenCheckBox.setChecked(event.getLockScreen());
        profileCheckBox.setChecked(event.getProfile());
        soundNotificationCheckBox.setChecked(event.getSoundNotification());

        repeatMode = event.getRepeatMode();
        setSpinnerRepeatMode();

        // Selects the basic period row whose text equals the mode's toString and shows the event's
        // own repeat description.
        if (repeating) {
            @SuppressWarnings("unchecked")
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatBasicPeriodSpinner.getAdapter();
            int spinnerPos = adapter.getPosition(repeatMode.toString());
            repeatBasicPeriodSpinner.setSelection(spinnerPos);
            repeatTextView.setText(event.getRepeatDescription());
        }

        agendaSwitch.setChecked(event.isEnabled());

        notificationSpinner.setSelection(EventNotificationHelper.NotificationSpinnerPosition(this, event));
        // Each value is assigned before its spinner is positioned, because the positioning helpers
        // look the value up as text in the spinner adapters.
        customRepeatInterval = event.getCustomRepeatInterval();
        setSpinnerCustomRepeatInterval();
        positionInTheMonth = event.getPositionInTheMonth();
        setSpinnerPositionInTheMonth();
        updateExplicitWeekDays();
        updateExplicitMonthDay();

        // Runs validation on the freshly copied fields, which can show a toast and move the end
        // date; its return value is not used here.
        validateAgendaItemParams();
    }

    /**
     * Chooses the picture to save: the current bitmap first, then the loaded event's image file
     * decoded in full, and otherwise the shared placeholder, which is also used if reading that
     * file throws ParseException.
     */
    private Bitmap getBitmapForEventSave() {
        Bitmap b = eventImageBitmap;
        if (b == null) {
            if (imageResourceFile != null) {
                try {
                    // getData on the ParseFile fetches the bytes in the calling thread, and it is
                    // called once for the data and again for the length.
                    b = BitmapFactory.decodeByteArray(imageResourceFile.getData(), 0, imageResourceFile.getData().length);
                } catch (ParseException e) {
                    b = DordatixApplication.getPlaceHolder();
                }
            } else
                b = DordatixApplication.getPlaceHolder();

        }
        return b;
    }

    /**
     * Builds the link record between an event id and the group at the given index in groupModels.
     */
    private EventForGroup getEventForGroupData(int index, String objectId) {
        EventForGroup item = new EventForGroup();
        item.setEventId(objectId);
        item.setGroupId(groupModels.get(index).getGroupId());

        return  item;
    }

    /**
     * Sends one link record per selected group to the server; both callbacks ignore the result, so
     * a failed link is not reported.
     */
    private void saveGroupModel(Context context, Boolean is_new, String objectId) {
        for(int i=0; i<groupModels.size(); i++) {
            EventForGroup item = getEventForGroupData(i, objectId);

            Server.getInstance().SaveEventForGroupToCloud(context, item, new ServerOperationDoneCallback() {
                @Override
                public void ServerOperationDone(boolean isSuccess) {

                }

                @Override
                public void ServerOperationDone(boolean isSuccess, String objectId) {

                }
            });
        }
    }

    /**
     * The second argument is stored as the event id. The contact's photo is compressed to JPEG
     * bytes, or the default user photo when the contact has none; fetchBitmapBytes does not
     * recycle that default photo.
     */
    private EventForContacts getEventForContactsData(int index, String groupId) {
        EventForContacts contacts = new EventForContacts();
        contacts.setEventId(groupId);
        contacts.setUserPhone(contactsModels.get(index).getContactsPhone());
        contacts.setUserName(contactsModels.get(index).getContactsName());

        if(contactsModels.get(index).getUserPhoto() != null)
            contacts.setImageByteArray(fetchBitmapBytes((contactsModels.get(index).getUserPhoto())));
        else
            contacts.setImageByteArray(fetchBitmapBytes(DordatixApplication.getDefaultUserPhoto()));

        return  contacts;
    }

    /**
     * Resets the shared counter and sends one contact link record per selected contact, ignoring
     * each callback's result.
     */
    private void saveContactsModel(Context context, Boolean is_new, String objectId) {
        count = 0;
        for(int i=0; i<contactsModels.size(); i++) {
            final EventForContacts item = getEventForContactsData(i, objectId);

            Server.getInstance().SaveEventForContactsToCloud(context, item, new ServerOperationDoneCallback() {
                @Override
                public void ServerOperationDone(boolean isSuccess) {
                }

                @Override
                public void ServerOperationDone(boolean isSuccess, String objectId) {
                }
            });
        }
    }

    /**
     * Sends one invitation per entry in contactsModels using its phone number;
     * getShareContactsUser adds group members to that list before calling this. Results are
     * ignored.
     */
    private void sendPushNotification(String eventId) {
        for(int i=0; i<contactsModels.size(); i++) {
            Server.getInstance().InviteGroupEvent(this, eventId, contactsModels.get(i).getContactsPhone(), new ParseEventCallback() {
                @Override
                public void done(String errorMessage) {

                }
            });
        }
    }

    /**
     * On the admin page this builds the Event and updates or creates it on the server; on the
     * common page it only validates and slides to the admin page.
     */
    protected void saveEditedEvent(Context context)
    {
        if(is_common_setting) {
            try {
                // createEventForSaving can throw when a date button's text does not parse; the
                // catch below then only prints the trace and the screen stays open.
                final Event item = createEventForSaving();

                if (event != null) {
                    dialog = Utils.showSpinnerWithText(this, getString(R.string.updating_message), dialog);

                    // Both callback overloads close the screen; success gives RESULT_OK and
                    // failure RESULT_CANCELED.
                    Server.getInstance().UpdateEvent(context, item, new ServerOperationDoneCallback() {
                        public void ServerOperationDone(boolean isSuccess) {
                            Utils.dismissSpinner(dialog);
                            if (isSuccess)
                                FinishActivity(true, true);
                            else
                                FinishActivity(false, true);
                        }

                        @Override
                        public void ServerOperationDone(boolean isSuccess, String objectId) {
                            if (isSuccess)
                                FinishActivity(true, true);
                            else
                                FinishActivity(false, true);
                        }
                    });
                } else {
                    // The progress text depends on eventType: 0 uses the event message, any other
                    // value the task message.
                    if (eventType == 0)
                        dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_event_message), dialog);
                    else
                        dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_task_message), dialog);

                    Server.getInstance().SaveEventToCloud(context, item,
                            new ServerOperationDoneCallback() {
                                public void ServerOperationDone(boolean isSuccess) {
                                    Utils.dismissSpinner(dialog);

                                    if (isSuccess)
                                        FinishActivity(true, true);
                                    else
                                        FinishActivity(false, true);

                                }

                                @Override
                                public void ServerOperationDone(boolean isSuccess, String objectId) {
                                    Utils.dismissSpinner(dialog);

                                    // On success the built event is also stored in
                                    // Constants.createdEvent. With "send invitation" ticked the
                                    // screen closes only after invitations are sent; otherwise it
                                    // closes at once with the new object id.
                                    if (isSuccess) {
                                        Constants.createdEvent = item;
                                        if(sendInvitation.isChecked()) {
                                            getShareContactsUser(objectId);
                                        }
                                        else {
                                            Utils.dismissSpinner(dialog);
                                            FinishActivity(true, true, objectId);
                                        }
                                    }
                                    else
                                        FinishActivity(false, true);
                                }
                            });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Passing validation is the only way onto the admin page; a failed check leaves a
            // toast and the common page.
            if(validateAgendaItemParams()) {
                is_common_setting = true;
                eventCommonLayout.setVisibility(View.GONE);
                eventCommonLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_to_left));
                eventAdminLayout.setVisibility(View.VISIBLE);
                eventAdminLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_right));
            }
        }
    }

    /**
     * Collects the phone numbers of every member of every selected group into contactsModels, then
     * sends invitations to all contacts and closes the screen with the event id. With no groups
     * this happens at once.
     */
    private void getShareContactsUser(final String eventID) {
        if(groupModels.size() > 0) {
            // Reset the counter of finished group member loads
            count = 0;
            for(int i=0; i<groupModels.size(); i++) {
                Server.getInstance().LoadGroupMembers(this, true,groupModels.get(i).getGroupId(), new LoadGroupMembersCallback() {
                    @Override
                    public void loadGroupMembersDone(ArrayList<GroupMemberEvent> events, boolean isSuccess) {

                        // Every callback counts, including empty or failed loads, so the last one
                        // to arrive always triggers the send.
                        count ++;

                        if(events.size() > 0) {
                            for(int j=0; j<events.size(); j++) {
                                ContactsModel contactsModel = new ContactsModel();
                                contactsModel.setContactsPhone(events.get(j).getUserPhone());
                                contactsModels.add(contactsModel);
                            }
                        }

                        // With 2 groups of 3 and 2 members and 1 direct contact, the second
                        // callback finds count == 2, contactsModels then holds 6 entries, and 6
                        // invitations are sent.
                        if(count == groupModels.size()) {
                            Utils.dismissSpinner(dialog);
                            sendPushNotification(eventID);
                            FinishActivity(true, true, eventID);
                        }
                    }
                });
            }
        }
        else {
            Utils.dismissSpinner(dialog);
            sendPushNotification(eventID);
            FinishActivity(true, true, eventID);
        }
    }

    /**
     * With withFinish true it sets the result (adding NEW_EVENT_OBJECTID on success when an id is
     * passed) and finishes. With withFinish false, from the admin page it only slides back to the
     * common page, and from the common page it cancels and finishes. With withFinish true and the
     * admin page showing, the slide back also runs after finish.
     */
    private void FinishActivity(boolean withSuccess, boolean withFinish, Object... objectId) {
        if(withFinish) {
            Constants.selectedWalletPicture = null;
            Intent resultIntent = new Intent();
            if (withSuccess) {
                if (objectId.length > 0) {
                    String _objectID = (String) objectId[0];
                    resultIntent.putExtra("NEW_EVENT_OBJECTID", _objectID);
                }
            }
            setResult(withSuccess ? RESULT_OK : RESULT_CANCELED, resultIntent);
            finish();
        }

        if(is_common_setting) {
            is_common_setting = false;
            eventAdminLayout.setVisibility(View.GONE);
            eventAdminLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_to_right));
            eventCommonLayout.setVisibility(View.VISIBLE);
            eventCommonLayout.setAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_left));
        }
        else {
            Constants.selectedWalletPicture = null;
            Intent resultIntent = new Intent();
            setResult(withSuccess ? RESULT_OK : RESULT_CANCELED, resultIntent);
            finish();
        }
    }

    /**
     * Reads the whole file in 8 KB chunks; an IOException is printed and null is returned, which
     * then becomes the media bytes.
     */
    private byte[] convertFileToByteArray(File f){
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
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException e) { }
            }
        }

        return byteArray;
    }

    /**
     * Builds the Event from the widgets. The dates are parsed from the button texts that
     * updateDateTitle wrote with the same formatter, so they round-trip, but edited text that does
     * not parse throws. An existing event is updated in place and returned; otherwise a new Event
     * is constructed.
     */
    protected Event createEventForSaving() throws java.text.ParseException {

        Date startDate = Utils.getDateFormatter().parse(startDateButton.getText().toString());
        Date endDate = Utils.getDateFormatter().parse(endDateButton.getText().toString());

        byte[] byteArray = fetchBitmapBytes();
        // The notification choice is read as the selected row's displayed text and converted back
        // into a period list by EventNotificationHelper.
        String notificationPeriodString = ((TextView) notificationSpinner.getSelectedView()).getText().toString();
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(0);

        // Analytics
        Analytics.getInstance(this).CreateEvent(repeating, notificationPeriodString,
                showTextOverlayCheckBox.isChecked(), customImage, event != null);
        // Counts direct contacts plus each group's member count, e.g. 2 contacts and groups of 4
        // and 5 give 11; only new events receive this total.
        int invitedGuests = contactsModels.size();
        for(int i=0; i<groupModels.size(); i++) {
            invitedGuests += groupModels.get(i).getCount();
        }

        byte[] mediaByteArray = null;
        int mediaMode = 0;  // 0: none, 1: video, 2: audio
        // Video is checked before audio, so if both URIs were set only the video would be saved.
        if(videoUri != null) {
            mediaMode = 1;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        }
        else if(audioUri != null) {
            mediaMode = 2;
            mediaByteArray = convertFileToByteArray(new File(mediaFilePath));
        }

        Event event;
        if (this.event != null) {
            // Loaded media count as attached, so the mode becomes 0 only when the media were
            // removed; the stored file then stays unused.
            if(mediaMode != 0)
                this.event.setMediaByteArray(mediaByteArray);

            if(mediaMode != 0 || !mediaRestoreFailed)
                this.event.setMediaMode(mediaMode);
            this.event.setName(agendaName.getText().toString());
            this.event.setEnabled(agendaSwitch.isChecked());
            this.event.setImageByteArray(byteArray);
            this.event.setStartDate(startDate);
            this.event.setEndDate(endDate);
            this.event.setRepeating(repeating);
            this.event.setRepeatMode(repeatMode);
            this.event.setCustomRepeatInterval(customRepeatInterval);
            this.event.setExplicitWeekDays(explicitWeekDays);
            this.event.setExplicitMonthDays(explicitMonthDays);
            this.event.setPositionInTheMonth(positionInTheMonth);
            this.event.setComingWith(comingWithName.getText().toString());
            this.event.setPickupBefore(pickupBefore.getText().toString());
            this.event.setPickupAddress(pickupAddressName.getText().toString());
            this.event.setSendInvitation(sendInvitation.isChecked());
            this.event.setWhere(agendaWhere.getText().toString());
            // The attendee list is replaced with an empty list on every save.
            this.event.setAttendeeList(new ArrayList<String>());
            this.event.setShowTextOverlay(showTextOverlayCheckBox.isChecked());
            this.event.setLockScreen(lockScreenCheckBox.isChecked());
            this.event.setProfile(profileCheckBox.isChecked());
            this.event.setSoundNotification(soundNotificationCheckBox.isChecked());

            this.event
                    .setNotificationsPeriod(EventNotificationHelper.NotificationPeriodListFromString(this,
                            notificationPeriodString));


            event = this.event;
        } else {
            // New events get the current user's id, true for an event or false for a task
            // (eventType == 0), and the access and category types converted from the intent ints.
            event = new Event(User.getID(), Boolean.valueOf(eventType == 0), Event.EventAccessType.fromInt(accessType),
                    Event.EventCategoryType.fromInt(eventCategoryType), agendaName.getText().toString(),
                    agendaSwitch.isChecked(), byteArray, mediaByteArray,
                    startDate, endDate, repeating, repeatMode, customRepeatInterval, explicitWeekDays,
                    explicitMonthDays, positionInTheMonth, comingWithName.getText().toString(),
                    pickupBefore.getText().toString(), pickupAddressName.getText().toString(),
                    agendaWhere.getText().toString(),
                    Boolean.valueOf(sendInvitation.isChecked()), new ArrayList<String>(),
                    showTextOverlayCheckBox.isChecked(),
                    invitedGuests, mediaMode,
                    EventNotificationHelper.NotificationPeriodListFromString(this, notificationPeriodString),
                    lockScreenCheckBox.isChecked(), Boolean.valueOf(profileCheckBox.isChecked()),
                    soundNotificationCheckBox.isChecked());

        }

        return event;
    }

    /**
     * Compresses the picture chosen by getBitmapForEventSave to JPEG at quality 70. The bitmap,
     * usually eventImageBitmap itself, is then handed to ImageUtils.SafeRecycleBitMap unless it is
     * the shared placeholder instance.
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
     * Same JPEG compression at quality 70 for a given bitmap, passing it to SafeRecycleBitMap
     * unless it is the shared default user photo.
     */
    protected byte[] fetchBitmapBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getDefaultUserPhoto())
            ImageUtils.SafeRecycleBitMap(bm);

        return stream.toByteArray();
    }

    /**
     * Parses a date button's text, falling back to the current time when the text does not parse.
     */
    private Date dateFromButtonText(Button button) {
        Date date = null;
        try {
            date = Utils.getDateFormatter().parse(button.getText().toString());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * All date buttons are written with Utils.getDateFormatter, the same formatter used to read
     * them back.
     */
    private void updateDateTitle(Button button, Date date) {
        button.setText(Utils.getDateFormatter().format(date));
    }

    /**
     * Checks, in order: a picture is present, the name is not empty, the end is not before the
     * start (only when not repeating), and the custom overlay has days chosen for its weekly or
     * monthly-each mode. It returns false after the first failure, with a toast or a date
     * correction.
     */
    protected boolean validateAgendaItemParams() {
        boolean rv = false;
        try {

            if(!customImage){
                Toast.makeText(this, getString(R.string.please_add_photo), Toast.LENGTH_SHORT).show();
                return rv;
            }

            // check for min text length
            if (agendaName.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_add_description), Toast.LENGTH_SHORT).show();
                return rv;
            }

            Date startDate = Utils.getDateFormatter().parse(startDateButton.getText().toString());
            // Repeating events skip the end-date check; when the repeat box is ticked, validation
            // is where repeating becomes true.
            if (!repeatCheckBox.isChecked()) {

                Date endDate = Utils.getDateFormatter().parse(endDateButton.getText().toString());
                // fexedEndDate refers to the same Date object as startDate, so adding an hour to
                // startDate changes what is written to the end button; start 10:00 with end 09:00
                // leaves the end at 11:00 and returns false.
                if (endDate.before(startDate)) {
                    Date fexedEndDate = startDate;
                    startDate.setHours(startDate.getHours() + 1);
                    updateDateTitle(endDateButton, fexedEndDate);
                    return rv;
                }
            } else {
                repeating = true;
            }

            // Day selection is only checked while the custom overlay is open; monthly-special
            // needs no check because Done always stores one weekday for it.
            if (customRepeatLayout.getVisibility() == View.VISIBLE) {
                if (repeatMode == RepeatMode.CUSTOM_WEEKLY
                        && (explicitWeekDays == null || explicitWeekDays.isEmpty())) {
                    Toast.makeText(this, getString(R.string.please_select_weekdays), Toast.LENGTH_SHORT).show();
                    return rv;
                }
                else if (repeatMode == Event.RepeatMode.CUSTOM_MONTHLY_EACH
                        && (explicitMonthDays == null || explicitMonthDays.isEmpty())) {
                    Toast.makeText(this, getString(R.string.please_select_month_days), Toast.LENGTH_SHORT).show();
                    return rv;
                }
            }

        } catch (java.text.ParseException e) {
            // A parse failure skips the remaining checks and the method goes on to return true.
            e.printStackTrace();
        }

        return true;

    }

    /**
     * Runs only while the overlay is visible. It reads the chosen weekly or monthly form and, for
     * monthly-special, replaces explicitWeekDays with the single day chosen in selectedDaySpinner.
     */
    private void setRepeatModeFromGui() {
        if (customRepeatLayout.getVisibility() == View.VISIBLE) {
            if (((TextView) repeatSpinner.getSelectedView()).getText().equals(getString(R.string.weekly))) {
                repeatMode = RepeatMode.CUSTOM_WEEKLY;
            } else if (((TextView) repeatSpinner.getSelectedView()).getText().equals(getString(R.string.monthly))) {
                repeatMode = tabButton.isChecked() ? RepeatMode.CUSTOM_MONTHLY_SPECIAL : RepeatMode.CUSTOM_MONTHLY_EACH;
            }

            if (repeatMode == RepeatMode.CUSTOM_MONTHLY_SPECIAL) {
                String s = ((TextView) positionInTheMonthSpinner.getSelectedView()).getText().toString();
                @SuppressWarnings("unchecked")
                ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
                // Spinner row n maps to WeekPositionWithinMonth.values()[n + 1], so the first row
                // (position 0) gives the second enum constant and position 2 gives the fourth.
                positionInTheMonth = WeekPositionWithinMonth.values()[adapter.getPosition(s) + 1];
                explicitWeekDays.clear();
                s = ((TextView) selectedDaySpinner.getSelectedView()).getText().toString();
                @SuppressWarnings("unchecked")
                ArrayAdapter<CharSequence> adapter1 = (ArrayAdapter<CharSequence>) selectedDaySpinner.getAdapter();
                explicitWeekDays.add(adapter1.getPosition(s));
            }
        }
    }

    /**
     * Unticking every box first runs each box's listener, which removes its day from
     * explicitMonthDays; the event's days are then copied into this screen's own list, and the
     * matching boxes are ticked by index day - 1.
     */
    private void updateExplicitMonthDay() {
        for (CheckBox box : daysOfTheMonthCheckboxes) {
            box.setChecked(false);
        }
        if(event.getExplicitMonthDays() != null) {
            explicitMonthDays.clear();
            explicitMonthDays.addAll(event.getExplicitMonthDays());
            for (int i = 0; i < explicitMonthDays.size(); i++) {
                int day = (int) (explicitMonthDays.get(i));
                try {
                    // A stored day outside 1 to 31 makes get throw; the exception is logged to
                    // Crashlytics under the key "evendID" with the event id, and the remaining
                    // days are still processed.
                    daysOfTheMonthCheckboxes.get(day - 1).setChecked(true);
                } catch (Exception ex) {
                    Crashlytics.setString("evendID", event.getObjectId());
                    Crashlytics.logException(ex);
                }
            }
        }
    }

    /**
     * Same pattern for weekdays, except that the list returned by the event is adopted as
     * explicitWeekDays, not copied into it. Values above 6 (weekend or business day in special
     * mode) tick no box.
     */
    private void updateExplicitWeekDays() {
        for (CheckBox box : daysOfTheWeekCheckboxes) {
            box.setChecked(false);
        }
        if(event.getExplicitWeekDays() != null) {
            explicitWeekDays = event.getExplicitWeekDays();
            for (int i = 0; i < explicitWeekDays.size(); i++) {
                int day = (int) (explicitWeekDays.get(i));
                if(day <= 6)
                    daysOfTheWeekCheckboxes.get(day).setChecked(true);
            }
        }
    }

    /**
     * Selects the custom overlay row whose text equals the mode's toString (getPosition gives -1
     * when no row matches) and ticks tabButton only for CUSTOM_MONTHLY_SPECIAL; it needs event to
     * be set.
     */
    private void setSpinnerRepeatMode() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) repeatSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(repeatMode.toString());
        repeatSpinner.setSelection(spinnerPos);

        tabButton.setChecked(event.getRepeatMode() == RepeatMode.CUSTOM_MONTHLY_SPECIAL ? true : false);
    }

    /**
     * Looks up the interval as text, so interval 3 selects the row "3"; the everySpinner listener
     * turns that row back into 3.
     */
    private void setSpinnerCustomRepeatInterval() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) everySpinner.getAdapter();
        int spinnerPos = adapter.getPosition("" + customRepeatInterval);
        everySpinner.setSelection(spinnerPos);
    }

    /**
     * Looks up the week position by its toString text in the spinner adapter.
     */
    private void setSpinnerPositionInTheMonth() {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) positionInTheMonthSpinner.getAdapter();
        int spinnerPos = adapter.getPosition(positionInTheMonth.toString());
        positionInTheMonthSpinner.setSelection(spinnerPos);
    }

    /**
     * Index order is the contract: index 0 is Sunday through 6 Saturday, matching the day numbers
     * used in explicitWeekDays.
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
     * Index i holds the box for day i + 1, which updateExplicitMonthDay relies on when ticking day
     * - 1.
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

    /*******************************************************************************************************************
     * 	ChooseDialog callbacks
     ******************************************************************************************************************/
    @Override
    public void TakeCameraTapped() {
        // Camera path for each attachment kind: the photo goes through the import helper, while
        // video and voice open their recorder dialogs, whose results come back through
        // VideoRecordEnd and AudioRecordEnd.
        if(chooseType == Constants.TAKE_TYPE.PHOTO) {
            imageImportHelper.ImportFromCamera();
        }
        else if(chooseType == Constants.TAKE_TYPE.VIDEO) {
            showVideoRecordDialog();
        }
        else if(chooseType == Constants.TAKE_TYPE.VOICE) {
            showAudioRecordDialog();
        }
    }

    @Override
    public void FromGalleryTapped() {
        // Gallery path: the photo uses the helper; video uses ACTION_PICK with code 402 and audio
        // uses ACTION_GET_CONTENT with code 404, both handled in onActivityResult.
        if(chooseType == Constants.TAKE_TYPE.PHOTO) {
            imageImportHelper.ImportFromGallery();
        }
        else if(chooseType == Constants.TAKE_TYPE.VIDEO) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("video/*");
            startActivityForResult(i, 402);
        }
        else if(chooseType == Constants.TAKE_TYPE.VOICE) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 404);
        }
    }

    /**
     * The wallet result comes back under Constants.WALLET_PICTURE with result code 1.
     */
    @Override
    public void WalletTapped() {
        Intent i = new Intent(this, WalletCategoryActivity.class);
        startActivityForResult(i, Constants.WALLET_PICTURE);
    }

    @Override
    public void CancelTapped() {
    }

    /*******************************************************************************************************************
     * VideoRecord Callback
     */

    @Override
    public void VideoRecordEnd(String videoFilePath, String videoFileName) {
        // Same size rule as picked files: a length above 10 from Constants.getFileLength shows the
        // error and keeps any earlier media. Otherwise the recorded file becomes the attached
        // video and the layout switches to the media badge.
        long byteLength = Constants.getFileLength(this, videoFilePath);
        if(byteLength > 10){
            Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
            return;
        }
        videoUri = Uri.fromFile(new File(videoFilePath));

        mediaFileName = videoFileName;
        mediaFilePath = videoFilePath;

        photoCloseLin.setVisibility(View.GONE);
        mediaItemLin.setVisibility(View.VISIBLE);
        addVideoLin.setVisibility(View.GONE);
        addVoiceLin.setVisibility(View.GONE);
        mediaType.setImageResource(R.drawable.video_icon_white);

        if(!customImage){
            eventPhotoLin.setVisibility(View.VISIBLE);
            photoItemLin.setVisibility(View.VISIBLE);
            photoCloseLin.setVisibility(View.GONE);
            addPhotoLin.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************************************
     * AudioRecord Callback
     */

    @Override
    public void AudioRecordEnd(String audioFilePath, String audioFileName) {
        // Audio counterpart of VideoRecordEnd: it sets audioUri and the voice icon after the same
        // length check.
        long byteLength = Constants.getFileLength(this, audioFilePath);
        if(byteLength > 10){
            Utils.showMessage(this, getString(R.string.notice), getString(R.string.file_length_error));
            return;
        }
        audioUri = Uri.fromFile(new File(audioFilePath));

        mediaFileName = audioFileName;
        mediaFilePath = audioFilePath;

        photoCloseLin.setVisibility(View.GONE);
        mediaItemLin.setVisibility(View.VISIBLE);
        addVideoLin.setVisibility(View.GONE);
        addVoiceLin.setVisibility(View.GONE);
        mediaType.setImageResource(R.drawable.voice_icon_white);

        if(!customImage){
            eventPhotoLin.setVisibility(View.VISIBLE);
            photoItemLin.setVisibility(View.VISIBLE);
            photoCloseLin.setVisibility(View.GONE);
            addPhotoLin.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************************************
     * Dialog show functions
     */
    void showVideoRecordDialog() {
        // Removes any earlier dialog with the same tag and adds the transaction to the back stack,
        // so back closes the dialog; the callback handler must be set before show.
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("VideoRecordDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        VideoRecordDialog newFragment = new VideoRecordDialog();
        newFragment.setVideoRecordDialogInterfaceHandler(this);
        newFragment.show(ft, "VideoRecordDialog");
    }

    void showAudioRecordDialog(){
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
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
     * Shows the source chooser for the current chooseType; the wallet option is offered only for
     * photos.
     */
    void showChooseDialog() {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(chooseType);
        if(chooseType == Constants.TAKE_TYPE.PHOTO)
            newFragment.setIsWallet(true);
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");
    }

    /**
     * Empty TextWatcher methods; the screen registers itself on both autocomplete fields, but the
     * typing logic lives in the separate watchers added in loadGui.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    /**
     * Central click handler for the photo and media controls registered in loadGui.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Removing the photo clears the helper's path and URI, shows the placeholder and sets
            // customImage to false, so validation demands a picture again. The media adders are
            // hidden, because media needs a photo.
            case R.id.img_photo_close:
                imageImportHelper.setPicturePath(null);
                imageImportHelper.setPictureUri(null);
                if (eventImageBitmap != null) {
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
            // Clearing both URIs is what drops the media: mediaFilePath stays set but is read only
            // when a URI is present, so the next save sends media mode 0.
            case R.id.img_media_close:
                videoUri = null;
                audioUri = null;
                photoCloseLin.setVisibility(View.VISIBLE);
                mediaItemLin.setVisibility(View.GONE);
                addVideoLin.setVisibility(View.VISIBLE);
                addVoiceLin.setVisibility(View.VISIBLE);
                break;
            // Opens an external viewer for the attached video, or for the audio when there is no
            // video.
            case R.id.img_media_play:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(videoUri != null)
                    intent.setDataAndType(videoUri, "video/*");
                else
                    intent.setDataAndType(audioUri, "audio/*");

                startActivity(intent);
                break;
            // Each add button records which attachment kind was asked for before opening the
            // shared chooser, whose callbacks branch on chooseType.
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
}
