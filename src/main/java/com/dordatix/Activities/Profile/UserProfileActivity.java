/*
 * Shows another user's profile, chosen by an objectId passed in the intent extras or restored from
 * saved state. onCreate finds the views in loadGUI, shows a spinner and runs showUserProfile,
 * which queries that user and then starts getFollows and getEventList side by side. Each of those
 * two loads sets its own is_*_read flag and dismisses the spinner only if the other flag is
 * already set. Loaded events are split by the public/private toggle into event and task lists,
 * newest-created first. showResultCount then refreshes the counters and rebuilds the row area for
 * the selected tab. Clicks switch tabs, follow or unfollow, or save the listed items to the
 * current user.
 */
package com.dordatix.Activities.Profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Activities.AgendaList.AgendaListFragment;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.Follow;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.ParseEventCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserProfileActivity extends Activity implements View.OnClickListener {
    /**
     * Key used both for the intent extra and for the saved-instance-state entry that hold the
     * shown user's objectId.
     */
    public static String USER_ID = "USER_ID";

    /**
     * Filled by ButterKnife.inject in onCreate through the generated injector; every other view
     * field is looked up with findViewById in loadGUI.
     */
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    /**
     * View references assigned in loadGUI; they stay null until loadGUI has run, so nothing may
     * touch them earlier.
     */
    private ImageView img_user_background;
    private ImageView img_user_photo;
    private ImageView img_user_photo_edit;
    private ImageView img_user_head;
    private ImageView img_user_head_edit;
    private LinearLayout followLayout;
    private TextView txtFollow;
    private TextView txt_user_name;
    private TextView txt_user_loc;
    private TextView txt_user_summary;
    private TextView txt_user_birthday;
    private ImageView img_setting_icon;
    private LinearLayout profile_event_layout;
    private TextView txt_event_counts;
    private TextView txt_event_label;
    private LinearLayout profile_task_layout;
    private TextView txt_task_counts;
    private TextView txt_task_label;
    private LinearLayout profile_friend_layout;
    private TextView txt_friend_counts;
    private TextView txt_friend_label;
    private LinearLayout summaryLayout;
    private LinearLayout profile_result_layout;
    private ImageView img_download;
    private TextView publicTxt;
    private TextView privateTxt;
    private LinearLayout publicBottomLayout;
    private LinearLayout privateBottomLayout;
    private LinearLayout publicBtnLayout;
    private LinearLayout privateBtnLayout;

    /**
     * The selected tab decides which list showResultData renders and which list download_events
     * saves.
     */
    private enum SelectedMode {EVENTS, TASKS, FRIENDS};
    private SelectedMode selectedMode = SelectedMode.EVENTS;
    private ParseUser selectedUser;
    /**
     * Public/private filter read by FilterEventsByMode; it starts as public, matching the tab that
     * loadGUI does not recolor at start.
     */
    private AgendaListFragment.ACCESS_MODE accessOptionMode = AgendaListFragment.ACCESS_MODE.PUBLIC_MODE;
    /**
     * The final event lists are only ever cleared and refilled, so the same instances stay in
     * place. nonFilteredEventList keeps the full server result, and the two active lists are
     * rebuilt from it on each FilterEventsByMode.
     */
    final ArrayList<Event> activeModeEventList = new ArrayList<Event>();
    final ArrayList<Event> activeModeTaskList = new ArrayList<Event>();
    final ArrayList<Event> nonFilteredEventList = new ArrayList<Event>();
    /**
     * Starts as the default drawable from setUserPhoto and is replaced by the downloaded photo.
     * Every event row built in showResultData uses this bitmap as its avatar, so rows built before
     * the download finishes keep the default one.
     */
    private Bitmap userPhoto;
    private static List<ContactsModel> userData = new ArrayList<ContactsModel>();
    /**
     * Counts finished SaveEventToCloud callbacks during download_events; being static, it is one
     * counter shared by every instance of this activity.
     */
    private static int count = 0;
    /**
     * The one spinner reference passed to and returned from Utils.showSpinnerWithText, and later
     * given to Utils.dismissSpinner.
     */
    private ProgressDialog dialog;
    private String userID = null;
    /**
     * Starts empty in onCreate; getFollows replaces it with the myFollow list of the current
     * user's Follow record, if one exists.
     */
    private ArrayList<String> myFollowList; //ids' list which I follow
    /**
     * Starts empty in onCreate; showResultCount checks it for the current user's id to decide
     * whether to show the unfollow label.
     */
    private ArrayList<String> userFollowList; //ids' list which follow the shown user
    /**
     * Set by getFollows from the loaded records, or to a new empty Follow when none matches, so
     * addFollow can always put and save on both.
     */
    private Follow userFollowObject;
    private Follow myFollowObject;
    /**
     * Users loaded from the followMe ids of the shown user's Follow record. Their count fills the
     * friends counter and each gets a row in the friends tab. Results are appended, never cleared,
     * in the shown code.
     */
    private ArrayList<ParseUser> followUsers = new ArrayList<ParseUser>();
    /**
     * Join flags for the two parallel loads: whichever finishes second sees the other flag set and
     * dismisses the spinner.
     */
    private boolean is_profile_read = false;
    private boolean is_follows_read = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.inject(this);
        // On a first start the id comes from the intent extras, or stays null when there are none.
        // After recreation it is read back from the bundle written by onSaveInstanceState.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) userID = null;
            else userID = extras.getString(USER_ID);
        }else {
            userID = (String) savedInstanceState.getSerializable(USER_ID);
        }
        // Both id lists and Follow objects are reset before any load starts, so showResultCount
        // and addFollow see empty lists rather than null until getFollows replaces them.
        myFollowList = new ArrayList<String>();
        userFollowList = new ArrayList<String>();
        userFollowObject = null;
        myFollowObject = null;

        // Both navigation bar buttons are hidden on this screen.
        navBarView.setLeftButtonVisible(View.GONE);
        navBarView.setRightButtonVisible(View.GONE);

        // loadGUI not only finds the views but also shows the spinner and starts the profile
        // query.
        loadGUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USER_ID, userID);
    }

    private void loadGUI() {
        img_user_background = (ImageView)findViewById(R.id.img_user_background);
        img_user_photo = (ImageView)findViewById(R.id.img_user_photo);
        img_user_photo_edit = (ImageView)findViewById(R.id.img_user_photo_edit);
        img_user_head = (ImageView)findViewById(R.id.img_user_head);
        img_user_head_edit = (ImageView)findViewById(R.id.img_user_head_edit);
        // The edit icons get this activity as click listener. onClick has no case for their ids,
        // so their clicks reach the default branch.
        img_user_photo_edit.setOnClickListener(this);
        img_user_head_edit.setOnClickListener(this);

        followLayout = (LinearLayout)findViewById(R.id.followLayout);
        txtFollow = (TextView)findViewById(R.id.txtFollow);
        followLayout.setOnClickListener(this);

        img_download = (ImageView)findViewById(R.id.img_download);
        img_download.setOnClickListener(this);


        txt_user_name = (TextView)findViewById(R.id.txt_user_name);
        txt_user_loc = (TextView)findViewById(R.id.txt_user_loc);
        txt_user_summary = (TextView)findViewById(R.id.txt_user_summary);
        txt_user_birthday = (TextView)findViewById(R.id.txt_user_birthday);
        img_setting_icon = (ImageView)findViewById(R.id.img_setting_icon);

        profile_event_layout = (LinearLayout)findViewById(R.id.profile_event_layout);
        profile_event_layout.setOnClickListener(this);
        profile_task_layout = (LinearLayout)findViewById(R.id.profile_task_layout);
        profile_task_layout.setOnClickListener(this);
        profile_friend_layout = (LinearLayout)findViewById(R.id.profile_friend_layout);
        profile_friend_layout.setOnClickListener(this);
        txt_event_counts = (TextView)findViewById(R.id.txt_event_counts);
        txt_event_label = (TextView)findViewById(R.id.txt_event_label);
        txt_task_counts = (TextView)findViewById(R.id.txt_task_counts);
        txt_task_label = (TextView)findViewById(R.id.txt_task_label);
        txt_friend_counts = (TextView)findViewById(R.id.txt_friend_counts);
        txt_friend_label = (TextView)findViewById(R.id.txt_friend_label);

        summaryLayout = (LinearLayout)findViewById(R.id.summary_layout);

        publicTxt = (TextView)findViewById(R.id.public_button);
        privateTxt = (TextView)findViewById(R.id.private_button);
        publicBottomLayout = (LinearLayout)findViewById(R.id.public_bottom_layout);
        privateBottomLayout = (LinearLayout)findViewById(R.id.private_bottom_layout);

        publicBtnLayout = (LinearLayout)findViewById(R.id.public_button_layout);
        // Public tab: the public text and underline are made white, the private ones dimmed, and
        // the lists are refiltered for public access.
        publicBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));

                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

                accessOptionMode = AgendaListFragment.ACCESS_MODE.PUBLIC_MODE;
                // Refilters from nonFilteredEventList and redraws counts and rows; before the
                // events have loaded this just yields empty lists.
                FilterEventsByMode();
            }
        });

        privateBtnLayout = (LinearLayout)findViewById(R.id.private_button_layout);
        // Private tab: the mirror of the public handler, with the colors swapped and the mode set
        // to private.
        privateBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publicTxt.setTextColor(getResources().getColor(R.color.white_dark));
                privateTxt.setTextColor(getResources().getColor(R.color.white));

                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));

                accessOptionMode = AgendaListFragment.ACCESS_MODE.PRIVATE_MODE;
                FilterEventsByMode();
            }
        });
        profile_result_layout = (LinearLayout)findViewById(R.id.profile_show_layout);

        // This spinner stays up until both the event load and the follow load have set their
        // flags, or until the user lookup fails.
        dialog = Utils.showSpinnerWithText(UserProfileActivity.this, getString(R.string.loading_message), dialog);
        // Placeholder images go in before any download; this must follow the findViewById calls
        // above, since it writes to img_user_photo and img_user_background.
        setUserPhoto();
        showUserProfile();
    }

    /**
     * Looks the user up by objectId. On a match it fills the header, then starts the follow load,
     * both photo downloads and the event load. With no match or an error it marks the profile and
     * the follows as read. The follow load is never started in that case.
     */
    private void showUserProfile() {

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId", userID);

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUsers, ParseException e) {
                if(e == null) {
                    // Only the first matching user is used.
                    if(parseUsers.size() > 0) {
                        selectedUser = parseUsers.get(0);
                        txt_user_name.setText((String)selectedUser.get("name"));
                        txt_user_loc.setText((String)selectedUser.get("userLocation"));
                        txt_user_summary.setText((String)selectedUser.get("userSummary"));

                        // Professional users get the follow styling and their "professional" text
                        // in the birthday field. Everyone else gets the friend styling and a
                        // formatted birthday, or today's date when no birthday is stored.
                        if(selectedUser.getBoolean("isProfessional")) {
                            followLayout.setBackgroundResource(R.drawable.add_follow);
                            summaryLayout.setBackgroundColor(getResources().getColor(R.color.profile_summary_follow_color));
                            txt_user_birthday.setText((String)selectedUser.get("professional"));
                            img_setting_icon.setImageResource(R.drawable.profile_prefessional);
                        } else{
                            followLayout.setBackgroundResource(R.drawable.add_friend);
                            summaryLayout.setBackgroundColor(getResources().getColor(R.color.profile_summary_friend_color));
                            if(selectedUser.getDate("userBirthday") == null) {
                                txt_user_birthday.setText(Utils.getDateFormatterFortime().format(new Date()));
                            }else {
                                txt_user_birthday.setText(Utils.getDateFormatterFortime().format(selectedUser.getDate("userBirthday")));
                            }
                            img_setting_icon.setImageResource(R.drawable.birthday);
                        }
                        // The follow load, both photo downloads and the event load all start here
                        // without waiting for each other; only the follow and event loads take
                        // part in the spinner join.
                        getFollows();
                        ParseFile imageFile = selectedUser.getParseFile("userPhoto");
                        if(imageFile != null) {
                            imageFile.getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] bytes, ParseException e) {
                                    if (e == null) {
                                        // The photo is decoded with sampling at the view's current
                                        // size, then scaled to fit that same size.
                                        userPhoto = ImageUtils.decodeSampledBitmapByteArray(bytes, img_user_photo.getWidth(), img_user_photo.getHeight());
                                        userPhoto = ImageUtils.scaleToFit(userPhoto, img_user_photo.getWidth(), img_user_photo.getHeight());
                                        // Storing the result in userPhoto means event rows
                                        // rendered after this point use the real photo instead of
                                        // the default.
                                        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(userPhoto));
                                    }
                                }
                            });
                        }

                        ParseFile imageHeadFile = selectedUser.getParseFile("userHeadPhoto");
                        if(imageHeadFile != null) {
                            imageHeadFile.getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] bytes, ParseException e) {
                                    if (e == null) {
                                        Bitmap userHeadPhoto = ImageUtils.decodeSampledBitmapByteArray(bytes, img_user_head.getWidth(), img_user_head.getHeight());
                                        userHeadPhoto = ImageUtils.scaleToFit(userHeadPhoto, img_user_head.getWidth(), img_user_head.getHeight());
                                        // Unlike the profile photo, the header photo is set
                                        // without rounding.
                                        img_user_head.setImageBitmap(userHeadPhoto);
                                    }
                                }
                            });
                        }
                        getEventList();
                    }
                    else{
                        // With no matching user neither load starts, so nothing else would dismiss
                        // the spinner; it is dismissed here directly.
                        is_profile_read = true;
                        is_follows_read = true;
                        Utils.dismissSpinner(dialog);
                    }
                }else {
                    is_profile_read = true;
                    is_follows_read = true;
                    Utils.dismissSpinner(dialog);
                }
            }
        });
    }

    /**
     * Loads the shown user's events through Server.LoadEvents, and the callback marks the profile
     * as read for the spinner join. An empty result leaves the earlier lists and counters
     * untouched. A non-empty one replaces nonFilteredEventList and refilters it.
     */
    private void getEventList() {
        Server.getInstance().LoadEvents(UserProfileActivity.this, true, userID, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                is_profile_read = true;
                if(is_follows_read) Utils.dismissSpinner(dialog);
                if(events.size() > 0) {
                    nonFilteredEventList.clear();
                    nonFilteredEventList.addAll(events);
                    // FilterEventsByMode already ends with showResultCount, so counts and rows are
                    // refreshed before the next line runs it again.
                    FilterEventsByMode();
                    showResultCount();
                }
            }
        });
    }

    /**
     * Loads the users whose ids are in the shown user's friendList, using an empty id list when
     * the field is missing. It appends them to followUsers, refreshes the counters and takes the
     * follow side of the spinner join.
     */
    private void getFriends() {
        List list = selectedUser.getList("friendList");
        ArrayList<String> friendsUserID;
        if(list == null) friendsUserID = new ArrayList<String>();
        else friendsUserID = new ArrayList<String>(selectedUser.getList("friendList"));
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereContainedIn("objectId", friendsUserID);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUsers, ParseException e) {
                if(parseUsers != null) {
                    for (int i = 0; i < parseUsers.size(); i++)
                        followUsers.add(parseUsers.get(i));
                }
                showResultCount();
                is_follows_read = true;
                if(is_profile_read) Utils.dismissSpinner(dialog);
            }
        });
    }

    /**
     * Asks the server for the Follow records of both the current user and the shown user in one
     * request. From them it sets the two Follow objects and id lists, resolves the shown user's
     * followers into ParseUser objects, and then takes the follow side of the spinner join on
     * every path.
     */
    private void getFollows() {
        final ArrayList<String> userIDs =  new ArrayList<String>();
        userIDs.add(User.getID());
        userIDs.add(userID);
        Server.getInstance().LoadFollowsWithUserID(UserProfileActivity.this, true, userIDs, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> follows, boolean isSuccess) {
                if (isSuccess) {
                    if(follows != null && follows.size()>0) {
                        for(int i = 0; i < follows.size(); i++){
                            // Records are matched by owner id, with the current user checked
                            // first. When viewing one's own profile both ids are equal, so the
                            // record lands in myFollowObject and userFollowObject falls through to
                            // a new empty Follow.
                            if(follows.get(i).getUserID().equals(User.getID())) myFollowObject = follows.get(i);
                            else if(follows.get(i).getUserID().equals(userID)) userFollowObject = follows.get(i);
                        }

                        // A missing record becomes an empty Follow so that addFollow can call put
                        // and saveInBackground on it; the matching id list then stays empty from
                        // onCreate.
                        if(myFollowObject != null) myFollowList = myFollowObject.getMyFollow();
                        else myFollowObject = new Follow();
                        if(userFollowObject != null) userFollowList = userFollowObject.getFollowMe();
                        else userFollowObject = new Follow();
                        ArrayList<String>followList = new ArrayList<String>();
                        // userFollowObject is non-null at this point after the branch above, so
                        // the check always passes; its followMe ids are the ones resolved into
                        // users.
                        if(userFollowObject != null) followList.addAll(userFollowObject.getFollowMe());
                        // With follower ids, the spinner join waits for the user query; with none,
                        // it completes at once.
                        if(followList.size() > 0) {
                            ParseQuery<ParseUser> query1 = ParseUser.getQuery();
                            query1.whereContainedIn("objectId", followList);
                            query1.findInBackground(new FindCallback<ParseUser>() {
                                @Override
                                public void done(List<ParseUser> parseUsers, ParseException e) {
                                    if(parseUsers != null) for(int i = 0; i < parseUsers.size(); i++)
                                        followUsers.add(parseUsers.get(i));
                                    showResultCount();
                                    is_follows_read = true;
                                    if(is_profile_read) Utils.dismissSpinner(dialog);
                                }
                            });
                        }else{
                            showResultCount();
                            is_follows_read = true;
                            if(is_profile_read) Utils.dismissSpinner(dialog);
                        }
                    }else {
                        // Success with no records: both Follow objects become empty ones, and both
                        // id lists stay empty.
                        showResultCount();
                        userFollowObject = new Follow();
                        myFollowObject = new Follow();
                        is_follows_read = true;
                        if(is_profile_read) Utils.dismissSpinner(dialog);
                    }
                }else  {
                    // On a failed load the state is set the same way as when no records exist, so
                    // the screen still finishes loading.
                    showResultCount();
                    userFollowObject = new Follow();
                    myFollowObject = new Follow();
                    is_follows_read = true;
                    if(is_profile_read) Utils.dismissSpinner(dialog);
                }
            }
        });
    }

    /**
     * Switches the follow label to unfollow when the current user's id is in userFollowList;
     * nothing in the shown code switches it back. It then writes the three counters and rebuilds
     * the rows. For example, with 3 filtered events, 1 task and 2 loaded followers the counters
     * read "3", "1" and "2".
     */
    private void showResultCount() {
        if(Utils.isContain(userFollowList, User.getID())) {
            txtFollow.setText(getString(R.string.unfollow_label));
        }
        txt_event_counts.setText("" + activeModeEventList.size());
        txt_task_counts.setText("" + activeModeTaskList.size());
        txt_friend_counts.setText("" + followUsers.size());
        showResultData();
    }

    /**
     * Rebuilds the event and task lists from nonFilteredEventList for the current access mode,
     * sorts each by creation time, newest first, and then refreshes counts and rows.
     */
    private void FilterEventsByMode() {
        ArrayList<Event> tempList = new ArrayList<Event>();
        // The access mode is converted through its int value, so ACCESS_MODE and
        // Event.EventAccessType have to use matching ints for the filter to pick the intended
        // type.
        tempList = EventNotificationHelper.ProfileFutureEvents(nonFilteredEventList, Event.EventAccessType.fromInt(accessOptionMode.getValue()));
        Collections.sort(tempList, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2)
            {
                Date a = e1.getCreatedAt();
                Date b = e2.getCreatedAt();
                // A later creation time returns -1 and so sorts first. Items created at t=10 and
                // t=5 end up ordered t=10, then t=5; equal times return 0 and keep their order,
                // since Collections.sort is stable.
                return a.after(b) ? -1 : a.before(b) ? 1 : 0;
            }
        });
        // The final lists are refilled in place rather than reassigned.
        activeModeEventList.clear();
        activeModeEventList.addAll(tempList);

        tempList = EventNotificationHelper.ProfileFutureTasks(nonFilteredEventList, Event.EventAccessType.fromInt(accessOptionMode.getValue()));
        Collections.sort(tempList, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2)
            {
                Date a = e1.getCreatedAt();
                Date b = e2.getCreatedAt();
                return a.after(b) ? -1 : a.before(b) ? 1 : 0;
            }
        });
        activeModeTaskList.clear();
        activeModeTaskList.addAll(tempList);

        showResultCount();
    }

    /**
     * Puts the bundled default user image, rounded, in the profile photo and the bundled
     * background, also rounded, in the background view.
     */
    public void setUserPhoto() {
        userPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.user);
        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(userPhoto));
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.user_background);
        img_user_background.setImageBitmap(Utils.getRoundedBitmap(background));
    }

    /**
     * Colors the selected tab's count and label as selected and the other two as unselected;
     * FRIENDS is handled by the final else branch.
     */
    private void setSelectedLabelColor() {
        if(selectedMode == SelectedMode.EVENTS) {
            txt_event_counts.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
            txt_event_label.setTextColor(getResources().getColor(R.color.profile_selected_txt_label_color));
            txt_task_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_task_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_friend_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_friend_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
        } else if(selectedMode == SelectedMode.TASKS){
            txt_event_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_event_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_task_counts.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
            txt_task_label.setTextColor(getResources().getColor(R.color.profile_selected_txt_label_color));
            txt_friend_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_friend_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
        } else {
            txt_event_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_event_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_task_counts.setTextColor(getResources().getColor(R.color.profile_unselected_txt_count_color));
            txt_task_label.setTextColor(getResources().getColor(R.color.profile_unselected_txt_label_color));
            txt_friend_counts.setTextColor(getResources().getColor(R.color.profile_selected_txt_count_color));
            txt_friend_label.setTextColor(getResources().getColor(R.color.profile_selected_txt_label_color));
        }
    }

    /**
     * Clears the result area and inflates one row for each item of the selected tab. EVENTS and
     * TASKS draw from the active event or task list, and FRIENDS draws from followUsers. Any image
     * downloads these rows start finish later and fill in their own row.
     */
    private void showResultData() {
        profile_result_layout.removeAllViews();
        if(selectedMode == SelectedMode.EVENTS || selectedMode == SelectedMode.TASKS) {
            ArrayList<Event> tmpList = new ArrayList<Event>();
            if(selectedMode == SelectedMode.EVENTS) tmpList = activeModeEventList;
            else tmpList = activeModeTaskList;
            if(tmpList.size() > 0) img_download.setVisibility(View.GONE);
            else img_download.setVisibility(View.GONE);
            for(int i = 0; i < tmpList.size(); i++) {
                final Event currentItem = tmpList.get(i);
                LayoutInflater inflater = (LayoutInflater) UserProfileActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each row is inflated without a parent and attached to profile_result_layout only
                // once it is filled in.
                View view = inflater.inflate(R.layout.item_profile_event, null, false);
                ImageView userPhotoImg = (ImageView) view.findViewById(R.id.img_user_photo);
                // Every event row shows the shown user's photo as its avatar, whoever created the
                // item.
                userPhotoImg.setImageBitmap(Utils.getRoundedBitmap(userPhoto));
                TextView txt_posted_name = (TextView) view.findViewById(R.id.txt_user_name);
                // Items with getEventType true use the event wording: "posted" when the shown user
                // created the item, otherwise "participate". The shown user's name is used, or
                // their username when no name is set.
                if (currentItem.getEventType()) {
                    if (userID.equals(currentItem.getCreatorID())) {
                        if ((String) selectedUser.get("name") != null)
                            txt_posted_name.setText((String) selectedUser.get("name") + " " + getString(R.string.profile_posted_event_label));
                        else txt_posted_name.setText(selectedUser.getUsername() + " " + getString(R.string.profile_posted_event_label));
                    } else {
                        if ((String) selectedUser.get("name") != null)
                            txt_posted_name.setText((String) selectedUser.get("name") + " " + getString(R.string.profile_participate_event_label));
                        else txt_posted_name.setText(selectedUser.getUsername() + " " + getString(R.string.profile_participate_event_label));
                    }
                } else {
                    // For tasks the creator is compared with the signed-in user's id from
                    // User.getID(), not with the shown user's id, to choose between the posted and
                    // participate wording.
                    if (User.getID().equals(currentItem.getCreatorID())) {
                        if ((String) selectedUser.get("name") != null)
                            txt_posted_name.setText((String) selectedUser.get("name") + " " + getString(R.string.profile_posted_task_label));
                        else txt_posted_name.setText(selectedUser.getUsername() + " " + getString(R.string.profile_posted_task_label));
                    } else {
                        if ((String) selectedUser.get("name") != null)
                            txt_posted_name.setText((String) selectedUser.get("name") + " " + getString(R.string.profile_participate_task_label));
                        else
                            txt_posted_name.setText(selectedUser.getUsername() + " " + getString(R.string.profile_participate_task_label));
                    }
                }
                final ImageView eventImg = (ImageView) view.findViewById(R.id.img_event_image);
                TextView txtEventName = (TextView) view.findViewById(R.id.txt_event_name);
                TextView txtEventDate = (TextView)view.findViewById(R.id.txt_event_date);

                // The item's image is fetched per row. The bytes are also stored on the Event,
                // then decoded at the row view's size, scaled to 300 by 200, given rounded edges
                // and set. A failed download shows the placeholder, and an item with no image file
                // keeps the layout's own image.
                ParseFile imageFile = currentItem.getImageResourceFile();
                if(imageFile != null) {
                    imageFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                currentItem.setImageByteArray(bytes);
                                Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, eventImg.getWidth(), eventImg.getHeight());
                                b = ImageUtils.scaleToFit(b, 300, 200);
                                b = Utils.getEdgeRoundedBitmap(b);
                                eventImg.setImageBitmap(b);
                            } else
                                eventImg.setImageResource(R.drawable.placeholder_image);
                        }
                    });
                }

                // When the item has no name, the subject name is shown instead.
                String eventNameStr = "";
                if(currentItem.getName()!=null)eventNameStr = currentItem.getName();
                else eventNameStr = currentItem.getNameOfSubject();
                String eventDate = "";
                eventDate = getString(R.string.start_on__) + " ";
                // FINANCE tasks format their start date with the time formatter; everything else
                // uses Utils.getDateFormatter.
                if(currentItem.getTaskCategoryType() == Event.TaskCategoryType.FINANCE)
                    eventDate +=Utils.getDateFormatterFortime().format(currentItem.getStartDate());
                else eventDate +=Utils.getDateFormatter().format(currentItem.getStartDate());

                String temp = currentItem.getRepeatDescription();
                if(temp.equals("")) {
                    if(currentItem.getTaskCategoryType() == Event.TaskCategoryType.FINANCE)
                        temp = getString(R.string.ends_on__) + " "+ Utils.getDateFormatterFortime().format(currentItem.getEndDate());
                    else temp = getString(R.string.ends_on__) + " "+ Utils.getDateFormatter().format(currentItem.getEndDate());
                }
                txtEventName.setText(eventNameStr);
                txtEventDate.setText(eventDate);
                profile_result_layout.addView(view);
            }
        } else {
            // Friends tab: one contact-style row per loaded follower, with the download icon
            // hidden.
            img_download.setVisibility(View.GONE);
            for(int i = 0; i < followUsers.size(); i++) {
                final int position = i;
                LayoutInflater inflater = (LayoutInflater)UserProfileActivity.this.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.item_contacts_list, null, false);
                final TextView user_name = (TextView)view.findViewById(R.id.user_name);
                TextView user_phone = (TextView)view.findViewById(R.id.user_phone);
                view.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);
                // The follower's name is shown when it is non-empty, otherwise the username.
                if(followUsers.get(position).getString("name") != null && !followUsers.get(position).getString("name").equals(""))
                    user_name.setText(followUsers.get(position).getString("name"));
                else user_name.setText(followUsers.get(position).getUsername());
                // The follower's location goes into the phone slot, and that slot is shown only
                // when the location is non-empty.
                if(followUsers.get(position).getString("userLocation") == null ||
                        followUsers.get(position).getString("userLocation").equals("")) {}
                else {
                    view.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);
                    user_phone.setText(followUsers.get(position).getString("userLocation"));
                }

                final ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
                // The follower's photo is decoded with sampling against the header photo view's
                // size, then scaled to the row's own image view. A failed download shows the
                // rounded default user icon.
                ParseFile userPhotoResourceFile = followUsers.get(i).getParseFile("userPhoto");
                if(userPhotoResourceFile != null) {
                    userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if(e == null) {
                                Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, img_user_photo.getWidth(), img_user_photo.getHeight());
                                b = ImageUtils.scaleToFit(b, user_image.getWidth(), user_image.getHeight());
                                user_image.setImageBitmap(Utils.getRoundedBitmap(b));
                            }else {
                                Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                user_image.setImageBitmap(Utils.getRoundedBitmap(userIcon));
                            }
                        }
                    });
                }
                ((LinearLayout)view.findViewById(R.id.check_layout)).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.appin_check)).setVisibility(View.GONE);
                // The check area is repurposed to show a navigation arrow.
                ImageView imgCheck = (ImageView)view.findViewById(R.id.check);
                imgCheck.setImageResource(R.drawable.item_arrow);
                profile_result_layout.addView(view);
            }
        }
    }


    /**
     * Appends the shown user's objectId to the list from User.getFriendList, puts it on the
     * current Parse user as friendList, and saves it behind a spinner. The spinner is dismissed
     * whether or not the save fails. If the id is already present, a notice is shown instead and
     * nothing is saved.
     */
    private void addFriend() {

        String currentUserID = selectedUser.getObjectId();
        ArrayList<String> friendList = User.getFriendList();
        if(!Utils.isContain(friendList, currentUserID)) {
            friendList.add(currentUserID);
            ParseUser.getCurrentUser().put("friendList", friendList);
            dialog = Utils.showSpinnerWithText(UserProfileActivity.this, getString(R.string.updating_message), dialog);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    Utils.dismissSpinner(dialog);
                }
            });
        }else {
            Utils.showMessage(UserProfileActivity.this, getString(R.string.notice), getString(R.string.add_friend_message_label));
        }
    }

    /**
     * Follow or unfollow, decided by whether the current user's id is in userFollowList. Following
     * sends a follow request to the shown user's phone number and closes the screen when that
     * request completes. Unfollowing removes the ids from both Follow records, saves them, and
     * closes the screen once the shown user's record is saved.
     */
    private void addFollow() {
        String currentUserID = ParseUser.getCurrentUser().getObjectId();
        dialog = Utils.showSpinnerWithText(UserProfileActivity.this, getString(R.string.updating_message), dialog);
        // The spinner is already showing, and it is dismissed from the save or request
        // callbacks below, or at once when the shown user has no phone number.
        if (!Utils.isContain(userFollowList, currentUserID)) {
            String userPhone = selectedUser.getString("phoneNumber");
            if(userPhone != null) {
                Server.getInstance().RequestFollow(this, userPhone, new ParseEventCallback() {
                    @Override
                    public void done(String operationDone) {
                        Utils.dismissSpinner(dialog);
                        finish();
                    }
                });
            } else Utils.dismissSpinner(dialog);
        } else{
            // Unfollowing is two-sided: the current user leaves the shown user's followMe list,
            // and the shown user leaves the current user's myFollow list.
            userFollowList = Utils.deleteKey(userFollowList, currentUserID);
            myFollowList = Utils.deleteKey(myFollowList, userID);
            myFollowObject.put("myFollow", myFollowList);
            // This save has no callback, so finish waits only for the save of the shown user's
            // record below.
            myFollowObject.saveInBackground();
            userFollowObject.put("followMe", userFollowList);
            userFollowObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    Utils.dismissSpinner(dialog);
                    finish();
                }
            });
        }
    }

    /**
     * Saves every item of the selected tab's list through SaveEventToCloud, after setting the
     * current user as its creator. The spinner is dismissed when the completed count equals the
     * list size; with 3 events it goes on the third callback. An empty list shows no spinner, and
     * the FRIENDS tab does nothing.
     */
    private void download_events() {
        if(selectedMode == SelectedMode.EVENTS) {
            count = 0;
            for(int i = 0; i < activeModeEventList.size(); i++) {
                Event currentEvent = activeModeEventList.get(i);
                // This changes the Event objects held in the active list itself, so their creator
                // id stays changed for later renders of the rows.
                currentEvent.setCreatorID(ParseUser.getCurrentUser().getObjectId());
                dialog = Utils.showSpinnerWithText(UserProfileActivity.this, getString(R.string.downloading_message), dialog);
                final String localIdentifier = String.valueOf(Math.abs(currentEvent.getObjectId().hashCode()));
                Server.getInstance().SaveEventToCloud(this, currentEvent, new ServerOperationDoneCallback() {
                    @Override
                    public void ServerOperationDone(boolean isSuccess) {

                    }

                    @Override
                    public void ServerOperationDone(boolean isSuccess, String idObject) {
                        // Only the two-argument callback advances the static counter; the
                        // one-argument variant does nothing.
                        count++;
                        if(count == activeModeEventList.size())
                            Utils.dismissSpinner(dialog);
                    }
                });
            }
        } else if(selectedMode == SelectedMode.TASKS) {
            count = 0;
            for(int i = 0; i < activeModeTaskList.size(); i++) {
                Event currentEvent = activeModeTaskList.get(i);
                currentEvent.setCreatorID(ParseUser.getCurrentUser().getObjectId());
                dialog = Utils.showSpinnerWithText(UserProfileActivity.this, getString(R.string.downloading_message), dialog);
                final String localIdentifier = String.valueOf(Math.abs(currentEvent.getObjectId().hashCode()));
                Server.getInstance().SaveEventToCloud(this, currentEvent, new ServerOperationDoneCallback() {
                    @Override
                    public void ServerOperationDone(boolean isSuccess) {

                    }

                    @Override
                    public void ServerOperationDone(boolean isSuccess, String idObject) {
                        // Same join as the events branch, counted against the task list's size.
                        count++;
                        if(count == activeModeTaskList.size())
                            Utils.dismissSpinner(dialog);
                    }
                });
            }

        }
    }


    /**
     * Tab clicks only set the mode, recolor the labels and re-render from the lists already in
     * memory, without reloading from the server.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.followLayout:
                addFollow();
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
            case R.id.img_download:
                download_events();
                break;
            default:
                break;
        }
    }

}
