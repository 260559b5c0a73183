/*
 * Builds the two lists behind a contacts tab and a groups tab, and sends invites from the contacts
 * tab. Loading contacts reads the device phone book into userData, then starts two server chains
 * at once: one matches phone numbers and then Facebook friend names, and the other loads followed
 * users. Each chain sets one of two boolean flags when it ends, and whichever finishes second
 * calls showContacts, which dedupes by phone and sorts into userSearchData for the adapter.
 * Loading groups fetches the groups, then one member query per group, and refreshes the list once
 * every member callback has been counted. The search box refilters userSearchData from userData,
 * and the SMS invite goes through a MessageDialog whose OK callback comes back here.
 */
package com.dordatix.Activities.Group;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Common.MessageDialog;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Follow;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.LoadGroupMembersCallback;
import com.dordatix.Model.LoadGroupsCallback;
import com.dordatix.Model.OperationDone;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment with a contacts tab and a groups tab. The contacts list merges device phone contacts,
 * Facebook friends who are Dordatix users without a phone number, and followed users. The groups tab
 * lists groups with member counts and opens the create and delete screens.
 */
public class GroupManagerFragment extends Fragment implements View.OnClickListener, TextWatcher, MessageDialog.MessageSendInterface {

    private ListView userList, groupList;
    private UserAdapter userAdapter;
    private GroupAdapter groupAdapter;
    /**
     * userData is the master list that every loader appends to; userSearchData is the subset the
     * contacts adapter shows, rebuilt in place by showContacts and the search filter.
     */
    private List<ContactsModel> userData;
    /**
     * get_group_data fills groupData and groupSearchData in the same order with the same
     * GroupEvent objects, so index j names the same group in both.
     */
    private List<GroupEvent> groupData;
    private List<GroupEvent> groupSearchData;
    private List<ContactsModel> userSearchData;
    private Button createGroupBtn;

    private TextView contactBtn;
    private TextView groupBtn;
    private Button selectedBtn;
    private Button inviteBtn;
    private Button selectAllBtn;
    private Button unselectAllBtn;

    private LinearLayout contactBtnLayout;
    private LinearLayout groupBtnLayout;
    private LinearLayout facebookInviteLayout;
    private LinearLayout whatsappInviteLayout;
    private LinearLayout smsInviteLayout;
    private LinearLayout privateBottomLayout;
    private LinearLayout publicBottomLayout;
    private LinearLayout nonGroupLayout;
    private LinearLayout listLayout;
    private LinearLayout inviteDordatixLin;
    private LinearLayout resultLin;
    private LinearLayout selectMemberLin, inviteMemberLin;
    private LinearLayout createGroupLin;
    private EditText txtSearch;
    private ImageView imgSearch;
    private LinearLayout searchLayout;

    /**
     * Set to the most recent instance at the end of onCreateView; being static, it outlives the
     * view.
     */
    private static GroupManagerFragment groupManagerFragment;

    public static String IS_INVITE = "INVITE";

    private ProgressDialog dialog;

    /**
     * Join flags for the two parallel contact-loading chains: is_contacts_friends is set when the
     * phone and Facebook chain ends, is_dordatix_friends when the follows chain ends.
     */
    private Boolean is_contacts_friends = false;
    private Boolean is_dordatix_friends = false;

    /**
     * CREATE_GROUP is both the request code and the "GROUP" extra for the create screen; count
     * tallies finished member-count callbacks in get_group_data and is static, so all instances
     * share it.
     */
    private static int CREATE_GROUP = 80, count = 0;
    /**
     * Request code for the delete screen; onActivityResult reloads groups for this code and for
     * CREATE_GROUP.
     */
    public static int DELETE_GROUP = 81;
    private int user_count = 0;

    /**
     * Wires every clickable view to this fragment's onClick, binds both adapters to the search
     * lists, and starts loading contacts right away, so the contacts tab is the one populated
     * first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment manager adds the returned view
        // to the container.
        View view = inflater.inflate(R.layout.fragment_group_manager, null, false);

        userData = new ArrayList<ContactsModel>();
        groupData = new ArrayList<GroupEvent>();
        userSearchData = new ArrayList<ContactsModel>();
        groupSearchData = new ArrayList<GroupEvent>();

        contactBtn = (TextView) view.findViewById(R.id.contacts_button);
        contactBtnLayout = (LinearLayout) view.findViewById(R.id.contacts_button_layout);
        contactBtnLayout.setOnClickListener(this);
        txtSearch = (EditText) view.findViewById(R.id.txt_search);
        txtSearch.setText("");
        txtSearch.addTextChangedListener(this);
        txtSearch.clearFocus();
        imgSearch = (ImageView) view.findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(this);
        searchLayout = (LinearLayout) view.findViewById(R.id.searchLyaout);

        listLayout = (LinearLayout) view.findViewById(R.id.listLayout);
        listLayout.setVisibility(View.VISIBLE);
        nonGroupLayout = (LinearLayout) view.findViewById(R.id.nonGroupLayout);
        nonGroupLayout.setVisibility(View.GONE);
        createGroupBtn = (Button) view.findViewById(R.id.createGroupBtn);
        createGroupBtn.setOnClickListener(this);

        groupBtn = (TextView) view.findViewById(R.id.groups_button);
        groupBtnLayout = (LinearLayout) view.findViewById(R.id.groups_button_layout);
        groupBtnLayout.setOnClickListener(this);

        selectedBtn = (Button) view.findViewById(R.id.selected_button);
        selectedBtn.setOnClickListener(this);

        inviteBtn = (Button) view.findViewById(R.id.invite_button);
        inviteBtn.setOnClickListener(this);
        facebookInviteLayout = (LinearLayout) view.findViewById(R.id.invite_to_facebook);
        facebookInviteLayout.setOnClickListener(this);
        whatsappInviteLayout = (LinearLayout) view.findViewById(R.id.invite_to_whatsapp);
        whatsappInviteLayout.setOnClickListener(this);
        smsInviteLayout = (LinearLayout) view.findViewById(R.id.invite_to_sms);
        smsInviteLayout.setOnClickListener(this);

        publicBottomLayout = (LinearLayout) view.findViewById(R.id.public_bottom_layout);
        privateBottomLayout = (LinearLayout) view.findViewById(R.id.private_bottom_layout);
        inviteDordatixLin = (LinearLayout) view.findViewById(R.id.invite_to_dordatix);

        resultLin = (LinearLayout) view.findViewById(R.id.lin_search_result);
        resultLin.setVisibility(View.GONE);

        selectMemberLin = (LinearLayout)view.findViewById(R.id.select_member);
        inviteMemberLin = (LinearLayout)view.findViewById(R.id.invite_member);

        inviteMemberLin.setVisibility(View.GONE);
        selectMemberLin.setVisibility(View.VISIBLE);

        selectAllBtn = (Button) view.findViewById(R.id.select_all_button);
        selectAllBtn.setOnClickListener(this);
        unselectAllBtn = (Button) view.findViewById(R.id.unselect_all_button);
        unselectAllBtn.setOnClickListener(this);

        createGroupLin = (LinearLayout) view.findViewById(R.id.create_group);
        createGroupLin.setOnClickListener(this);
        createGroupLin.setVisibility(View.GONE);



        userList = (ListView) view.findViewById(R.id.contacts_list);
        // The adapter holds userSearchData itself, so every rebuild must change that list in place
        // and then call notifyDataSetChanged, not replace the reference.
        userAdapter = new UserAdapter(getActivity(), R.layout.item_contacts_list, userSearchData);
        userList.setAdapter(userAdapter);

        groupList = (ListView) view.findViewById(R.id.groups_list);
        // Bound to groupSearchData, which stays empty until the groups tab is first opened.
        groupAdapter = new GroupAdapter(getActivity(), R.layout.item_group_list, groupSearchData);
        groupList.setAdapter(groupAdapter);

        // The row position indexes groupSearchData, the list the adapter shows, and opens the
        // delete screen for that group.
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                delete_group(position);
            }
        });
        // Starts the contact load and its two server chains before the view is returned.
        get_contacts_data(getActivity().getContentResolver());
        // Leaving groupData empty lets the groups tab see an empty list and call get_group_data on
        // its first tap.
        groupData.clear();
        groupManagerFragment = this;
        return view;
    }

    /**
     * Resets both contact lists, reads every phone row from the device, then shows the spinner and
     * starts both server chains; showContacts dismisses the spinner once both chains have set
     * their flags.
     */
    public void get_contacts_data(ContentResolver cr) {

        inviteDordatixLin.setVisibility(View.VISIBLE);
        createGroupLin.setVisibility(View.GONE);

        userData.clear();
        userSearchData.clear();

        // Column order matters: the loop reads index 0 as the contact id, 1 as the number and 2 as
        // the display name.
        String [] projection = new String [] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        };
        // Rows come back sorted by display name, but showContacts sorts again after server entries
        // are appended.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        // managedQuery leaves the cursor's lifecycle to the hosting Activity, so it is not closed
        // here.
        Cursor contactCursor = getActivity().managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, sortOrder);

        // A null cursor or no rows adds nothing, and userData stays empty until the server chains
        // append to it.
        if(contactCursor != null && contactCursor.moveToFirst()) {
            do {
                // Hyphens are stripped and removePlusMark drops the leading plus, so "+1-555-0100"
                // is stored as "15550100"; checkDordatixUser later sends both forms to the server.
                String phoneNumber = contactCursor.getString(1).replaceAll("-", "");

                ContactsModel acontact = new ContactsModel();
                acontact.setContactsImageId(contactCursor.getLong(0));
                acontact.setContactsPhone(removePlusMark(phoneNumber));
                acontact.setContactsName(contactCursor.getString(2));
                acontact.setIs_Phone(true);
                userData.add(acontact);
                userSearchData.add(acontact);

            } while(contactCursor.moveToNext());
        }
        // Both flags are cleared before either chain starts, so showContacts cannot run until this
        // round's chains have both finished.
        is_contacts_friends = false;
        is_dordatix_friends = false;
        // The spinner stays up until showContacts runs at the join point of the two chains.
        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.loading_message), dialog);
        // Both chains run in parallel; checkDordatixUser goes on to checkFacebookDordatixUser, and
        // getDordatixFriends runs on its own.
        checkDordatixUser();
        getDordatixFriends();
    }

    /**
     * Runs once, when the second of the two chains finishes; it turns userData into the shown list
     * or shows the empty-result panel.
     */
    private void showContacts() {
        Utils.dismissSpinner(dialog);
        // With nothing loaded from any source, the no-result panel replaces the list.
        if(userData.size() == 0) {
            resultLin.setVisibility(View.VISIBLE);
            userList.setVisibility(View.GONE);
        }
        else
        {
            resultLin.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);

            // Rebuilt from scratch so that repeated loads do not pile up duplicates in the shown
            // list.
            userSearchData.clear();
            for(int j = 0;j < userData.size();j++)
            {
                // For each entry the whole kept list is scanned; the first entry with a given
                // phone wins. Device contacts are added to userData before any server entry, so a
                // device contact "15550100" wins over a followed user with the same number.
                Boolean flag = false;
                for(int i = 0;i < userSearchData.size();i++)
                {
                    // Facebook friends have no phone number, so they are never duplicates.
                    if(userData.get(j).getContactsPhone() != null && userData.get(j).getContactsPhone().equals(userSearchData.get(i).getContactsPhone()))
                    {
                        flag = true;
                    }
                }
                if(!flag)
                {
                    userSearchData.add(userData.get(j));
                }
            }
            // Case-insensitive sort by name, so "alice" sorts before "Bob".
            Collections.sort(userSearchData, new Comparator<ContactsModel>() {
                public int compare(ContactsModel s1, ContactsModel s2) {

                    return s1.getContactsName().compareToIgnoreCase(s2.getContactsName());

                }
            });
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for up to 1000 users whose phoneNumber equals one of the stored contact
     * numbers. Matching contacts are flagged as Dordatix users and their photos are fetched.
     */
    private void checkDordatixUser() {
        // Every stored number goes in twice, bare and with a plus, because get_contacts_data
        // removed the plus: "15550100" sends "15550100" and "+15550100", so either server form can
        // match.
        ArrayList<String> phoneNumber = new ArrayList<String>();

        for(int i = 0;i < userData.size();i++) {
            phoneNumber.add(userData.get(i).getContactsPhone());
            phoneNumber.add("+" + userData.get(i).getContactsPhone());
        }
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // A single query returns at most 1000 users.
        query.setLimit(1000);
        query.whereContainedIn("phoneNumber", phoneNumber);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                if(e == null) {
                    if(list.size() > 0) {

                        for(int i = 0;i < list.size();i++) {
                            // For each returned user the contacts are scanned in order, and the
                            // break stops at the first contact whose number matches, so only that
                            // contact is flagged.
                            for(int j = 0;j < userData.size();j++) {
                                if(list.get(i).get("phoneNumber") != null) {
                                    // The index is copied into a final local so the photo
                                    // callback, which runs later, can reach the same contact.
                                    final int position = j;
                                    if(compare_phoneNumber(list.get(i).get("phoneNumber").toString(),userData.get(j).getContactsPhone())) {
                                        userData.get(j).setIs_dordatix_user(true);
                                        // Only users with a stored photo get an image; the
                                        // download runs in the background and sets the bitmap on
                                        // the contact when it arrives.
                                        ParseFile userPhotoResourceFile = list.get(i).getParseFile("userPhoto");
                                        if (userPhotoResourceFile != null) {
                                            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                                                @Override
                                                public void done(byte[] bytes, ParseException e) {
                                                    if (e == null) {
                                                        // The bytes are decoded at a reduced sample size for
                                                        // 50 by 50 and then scaled to fit that box, keeping
                                                        // row images small.
                                                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, 50, 50);
                                                        b = ImageUtils.scaleToFit(b, 50, 50);
                                                        userData.get(position).setUserPhoto(b);
                                                    } else {
                                                        // A failed download falls back to the bundled user
                                                        // icon.
                                                        Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                        userData.get(position).setUserPhoto(userIcon);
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
                    // Both the success and error branches continue to the Facebook step, so a
                    // failed phone lookup does not stop the chain from reaching its join flag.
                    checkFacebookDordatixUser();
                }
                else
                {
                    checkFacebookDordatixUser();
                }
            }
        });
    }

    /**
     * Looks up Dordatix users whose username equals a Facebook friend's name. Friends whose JSON
     * entry cannot be read are skipped.
     */
    private void checkFacebookDordatixUser() {
        // User.facebookFriends is read as a JSON array whose objects carry a "name" string; those
        // names are matched against server usernames.
        ArrayList<String> userName = new ArrayList<String>();
        for(int i = 0;i < User.facebookFriends.length();i++) {
            try {
                userName.add(User.facebookFriends.getJSONObject(i).getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(1000);
        // Matching is by exact username equal to the friend's name, up to 1000 results.
        query.whereContainedIn("username", userName);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                if(e == null) {
                    if(list.size() > 0) {
                        for(int i = 0;i < list.size();i++) {
                            // Each returned user is compared with every friend, so a name held by
                            // two friends adds two entries.
                            for(int j = 0;j < User.facebookFriends.length();j++) {
                                try {
                                    String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
                                    if(list.get(i).get("username").toString().equals(tmpName)) {
                                        // Only users without a phone number are added here; users
                                        // with a number are covered by the phone match in
                                        // checkDordatixUser.
                                        if(list.get(i).getString("phoneNumber") == null || list.get(i).getString("phoneNumber").length() == 0) {
                                            final ContactsModel contactsModel = new ContactsModel();
                                            contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
                                            contactsModel.setIs_facebook_friends(true);
                                            contactsModel.setIs_dordatix_user(true);
                                            contactsModel.setIs_Phone(true);
                                            // Copies the null or empty number, which showContacts
                                            // then treats as having no phone and keeps.
                                            contactsModel.setContactsPhone(list.get(i).getString("phoneNumber"));
                                            ParseFile userPhotoResourceFile = list.get(i).getParseFile("userPhoto");
                                            if (userPhotoResourceFile != null) {
                                                userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                                                    @Override
                                                    public void done(byte[] bytes, ParseException e) {
                                                        if (e == null) {
                                                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, 50, 50);
                                                            b = ImageUtils.scaleToFit(b, 50, 50);
                                                            contactsModel.setUserPhoto(b);
                                                        } else {
                                                            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                            contactsModel.setUserPhoto(userIcon);
                                                        }
                                                    }
                                                });
                                            }
                                            // Appended to userData only; nothing is shown until
                                            // showContacts runs at the join.
                                            userData.add(contactsModel);
                                        }
                                    }
                                }catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    // Both branches set this chain's flag and call showContacts only if the
                    // follows chain has already finished; otherwise that chain makes the call.
                    is_contacts_friends = true;
                    if(is_dordatix_friends) {
                        showContacts();
                    }
                }
                else
                {
                    is_contacts_friends = true;
                    if(is_dordatix_friends) {
                        showContacts();
                    }
                }
            }
        });
    }

    /**
     * Loads the current user's follow record and turns each followed user into a contact entry.
     * Every branch, including empty results and errors, sets is_dordatix_friends so the join with
     * the contacts chain can complete.
     */
    private void getDordatixFriends() {
        // The query is keyed by the current user's object id, so a signed-in Parse user is
        // required.
        ArrayList<String> userIDs = new ArrayList<String>();
        userIDs.add(ParseUser.getCurrentUser().getObjectId());
        Server.getInstance().LoadFollowsWithUserID(getActivity(), true, userIDs, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> arrayList, boolean success) {
                // Only the first follow record is used; its getMyFollow list holds the ids of
                // followed users.
                if(arrayList.size() > 0) {
                    Follow followObject = arrayList.get(0);
                    ArrayList<String> followsUserID = followObject.getMyFollow();
                    if(followsUserID.size() > 0) {
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        query.setLimit(1000);
                        // Fetches up to 1000 followed users by object id in one query.
                        query.whereContainedIn("objectId", followsUserID);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> list, ParseException e) {
                                if(e == null)
                                {
                                    if(list != null && list.size() > 0) {
                                        for(int i = 0;i < list.size();i++) {
                                            final ContactsModel contactsModel = new ContactsModel();
                                            // The display name falls back from "name" to
                                            // "username" to an empty string, so the later sort
                                            // always has a string to compare.
                                            if(list.get(i).getString("name") != null) {
                                                contactsModel.setContactsName(list.get(i).getString("name"));
                                            }else if(list.get(i).getString("username") != null) {
                                                contactsModel.setContactsName(list.get(i).getString("username"));
                                            }else {
                                                contactsModel.setContactsName("");
                                            }
                                            contactsModel.setIs_dordatix_user(true);
                                            contactsModel.setIs_Phone(true);
                                            contactsModel.setContactsPhone(list.get(i).getString("phoneNumber"));
                                            ParseFile userPhotoResourceFile = list.get(i).getParseFile("userPhoto");
                                            if (userPhotoResourceFile != null) {
                                                userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                                                    @Override
                                                    public void done(byte[] bytes, ParseException e) {
                                                        if (e == null) {
                                                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, 50, 50);
                                                            b = ImageUtils.scaleToFit(b, 50, 50);
                                                            contactsModel.setUserPhoto(b);
                                                        } else {
                                                            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                            contactsModel.setUserPhoto(userIcon);
                                                        }
                                                    }
                                                });
                                            }
                                            // Each followed user is appended as an app user with
                                            // whatever phone number the server holds, which lets
                                            // showContacts drop it when a device contact has the
                                            // same number.
                                            userData.add(contactsModel);
                                        }
                                    }
                                    // The flag is set on every exit of this chain, including
                                    // errors and empty lists, so the join with the contacts chain
                                    // can complete.
                                    is_dordatix_friends = true;
                                    if (is_contacts_friends) {
                                        showContacts();
                                    }
                                }else
                                {
                                    is_dordatix_friends = true;
                                    if (is_contacts_friends) {
                                        showContacts();
                                    }
                                }
                            }
                        });
                    }else
                    {
                        // No followed ids means no query; the flag is set at once.
                        is_dordatix_friends = true;
                        if (is_contacts_friends)
                        {
                            showContacts();
                        }
                    }
                }else
                {
                    // An empty follow result is handled the same way, so this chain still reports
                    // done.
                    is_dordatix_friends = true;
                    if (is_contacts_friends) {
                        showContacts();
                    }
                }
            }
        });
    }

    /**
     * If a "+" appears anywhere, the first character is removed: "+15550100" becomes "15550100",
     * and a number without a plus is returned unchanged.
     */
    private String removePlusMark(String _phoneNumber) {
        if(_phoneNumber.contains("+")) {
            _phoneNumber = _phoneNumber.substring(1);
        }
        return _phoneNumber;
    }

    /**
     * The first argument is the server's phoneNumber at the only call site. Equal strings match,
     * and when it contains "+", so does the contact number with a "+" put before it: server
     * "+15550100" matches contact "15550100" and contact "+15550100".
     */
    private Boolean compare_phoneNumber(String userNumber, String parseNumber) {
        if (userNumber.equals(parseNumber) || userNumber.equals(userNumber.contains("+") ? "+" + parseNumber : parseNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches the bottom bar to the create-group action, loads the groups into both group lists,
     * then fires one member query per group and refreshes the list when all of them have reported
     * back.
     */
    public void get_group_data(final Context context) {

        inviteDordatixLin.setVisibility(View.GONE);
        createGroupLin.setVisibility(View.VISIBLE);

        // The spinner shown here is dismissed either right away when there are no groups, or by
        // the last member callback.
        dialog = Utils.showSpinnerWithText(context, getString(R.string.fetching_groupEvent_message), dialog);

        Server.getInstance().LoadGroup(context, true, new LoadGroupsCallback() {
            @Override
            public void loadGroupsDone(ArrayList<GroupEvent> arrayList, boolean success) {
                // With groups, both lists are refilled in the same order and the list view is
                // shown; with none, the empty-groups panel replaces it.
                if(arrayList.size() > 0) {
                    groupData.clear();
                    groupSearchData.clear();

                    for(int i = 0;i < arrayList.size();i++) {
                        groupData.add(arrayList.get(i));
                        groupSearchData.add(arrayList.get(i));
                    }

                    nonGroupLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);

                } else {
                    groupData.clear();
                    groupSearchData.clear();
                    resultLin.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    nonGroupLayout.setVisibility(View.VISIBLE);
                }

                // The member-count pass runs only when there are groups, and count is reset first
                // so this round's callbacks alone are tallied.
                if(arrayList.size() > 0) {
                    count = 0;
                    for(int i = 0;i < arrayList.size();i++) {
                        // One asynchronous call per group; the callbacks can return in any order,
                        // which is why each one looks its group up by id.
                        Server.getInstance().LoadGroupMembers(context, true, arrayList.get(i).getObjectId(), new LoadGroupMembersCallback() {
                            @Override
                            public void loadGroupMembersDone(ArrayList<GroupMemberEvent> arrayList, boolean success) {
                                for(int j = 0;j < groupData.size();j++) {
                                    // The group is identified from the first member's group id, so
                                    // a group with no members is not matched and keeps its
                                    // existing count.
                                    if(arrayList.size() != 0) {
                                        if(groupData.get(j).getObjectId().equals(arrayList.get(0).getGroupId())) {
                                            groupData.get(j).setCount(arrayList.size());
                                            // Setting the count through the same index on both
                                            // lists works because they were filled in the same
                                            // order.
                                            groupSearchData.get(j).setCount(arrayList.size());
                                            break;
                                        }
                                    }
                                }
                                // Counted for every callback, matched or not, so the refresh
                                // happens once per group: with 3 groups, the third callback makes
                                // count 3 and triggers it.
                                count++;
                                if (count == groupData.size()) {
                                    Utils.dismissSpinner(dialog);
                                    groupAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
                else
                {
                    // No groups means no member callbacks, so the spinner is dismissed here.
                    Utils.dismissSpinner(dialog);
                }
            }
        });
    }

    /**
     * Sends the invite to the contacts selected in the currently shown, possibly filtered, list,
     * after the user confirms the count; the comment from the dialog has the invite text and store
     * link appended.
     */
    private void sendSMS(String comment) {
        Analytics.getInstance(getActivity()).SmsCount();
        String comments = comment + "\n\n Join me on Dordatix\n\nhttps://play.google.com/store/apps/details?id=com.dordatix";
        ArrayList<ContactsModel> selectedContacts = new ArrayList<>();
        // Selection is read from userSearchData, so entries hidden by the search filter are not
        // sent to.
        for (int i = 0; i < userSearchData.size(); i++) {
            if (userSearchData.get(i).getIs_Selected()) {
                selectedContacts.add(userSearchData.get(i));
            }
        }
        // The confirmation dialog reports the chosen number of recipients and calls back with the
        // user's answer.
        Utils.showInviteToDordatixMessage(getActivity(), selectedContacts.size(), new OperationDone() {
            @Override
            public void OperationDone(boolean success) {
                // Messages go out only on confirmation; each recipient gets the same text at the
                // phone number stored on its entry.
                if (success) {
                    for (int j = 0; j < selectedContacts.size(); j++) {
                        sendSmsMessage(selectedContacts.get(j).getContactsPhone(), comments);
                    }
                }
                // Selection is cleared whether or not the user confirmed, so the next invite
                // starts with nothing ticked.
                for (int i = 0; i < userSearchData.size(); i++) {
                    userSearchData.get(i).setIs_Selected(false);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends one SMS through the default SmsManager, splitting the text so it may go out as several
     * linked parts.
     */
    protected void sendSmsMessage(String address, String message) {
        try {
            SmsManager sms = SmsManager.getDefault();
            // divideMessage splits the text into pieces that each fit one SMS;
            // sendMultipartTextMessage sends them as one message.
            ArrayList<String> parts = sms.divideMessage(message);
            sms.sendMultipartTextMessage(address, null, parts, null, null);
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
    }

    /**
     * Dispatches every click that onCreateView wired to this fragment, by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contacts_button_layout:
            {

                imgSearch.setVisibility(View.VISIBLE);

                listLayout.setVisibility(View.VISIBLE);
                userList.setVisibility(View.VISIBLE);
                groupList.setVisibility(View.GONE);

                nonGroupLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                contactBtn.setTextColor(getResources().getColor(R.color.white));
                groupBtn.setTextColor(getResources().getColor(R.color.white_dark));

                selectMemberLin.setVisibility(View.VISIBLE);

                // Contacts already loaded are shown again as they are; an empty list triggers a
                // full reload from the device and the server.
                if(userSearchData.size() > 0)
                {
                    createGroupLin.setVisibility(View.GONE);
                    inviteDordatixLin.setVisibility(View.VISIBLE);
                    userAdapter.notifyDataSetChanged();
                }
                else
                {
                    get_contacts_data(getActivity().getContentResolver());
                }
            }
            break;
            case R.id.groups_button_layout:
            {
                // The groups tab hides the search box and the select-all controls, since search
                // filters only contacts.
                imgSearch.setVisibility(View.GONE);

                listLayout.setVisibility(View.VISIBLE);
                userList.setVisibility(View.GONE);
                groupList.setVisibility(View.VISIBLE);

                nonGroupLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);

                contactBtn.setTextColor(getResources().getColor(R.color.white_dark));
                groupBtn.setTextColor(getResources().getColor(R.color.white));

                selectMemberLin.setVisibility(View.GONE);

                // Groups already loaded are reused; otherwise get_group_data fetches them.
                if(groupSearchData.size() > 0)
                {
                    createGroupLin.setVisibility(View.VISIBLE);
                    inviteDordatixLin.setVisibility(View.GONE);
                    userAdapter.notifyDataSetChanged();
                }
                else
                {
                    get_group_data(getActivity());
                }
            }
            break;
            case R.id.create_group:
            {
                // The create screen's result comes back in onActivityResult under CREATE_GROUP.
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                intent.putExtra("GROUP", CREATE_GROUP);
                startActivityForResult(intent, CREATE_GROUP);
                getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
            }
            break;
            case R.id.createGroupBtn:
            {
                // Same action as the create_group row, so both buttons lead to one screen and one
                // reload path.
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                intent.putExtra("GROUP", CREATE_GROUP);
                startActivityForResult(intent, CREATE_GROUP);
                getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
            }
            break;
            case R.id.unselect_all_button:
            {
                // Affects only the entries in the shown list, so a search filter limits which
                // contacts are cleared.
                for(int i = 0;i < userSearchData.size();i++) {
                    userSearchData.get(i).setIs_Selected(false);
                    userAdapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.select_all_button:
            {
                // Selects only the entries in the shown, possibly filtered, list.
                for(int i = 0;i < userSearchData.size();i++) {
                    userSearchData.get(i).setIs_Selected(true);
                    userAdapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.invite_to_facebook:
            {
                String appLinkUrl = "http://applink.example/definition";

                // The Facebook invite dialog is shown only when the SDK reports it can be;
                // otherwise the click does nothing.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .build();
                    AppInviteDialog.show(getActivity(), content);
                }
            }
            break;

            case R.id.invite_to_whatsapp:
            {
                // Lists the activities that accept plain-text sharing, to find out whether the
                // target app is installed before sending to it.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
                boolean is_exist = false;
                for (int i = 0; i < activities.size(); i++) {
                    ResolveInfo info = activities.get(i);
                    // The package name is matched by substring, and the first match ends the
                    // search.
                    if (info.activityInfo.packageName.contains("com.whatsapp")) {
                        is_exist = true;
                        break;
                    }
                }
                // The share intent is pinned to that package, so no chooser appears; the text sent
                // is the store link.
                if (is_exist) {
                    Intent intent = new Intent();
                    intent.setPackage("com.whatsapp");
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dordatix");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dordatix");
                    getActivity().startActivity(intent);
                } else {
                    // When the app is missing, a notice is shown instead of launching anything.
                    Utils.showMessage(getActivity(), getString(R.string.notice), getString(R.string.share_whatsapp_error_label));
                }
            }
            break;

            case R.id.invite_to_sms:
            {
                showMessageDialog();
            }
            break;

            // The cast requires the hosting activity to be an AgendaActivity.
            case R.id.imgSearch:
            {
                ((AgendaActivity)getActivity()).setMenuSearchItemClick();
            }
            break;
        }
    }

    /**
     * Shows the SMS message dialog; OKTapped receives its result and starts sendSMS.
     */
    private void showMessageDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any dialog already under the same tag is removed first, so only one instance is shown.
        Fragment prev = getFragmentManager().findFragmentByTag("MessageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Added to the back stack, so the back button closes the dialog.
        ft.addToBackStack(null);
        MessageDialog newFragment = new MessageDialog();
        // This fragment receives the dialog's OK callback, which leads to sendSMS.
        newFragment.setMessageInterfaceHandler(this);
        newFragment.setSendMSGMode(Constants.SendMSGMode.SMS);
        newFragment.show(ft, "MessageDialog");
    }

    /**
     * Opens the delete screen for the tapped group; the screen's result comes back in
     * onActivityResult under DELETE_GROUP.
     */
    private void delete_group(int position) {
        Intent i = new Intent(getActivity(), DeleteGroupActivity.class);
        // The name and object id are read from groupSearchData at the tapped position, the list
        // the group adapter shows.
        i.putExtra("DELETE_GROUP_NAME", groupSearchData.get(position).getGroupName());
        i.putExtra("DELETE_GROUP_OBJECTID", groupSearchData.get(position).getObjectId());
        startActivityForResult(i, DELETE_GROUP);
        getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
    }

    /**
     * After a create or delete screen returns, the groups are reloaded from the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == DELETE_GROUP || requestCode == CREATE_GROUP){
            // Result code 1 from either screen triggers the reload; any other code leaves the list
            // as it is.
            if (resultCode == 1){
                get_group_data(getActivity());
            }
        }
    }

    /**
     * Required by TextWatcher; all filtering happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Rebuilds userSearchData from userData on each edit, deduplicating by phone number.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String str = txtSearch.getText().toString();
        // An empty query restores every entry from userData, deduplicated, in userData order; this
        // path does not re-sort.
        if(str.equals("")) {
            userSearchData.clear();

            for(int j = 0;j < userData.size();j++)
            {
                Boolean flag = false;
                for(int i = 0;i < userSearchData.size();i++)
                {
                    // Same first-wins rule as showContacts: an entry is skipped when a kept entry
                    // already has its phone number.
                    if(userSearchData.get(i).getContactsPhone().equals(userData.get(j).getContactsPhone()))
                    {
                        flag = true;
                    }
                }
                if(!flag)
                {
                    userSearchData.add(userData.get(j));
                }
            }
        }
        else
        {
            userSearchData.clear();
            for(int i = 0;i < userData.size();i++) {
                // Case-insensitive substring match on the name: typing "an" keeps "Ann" and
                // "Dana".
                if(userData.get(i).getContactsName().toLowerCase().contains(str.toLowerCase())) {
                    Boolean flag = false;
                    for(int j = 0;j < userSearchData.size();j++)
                    {
                        if(userSearchData.get(j).getContactsPhone().equals(userData.get(i).getContactsPhone()))
                        {
                            flag = true;
                        }
                    }
                    if(!flag)
                    {
                        userSearchData.add(userData.get(i));
                    }
                }
            }
        }
        // The list is refreshed once after the rebuild.
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Called by MessageDialog when the user taps OK; the subject is not used for SMS, and only the
     * comment goes on to sendSMS.
     */
    @Override
    public void OKTapped(String subject, String comment) {
        sendSMS(comment);
    }
}
