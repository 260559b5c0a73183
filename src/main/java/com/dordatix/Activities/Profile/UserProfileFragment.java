/*
 * Shows and edits the signed-in user's profile on Parse: name, location, summary, a birthday or
 * professional category, a round profile photo and a header image, plus counts and rows for the
 * user's events, tasks and followers. Building the view fills the fields from
 * ParseUser.getCurrentUser(), then getFollows loads the Follow record and follower users, which
 * leads to getEventList. Its callback fills nonFilteredEventList, FilterEventsByMode splits that
 * into sorted event and task lists for the chosen public or private mode, and showResultCount
 * redraws the counts and rows for the selected tab. Edits arrive through dialogs that call back
 * into OKTapped, datePicked and onActivityResult, which change only the on-screen fields and
 * pending bitmaps. saveProfile then validates those fields and writes them to the user in one
 * background save.
 */
package com.dordatix.Activities.Profile;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.Activities.AgendaList.AgendaListFragment;
import com.dordatix.Activities.Common.ChooseDialog;
import com.dordatix.Activities.Common.DatePickerFragment;
import com.dordatix.Activities.Common.InputCommentDialog;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.Follow;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.dordatix.Views.DordatixMenuBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own click listener and as the callback target of the choose, input and date dialogs,
 * so every edit result lands in this instance's fields. selectedEditItem and is_user_photo record
 * which field or image a pending dialog result belongs to.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener, ChooseDialog.ChooseDialogInterface, InputCommentDialog.InputCommentInterface, DatePickerFragment.DatePickerFragmentCallback {

    /**
     * Lets the host learn when the first profile save has succeeded; see the save callback in
     * saveProfile.
     */
    public interface ProfileSettingInterface {
        public void profileSetFinish();
    }
    /**
     * Which tab is selected; showResultData reads it to draw event rows, task rows or follower
     * rows.
     */
    private enum SelectedMode{
        EVENTS,
        TASKS,
        FRIENDS
    }

    /**
     * May stay null; saveProfile checks it before calling.
     */
    private ProfileSettingInterface profileSettingInterfaceHandler;

    private ImageView img_user_background,img_user_photo,img_user_photo_edit,img_user_head,img_user_head_edit;
    private ImageView img_user_name_edit,img_user_loc_edit,img_user_summary_edit,img_user_birthday_edit;
    private TextView txt_user_name,txt_user_loc,txt_user_summary,txt_user_birthday;
    private ImageView img_setting_icon;
    private LinearLayout profile_event_layout,profile_task_layout,profile_friend_layout,profile_result_layout;
    private TextView txt_event_counts,txt_task_counts,txt_friend_counts;
    private TextView txt_event_label,txt_task_label,txt_friend_label;
    private LinearLayout profile_summary_layout;
    private LinearLayout publicBottomLayout,privateBottomLayout;
    private TextView publicTxt,privateTxt;
    private LinearLayout privateBtnLayout,publicBtnLayout;
    
    /**
     * Field the input dialog edits and OKTapped writes back to; saveProfile also sets it to the
     * first empty field it finds.
     */
    private Constants.SelectedEditItem selectedEditItem = Constants.SelectedEditItem.USER_NAME;
    private SelectedMode selectedMode = SelectedMode.EVENTS;
    /**
     * Images picked in this session, held until saveProfile compresses them; null until
     * onActivityResult returns a bitmap.
     */
    private Bitmap userPhotoBitmap = null, userHeadBitmap = null;
    /**
     * JPEG bytes built by saveProfile. They are not cleared after a save, so once set they are
     * uploaded again on each later save.
     */
    private byte[] userPhotoArray,userHeadArray;

    private ProgressDialog dialog;
    /**
     * Public or private filter applied by FilterEventsByMode; the two toggle buttons in loadGUI
     * switch it.
     */
    private AgendaListFragment.ACCESS_MODE accessOptionMode = AgendaListFragment.ACCESS_MODE.PUBLIC_MODE;

    public ImageImportHelper imageImportHelper;
    /**
     * True when the photo edit icon started the import and false for the header icon;
     * onActivityResult uses it to pick the target view and bitmap.
     */
    private Boolean is_user_photo = false;
    /**
     * Set only when an import returned a bitmap, so saveProfile compresses only images that were
     * actually picked.
     */
    private Boolean is_user_photo_selected = false;
    private Boolean is_user_head_selected = false;

    /**
     * Guards getEventList so that a call made while a load is pending returns at once; the load
     * callback clears it.
     */
    private boolean isLoading = false;
    private Follow followObject;
    /**
     * Static, so all instances of this fragment share one contact list; get_contacts_data clears
     * and refills it.
     */
    private static List<ContactsModel> userData = new ArrayList<ContactsModel>();
    /**
     * Photo drawn on each event and task row. It starts as the default user image and is replaced
     * once the stored photo downloads.
     */
    private Bitmap currentUserPhotoBitmap;

    /**
     * Uses the same formatter that saveProfile parses with, so a picked date reads back as the
     * same date on save.
     */
    @Override
    public void datePicked(Date date) {
        txt_user_birthday.setText(Utils.getDateFormatterFortime().format(date));
    }

    public void setProfileSettingInterfaceHandler(ProfileSettingInterface handler){
        profileSettingInterfaceHandler = handler;
    }

    /**
     * Only reveals the edit icons. Fields change through their dialogs, and nothing is stored
     * until saveProfile.
     */
    public void editProfile() {
        showImageEdit();
    }

    /**
     * Checks the fields in the order name, location, summary and, for professional users, the
     * category held in the birthday field. The first empty one sets selectedEditItem, shows an
     * error and stops the save. Otherwise the edit icons are hidden, the fields are copied onto
     * the current ParseUser, and the user is saved in the background with the spinner up until the
     * callback.
     */
    public void saveProfile(final DordatixMenuBar menuBar) {
        //check validation
        if(txt_user_name.getText().length() <= 0) {
            // showInfoDialog opens the input dialog for whatever selectedEditItem holds, so
            // setting it before the message points that dialog at the empty field.
            selectedEditItem = Constants.SelectedEditItem.USER_NAME;
            Utils.showMessageProfileError(getActivity(),getString(R.string.notice),getString(R.string.user_name_error_label),this);
            return;
        }

        if(txt_user_loc.getText().length() <= 0) {
            selectedEditItem = Constants.SelectedEditItem.USER_LIVE_PLACE;
            Utils.showMessageProfileError(getActivity(),getString(R.string.notice),getString(R.string.user_living_error_label),this);
            return;
        }

        if(txt_user_summary.getText().length() <= 0) {
            selectedEditItem = Constants.SelectedEditItem.USER_SUMMARY;
            Utils.showMessageProfileError(getActivity(),getString(R.string.notice),getString(R.string.user_summary_error_label),this);
            return;
        }

        // For professional users the birthday text view holds the professional category, so it is
        // required and is stored under professional instead of userBirthday.
        if(ParseUser.getCurrentUser().getBoolean("isProfessional")) {
            if(txt_user_birthday.getText().length() <= 0) {
                selectedEditItem = Constants.SelectedEditItem.USER_PROFESSIONAL_CATEGORY;
                Utils.showMessageProfileError(getActivity(),getString(R.string.notice),getString(R.string.user_professional_error_label),this);
                return;
            }
        }


        // The spinner stays up during the background save; the save callback dismisses it.
        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);
        hideImageEdit();
        showTextView();

        if(is_user_photo_selected) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 70 of 100. A failure is swallowed and leaves userPhotoArray as it was,
                // so the previous bytes, if any, are uploaded instead.
                userPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                userPhotoArray = stream.toByteArray();
            }catch (Exception e) {
            }
        }

        if(is_user_head_selected) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                userHeadBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                userHeadArray = stream.toByteArray();
            }catch (Exception e) {
            }
        }

        ParseUser user = ParseUser.getCurrentUser();
        user.put("name",txt_user_name.getText().toString());
        user.put("userLocation",txt_user_loc.getText().toString());
        user.put("userSummary",txt_user_summary.getText().toString());
        if(ParseUser.getCurrentUser().getBoolean("isProfessional")) {
            user.put("professional",txt_user_birthday.getText().toString());
        }else {
            // The text must match Utils.getDateFormatterFortime(), the formatter that datePicked
            // and showUserProfile write with. Text it cannot parse leaves userBirthday unchanged
            // on the user.
            try {
                user.put("userBirthday",Utils.getDateFormatterFortime().parse(txt_user_birthday.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(userPhotoArray != null) {
            // The file name comes from the hash of a fixed string, so every upload of the photo
            // uses the same name; Math.abs drops the sign of a negative hash.
            ParseFile file = new ParseFile(Math.abs("userPhoto".hashCode()) + ".jpg", userPhotoArray);
            file.saveInBackground();
            user.put("userPhoto",file);
        }

        if(userHeadArray != null) {
            ParseFile file = new ParseFile(Math.abs("userHeadPhoto".hashCode()) + ".jpg", userHeadArray);
            file.saveInBackground();
            user.put("userHeadPhoto",file);
        }

        // The spinner is closed and the menu bar refreshed whether or not the save succeeded.
        // A failed save is reported to the user and skips the first-time handling.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                Utils.dismissSpinner(dialog);
                menuBar.resetUserProfile();
                if(e != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // A false getFirstTime marks the first completed profile setup. Setting the flag
                // means the handler is told only once, and the handler may be null when no host
                // registered one.
                if(!User.getFirstTime()) {
                    User.setFirstTime(true);
                    if(profileSettingInterfaceHandler != null)
                        profileSettingInterfaceHandler.profileSetFinish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, null, false);
        // loadGUI also shows the loading spinner and starts the profile, follow and event loads,
        // so the views are bound before any of that runs.
        loadGUI(view);

        // Created after loadGUI; it is first used when the user picks an image, after the view
        // exists.
        imageImportHelper = new ImageImportHelper(getActivity());

        return view;
    }

    /**
     * Binds every view, wires click handling and the public/private toggle, then shows the default
     * photo and starts loading the stored profile. The spinner shown here is dismissed in the load
     * callback of getEventList.
     */
    private void loadGUI(View view) {
        img_user_background = (ImageView) view.findViewById(R.id.img_user_background);
        img_user_photo = (ImageView) view.findViewById(R.id.img_user_photo);
        img_user_photo_edit = (ImageView) view.findViewById(R.id.img_user_photo_edit);
        img_user_head = (ImageView) view.findViewById(R.id.img_user_head);
        img_user_head_edit = (ImageView) view.findViewById(R.id.img_user_head_edit);
        // These two icons and the four field icons below route to onClick, which switches on the
        // view id.
        img_user_photo_edit.setOnClickListener(this);
        img_user_head_edit.setOnClickListener(this);

        img_user_name_edit = (ImageView) view.findViewById(R.id.img_user_name_edit);
        img_user_loc_edit = (ImageView) view.findViewById(R.id.img_user_loc_edit);
        img_user_summary_edit = (ImageView) view.findViewById(R.id.img_user_summary_edit);
        img_user_birthday_edit = (ImageView) view.findViewById(R.id.img_user_birthday_edit);
        img_user_name_edit.setOnClickListener(this);
        img_user_loc_edit.setOnClickListener(this);
        img_user_summary_edit.setOnClickListener(this);
        img_user_birthday_edit.setOnClickListener(this);

        txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);
        txt_user_loc = (TextView) view.findViewById(R.id.txt_user_loc);
        txt_user_summary = (TextView) view.findViewById(R.id.txt_user_summary);
        txt_user_birthday = (TextView) view.findViewById(R.id.txt_user_birthday);

        img_setting_icon = (ImageView) view.findViewById(R.id.img_setting_icon);
        profile_summary_layout = (LinearLayout) view.findViewById(R.id.summary_layout);


        profile_event_layout = (LinearLayout) view.findViewById(R.id.profile_event_layout);
        profile_event_layout.setOnClickListener(this);
        profile_task_layout = (LinearLayout) view.findViewById(R.id.profile_task_layout);
        profile_task_layout.setOnClickListener(this);
        profile_friend_layout = (LinearLayout) view.findViewById(R.id.profile_friend_layout);
        profile_friend_layout.setOnClickListener(this);
        txt_event_counts = (TextView) view.findViewById(R.id.txt_event_counts);
        txt_event_label = (TextView) view.findViewById(R.id.txt_event_label);
        txt_task_counts = (TextView) view.findViewById(R.id.txt_task_counts);
        txt_task_label = (TextView) view.findViewById(R.id.txt_task_label);
        txt_friend_counts = (TextView) view.findViewById(R.id.txt_friend_counts);
        txt_friend_label = (TextView) view.findViewById(R.id.txt_friend_label);
        profile_result_layout = (LinearLayout) view.findViewById(R.id.profile_show_layout);
        publicTxt = (TextView)  view.findViewById(R.id.public_button);
        privateTxt = (TextView)  view.findViewById(R.id.private_button);
        publicBottomLayout = (LinearLayout) view.findViewById(R.id.public_bottom_layout);
        privateBottomLayout = (LinearLayout) view.findViewById(R.id.private_bottom_layout);
        publicBtnLayout = (LinearLayout) view.findViewById(R.id.public_button_layout);
        // Both toggles restyle the pair and re-filter the events already loaded, without another
        // server call.
        publicBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));
                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                accessOptionMode = AgendaListFragment.ACCESS_MODE.PUBLIC_MODE;
                FilterEventsByMode();
            }
        });
        privateBtnLayout = (LinearLayout) view.findViewById(R.id.private_button_layout);
        privateBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicTxt.setTextColor(getResources().getColor(R.color.white_dark));
                privateTxt.setTextColor(getResources().getColor(R.color.white));
                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                accessOptionMode = AgendaListFragment.ACCESS_MODE.PRIVATE_MODE;
                FilterEventsByMode();
            }
        });

        // Edit icons start hidden; editProfile shows them and saveProfile hides them again.
        hideImageEdit();

        dialog = Utils.showSpinnerWithText(getActivity(), getActivity().getString(R.string.loading_message), dialog);
        setUserPhoto();
        showUserProfile();
    }

    /**
     * Kept final and refilled in place; showResultData reads whichever of the two lists the
     * selected tab needs.
     */
    final ArrayList<Event> activeModeEventList = new ArrayList<Event>();
    final ArrayList<Event> activeModeTaskList = new ArrayList<Event>();
    /**
     * Every event returned by the last load, unfiltered. FilterEventsByMode derives the two lists
     * above from it each time the mode changes.
     */
    final ArrayList<Event> nonFilteredEventList = new ArrayList<Event>();

    /**
     * Loads events through Server and passes the result to FilterEventsByMode. The isLoading guard
     * makes a call that overlaps a pending load return early instead of starting a second one.
     */
    public void getEventList() {

        if(isLoading)
            return;

        isLoading = true;
        ArrayList<String> userIDs = new ArrayList<String>();
        userIDs.add(User.getID());

        //add follow users
        for(int i=0;i<followUsers.size();i++) {
            userIDs.add(followUsers.get(i).getObjectId());
        }

        Server.getInstance().LoadEvents(getActivity(),true, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {

                // Cleared first, so a later call can start a new load whatever this result was.
                isLoading = false;

                Utils.dismissSpinner(dialog);

                // An empty result leaves the previous lists in place; the counts are still redrawn
                // below.
                if(events.size()>0){
                    nonFilteredEventList.clear();
                    nonFilteredEventList.addAll(events);
                    FilterEventsByMode();
                }

                //show the result counts
                showResultCount();
            }
        });
    }

    /**
     * Passes nonFilteredEventList and the current access type to EventNotificationHelper, once for
     * events and once for tasks, and sorts each result newest-created first. The comparator
     * returns -1 when o1 was created later, so the later item comes first. Equal times return 0,
     * and Collections.sort, being stable, keeps their input order.
     */
    private void FilterEventsByMode() { //Sort Filter
        ArrayList<Event> tempList = new ArrayList<Event>();

        //events
        tempList = EventNotificationHelper.ProfileFutureEvents(nonFilteredEventList, Event.EventAccessType.fromInt(accessOptionMode.getValue()));
        Collections.sort(tempList, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                Date a = o1.getCreatedAt();
                Date b = o2.getCreatedAt();
                if(a.after(b)) {
                    return -1;
                }else if(a.before(b)) {
                    return 1;
                }else {
                    return 0;
                }
            }
        });
        activeModeEventList.clear();
        activeModeEventList.addAll(tempList);

        //tasks
        tempList = EventNotificationHelper.ProfileFutureTasks(nonFilteredEventList, Event.EventAccessType.fromInt(accessOptionMode.getValue()));
        Collections.sort(tempList, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                Date a = o1.getCreatedAt();
                Date b = o2.getCreatedAt();
                if(a.after(b)) {
                    return -1;
                }else if(a.before(b)) {
                    return 1;
                }else {
                    return 0;
                }
            }
        });
        activeModeTaskList.clear();
        activeModeTaskList.addAll(tempList);
        // Redraws the counts and rows for the selected tab with the new lists.
        showResultCount();
    }

    /**
     * Users shown under the friends tab and counted in txt_friend_counts. getFollows replaces its
     * contents, while get_contacts_data appends to it.
     */
    private ArrayList<ParseUser> followUsers = new  ArrayList<ParseUser>();
    /**
     * Fills the text fields from the current ParseUser and starts the follow chain. It also
     * downloads the stored photo and header image in the background, each decoded to its view's
     * size.
     */
    private void showUserProfile() {
        ParseUser user = ParseUser.getCurrentUser();
        txt_user_name.setText((String)user.get("name"));
        txt_user_loc.setText((String)user.get("userLocation"));
        txt_user_summary.setText((String)user.get("userSummary"));

        // Professional users get a different background, a different icon and a different meaning
        // for the birthday field, which shows their category.
        if(user.getBoolean("isProfessional"))
        {
            profile_summary_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.profile_summary_follow_color));
            img_setting_icon.setImageResource(R.drawable.profile_prefessional);
            txt_user_birthday.setText((String)user.get("professional"));
        }else {
            profile_summary_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.profile_summary_friend_color));
            img_setting_icon.setImageResource(R.drawable.birthday);
            // With no stored birthday, the field is left empty. Saving without editing therefore
            // leaves the birthday unset.
            if(user.getDate("userBirthday")==null)
                txt_user_birthday.setText("");
            else
                txt_user_birthday.setText(Utils.getDateFormatterFortime().format(user.getDate("userBirthday")));
        }
        //get follow
        getFollows();

        // A failed download keeps the default photo from setUserPhoto. Rows drawn before the
        // download finishes keep the default photo too, because showResultData reads
        // currentUserPhotoBitmap when it builds each row.
        ParseFile userPhotoResourceFile = user.getParseFile("userPhoto");
        if(userPhotoResourceFile!=null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, com.parse.ParseException e) {
                    if (e == null) {
                        // Decodes at a sample size near the view's measured size and then scales
                        // to fit it. The view sizes are read when the download finishes.
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                        b = ImageUtils.scaleToFit(b, img_user_photo.getWidth(), img_user_photo.getHeight());
                        currentUserPhotoBitmap = b;
                        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(b));
                    }
                }
            });
        }

        ParseFile userHeadResourceFile = user.getParseFile("userHeadPhoto");
        if(userHeadResourceFile!=null) {
            userHeadResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, com.parse.ParseException e) {
                    if (e == null) {
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, img_user_head.getWidth(), img_user_head.getHeight());
                        b = ImageUtils.scaleToFit(b, img_user_head.getWidth(), img_user_head.getHeight());
                        img_user_head.setImageBitmap(b);
                    }
                }
            });
        }
    }

    /**
     * Loads the current user's Follow records, and the getFollowMe ids of the first one become the
     * follower list. Every path that runs to its end calls getEventList. A failed or empty load
     * sets followObject to a new Follow.
     */
    private void getFollows() {
        ArrayList<String> userIDs = new ArrayList<String>();
        userIDs.add(ParseUser.getCurrentUser().getObjectId());
        Server.getInstance().LoadFollowsWithUserID(getActivity(),true, userIDs,new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> follows, boolean isSuccess) {
                // The user may have left the profile before its follows came back.
                if (!isAdded())
                    return;
                // A failed load and an empty result are handled alike: an empty Follow and a
                // direct event load, with followUsers left as it was.
                if(isSuccess) {
                    if(follows.size()>0){
                        followObject = follows.get(0);
                        // Ids listed by the Follow's getFollowMe; one whereContainedIn query turns
                        // them into ParseUser objects.
                        final ArrayList<String> followsUserID = followObject.getFollowMe();
                        if(followsUserID.size()>0) {
                            ParseQuery<ParseUser> query = ParseUser.getQuery();
                            query.whereContainedIn("objectId", followsUserID);
                            query.findInBackground(new FindCallback<ParseUser>() {
                                @Override
                                public void done(List<ParseUser> list, com.parse.ParseException e) {
                                    // Checked again because the user query is a second round trip,
                                    // after which the fragment may be gone.
                                    if (!isAdded())
                                        return;
                                    // Replaced rather than appended, so a repeated load does not
                                    // double the count; a null list from a failed query leaves it
                                    // empty.
                                    followUsers.clear();
                                    for(int i=0;list!=null && i<list.size();i++) {
                                        followUsers.add(list.get(i));
                                    }

                                    //set the follow count
                                    showResultCount();

                                    //get event list
                                    getEventList();
                                }
                            });
                        }else {
                            //set the follow count
                            showResultCount();

                            //get event list
                            getEventList();
                        }
                    }else {
                        followObject = new Follow();
                        //get event list
                        getEventList();
                    }
                }else {
                    followObject = new Follow();
                    //get event list
                    getEventList();
                }
            }
        });
    }

    /**
     * Builds userData from the device's phone contacts and marks the contacts whose number matches
     * a Parse user. It then adds Facebook friends who match a user, and finally appends the users
     * in the current user's friendList to followUsers and redraws the counts.
     */
    public void get_contacts_data(ContentResolver cr) {

        userData.clear();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String projection[] = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        String selection = null;
        String selectionArgs[] = null;

        // Sorted ascending by display name, using the device locale's collation.
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + " COLLATE LOCALIZED ASC";

        Cursor contactCursor = (Cursor) getActivity().managedQuery(uri, projection, selection, selectionArgs, sortOrder);


        // Columns are read by their position in the projection: 0 is the contact id, 1 the number
        // and 2 the display name.
        if (contactCursor != null && contactCursor.moveToFirst()) {

            do {
                String phoneNumber = contactCursor.getString(1);
                // Hyphens are stripped so contact numbers compare with Parse numbers without them;
                // for example 12-34 becomes 1234, while spaces and other marks stay.
                phoneNumber = phoneNumber.replaceAll("-", "");

                final ContactsModel acontact = new ContactsModel();
                acontact.setContactsImageId(contactCursor.getLong(0));
                acontact.setContactsPhone(phoneNumber);
                acontact.setContactsName(contactCursor.getString(2));
                acontact.setIs_Phone(true);
                userData.add(acontact);
            } while ((contactCursor.moveToNext()));

        }

        // No constraints are added, so every user the query returns is checked against the
        // contacts.
        ParseQuery<ParseUser> query = ParseUser.getQuery();

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUsers, com.parse.ParseException e) {
                if (parseUsers != null && parseUsers.size() > 0) {
                    for (int i = 0; i < parseUsers.size(); i++) {
                        // Each Parse user marks at most the first contact whose number matches,
                        // then stops scanning; users with no phoneNumber skip every contact.
                        for (int j = 0; j < userData.size(); j++) {
                            if (parseUsers.get(i).get("phoneNumber") == null) continue;
                            if (compare_phoneNumber(parseUsers.get(i).get("phoneNumber").toString(), userData.get(j).getContactsPhone())) {
                                userData.get(j).setIs_dordatix_user(true);
                                userData.get(j).setUserID(parseUsers.get(i).getObjectId());
                                break;
                            }
                        }

                        //facebook friends
                        for (int j = 0; j < User.facebookFriends.length(); j++) {
                            try {
                                String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
                                if (parseUsers.get(i).get("username").toString().equals(tmpName)) {
                                    ContactsModel contactsModel = new ContactsModel();
                                    contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
                                    contactsModel.setIs_facebook_friends(true);
                                    contactsModel.setIs_dordatix_user(true);
                                    contactsModel.setIs_Phone(true);
                                    contactsModel.setContactsPhone(parseUsers.get(i).getString("phoneNumber"));
                                    userData.add(contactsModel);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                // A missing friendList becomes an empty id list, so the query below still runs,
                // with no ids.
                List<String> l = ParseUser.getCurrentUser().getList("friendList");
                ArrayList<String> friendsUserID;
                if(l==null)
                    friendsUserID = new ArrayList<String>();
                else
                    friendsUserID = new ArrayList<String>(ParseUser.getCurrentUser().getList("friendList"));

                ParseQuery<ParseUser> query = ParseUser.getQuery();
                query.whereContainedIn("objectId", friendsUserID);
                query.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> list, com.parse.ParseException e) {
                        // Appends to followUsers without clearing it, so these users add to any
                        // followers getFollows already loaded.
                        for (int i = 0; list != null && i < list.size(); i++) {
                            followUsers.add(list.get(i));
                        }
                        showResultCount();
                    }
                });
            }
        });
    }

    /**
     * True when the numbers are equal, or when userNumber contains a plus sign and equals a plus
     * followed by parseNumber. For example, +123 against 123 matches, but 123 against +123 does
     * not, since the plus has to be on userNumber. get_contacts_data passes the Parse user's
     * number first.
     */
    private Boolean compare_phoneNumber(String userNumber, String parseNumber)
    {
        if(userNumber.equals(parseNumber) || userNumber.equals(userNumber.contains("+")? "+" + parseNumber: parseNumber))
            return true;
        else
            return false;
    }

    /**
     * Refreshes all three counts and then rebuilds the rows, so one call fully shows any change to
     * a list.
     */
    private void showResultCount() {
        txt_event_counts.setText(""+activeModeEventList.size());
        txt_task_counts.setText(""+activeModeTaskList.size());
        txt_friend_counts.setText(""+followUsers.size());

        showResultData();
    }

    /**
     * Rebuilds the result area from scratch for the selected tab, with one inflated row per event
     * or task, or per follower. Images load in the background and are set on their row when they
     * arrive.
     */
    private void showResultData() {
        profile_result_layout.removeAllViews();
        if(selectedMode == SelectedMode.EVENTS || selectedMode == SelectedMode.TASKS) {
            ArrayList<Event> tmpList = new ArrayList<Event>();
            if(selectedMode == SelectedMode.EVENTS)
                tmpList = activeModeEventList;
            else
                tmpList = activeModeTaskList;

            for(int i=0;i<tmpList.size();i++) {
                final Event currentItem = tmpList.get(i);
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.item_profile_event,null,false);

                final ImageView userPhoto = (ImageView)view.findViewById(R.id.img_user_photo);
                final TextView txt_posted_name = (TextView)view.findViewById(R.id.txt_user_name);
                userPhoto.setImageBitmap(Utils.getRoundedBitmap(currentUserPhotoBitmap));
                // getEventType true uses event wording and false uses task wording. If the current
                // user is the creator the posted label is used, otherwise the participate label.
                // Every row names the current user, falling back to the username when name is
                // unset.
                if(currentItem.getEventType()) {
                    if(User.getID().equals(currentItem.getCreatorID())){
                        if(ParseUser.getCurrentUser().get("name")!=null)
                            txt_posted_name.setText(((String)ParseUser.getCurrentUser().get("name")) + " " + getString(R.string.profile_posted_event_label));
                        else
                            txt_posted_name.setText(ParseUser.getCurrentUser().getUsername() + " " + getString(R.string.profile_posted_event_label));
                    }else {
                        if(ParseUser.getCurrentUser().get("name")!=null)
                            txt_posted_name.setText(((String)ParseUser.getCurrentUser().get("name")) + " " + getString(R.string.profile_participate_event_label));
                        else
                            txt_posted_name.setText(ParseUser.getCurrentUser().getUsername() + " " + getString(R.string.profile_participate_event_label));
                    }
                }else {
                    if(User.getID().equals(currentItem.getCreatorID())){
                        if(ParseUser.getCurrentUser().get("name")!=null)
                            txt_posted_name.setText(((String)ParseUser.getCurrentUser().get("name")) + " " + getString(R.string.profile_posted_task_label));
                        else
                            txt_posted_name.setText(ParseUser.getCurrentUser().getUsername() + " " + getString(R.string.profile_posted_task_label));
                    }else {
                        if(ParseUser.getCurrentUser().get("name")!=null)
                            txt_posted_name.setText(((String)ParseUser.getCurrentUser().get("name")) + " " + getString(R.string.profile_participate_task_label));
                        else
                            txt_posted_name.setText(ParseUser.getCurrentUser().getUsername() + " " + getString(R.string.profile_participate_task_label));
                    }
                }
                final ImageView eventImg = (ImageView)view.findViewById(R.id.img_event_image);
                TextView txtEventName = (TextView)view.findViewById(R.id.txt_event_name);
                TextView txtEventDate = (TextView)view.findViewById(R.id.txt_event_date);

                // On success the bytes are also stored on the event, then decoded near the view
                // size and scaled to fit 300 by 200 before the edges are rounded. A failure shows
                // the placeholder, and events without a file keep the layout's default image.
                ParseFile imageResourceFile = currentItem.getImageResourceFile();
                if(imageResourceFile!=null){
                    imageResourceFile.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, com.parse.ParseException e) {
                            if (e == null) {
                                currentItem.setImageByteArray(data);

                                Bitmap eventBitmap = ImageUtils.decodeSampledBitmapByteArray(data, eventImg.getWidth(), eventImg.getHeight());
                                eventBitmap = ImageUtils.scaleToFit(eventBitmap, 300, 200);

                                eventImg.setImageBitmap(Utils.getEdgeRoundedBitmap(eventBitmap));
                            }else {
                                eventImg.setImageResource(R.drawable.placeholder_image);
                            }
                        }
                    });
                }

                // Falls back to getNameOfSubject when getName is null.
                String eventNameStr = "";
                if(currentItem.getName() != null )
                    eventNameStr = currentItem.getName();
                else{
                    eventNameStr = currentItem.getNameOfSubject();
                }


                // Finance tasks show the start with Utils.getDateFormatterFortime(); all others
                // use Utils.getDateFormatter().
                String startText = getString(R.string.start_on__)+" ";
                if(currentItem.getTaskCategoryType() == Event.TaskCategoryType.FINANCE) {
                    startText += Utils.getDateFormatterFortime().format(currentItem.getStartDate());
                } else {
                    startText += Utils.getDateFormatter().format(currentItem.getStartDate());
                }

                String tempText = currentItem.getRepeatDescription();
                String ends_on = "";
                if(tempText.equals("")) {
                    if(currentItem.getTaskCategoryType() == Event.TaskCategoryType.FINANCE) {
                        ends_on = getString(R.string.ends_on__)+" "+Utils.getDateFormatterFortime().format(currentItem.getEndDate());
                    }else {
                        ends_on = getString(R.string.ends_on__)+" "+ Utils.getDateFormatter().format(currentItem.getEndDate());
                    }
                }
                txtEventName.setText(eventNameStr);
                txtEventDate.setText(startText);

                profile_result_layout.addView(view);
            }
        }else {
            for(int i=0;i<followUsers.size();i++) {
                final int position = i;
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.item_contacts_list,null,false);

                TextView user_name = (TextView)view.findViewById(R.id.user_name);
                TextView txtUserPhone = (TextView)view.findViewById(R.id.user_phone);
                view.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);

                // Shows the follower's name, or the username when name is null or empty.
                if(followUsers.get(position).getString("name")!=null && !followUsers.get(position).getString("name").equals("")){
                    user_name.setText(followUsers.get(position).getString("name"));
                }else {
                    user_name.setText(followUsers.get(position).getUsername());
                }
                final ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
                ParseFile userPhotoResourceFile = followUsers.get(i).getParseFile("userPhoto");
                if(userPhotoResourceFile!=null) {
                    userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, com.parse.ParseException e) {
                            if (e == null) {
                                // Follower thumbnails are sized from the profile photo view's
                                // dimensions. A failed download shows the default user icon, as
                                // does a follower with no photo.
                                Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                                b = ImageUtils.scaleToFit(b, img_user_photo.getWidth(), img_user_photo.getHeight());

                                user_image.setImageBitmap(Utils.getRoundedBitmap(b));
                            }else {
                                Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                user_image.setImageBitmap(Utils.getRoundedBitmap(userIcon));
                            }
                        }
                    });
                }else {
                    user_image.setImageBitmap(Utils.getRoundedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user)));
                }
                ImageView imgAppin = (ImageView)view.findViewById(R.id.appin_check);
                imgAppin.setVisibility(View.GONE);

                ImageView imgCheck = (ImageView)view.findViewById(R.id.check);
                imgCheck.setImageResource(R.drawable.item_arrow);

                // position is captured for each row, so a click opens the profile of that row's
                // follower, passed by object id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), UserProfileActivity.class);
                        i.putExtra(UserProfileActivity.USER_ID, followUsers.get(position).getObjectId());
                        startActivity(i);
                        getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
                    }
                });

                profile_result_layout.addView(view);
            }
        }
    }

    /**
     * Opens the contact's photo stream from the contacts provider and decodes it, closing the
     * stream afterwards and ignoring close errors. Returns null when the provider gives no stream.
     */
    private Bitmap openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(this.getActivity().getContentResolver(), contactUri);

        if (input != null) {
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                try { input.close(); } catch (IOException e) { }
            }
        } else {
            return null;
        }
    }

    /**
     * The edit icons are the only way into the edit dialogs, so showing them is all that
     * editProfile needs.
     */
    private void showImageEdit() {
        img_user_photo_edit.setVisibility(View.VISIBLE);
        img_user_head_edit.setVisibility(View.VISIBLE);
        img_user_name_edit.setVisibility(View.VISIBLE);
        img_user_loc_edit.setVisibility(View.VISIBLE);
        img_user_summary_edit.setVisibility(View.VISIBLE);
        img_user_birthday_edit.setVisibility(View.VISIBLE);
    }

    private void hideImageEdit() {
        img_user_photo_edit.setVisibility(View.GONE);
        img_user_head_edit.setVisibility(View.GONE);
        img_user_name_edit.setVisibility(View.GONE);
        img_user_loc_edit.setVisibility(View.GONE);
        img_user_summary_edit.setVisibility(View.GONE);
        img_user_birthday_edit.setVisibility(View.GONE);
    }

    /**
     * Shows all four text fields; the edit handlers in onClick also make each field visible as it
     * is edited.
     */
    private void showTextView() {
        txt_user_name.setVisibility(View.VISIBLE);
        txt_user_loc.setVisibility(View.VISIBLE);
        txt_user_summary.setVisibility(View.VISIBLE);
        txt_user_birthday.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the default user image as both the shown photo and currentUserPhotoBitmap, so event
     * rows have a photo before the stored one downloads. Also sets the rounded header background.
     */
    public void setUserPhoto() {
        currentUserPhotoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.user);

        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(currentUserPhotoBitmap));
        img_user_background.setImageBitmap(Utils.getRoundedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.user_background)));
    }

    /**
     * Highlights the count and label of the selected tab and dims the other two.
     */
    private void setSelectedLabelColor() {
        if(selectedMode == SelectedMode.EVENTS) {
            txt_event_counts.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
            txt_event_label.setTextColor(getResources().getColor(R.color.profile_selected_txt_label_color));
            txt_task_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_task_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_friend_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_friend_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
        }else if(selectedMode == SelectedMode.TASKS) {
            txt_event_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_event_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_task_counts.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
            txt_task_label.setTextColor(getResources().getColor(R.color.profile_selected_txt_label_color));
            txt_friend_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_friend_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
        }else {
            txt_event_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_event_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_task_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_task_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_friend_counts.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
            txt_friend_label.setTextColor(getResources().getColor(R.color.profile_selected_txt_label_color));
        }
    }

    /**
     * Edit icons record which image or field the coming dialog result belongs to before the dialog
     * opens. Tab areas switch selectedMode and redraw the rows without reloading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_head_edit:
                is_user_photo = false;
                showChooseDialog();
                break;
            case R.id.img_user_photo_edit:
                is_user_photo = true;
                showChooseDialog();
                break;
            case R.id.profile_event_layout:
                selectedMode = SelectedMode.EVENTS;
                setSelectedLabelColor();
                showResultData();
            break;
            case R.id.profile_task_layout:
                selectedMode = SelectedMode.TASKS;
                setSelectedLabelColor();
                showResultData();
            break;
            case R.id.profile_friend_layout:
                selectedMode = SelectedMode.FRIENDS;
                setSelectedLabelColor();
                showResultData();
            break;
            case R.id.img_user_name_edit:
                txt_user_name.setVisibility(View.VISIBLE);
                selectedEditItem = Constants.SelectedEditItem.USER_NAME;
                showInputCommentDialog();
            break;
            case R.id.img_user_loc_edit:
                txt_user_loc.setVisibility(View.VISIBLE);
                selectedEditItem = Constants.SelectedEditItem.USER_LIVE_PLACE;
                showInputCommentDialog();
            break;
            case R.id.img_user_summary_edit:
                txt_user_summary.setVisibility(View.VISIBLE);
                selectedEditItem = Constants.SelectedEditItem.USER_SUMMARY;
                showInputCommentDialog();
            break;
            // Professional users type their category into the input dialog; others pick a date,
            // which comes back through datePicked.
            case R.id.img_user_birthday_edit:
                if(ParseUser.getCurrentUser().getBoolean("isProfessional")) {
                    txt_user_birthday.setVisibility(View.VISIBLE);
                    selectedEditItem = Constants.SelectedEditItem.USER_PROFESSIONAL_CATEGORY;
                    showInputCommentDialog();
                } else {
                    showDatePickerDialog();
                }
            break;
        }
    }

    /**
     * Handles only requests recognised by imageImportHelper. The output size is set to the target
     * view's current size before the helper builds the bitmap. A null bitmap leaves the view and
     * the selected flag unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imageImportHelper.IsUserImageImportHelperRequestCode(requestCode)) {
            if(is_user_photo) {
                imageImportHelper.setOutputHeight(img_user_photo.getHeight());
                imageImportHelper.setOutputWidth(img_user_photo.getWidth());
                userPhotoBitmap = imageImportHelper.OnActivityResult(requestCode, resultCode, data);
                if(userPhotoBitmap != null) {
                    img_user_photo.setImageBitmap(Utils.getRoundedBitmap(userPhotoBitmap));
                    is_user_photo_selected = true;
                }
            }else {
                imageImportHelper.setOutputHeight(img_user_head.getHeight());
                imageImportHelper.setOutputWidth(img_user_head.getWidth());
                userHeadBitmap = imageImportHelper.OnActivityResult(requestCode, resultCode, data);
                if(userHeadBitmap != null) {
                    img_user_head.setImageBitmap(userHeadBitmap);
                    is_user_head_selected = true;
                }
            }
        }
    }

    /**
     * Removes any dialog still showing under the same tag, in the same transaction that shows the
     * new one, so at most one date picker is shown.
     */
    void showDatePickerDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("DatePickerDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setCallbackHandler(this);
        newFragment.show(ft, "DatePickerDialog");
    }

    /**
     * Uses the same single-instance pattern as the date picker. The dialog receives
     * selectedEditItem, and OKTapped later writes the entered text to the field that
     * selectedEditItem still names.
     */
    void showInputCommentDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("InputCommentDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        InputCommentDialog newFragment = new InputCommentDialog();
        newFragment.setChooseLocationInterfaceHandler(this);
        newFragment.setSelectedEditItem(selectedEditItem);
        newFragment.show(ft, "InputCommentDialog");
    }

    /**
     * Public entry that reopens the input dialog for the current selectedEditItem, which
     * saveProfile sets to the empty field.
     */
    public void showInfoDialog() {
        showInputCommentDialog();
    }

    /**
     * Opens the photo source chooser. Its camera and gallery callbacks below start the import, and
     * the result returns in onActivityResult.
     */
    void showChooseDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(Constants.TAKE_TYPE.PHOTO);
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");
    }

    @Override
    public void TakeCameraTapped() {
        imageImportHelper.UserImportFromCamera();
    }

    @Override
    public void FromGalleryTapped() {
        imageImportHelper.UserImportFromGallery();
    }

    @Override
    public void WalletTapped() {

    }

    /**
     * Writes the entered text to the view named by selectedEditItem; for
     * USER_PROFESSIONAL_CATEGORY that is the birthday view. Nothing is stored until saveProfile.
     */
    @Override
    public void OKTapped(String title) {
        if(selectedEditItem == Constants.SelectedEditItem.USER_NAME)
            txt_user_name.setText(title);
        else if(selectedEditItem == Constants.SelectedEditItem.USER_LIVE_PLACE)
            txt_user_loc.setText(title);
        else if(selectedEditItem == Constants.SelectedEditItem.USER_SUMMARY)
            txt_user_summary.setText(title);
        else if(selectedEditItem == Constants.SelectedEditItem.USER_PROFESSIONAL_CATEGORY)
            txt_user_birthday.setText(title);
    }

    /**
     * Cancelling leaves every field as it was.
     */
    @Override
    public void CancelTapped() {

    }
}
