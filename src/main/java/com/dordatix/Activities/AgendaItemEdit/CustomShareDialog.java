/*
 * Shows a share dialog for an event. The user can hand the event to Facebook, Twitter or WhatsApp,
 * or pick groups and contacts to add as attendees. onCreateView wires the buttons and starts a
 * chain of loads: get_group_data loads groups and their member counts, then get_contacts_data
 * reads phone contacts. After that, checkDordatixUser with checkFacebookDordatixUser and
 * getDordatixFriends run side by side, and showContacts runs once both have finished. The search
 * box filters the static lists through afterTextChanged. On confirm, getShareContactsUser expands
 * the chosen groups to phone numbers and getShareDordatixUser adds the matching accounts to the
 * event and closes the dialog. setContent must be called before the view is created.
 */
package com.dordatix.Activities.AgendaItemEdit;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatix.DordatixApplication;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventForContacts;
import com.dordatix.Model.EventForGroup;
import com.dordatix.Model.Follow;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.GroupModel;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.LoadGroupMembersCallback;
import com.dordatix.Model.LoadGroupsCallback;
import com.dordatix.Model.LoadInvitedEventsCallback;
import com.dordatix.Model.ParseEventCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Implements TextWatcher so that the search field drives filtering through afterTextChanged; only
 * that callback does any work.
 */
public class CustomShareDialog extends DialogFragment implements TextWatcher {
    /**
     * Set by setShareData. subject, body and uri fill the Twitter and WhatsApp intents, and
     * downloadUrl becomes the Facebook link, so all of them must be set before a share button is
     * pressed.
     */
    private String subject, body, downloadUrl;
    private Uri uri;
    /**
     * Supplied by setContent rather than taken from the fragment's own attachment. Several places
     * cast it to Activity, for the share launches and the contacts query, so it must be an
     * Activity.
     */
    private Context context;
    private Event currentEvent;
    private ProgressDialog dialog;
    private TextView title;
    private LinearLayout membersLayout;
    private LinearLayout searchLayout;
    /**
     * is_select_all holds the state of the friends select-all toggle. is_finish is set at the end
     * of onCreateView and cleared by show_members, so the close and share buttons do nothing while
     * data is loading. The last two flags join the two contact branches.
     */
    private Boolean is_select_all = false, is_finish = false, is_contacts_friends = false, is_dordatix_friends = false;
    private ImageView imgCloseBtn;
    private RelativeLayout progressLin;
    private EditText txtSearch;
    /**
     * These collect the chosen recipients when the right button is pressed. getShareContactsUser
     * appends group members' phones to contactsModels before getShareDordatixUser reads it.
     */
    private ArrayList<ContactsModel> contactsModels = new ArrayList<>();
    private ArrayList<GroupModel> groupModels = new ArrayList<>();
    private CustomShareDialogInterface customShareDialogHandler;
    /**
     * These are the resolve entries for apps that accept a plain-text ACTION_SEND, queried once in
     * onCreateView. Each share button scans their package names before launching its target.
     */
    private List activities;

    /**
     * userData and groupData hold everything loaded, and the two search lists hold the filtered
     * subset that show_members draws. Being static, they are shared by every instance of this
     * dialog and outlive it; get_group_data and get_contacts_data clear them when they reload.
     */
    private static List<ContactsModel> userData = new ArrayList<ContactsModel>();
    private static List<GroupEvent> groupData = new ArrayList<GroupEvent>();
    private static List<ContactsModel> userSearchData = new ArrayList<ContactsModel>();
    private static List<GroupEvent> groupSearchData = new ArrayList<GroupEvent>();
    /**
     * A static counter of finished asynchronous group-member loads. It is reset before each
     * fan-out and compared with the list size, so only the last callback moves the chain on.
     */
    private static int count = 0;

    /**
     * The host implements this to learn that the dialog has closed after a share or through the
     * close icon.
     */
    interface CustomShareDialogInterface {
        void CustomShareDialogDoneCallback();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Rebuilds both search lists from the full lists on every edit. An empty key restores all
     * groups and every user with a distinct phone. Any other key keeps the names that contain it,
     * ignoring case; for example, "an" matches both "Dana" and "ANNA". Users are deduplicated by
     * exact phone string, and the first entry wins. All entries with an empty phone count as
     * equal, so only the first of them survives.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String strKey = txtSearch.getText().toString();
        if(strKey.equals("")) {
            userSearchData.clear();
            groupSearchData.clear();
            // This dedup scan is quadratic. It runs the whole inner loop without stopping at the
            // first match, which gives the same result.
            for (int i = 0; i < userData.size(); i++) {
                Boolean flag = false;
                for (int index = 0; index < userSearchData.size(); index++) {
                    if (userSearchData.get(index).getContactsPhone().equals(userData.get(i).getContactsPhone()))
                        flag = true;
                }
                if (!flag)
                    userSearchData.add(userData.get(i));
            }
            for(int i = 0; i < groupData.size(); i++){
                groupSearchData.add(groupData.get(i));
            }
        } else {
            userSearchData.clear();
            for (int i = 0; i < userData.size(); i++) {
                if (userData.get(i).getContactsName().toLowerCase().contains(strKey.toLowerCase())) {
                    Boolean flag = false;
                    for (int index = 0; index < userSearchData.size(); index++) {
                        if (userSearchData.get(index).getContactsPhone().equals(userData.get(i).getContactsPhone()))
                            flag = true;
                    }
                    if(!flag)
                        userSearchData.add(userData.get(i));
                }
            }
            groupSearchData.clear();
            for(int i = 0; i < groupData.size(); i++){
                if(groupData.get(i).getGroupName().toLowerCase().contains(strKey.toLowerCase())){
                    groupSearchData.add(groupData.get(i));
                }
            }
        }
        // Always redraws the full list from the search lists, even when nothing changed.
        show_members();
    }

    public void setCustomShareDialogInterfaceHandler(CustomShareDialogInterface handler) {
        customShareDialogHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Asks for a frameless dialog on the light Holo dialog theme; onStart then sets the window
        // size and dim.
        int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    /**
     * Must be called before the fragment is shown. onCreateView reads both fields at once, for the
     * package query and the title, and would fail on null.
     */
    public void setContent(Context _context, Event _currentEvent) {
        context = _context;
        currentEvent = _currentEvent;
    }

    /**
     * Stores the payload for the app shares. The Facebook button parses downloadUrl as a Uri, so
     * it should be a full link.
     */
    public void setShareData(String _subject, String _body, Uri _uri, String _downloadUrl) {
        subject = _subject;
        body = _body;
        uri = _uri;
        downloadUrl = _downloadUrl;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_custom_share_dialog, container, false);

        // This query decides which share targets count as installed. An app that does not accept
        // text/plain ACTION_SEND is treated as missing, even when it is present.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        activities = context.getPackageManager().queryIntentActivities(sendIntent, 0);

        txtSearch = (EditText) v.findViewById(R.id.txt_search);
        // The text is cleared before the listener is attached, so this reset does not start a
        // filter pass against lists that are still empty.
        txtSearch.setText("");
        txtSearch.addTextChangedListener(this);
        txtSearch.clearFocus();
        title = (TextView) v.findViewById(R.id.dialogTitle);
        membersLayout = (LinearLayout) v.findViewById(R.id.guests_list_lin);
        progressLin = (RelativeLayout) v.findViewById(R.id.progressLayout);
        // The spinner stays visible until show_members hides it, which happens once loading has
        // finished or the user types.
        progressLin.setVisibility(View.VISIBLE);
        imgCloseBtn = (ImageView) v.findViewById(R.id.imgClose);
        imgCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is ignored while data is loading. Once the list is shown, the fragment
                // is popped and the host is told.
                if(!is_finish) {
                    getFragmentManager().popBackStack();
                    if (customShareDialogHandler != null) {
                        customShareDialogHandler.CustomShareDialogDoneCallback();
                    }
                }
            }
        });

        View shareFacebook = v.findViewById(R.id.facebook_share);
        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any installed package whose name contains "facebook" counts as the Facebook app
                // being available.
                boolean is_exist = false;
                for (int i = 0; i < activities.size(); i++) {
                    ResolveInfo info = (ResolveInfo) activities.get(i);
                    if (info.activityInfo.packageName.contains("facebook")) {
                        is_exist = true;
                        break;
                    }
                }
                if (is_exist) {
                    Analytics.getInstance(context).ShareEvent("Facebook");
                    Analytics.getInstance(context).FacebookShare();
                    String text;
                    // For example, name "Lunch" and place "Cafe" give "Event: Lunch at Cafe". An
                    // empty place leaves just "Event: Lunch".
                    text = "Event: " + currentEvent.getName();

                    if (!"".equals(currentEvent.getWhere())) {
                        text += " at " + currentEvent.getWhere();
                    }

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(text)
                            .setContentUrl(Uri.parse(downloadUrl))
                            .build();
                    // The Facebook ShareDialog needs the hosting Activity, which is why context is
                    // cast.
                    ShareDialog shareDialog = new ShareDialog((Activity) context);
                    shareDialog.show(content);
                } else {
                    Utils.showMessage(getActivity(), getString(R.string.notice), getString(R.string.share_facebook_error_label));
                }

            }
        });
        View shareTwitter = v.findViewById(R.id.twitter_share);
        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_exist = false;


                for (int i = 0; i < activities.size(); i++) {
                    ResolveInfo info = (ResolveInfo) activities.get(i);
                    // The match is on the exact package substring, and the intent below targets
                    // that app's composer class directly.
                    if (info.activityInfo.packageName.contains("com.twitter.android")) {
                        is_exist = true;

                        break;
                    }
                }


                if (is_exist) {
                    Analytics.getInstance(context).ShareEvent("twitter");
                    Analytics.getInstance(context).TwitterShare();
                    Intent tweetIntent = new Intent();
                    // Naming the component explicitly skips the chooser. The intent carries the
                    // image stream together with the subject and body text.
                    tweetIntent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
                    tweetIntent.setAction(Intent.ACTION_SEND);
                    tweetIntent.setType("image/*");
                    tweetIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, body);
                    tweetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    ((Activity) context).startActivity(tweetIntent);
                } else {
                    Utils.showMessage(getActivity(), getString(R.string.notice), getString(R.string.share_twitter_error_label));
                }
            }
        });
        View shareWhatsapp = v.findViewById(R.id.whatsapp_share);
        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_exist = false;
                for (int i = 0; i < activities.size(); i++) {
                    ResolveInfo info = (ResolveInfo) activities.get(i);
                    if (info.activityInfo.packageName.contains("com.whatsapp")) {
                        is_exist = true;

                        break;
                    }
                }
                if (is_exist) {
                    Analytics.getInstance(context).ShareEvent("whatsapp");
                    Analytics.getInstance(context).WhatsappShare();
                    Intent whatsappIntent = new Intent();
                    // setPackage limits resolution to WhatsApp but lets WhatsApp pick its own
                    // receiving activity. The payload is the same as in the Twitter intent.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.setType("image/*");
                    whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, body);
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    ((Activity) context).startActivity(whatsappIntent);
                } else {
                    Utils.showMessage(getActivity(), getString(R.string.notice), getString(R.string.share_whatsapp_error_label));
                }
            }
        });

        // Pops the dialog without checking is_finish and without calling the host callback, unlike
        // the close icon.
        Button leftButton = (Button) v.findViewById(R.id.dialogLeftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Reads selections from the full lists rather than the filtered ones, so contacts picked
        // before a search narrowed the view are still included.
        Button rightButton = (Button) v.findViewById(R.id.dialogRightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_finish) {
                    for (int i = 0; i < groupData.size(); i++) {
                        if (groupData.get(i).getIs_Selected()) {
                            // Copies the chosen group's id, name, member count and any loaded
                            // image bytes. getShareContactsUser uses the group id to fetch the
                            // members.
                            GroupModel groupModel = new GroupModel();
                            groupModel.setGroupId(groupData.get(i).getObjectId());
                            groupModel.setGroupName(groupData.get(i).getGroupName());
                            groupModel.setCount(groupData.get(i).getCount());
                            groupModel.setImageByteArray(groupData.get(i).getImageByteArray());
                            groupModels.add(groupModel);
                        }
                    }
                    for (int i = 0; i < userData.size(); i++) {
                        if (userData.get(i).getIs_Selected()) {
                            contactsModels.add(userData.get(i));
                        }
                    }
                    // Starts the two-stage share: groups are expanded to phones first, then
                    // getShareDordatixUser resolves the phones and updates the event.
                    getShareContactsUser();
                }
            }
        });

        // The event type picks between the event and task wording of the title.
        if (currentEvent.getEventType() == true) {
            title.setText(context.getString(R.string.share_dialog_event_title));
        } else {
            title.setText(context.getString(R.string.share_dialog_task_title));
        }

        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Set last so that the close and share buttons stay inert until show_members, reached
        // through the load chain, clears the flag.
        is_finish = true;

        // Starts the chain: groups, then member counts, then contacts, then the two account
        // lookups, then showContacts.
        get_group_data(context);

        return v;
    }

    /**
     * Expands the selected groups into their members' phone numbers, then hands the combined list
     * to getShareDordatixUser. Each member becomes a ContactsModel holding only a phone number.
     */
    private void getShareContactsUser(){
        // The spinner is dismissed only on the completion paths of getShareDordatixUser.
        dialog = Utils.showSpinnerWithText(context, getString(R.string.sharing_message), dialog);
        if(groupModels.size() > 0) {
            // Member loads run in parallel, and each callback bumps count. With two groups, the
            // first reply makes count 1 and the second makes it 2, which equals the size, so
            // getShareDordatixUser runs once.
            count = 0;
            for(int i = 0; i < groupModels.size(); i++) {
                Server.getInstance().LoadGroupMembers(context, true, groupModels.get(i).getGroupId(), new LoadGroupMembersCallback() {
                    @Override
                    public void loadGroupMembersDone(ArrayList<GroupMemberEvent> _groupMembers, boolean success) {
                        count++;
                        // Each member becomes a ContactsModel with only a phone number; its name
                        // and photo stay unset.
                        if(_groupMembers.size() > 0) {
                            for (int i = 0; i < _groupMembers.size(); i++) {
                                ContactsModel contactsModel = new ContactsModel();
                                contactsModel.setContactsPhone(_groupMembers.get(i).getUserPhone());
                                contactsModels.add(contactsModel);
                            }
                        }
                        if(count == groupModels.size()){
                            getShareDordatixUser();
                        }
                    }
                });
            }
        } else {
            getShareDordatixUser();
        }
    }

    /**
     * Runs two independent steps. First, it records the event among the current user's invited
     * events if it is not there yet. Second, it resolves the chosen phone numbers to accounts and
     * adds them to the event. Each ending of the second step dismisses the spinner, pops the
     * dialog and calls the host callback.
     */
    private void getShareDordatixUser(){
        Server.getInstance().LoadInvitedEvents(getActivity(), true, new LoadInvitedEventsCallback() {
            public void loadInvitedEventsDone(ArrayList<InviteEvent> invitedEvents, boolean success) {
                if (success) {
                    // The event counts as already recorded when any invite entry has its id. If
                    // none does, a new entry is saved with the current user as both user and
                    // creator and isInvite set to false. The save result is not used.
                    boolean isContain = false;
                    for (int i = 0; i < invitedEvents.size(); i++) {
                        if (invitedEvents.get(i).getEventId().equals(currentEvent.getObjectId())) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        InviteEvent invitedEvent = new InviteEvent();
                        invitedEvent.setEventId(currentEvent.getObjectId());
                        invitedEvent.setUserId(User.getID());
                        invitedEvent.setCreatorId(User.getID());
                        invitedEvent.setIsInvite(false);
                        Server.getInstance().SaveInvitedEvent(getActivity(), invitedEvent, new ServerOperationDoneCallback() {
                            @Override
                            public void ServerOperationDone(boolean success) {

                            }

                            @Override
                            public void ServerOperationDone(boolean success, String objectId) {

                            }
                        });
                    }
                } else {
                    // If the invited-event load fails, only this step is skipped; the attendee
                    // update below still runs.
                    return;
                }
            }
        });

        if(contactsModels.size() > 0) {
            for (int i = 0; i < contactsModels.size(); i++) {
                // Phones are normalised the same way as the contacts were. For example,
                // "+15550100" becomes "15550100", so group-member numbers compare against the same
                // form.
                contactsModels.get(i).setContactsPhone(phoneNumber(contactsModels.get(i).getContactsPhone()));
            }
            ParseQuery dordatixQuery = ParseUser.getQuery();
            ArrayList<String> AttendeeUserPhone = new ArrayList<>();
            for (int i = 0; i < contactsModels.size(); i++) {
                AttendeeUserPhone.add(contactsModels.get(i).getContactsPhone());
            }
            // This finds accounts whose phoneNumber equals one of the chosen phones exactly.
            // Contacts without a matching account drop out here.
            dordatixQuery.whereContainedIn("phoneNumber", AttendeeUserPhone);
            // This is a raw callback with two done overloads that hold the same logic, because
            // which one the SDK calls depends on its callback interface. Keep both bodies in step
            // when changing either.
            dordatixQuery.findInBackground(new FindCallback() {
                @Override
                public void done(List list, ParseException e) {
                    if (e == null) {
                        ArrayList<String> currentAttendeeUserID = currentEvent.getAttendeeList();
                        ArrayList<Boolean> currentAttendeeID = currentEvent.getAttendeeListID();
                        ArrayList<String> attendeeUserID = new ArrayList<>();
                        ArrayList<Boolean> attendeeID = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            ParseUser user = (ParseUser) list.get(i);
                            // New accounts are appended to the event's attendee ids, with false
                            // appended to the parallel flag list so indexes stay aligned. Accounts
                            // already attending trigger notifications instead. For example,
                            // attendees [A] and found [A, B] give a push for A, then B appended,
                            // then an update and another push.
                            if (!is_contain(currentAttendeeUserID, user.getObjectId())) {
                                currentAttendeeUserID.add(user.getObjectId());
                                currentAttendeeID.add(false);
                                attendeeUserID.add(user.getObjectId());
                                attendeeID.add(false);
                            } else {
                                // sendPushNotification shares with every chosen phone, not only
                                // this user, and it runs once per already-attending match.
                                sendPushNotification(context, currentEvent.getObjectId());
                            }
                        }
                        // The event is saved only when someone new was added. The dialog closes
                        // whether the save succeeds or fails, and notifications go out only on
                        // success.
                        if (attendeeUserID.size() > 0) {
                            currentEvent.setAttendeeList(currentAttendeeUserID);
                            currentEvent.setAttendeeListID(currentAttendeeID);
                            Server.getInstance().UpdateEvent(context, currentEvent, new ServerOperationDoneCallback() {
                                @Override
                                public void ServerOperationDone(boolean success) {
                                    if (success) {
                                        sendPushNotification(context, currentEvent.getObjectId());
                                    }
                                    Utils.dismissSpinner(dialog);
                                    getFragmentManager().popBackStack();
                                    if (customShareDialogHandler != null) {
                                        customShareDialogHandler.CustomShareDialogDoneCallback();
                                    }
                                }

                                @Override
                                public void ServerOperationDone(boolean success, String objectId) {
                                    if (success) {
                                        sendPushNotification(context, currentEvent.getObjectId());
                                    }
                                    Utils.dismissSpinner(dialog);
                                    getFragmentManager().popBackStack();
                                    if (customShareDialogHandler != null) {
                                        customShareDialogHandler.CustomShareDialogDoneCallback();
                                    }
                                }
                            });
                        } else {
                            Utils.dismissSpinner(dialog);
                            getFragmentManager().popBackStack();
                            if (customShareDialogHandler != null) {
                                customShareDialogHandler.CustomShareDialogDoneCallback();
                            }
                        }
                    } else {
                        Utils.dismissSpinner(dialog);
                        getFragmentManager().popBackStack();
                        if (customShareDialogHandler != null) {
                            customShareDialogHandler.CustomShareDialogDoneCallback();
                        }
                    }
                }

                @Override
                public void done(Object o, Throwable throwable) {
                    // Mirrors the typed overload above. Here the result arrives untyped and is
                    // cast to ArrayList before the same merge, update and close.
                    if (throwable == null) {
                        ArrayList<String> currentAttendeeUserID = currentEvent.getAttendeeList();
                        ArrayList<Boolean> currentAttendeeID = currentEvent.getAttendeeListID();
                        ArrayList<String> attendeeUserID = new ArrayList<>();
                        ArrayList<Boolean> attendeeID = new ArrayList<>();
                        for (int i = 0; i < ((ArrayList) o).size(); i++) {
                            ParseUser user = (ParseUser) ((ArrayList) o).get(i);
                            if (!is_contain(currentAttendeeUserID, user.getObjectId())) {
                                currentAttendeeUserID.add(user.getObjectId());
                                currentAttendeeID.add(false);
                                attendeeUserID.add(user.getObjectId());
                                attendeeID.add(false);
                            } else {
                                sendPushNotification(context, currentEvent.getObjectId());
                            }
                        }
                        if (attendeeUserID.size() > 0) {
                            currentEvent.setAttendeeList(currentAttendeeUserID);
                            currentEvent.setAttendeeListID(currentAttendeeID);
                            Server.getInstance().UpdateEvent(context, currentEvent, new ServerOperationDoneCallback() {
                                @Override
                                public void ServerOperationDone(boolean success) {
                                    if (success) {
                                        sendPushNotification(context, currentEvent.getObjectId());
                                    }
                                    Utils.dismissSpinner(dialog);
                                    getFragmentManager().popBackStack();
                                    if (customShareDialogHandler != null) {
                                        customShareDialogHandler.CustomShareDialogDoneCallback();
                                    }
                                }

                                @Override
                                public void ServerOperationDone(boolean success, String objectId) {
                                    if (success) {
                                        sendPushNotification(context, currentEvent.getObjectId());
                                    }
                                    Utils.dismissSpinner(dialog);
                                    getFragmentManager().popBackStack();
                                    if (customShareDialogHandler != null) {
                                        customShareDialogHandler.CustomShareDialogDoneCallback();
                                    }
                                }
                            });
                        } else {
                            Utils.dismissSpinner(dialog);
                            getFragmentManager().popBackStack();
                            if (customShareDialogHandler != null) {
                                customShareDialogHandler.CustomShareDialogDoneCallback();
                            }
                        }
                    } else {
                        Utils.dismissSpinner(dialog);
                        getFragmentManager().popBackStack();
                        if (customShareDialogHandler != null) {
                            customShareDialogHandler.CustomShareDialogDoneCallback();
                        }
                    }
                }
            });
        } else {
            // With no recipients, the dialog closes at once. The invited-event step above still
            // runs in the background.
            Utils.dismissSpinner(dialog);
            getFragmentManager().popBackStack();
            if (customShareDialogHandler != null) {
                customShareDialogHandler.CustomShareDialogDoneCallback();
            }
        }
    }

    /**
     * A linear scan for an exact string match of the id. It returns true at the first hit and
     * false for an empty list.
     */
    private Boolean is_contain(ArrayList<String> currentAttendeeUserID, String objectID) {
        Boolean flag = false;
        for (int i = 0; i < currentAttendeeUserID.size(); i++) {
            String aID = currentAttendeeUserID.get(i);
            if (aID.equals(objectID)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Rebuilds the whole list from the search lists. The order is the groups header, then the
     * group rows, then the friends header with select-all, then the contact rows. It clears
     * is_finish and hides the progress view, and from then on the buttons work. Rows are inflated
     * fresh on each call.
     */
    private void show_members(){
        is_finish = false;
        progressLin.setVisibility(View.GONE);
        membersLayout.removeAllViews();
        if(groupSearchData.size() > 0){
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.item_group_title, null, false);
            membersLayout.addView(view);
        }
        for(int i = 0; i < groupSearchData.size(); i++){
            final int position = i;
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.item_contacts_list, null, false);
            final TextView user_name = (TextView) view.findViewById(R.id.user_name);
            final TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
            // The subtitle is the group's member count, set by get_group_data, followed by the
            // member_label string.
            user_phone.setText(groupSearchData.get(position).getCount() + " " + context.getString(R.string.member_label));
            view.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
            user_name.setText(groupSearchData.get(position).getGroupName());
            user_phone.setText(groupSearchData.get(position).getCount() + " " + context.getString(R.string.member_label));
            final ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
            // The default avatar shows until the group's image file arrives.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            user_image.setImageBitmap(bitmap);
            ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.GONE);
            ParseFile parseFile = groupSearchData.get(position).getImageResourceFile();
            if (parseFile != null) {
                parseFile.getDataInBackground(new GetDataCallback() {// Load image Asynchronously
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            // The bytes are stored on the GroupEvent itself, so a selected group
                            // carries its image into the GroupModel built by the right button.
                            groupSearchData.get(position).setImageByteArray(data);
                            // The image is decoded to the view's current size; see ImageUtils for
                            // how sizes are handled.
                            Bitmap bitmap = ImageUtils.decodeSampledBitmapByteArray(data, user_image.getWidth(), user_image.getHeight());
                            user_image.setImageBitmap(bitmap);
                            user_image.invalidate();
                        } else {
                            user_image.setImageResource(R.drawable.placeholder_image);
                        }
                    }
                });
            }
            // Toggles the flag on the GroupEvent object, which is the same object held in
            // groupData. That is why the right button sees the choice.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(groupSearchData.get(position).getIs_Selected()){
                        groupSearchData.get(position).setIs_Selected(false);
                        ((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_0);
                    } else {
                        groupSearchData.get(position).setIs_Selected(true);
                        ((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
                    }
                }
            });
            // Restores the checked mark on redraw, since each row is freshly inflated.
            if(groupSearchData.get(position).getIs_Selected()){
                ((ImageView) view.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
            }
            membersLayout.addView(view);
        }
        if(userSearchData.size() > 0) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.item_friends_title, null, false);
            View selectedLin = view.findViewById(R.id.selected_lin);
            final TextView selectedTxt = (TextView) view.findViewById(R.id.selected_txt);
            // Select-all flips the flag only on the entries currently in the filtered list and
            // then redraws. is_select_all keeps its state across redraws and searches.
            selectedLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(is_select_all){
                        is_select_all = false;
                        selectedTxt.setText(getString(R.string.selected_label));
                        ((ImageView) v.findViewById(R.id.selected_img)).setImageResource(R.drawable.chk_big_0);
                        for(int i = 0; i < userSearchData.size(); i++){
                            userSearchData.get(i).setIs_Selected(false);
                        }
                        show_members();
                    } else {
                        is_select_all = true;
                        selectedTxt.setText(getString(R.string.unselected_label));
                        ((ImageView) v.findViewById(R.id.selected_img)).setImageResource(R.drawable.chk_big_1);
                        for(int i = 0; i < userSearchData.size(); i++){
                            userSearchData.get(i).setIs_Selected(true);
                        }
                        show_members();
                    }
                }
            });

            if(is_select_all){
                selectedTxt.setText(getString(R.string.unselected_label));
                ((ImageView) view.findViewById(R.id.selected_img)).setImageResource(R.drawable.chk_big_1);
            } else {
                selectedTxt.setText(getString(R.string.selected_label));
                ((ImageView) view.findViewById(R.id.selected_img)).setImageResource(R.drawable.chk_big_0);
            }
            membersLayout.addView(view);
        }
        for(int i = 0; i < userSearchData.size(); i++){
            final int position = i;
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.item_contacts_list, null, false);
            TextView group_name = (TextView) view.findViewById(R.id.user_name);
            group_name.setText(userSearchData.get(position).getContactsName());
            TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
            user_phone.setVisibility(View.GONE);
            view.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
            ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
            user_image.setVisibility(View.VISIBLE);
            // The avatar comes from the account photo if one was fetched, otherwise from the
            // device contact photo by contact id, otherwise from the default image. Each is
            // cropped round.
            if(userSearchData.get(position).getUserPhoto() != null){
                user_image.setImageBitmap(getRoundedBitmap(userSearchData.get(position).getUserPhoto()));
            } else {
                Bitmap photo = openPhoto(userSearchData.get(position).getContactsImageId());
                if (photo != null) {
                    user_image.setImageBitmap(getRoundedBitmap(photo));
                } else {
                    user_image.setImageBitmap(getRoundedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user)));
                }
            }
            // Marks entries that checkDordatixUser, checkFacebookDordatixUser or
            // getDordatixFriends linked to an account.
            if(userSearchData.get(position).getIs_dordatix_user()){
                ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the entry's selection and the check icon in place without a full
                    // redraw. The flag lives on the shared ContactsModel that the right button
                    // reads from userData.
                    if(userSearchData.get(position).getIs_Selected()){
                        userSearchData.get(position).setIs_Selected(false);
                        v.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);
                        ((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_0);
                    } else {

                        userSearchData.get(position).setIs_Selected(true);
                        v.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);
                        ((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
                    }
                }
            });

            if(userSearchData.get(position).getIs_Selected()) {
                view.findViewById(R.id.lin_user_phone).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
            }
            membersLayout.addView(view);
        }
    }

    /**
     * Opens the device contact's photo stream for the given contact id. It returns null when there
     * is no photo, and it closes the stream in finally after decoding.
     */
    private Bitmap openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        if (input != null) {
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Paints a filled oval the size of the source, then draws the source with SRC_IN so only
     * pixels inside the oval remain. A 50x50 image becomes a 50-pixel circle, and a non-square
     * image becomes an ellipse. The gray only serves as the mask, and the result is a new bitmap.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.GRAY;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Loads each phone row from the device contacts, sorted by display name. A contact with two
     * numbers yields two entries.
     */
    public void get_contacts_data(Context _context) {

        _context.getContentResolver();

        userData.clear();
        userSearchData.clear();

        Uri contactData = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };

        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        // managedQuery is an Activity method, so the context passed here must be an Activity.
        Cursor contactCursor = ((Activity)_context).managedQuery(contactData, projection, null, selectionArgs, sortOrder);

        if (contactCursor != null && contactCursor.moveToFirst())
        {
            do
            {
                // For example, "+1-555-0100" loses its hyphens to become "+15550100", and
                // removePlusMark then drops the first character, giving "15550100".
                String phoneNumber = contactCursor.getString(1).replaceAll("-","");

                ContactsModel acontact = new ContactsModel();
                // The contact id is kept for openPhoto to fetch the contact's picture later.
                acontact.setContactsImageId(contactCursor.getLong(0));
                acontact.setContactsPhone(removePlusMark(phoneNumber));
                acontact.setContactsName(contactCursor.getString(2));
                acontact.setIs_Phone(true);
                userData.add(acontact);
            } while (contactCursor.moveToNext());
        }

        // Starts two asynchronous branches that finish independently. Whichever sets its flag
        // second calls showContacts.
        checkDordatixUser();
        getDordatixFriends();
    }

    /**
     * Dismisses the spinner opened by get_group_data and builds the visible list. It deduplicates
     * by exact phone string, keeping the earlier entry, and sorts by name ignoring case. Only the
     * search list is sorted, so userData keeps its order.
     */
    private void showContacts() {
        Utils.dismissSpinner(this.dialog);
        if(userData.size() == 0){
            show_members();
        } else {
            userSearchData.clear();
            for (int i = 0; i < userData.size(); i++) {
                Boolean flag = false;
                for (int index = 0; index < userSearchData.size(); index++) {
                    if (userSearchData.get(index).getContactsPhone().equals(userData.get(i).getContactsPhone()))
                        flag = true;
                }
                if(!flag)
                    userSearchData.add(userData.get(i));
            }
            // Sorts by contact name ignoring case, so "anna" and "Ben" come out in that order.
            Collections.sort(userSearchData, new Comparator<ContactsModel>() {
                @Override
                public int compare(ContactsModel s1, ContactsModel s2) {
                    return s1.getContactsName().compareToIgnoreCase(s2.getContactsName());
                }
            });
            show_members();
        }
    }

    /**
     * Marks device contacts that belong to an account by comparing phone numbers. The query
     * returns up to 1000 accounts whose stored number is in the list.
     */
    private void checkDordatixUser() {
        final ArrayList<String> phoneNumber = new ArrayList<String>();
        for (int i = 0; i < userData.size(); i++) {
            phoneNumber.add(userData.get(i).getContactsPhone());
        }
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(1000);
        query.whereContainedIn("phoneNumber", phoneNumber);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> userList, ParseException e) {
                if (e == null) {
                    if (userList.size() > 0) {
                        for(int i = 0; i < userList.size(); i++){
                            for (int j = 0; j < userData.size(); j++) {
                                // Accounts without a stored number are skipped. For each account,
                                // only the first matching contact is marked, because of the break.
                                if (userList.get(i).get("phoneNumber") != null) {
                                    final int position = j;
                                    // The server number goes first, so a stored "+15550100"
                                    // matches a contact "15550100" by adding the plus back.
                                    if(compare_phoneNumber(userList.get(i).get("phoneNumber").toString(), userData.get(j).getContactsPhone())){
                                        userData.get(j).setIs_dordatix_user(true);
                                        ParseFile parseFile = userList.get(i).getParseFile("userPhoto");
                                        if (parseFile != null) {
                                            parseFile.getDataInBackground(new GetDataCallback() {// Load image Asynchronously
                                                @Override
                                                public void done(byte[] data, ParseException e) {
                                                    if (e == null) {
                                                        Bitmap bitmap = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
                                                        bitmap = ImageUtils.scaleToFit(bitmap, 50, 50);
                                                        // The photo is written by index into userData, so
                                                        // userData must keep its order until this callback
                                                        // arrives. A photo that arrives after the list is
                                                        // drawn shows on the next redraw.
                                                        userData.get(position).setUserPhoto(bitmap);
                                                    } else {
                                                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                        userData.get(position).setUserPhoto(bitmap);
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Moves on to the Facebook check whether or not the phone lookup succeeded.
                    checkFacebookDordatixUser();
                } else {
                    checkFacebookDordatixUser();
                }
            }
        });
    }

    /**
     * Looks for accounts whose username equals the name of one of the user's Facebook friends; the
     * query returns up to 1000. Friend entries whose JSON cannot be read are skipped.
     */
    private void checkFacebookDordatixUser() {
        ArrayList<String> userName = new ArrayList<String>();

        for (int i = 0; i < User.facebookFriends.length(); i++) {
            try {
                userName.add(User.facebookFriends.getJSONObject(i).getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(1000);
        query.whereContainedIn("username", userName);
        query.findInBackground(new FindCallback<ParseUser>() {

            @Override
            public void done(List<ParseUser> userList, ParseException e) {

                if (e == null) {

                    if (userList.size() > 0) {
                        for(int i = 0; i < userList.size(); i++){
                            for (int j = 0; j < User.facebookFriends.length(); j++) {
                                try {
                                    String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
                                    // Every friend entry with this exact name is compared, so two
                                    // friends sharing a name both produce entries.
                                    if (userList.get(i).get("username").toString().equals(tmpName)) {
                                        // Only friends whose account has no phone number are added
                                        // here, and they get an empty phone.
                                        if(userList.get(i).getString("phoneNumber") == null || userList.get(i).getString("phoneNumber").length()== 0) {
                                            final ContactsModel contactsModel = new ContactsModel();
                                            contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
                                            contactsModel.setIs_facebook_friends(true);
                                            contactsModel.setIs_dordatix_user(true);
                                            contactsModel.setIs_Phone(true);
                                            // Because of the check above, this always sets an
                                            // empty phone here.
                                            contactsModel.setContactsPhone(userList.get(i).getString("phoneNumber") == null ? "" : userList.get(i).getString("phoneNumber"));
                                            ParseFile parseFile = userList.get(i).getParseFile("userPhoto");
                                            if (parseFile != null) {
                                                parseFile.getDataInBackground(new GetDataCallback() {// Load image Asynchronously
                                                    @Override
                                                    public void done(byte[] data, ParseException e) {
                                                        if (e == null) {
                                                            Bitmap bitmap = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
                                                            bitmap = ImageUtils.scaleToFit(bitmap, 50, 50);
                                                            contactsModel.setUserPhoto(bitmap);
                                                        } else {
                                                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                            contactsModel.setUserPhoto(bitmap);
                                                        }
                                                    }
                                                });
                                            }
                                            // Appended after the device contacts. Since all of
                                            // these entries have an empty phone, the dedup in
                                            // showContacts keeps only the first of them.
                                            userData.add(contactsModel);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    // Join point with getDordatixFriends. The list is shown only once both flags are
                    // set, and failure sets the flag just like success.
                    is_contacts_friends = true;
                    if(is_dordatix_friends){
                        showContacts();
                    }
                } else {
                    is_contacts_friends = true;
                    if(is_dordatix_friends){
                        showContacts();
                    }
                }
            }
        });
    }

    /**
     * Loads the current user's follow record and adds each followed account as an entry. The
     * display name falls back from name to username to an empty string. This requires a logged-in
     * ParseUser. Only the first record's follow list is used.
     */
    private void getDordatixFriends() {
        ArrayList<String> userID = new ArrayList<String>();
        userID.add(ParseUser.getCurrentUser().getObjectId());
        Server.getInstance().LoadFollowsWithUserID(getActivity(), true, userID, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> _follows, boolean success) {
                if(_follows.size() > 0){
                    Follow followObject = _follows.get(0);
                    ArrayList<String> followsUserID = followObject.getMyFollow();
                    if(followsUserID.size() > 0) {
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        query.setLimit(1000);
                        // Fetches up to 1000 followed accounts by object id.
                        query.whereContainedIn("objectId", followsUserID);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> users, ParseException e) {
                                if(e == null){
                                    if (users != null && users.size() > 0) {
                                        for(int i = 0; i < users.size(); i++) {
                                            final ContactsModel contactsModel = new ContactsModel();
                                            if (users.get(i).getString("name") != null) {
                                                contactsModel.setContactsName(users.get(i).getString("name"));
                                            } else if(users.get(i).getString("username") != null){
                                                contactsModel.setContactsName(users.get(i).getString("username"));
                                            } else {
                                                contactsModel.setContactsName("");
                                            }
                                            contactsModel.setIs_dordatix_user(true);
                                            contactsModel.setIs_Phone(true);
                                            // The phone is taken as stored on the account, which
                                            // may include a plus sign. Dedup in showContacts
                                            // compares exact strings against the contact phones,
                                            // which have the plus removed.
                                            contactsModel.setContactsPhone(users.get(i).get("phoneNumber") != null ? users.get(i).get("phoneNumber").toString() : "");
                                            ParseFile parseFile = users.get(i).getParseFile("userPhoto");
                                            if (parseFile != null) {
                                                parseFile.getDataInBackground(new GetDataCallback() {// Load image Asynchronously
                                                    @Override
                                                    public void done(byte[] data, ParseException e) {
                                                        if (e == null) {
                                                            Bitmap bitmap = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
                                                            bitmap = ImageUtils.scaleToFit(bitmap, 50, 50);
                                                            contactsModel.setUserPhoto(bitmap);
                                                        } else {
                                                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                            contactsModel.setUserPhoto(bitmap);
                                                        }
                                                    }
                                                });
                                            }
                                            userData.add(contactsModel);
                                        }
                                    }
                                    // Join point with checkFacebookDordatixUser, as there.
                                    is_dordatix_friends = true;
                                    if(is_contacts_friends){
                                        showContacts();
                                    }
                                } else {
                                    is_dordatix_friends = true;
                                    if(is_contacts_friends){
                                        showContacts();
                                    }
                                }
                            }
                        });
                    } else {
                        is_dordatix_friends = true;
                        if(is_contacts_friends){
                            showContacts();
                        }
                    }
                } else {
                    is_dordatix_friends = true;
                    if(is_contacts_friends){
                        showContacts();
                    }
                }
            }
        });
    }

    /**
     * Drops the first character whenever a "+" occurs anywhere in the string. For example,
     * "+15550100" becomes "15550100", and "15550100" is returned unchanged.
     */
    private String removePlusMark(String _phoneNumber){
        if(_phoneNumber.contains("+")){
            _phoneNumber = _phoneNumber.substring(1);
        }
        return _phoneNumber;
    }

    /**
     * Shows the loading spinner and loads the user's groups. It then fetches each group's members
     * to set its count, and after the last reply it starts get_contacts_data. A failed load or an
     * empty result goes straight to the contacts.
     */
    public void get_group_data(final Context _context) {
        this.dialog = Utils.showSpinnerWithText(_context, this.getString(R.string.fetching_groupEvent_message), this.dialog);
        Server.getInstance().LoadGroup(_context, true, new LoadGroupsCallback() {
            @Override
            public void loadGroupsDone(ArrayList<GroupEvent> _groupEvents, boolean success) {
                groupData.clear();
                groupSearchData.clear();
                if(success){
                    for(int i = 0; i < _groupEvents.size(); i++){
                        // The local datastore hands back the same objects each time: a new dialog starts with none picked.
                        _groupEvents.get(i).setIs_Selected(false);
                        groupData.add(_groupEvents.get(i));
                        groupSearchData.add(_groupEvents.get(i));
                    }
                    if(_groupEvents.size() > 0){
                        count = 0;
                        for(int i = 0; i < _groupEvents.size(); i++){
                            // All member loads are started at once and bump the shared static
                            // count. The last reply, when count equals the number of groups,
                            // starts the contacts load once.
                            Server.getInstance().LoadGroupMembers(_context, true, _groupEvents.get(i).getObjectId(), new LoadGroupMembersCallback() {
                                @Override
                                public void loadGroupMembersDone(ArrayList<GroupMemberEvent> _groupMembers, boolean success) {
                                    // The group is found through the first member's group id, so a
                                    // group with no members keeps its old count. groupData and
                                    // groupSearchData hold the same objects in the same order
                                    // here, so index j names one group in both.
                                    for(int j = 0; j < groupData.size(); j++){
                                        if(_groupMembers.size() == 0){
                                            break;
                                        }
                                        if(groupData.get(j).getObjectId().equals(_groupMembers.get(0).getGroupId())){
                                            groupData.get(j).setCount(_groupMembers.size());
                                            groupSearchData.get(j).setCount(_groupMembers.size());
                                            break;
                                        }
                                    }
                                    count++;
                                    if(count == groupData.size()){
                                        get_contacts_data(_context);
                                    }
                                }
                            });
                        }
                    } else {
                        get_contacts_data(_context);
                    }
                } else {
                    get_contacts_data(_context);
                }
            }
        });
    }

    /**
     * Same rule as removePlusMark: if a "+" is present, the first character is cut. For example,
     * "+15550100" becomes "15550100".
     */
    private String phoneNumber(String userNumber) {
        String phoneNumber;
        if (userNumber.contains("+")) {
            phoneNumber = userNumber.substring(1);
        } else {
            phoneNumber = userNumber;
        }
        return phoneNumber;
    }

    /**
     * When userNumber contains "+", parseNumber is compared with a plus prefixed. For example,
     * "+15550100" against "15550100" is true, "15550100" against "15550100" is true, and
     * "15550100" against "+15550100" is false.
     */
    private Boolean compare_phoneNumber(String userNumber, String parseNumber){
        String phoneNumber;
        if (userNumber.contains("+")) {
            phoneNumber = "+" + parseNumber;
        } else {
            phoneNumber = parseNumber;
        }
        if(userNumber.equals(phoneNumber)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the event-to-group link for the group at this index in groupModels, so the index must
     * be within the chosen groups.
     */
    private EventForGroup getEventForGroupData(int index, String eventId) {
        EventForGroup eventForGroup = new EventForGroup();
        eventForGroup.setEventId(eventId);
        eventForGroup.setGroupId(groupModels.get(index).getGroupId());
        return eventForGroup;
    }

    /**
     * Compresses to JPEG at quality 70, then recycles the bitmap unless it is the shared default
     * photo. Compressing must come first, and the caller's bitmap cannot be drawn afterwards.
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
     * Builds a link record from the chosen contact at this index, with its phone, name and photo
     * bytes. fetchBitmapBytes recycles the contact's own photo, so that ContactsModel cannot show
     * it again.
     */
    private EventForContacts getEventForContactsData(int index, String eventId) {
        EventForContacts eventForContacts = new EventForContacts();
        eventForContacts.setEventId(eventId);
        eventForContacts.setUserPhone(contactsModels.get(index).getContactsPhone());
        eventForContacts.setUserName(contactsModels.get(index).getContactsName());
        if(contactsModels.get(index).getUserPhoto() != null){
            eventForContacts.setImageByteArray(fetchBitmapBytes(contactsModels.get(index).getUserPhoto()));
        } else {
            eventForContacts.setImageByteArray(fetchBitmapBytes(DordatixApplication.getDefaultUserPhoto()));
        }
        return eventForContacts;
    }

    /**
     * Sends one ShareGroupEvent per chosen recipient phone, including phones from expanded groups.
     * Every callback ignores its result.
     */
    private void sendPushNotification(Context context, String objectID) {
        count = 0;
        for (int i = 0; i < contactsModels.size(); i++) {
            Server.getInstance().ShareGroupEvent(context, objectID, contactsModels.get(i).getContactsPhone(), new ParseEventCallback() {
                @Override
                public void done(String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2F;
        // The window takes 8/9 of the display width and 6/7 of its height with integer division.
        // For example, 1080x1920 gives 960x1645.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 8 / 9;
        params.height = window.getWindowManager().getDefaultDisplay().getHeight() * 6 / 7;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
