/*
 * Builds a people-search screen for the signed-in user that suggests accounts to follow and
 * searches users by name. On creation it starts two chains of background Parse queries at the same
 * time. One chain matches device contacts and the names in User.facebookFriends against user
 * records, merges the result with the user's follow list, then loads whom those friends follow.
 * The other chain loads users near the stored geo point. Boolean flags act as joins, so each merge
 * step runs only after both of its inputs have arrived. The merged suggestions feed a grid that
 * shows three entries until "see all" is pressed, and a typed search swaps the grid for a list of
 * tappable user rows.
 */
package com.dordatix.Activities.Search;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.Profile.UserProfileActivity;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Follow;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.ParseEventCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own click listener for the search icon, the see-all row and the auto-add button;
 * onClick tells them apart by view id.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    private ImageView imgSearchBtn;
    private EditText searchEdt;
    private LinearLayout userLayout, searchLayout, nearLayout, seeAllLayout;
    private Button btnAutoAdd;

    private GridView nearGridView;
    /**
     * Wraps showFriendsData itself, so later code changes the grid by editing that list in place
     * and calling notifyDataSetChanged rather than replacing the list.
     */
    private NearByFriendsAdapter adapter;

    /**
     * Phone contacts read from the device, plus entries appended for name matches that have no
     * phone number; an entry counts as a user match once checkDordatixUser sets its user id and
     * flag.
     */
    private List<ContactsModel> contactsFriendsData;
    /**
     * Models for the users the current user follows, filled by getDordatixFriends.
     */
    private List<ContactsModel> followFriendsData;
    /**
     * Merged friend list built in showContacts, with one entry per followed user id; its ids seed
     * loadKnowFriends and are excluded from suggestions.
     */
    private List<ContactsModel> friendsData;
    /**
     * Users found near the stored geo point.
     */
    private List<ParseUser> nearByFriendsData;
    /**
     * Users followed by the current user's friends.
     */
    private List<ParseUser> knowFriendsData;
    /**
     * All suggestion candidates after filtering, nearby users first and then known users; reused
     * by clearing, never reassigned.
     */
    private List<ParseUser> totalFriendsData;
    /**
     * The part of totalFriendsData the grid shows: the first three until see-all appends the rest.
     */
    private List<ParseUser> showFriendsData;

    private ProgressDialog dialog;
    /**
     * The four flags form two joins: contacts with dordatix friends gates showContacts, and nearby
     * with know friends gates showMayKnowFriends. The callback of a pair that sets its flag and
     * finds the other flag already set runs the merge.
     */
    private Boolean is_contacts_friends = false;
    private Boolean is_dordatix_friends = false;
    private Boolean is_nearby_friends = false;
    private Boolean is_know_friends = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters from the root's XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_search, null, false);

        imgSearchBtn = (ImageView) view.findViewById(R.id.img_search);
        imgSearchBtn.setOnClickListener(this);

        searchEdt = (EditText) view.findViewById(R.id.edt_search);
        userLayout = (LinearLayout) view.findViewById(R.id.user_layout);

        searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
        // Both result areas start hidden; showMayKnowFriends or a search decides which one becomes
        // visible.
        searchLayout.setVisibility(View.GONE);

        nearLayout = (LinearLayout) view.findViewById(R.id.nearLayout);
        nearLayout.setVisibility(View.GONE);

        nearGridView = (GridView) view.findViewById(R.id.nearGridView);
        totalFriendsData = new ArrayList<ParseUser>();
        showFriendsData = new ArrayList<ParseUser>();
        adapter = new NearByFriendsAdapter(getActivity(), R.layout.item_nearby_friends_list, showFriendsData);
        nearGridView.setAdapter(adapter);

        seeAllLayout = (LinearLayout) view.findViewById(R.id.seeAllLayout);
        seeAllLayout.setOnClickListener(this);

        btnAutoAdd = (Button) view.findViewById(R.id.btnAutoAdd);
        btnAutoAdd.setOnClickListener(this);

        // Starts both suggestion chains. Neither blocks, so the view is returned while the queries
        // are still running.
        get_contacts_data(getActivity().getContentResolver());
        loadNearByFriends();
        return view;
    }

    /**
     * Reads every phone row of the device contacts, sorted by display name, into
     * contactsFriendsData, then opens the loading spinner and starts the server lookups. A contact
     * with several numbers yields one model per number, each storing the same contact id as its
     * image id.
     */
    public void get_contacts_data(ContentResolver cr) {
        contactsFriendsData = new ArrayList<ContactsModel>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        // managedQuery ties the cursor to the activity, which then manages closing it. Columns are
        // read by index in projection order: 0 is the id, 1 the number and 2 the name.
        Cursor contactCursor = getActivity().managedQuery(uri, projection, null, selectionArgs, sortOrder);

        if (contactCursor != null && contactCursor.moveToFirst()) {
            do {
                // Dashes are dropped before the plus sign is handled. For example "+1-555-0100"
                // becomes "+15550100" here and "15550100" after removePlusMark, which is the form
                // later sent to the server query.
                String phoneNumber = contactCursor.getString(1).replaceAll("-", "");
                ContactsModel acontact = new ContactsModel();
                acontact.setContactsImageId(contactCursor.getLong(0));
                acontact.setContactsPhone(removePlusMark(phoneNumber));
                acontact.setContactsName(contactCursor.getString(2));
                acontact.setIs_Phone(true);
                contactsFriendsData.add(acontact);
            } while (contactCursor.moveToNext());
        }
        // The spinner opened here stays up through both query chains and is dismissed in
        // showMayKnowFriends.
        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.loading_message), dialog);
        // Both calls start background queries and return at once. checkDordatixUser chains into
        // checkFacebookDordatixUser, which sets is_contacts_friends. getDordatixFriends sets
        // is_dordatix_friends.
        checkDordatixUser();
        getDordatixFriends();
    }

    /**
     * Merges contact matches and followed users into friendsData, keyed by user id, then asks for
     * the follows of everyone in it. It must run only after both checkFacebookDordatixUser and
     * getDordatixFriends have finished, and the two flags ensure this.
     */
    private void showContacts() {
        // The user may have left the search before its users came back.
        if (!isAdded())
            return;
        friendsData = new ArrayList<ContactsModel>();
        for (int i = 0; i < contactsFriendsData.size(); i++) {
            // Only contacts matched to a user account pass; plain phone contacts are dropped here.
            if (contactsFriendsData.get(i).getIs_dordatix_user())
                friendsData.add(contactsFriendsData.get(i));
        }

        // A followed user is added only if no contact entry already has the same user id, so
        // contact entries, with their contact names, win over follow entries.
        for (int i = 0; i < followFriendsData.size(); i++) {
            Boolean flag = false;
            for (int j = 0; j < friendsData.size(); j++) {
                if (followFriendsData.get(i).getUserID().equals(friendsData.get(j).getUserID())) {
                    flag = true;
                }
            }
            if (!flag)
                friendsData.add(followFriendsData.get(i));
        }

        ArrayList<String> userIDs = new ArrayList<>();
        for (int i = 0; i < friendsData.size(); i++) {
            userIDs.add(friendsData.get(i).getUserID());
        }
        // friendsData is assigned before this call, and showMayKnowFriends is reachable only after
        // this chain sets is_know_friends, so that method never reads friendsData before it
        // exists.
        loadKnowFriends(userIDs);
    }

    /**
     * Sends all contact numbers in one query, capped at 1000 results, and tags each contact whose
     * number matches a returned user. Whatever the outcome, including a failed query, it continues
     * to checkFacebookDordatixUser, so the contact side of the join always completes.
     */
    private void checkDordatixUser() {
        ArrayList<String> phoneNumber = new ArrayList<>();
        for (int i = 0; i < contactsFriendsData.size(); i++) {
            phoneNumber.add(contactsFriendsData.get(i).getContactsPhone());
        }

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(1000);
        query.whereContainedIn("phoneNumber", phoneNumber);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUsers, ParseException e) {
                if (e == null) {
                    if (parseUsers.size() > 0) {
                        for (int i = 0; i < parseUsers.size(); i++) {
                            for (int j = 0; j < contactsFriendsData.size(); j++) {
                                if (parseUsers.get(i).get("phoneNumber") != null) {
                                    // Captured for the photo callback, which fires later and
                                    // writes into the contact at this index.
                                    final int position = j;
                                    // Passes the server number first and the contact number
                                    // second; a plus on the server side is added to the contact
                                    // number before the two are compared.
                                    if (compare_phoneNumber(parseUsers.get(i).get("phoneNumber").toString(), contactsFriendsData.get(j).getContactsPhone())) {

                                        contactsFriendsData.get(j).setUserID(parseUsers.get(i).getObjectId());
                                        contactsFriendsData.get(j).setIs_dordatix_user(true);
                                        // The photo is fetched after the match is recorded and may
                                        // arrive after showContacts has run. friendsData holds the
                                        // same model objects, so a late photo still lands on the
                                        // entry there.
                                        ParseFile userPhotoResourceFile = parseUsers.get(i).getParseFile("userPhoto");
                                        if (userPhotoResourceFile != null) {
                                            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                                                @Override
                                                public void done(byte[] bytes, ParseException e) {
                                                    if (e == null) {
                                                        // Decodes at a reduced sample size for about 50 by
                                                        // 50 pixels, then scales to fit that box; a failed
                                                        // download uses the bundled user icon instead.
                                                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, 50, 50);
                                                        b = ImageUtils.scaleToFit(b, 50, 50);
                                                        contactsFriendsData.get(position).setUserPhoto(b);
                                                    } else {
                                                        Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                                        contactsFriendsData.get(position).setUserPhoto(userIcon);
                                                    }
                                                }
                                            });
                                        }
                                        // Stops at the first contact with this number, so if two
                                        // contacts share a number only the earlier one in name
                                        // order is tagged.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    checkFacebookDordatixUser();
                } else {
                    checkFacebookDordatixUser();
                }
            }
        });
    }

    /**
     * Matches each name in User.facebookFriends against usernames, capped at 1000 results, and
     * adds a model only for matched users with no phone number; matched users that have a number
     * are not added here. It then marks the contact side done and tries the join.
     */
    private void checkFacebookDordatixUser() {
        ArrayList<String> userName = new ArrayList<>();
        for (int i = 0; i < User.facebookFriends.length(); i++) {
            try {
                userName.add(User.facebookFriends.getJSONObject(i).getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(1000);
        // Names are compared by exact string equality against username, both in this query and in
        // the loop below.
        query.whereContainedIn("username", userName);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUsers, ParseException e) {
                if (e == null) {
                    if (parseUsers.size() > 0) {
                        for (int i = 0; i < parseUsers.size(); i++) {
                            for (int j = 0; j < User.facebookFriends.length(); j++) {
                                try {
                                    String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
                                    if (parseUsers.get(i).get("username").toString().equals(tmpName)) {
                                        // A null and an empty phone number both count as missing;
                                        // the model then stores that missing value as its phone.
                                        if (parseUsers.get(i).getString("phoneNumber") == null || parseUsers.get(i).getString("phoneNumber").length() == 0) {
                                            final ContactsModel contactsModel = new ContactsModel();
                                            contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
                                            contactsModel.setIs_facebook_friends(true);
                                            contactsModel.setIs_dordatix_user(true);
                                            contactsModel.setIs_Phone(true);
                                            contactsModel.setUserID(parseUsers.get(i).getObjectId());
                                            contactsModel.setContactsPhone(parseUsers.get(i).getString("phoneNumber"));
                                            ParseFile userPhotoResourceFile = parseUsers.get(i).getParseFile("userPhoto");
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
                                            // Appended to contactsFriendsData, so showContacts
                                            // treats it like a matched contact. One model is added
                                            // per matching array entry, so a name that repeats in
                                            // the array gives repeated entries.
                                            contactsFriendsData.add(contactsModel);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    // Success and failure both set the flag and try the join.
                    is_contacts_friends = true;
                    if (is_dordatix_friends)
                        showContacts();
                } else {
                    is_contacts_friends = true;
                    if (is_dordatix_friends)
                        showContacts();
                }
            }
        });


    }

    /**
     * Loads the follow records for the current user's id, reads the followed ids from the first
     * record, and fetches those users as models into followFriendsData.
     */
    private void getDordatixFriends() {
        followFriendsData = new ArrayList<>();

        ArrayList<String> userIDs = new ArrayList<>();
        userIDs.add(ParseUser.getCurrentUser().getObjectId());

        Server.getInstance().LoadFollowsWithUserID(getActivity(), true, userIDs, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> follows, boolean isSuccess) {

                // Every branch below, including an empty follow list or a failed query, ends by
                // setting is_dordatix_friends. This keeps the join with the contact lookups intact.
                if (follows.size() > 0) {
                    // Only the first returned record is read; any further records for the same id
                    // are ignored.
                    Follow followObject = follows.get(0);
                    final ArrayList<String> followsUserID = followObject.getMyFollow();

                    if (followsUserID.size() > 0) {
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        // At most 1000 followed users come back.
                        query.setLimit(1000);
                        query.whereContainedIn("objectId", followsUserID);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> list, ParseException e) {
                                if (e == null) {
                                    if (list != null && list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            final ContactsModel contactsModel = new ContactsModel();
                                            // Here the display name comes from the user's name
                                            // field, while checkFacebookDordatixUser uses the
                                            // matched name string.
                                            contactsModel.setContactsName(list.get(i).getString("name"));
                                            contactsModel.setIs_dordatix_user(true);
                                            contactsModel.setIs_Phone(true);
                                            contactsModel.setUserID(list.get(i).getObjectId());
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
                                            // The photo fetch is asynchronous, so the model is
                                            // added at once and its bitmap may be set later.
                                            followFriendsData.add(contactsModel);
                                        }
                                    }
                                    is_dordatix_friends = true;
                                    if (is_contacts_friends)
                                        showContacts();
                                } else {
                                    is_dordatix_friends = true;
                                    if (is_contacts_friends)
                                        showContacts();
                                }
                            }
                        });
                    } else {
                        is_dordatix_friends = true;
                        if (is_contacts_friends)
                            showContacts();
                    }

                } else {
                    is_dordatix_friends = true;
                    if (is_contacts_friends)
                        showContacts();
                }
            }
        });
    }

    /**
     * Drops the first character whenever the string contains a plus, wherever the plus is. For a
     * leading plus, "+15550100" becomes "15550100".
     */
    private String removePlusMark(String _phoneNumber) {
        if (_phoneNumber.contains("+")) {
            _phoneNumber = _phoneNumber.substring(1);
        }
        return _phoneNumber;
    }

    /**
     * Exact match after an optional plus: if the server number contains a plus, one is prepended
     * to the contact number. Server "+15550100" with contact "15550100" compares "+15550100" to
     * "+15550100" and matches, and server "15550100" with contact "15550100" matches directly.
     */
    private Boolean compare_phoneNumber(String userNumber, String parseNumber) {
        if (userNumber.contains("+")) {
            parseNumber = "+" + parseNumber;
        }

        if (userNumber.equals(parseNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds users whose sharedGeoPoint lies within 0.1 km, that is 100 metres, of the stored
     * point. It marks the nearby side of the second join done even when the query fails, leaving
     * the list empty.
     */
    private void loadNearByFriends() {
        nearByFriendsData = new ArrayList<ParseUser>();
        ParseGeoPoint userGeoPoint = User.getSharedGeoPoint();

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereWithinKilometers("sharedGeoPoint", userGeoPoint, 0.1);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < list.size(); i++)
                        nearByFriendsData.add(list.get(i));
                }
                is_nearby_friends = true;
                if (is_know_friends)
                    showMayKnowFriends();
            }
        });
    }

    /**
     * Loads follow records for every friend id and fetches all the users they follow as "may know"
     * candidates. Every path sets is_know_friends and tries the join with the nearby query.
     */
    private void loadKnowFriends(ArrayList<String> userIDs) {
        knowFriendsData = new ArrayList<ParseUser>();
        Server.getInstance().LoadFollowsWithUserID(getActivity(), true, userIDs, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> follows, boolean isSuccess) {
                if (isSuccess) {
                    ArrayList<String> knowUserIDs = new ArrayList<>();
                    for (int i = 0; i < follows.size(); i++) {
                        ArrayList<String> tmp = follows.get(i).getMyFollow();
                        // Ids are concatenated without removing duplicates, so several friends
                        // following the same user repeat that id in the query list.
                        knowUserIDs.addAll(tmp);
                    }

                    if (knowUserIDs.size() > 0) {
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        // This query sets no explicit limit, unlike the other id queries, so the
                        // library's default result cap applies.
                        query.whereContainedIn("objectId", knowUserIDs);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> list, ParseException e) {
                                if (e == null) {
                                    for (int i = 0; i < list.size(); i++)
                                        knowFriendsData.add(list.get(i));
                                }
                                is_know_friends = true;
                                if (is_nearby_friends)
                                    showMayKnowFriends();
                            }
                        });
                    } else {
                        is_know_friends = true;
                        if (is_nearby_friends)
                            showMayKnowFriends();
                    }
                } else {
                    is_know_friends = true;
                    if (is_nearby_friends)
                        showMayKnowFriends();
                }
            }
        });

    }

    /**
     * Builds the suggestion list from nearby users, then known users, and shows up to three of
     * them in the grid. It skips the current user, anyone in friendsData and anyone already added.
     * It runs from whichever of the two last callbacks sets its flag while the other flag is
     * already set.
     */
    private void showMayKnowFriends() {
        // Closes the spinner opened in get_contacts_data, which ends both loading chains.
        Utils.dismissSpinner(dialog);

        // Cleared rather than replaced, because onClick reads this same list for see-all.
        totalFriendsData.clear();

        for (int i = 0; i < nearByFriendsData.size(); i++) {
            Boolean flag = false;
            // Nearby users without an object id are skipped entirely.
            if (nearByFriendsData.get(i).getObjectId() != null) {
                if (!ParseUser.getCurrentUser().getObjectId().equals(nearByFriendsData.get(i).getObjectId())) {
                    for (int j = 0; j < friendsData.size(); j++) {
                        if (friendsData.get(j).getUserID().equals(nearByFriendsData.get(i).getObjectId())) {
                            flag = true;
                            break;
                        }
                    }
                    // Also rejects a user who appears twice in the nearby results.
                    for (int j = 0; j < totalFriendsData.size(); j++) {
                        if (totalFriendsData.get(j).getObjectId().equals(nearByFriendsData.get(i).getObjectId())) {
                            flag = true;
                            break;
                        }
                    }
                } else {
                    flag = true;
                }
                if (!flag) {
                    totalFriendsData.add(nearByFriendsData.get(i));
                }
            }

        }
        // Applies the same filter to known users but without the null-id check. Anyone already
        // suggested as nearby is not added again, so nearby order comes first.
        for (int i = 0; i < knowFriendsData.size(); i++) {
            Boolean flag = false;
            if (!ParseUser.getCurrentUser().getObjectId().equals(knowFriendsData.get(i).getObjectId())) {
                for (int j = 0; j < friendsData.size(); j++) {
                    if (friendsData.get(j).getUserID().equals(knowFriendsData.get(i).getObjectId())) {
                        flag = true;
                        break;
                    }
                }
                for (int j = 0; j < totalFriendsData.size(); j++) {
                    if (totalFriendsData.get(j).getObjectId().equals(knowFriendsData.get(i).getObjectId())) {
                        flag = true;
                        break;
                    }
                }
            } else {
                flag = true;
            }

            if (!flag) {
                totalFriendsData.add(knowFriendsData.get(i));
            }
        }

        showFriendsData.clear();
        // With more than three candidates, the first three are shown and the see-all row stays
        // visible for the rest. For example, five candidates show indices 0 to 2, and see-all
        // later appends 3 and 4.
        if (totalFriendsData.size() > 3) {
            for (int i = 0; i < 3; i++) {
                showFriendsData.add(totalFriendsData.get(i));
            }
        } else {
            // Three or fewer candidates fit at once, so the see-all row is hidden.
            seeAllLayout.setVisibility(View.GONE);
            for (int i = 0; i < totalFriendsData.size(); i++) {
                showFriendsData.add(totalFriendsData.get(i));
            }
        }

        // The search area is hidden either way; the suggestion area appears only when there is
        // something to show.
        if (showFriendsData.size() > 0) {
            searchLayout.setVisibility(View.GONE);
            nearLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
            nearLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty key lists every user that has a name, newest first. A non-empty key runs two
     * substring queries one after another, and the second query runs only if the first succeeds
     * and capitalizing the key changed it.
     */
    private void searchUser(String _searchKey) {

        // The spinner is dismissed on every path below, on success and on failure.
        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.searching_message), dialog);
        // Lowercased once, and the capitalized variant is derived from this, so typing "aNNA"
        // searches "Anna" and then "anna".
        final String s = _searchKey.toLowerCase();
        final String nextSearchKey = s;
        if (s.length() > 0) {
            // search with the first letter capitalized, then with the lowercase key
            String prefix = "" + s.charAt(0);
            // For example, "maria" gives "Maria". For a key whose first character has no upper
            // case, such as "7th", tmp equals the lowercase key and the second query is skipped.
            final String tmp = prefix.toUpperCase() + s.substring(1);

            ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereContains("name", tmp);
            query.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> list, ParseException e) {
                    if (e == null) {
                        // The result rows are cleared only before the first batch. Rows from the
                        // second query are appended to them, and the spinner is dismissed only
                        // after the second query returns, or at once when it is not needed.
                        userLayout.removeAllViews();
                        show_search_result(list);

                        if (tmp.equals(nextSearchKey)) {
                            Utils.dismissSpinner(dialog);
                            return;
                        }

                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        query.whereContains("name", nextSearchKey);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> list, ParseException e) {
                                Utils.dismissSpinner(dialog);
                                // An empty or failed second batch leaves the rows and layout from
                                // the first batch as they are; passing an empty list to
                                // show_search_result would switch back to the suggestion area.
                                if (e == null && list.size() > 0) {
                                    show_search_result(list);
                                }
                            }
                        });
                    } else {
                        Utils.dismissSpinner(dialog);
                    }
                }
            });
        } else {
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            // Users with no name are excluded and the newest accounts come first; the query's
            // default result cap applies.
            query.whereNotEqualTo("name", null);
            query.addDescendingOrder("createdAt");
            query.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> list, ParseException e) {
                    Utils.dismissSpinner(dialog);
                    if (e == null) {
                        // Old rows are removed only on success, so a failed listing keeps the
                        // previous results on screen.
                        userLayout.removeAllViews();
                        show_search_result(list);
                    }
                }
            });
        }
    }

    /**
     * Adds one row per user to userLayout, after any rows already there, and switches between the
     * result area and the suggestion area depending on whether the list is empty. The current user
     * and users with an empty name get no row; tapping a row opens that user's profile.
     */
    private void show_search_result(List<ParseUser> list) {
        if (list.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            nearLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.GONE);
            nearLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < list.size(); i++) {
            if (!ParseUser.getCurrentUser().getObjectId().equals(list.get(i).getObjectId())) {
                final ParseUser _user = list.get(i);
                // Each row is inflated separately with no parent and added to userLayout at the
                // end of this branch.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.item_search, null, false);

                TextView txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);
                TextView txt_user_loc = (TextView) view.findViewById(R.id.txt_user_loc);
                final ImageView img_user_photo = (ImageView) view.findViewById(R.id.img_user_photo);
                // Rows are built only for users with a non-empty name, but such users still count
                // when choosing which area is visible above.
                if (list.get(i).getString("name").length() != 0) {

                    txt_user_name.setText((String) list.get(i).get("name"));

                    // The location line is hidden when the user has no userLocation.
                    if (list.get(i).get("userLocation") != null)
                        txt_user_loc.setText((String) list.get(i).get("userLocation"));
                    else
                        txt_user_loc.setVisibility(View.GONE);

                    ParseFile userPhotoResourceFile = list.get(i).getParseFile("userPhoto");
                    if (userPhotoResourceFile != null) {
                        userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] bytes, ParseException e) {
                                if (e == null) {
                                    // Sampled to the view's width and height at the moment the
                                    // bytes arrive, then clipped to a circle; on a failed download
                                    // the view keeps whatever the layout set.
                                    Bitmap userPhoto = ImageUtils.decodeSampledBitmapByteArray(bytes, img_user_photo.getWidth(), img_user_photo.getHeight());
                                    img_user_photo.setImageBitmap(getRoundedBitmap(userPhoto));
                                }
                            }
                        });

                    } else setUserPhoto(img_user_photo);

                    // _user is captured per row, so each row opens its own profile by object id.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                            intent.putExtra(UserProfileActivity.USER_ID, _user.getObjectId());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
                        }
                    });
                    userLayout.addView(view);
                }
            }
        }
    }

    /**
     * Shows the bundled user icon clipped to a circle; rows use it when a user has no photo file.
     */
    public void setUserPhoto(ImageView img_user_photo) {
        Bitmap userPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.user);
        img_user_photo.setImageBitmap(getRoundedBitmap(userPhoto));
    }

    /**
     * Clips a bitmap to the oval inscribed in its bounds and returns a new bitmap of the same size
     * with transparent corners. A square input gives a circle, and a 100 by 60 input gives a 100
     * by 60 ellipse.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the oval stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        // The gray oval acts only as a mask: the next draw replaces its colour, and only its alpha
        // decides which pixels survive.
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the oval was drawn, which gives the cropped
        // result; anti-aliasing softens the edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search:
                searchUser(searchEdt.getText().toString());
                break;
            // Appends the hidden candidates, index 3 onward, after the three already shown, then
            // hides the row so they cannot be appended a second time.
            case R.id.seeAllLayout:
                if (totalFriendsData.size() > 3) {
                    for (int i = 3; i < totalFriendsData.size(); i++) {
                        showFriendsData.add(totalFriendsData.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
                seeAllLayout.setVisibility(View.GONE);
                break;
            // Sends a follow request by phone number for each user now in the grid, which is three
            // users or all of them depending on see-all. Users without a phone number are skipped.
            case R.id.btnAutoAdd:
                dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);
                boolean sent = false;
                for (int i = 0; i < showFriendsData.size(); i++) {
                    String userPhone = (String) showFriendsData.get(i).get("phoneNumber");
                    if (userPhone != null) {
                        sent = true;
                        Server.getInstance().RequestFollow(getActivity(), userPhone, new ParseEventCallback() {
                            @Override
                            public void done(String errorMessage) {
                                // Each reply dismisses the spinner, so it closes at the first
                                // reply even if other requests are still pending.
                                Utils.dismissSpinner(dialog);

                            }
                        });
                    }
                }
                // When no request was sent, no callback will close the spinner, so it is closed
                // here.
                if (!sent)
                    Utils.dismissSpinner(dialog);
                break;
        }
    }
}
