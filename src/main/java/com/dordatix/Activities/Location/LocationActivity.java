/*
 * Shows the current user and people around them on a Google map, with one list row per person
 * giving distance and time since they last shared a position. onCreate picks a mode from the
 * intent extras or from saved state. Friends mode gathers candidates from device contacts,
 * Facebook friends and the follow list through parallel Parse queries. Two boolean flags join
 * those queries, and showContacts then deduplicates and draws the result. Attendee mode loads a
 * given list of user ids and draws them through showAttendee. Both modes append to followUsers and
 * share one spinner, the map and the list layout, while the two buttons write share and lock
 * fields on the current Parse user.
 */
package com.dordatix.Activities.Location;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Follow;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.GpsInfo;
import com.dordatix.Views.DordatixNavigationBar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class LocationActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Filled by ButterKnife.inject in onCreate, so it is null before that call.
     */
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

	private Button shareLocationBtn;
	private Button lockLocationBtn;
	private GpsInfo gps;
	/**
	 * Assigned in loadGUI; every later marker, clear and map-type call goes through it.
	 */
	private GoogleMap mMap = null;
	/**
	 * Written only by getMyLocation when a fix is available; otherwise they keep their default
	 * 0.0. The camera, own marker, distances and the values saved by both buttons all read these
	 * two fields.
	 */
	double mylocation_lat, mylocation_lng;
	/**
	 * One spinner reference shared by every load and save: it is passed back into each show call
	 * and replaced by the result, so a dismiss acts on the spinner shown last.
	 */
	private ProgressDialog dialog;
    private LinearLayout userLayout;
    private LinearLayout myLayout;

    /**
     * Accumulates users from every source and may hold the same user more than once; nothing in
     * this class clears it.
     */
    private ArrayList<ParseUser> followUsers = new ArrayList<ParseUser>();
    /**
     * Deduplicated copy of followUsers, rebuilt by showContacts and drawn by showUserFriends.
     */
    private ArrayList<ParseUser> searchFollowUsers = new ArrayList<ParseUser>();
    /**
     * User object ids for attendee mode, kept across recreation through onSaveInstanceState.
     */
    private ArrayList<String> attendList = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance; get_contacts_data clears it before refilling.
     */
    private static List<ContactsModel> userData = new ArrayList<ContactsModel>();
    private TextView txt_nearby_friend;

    /**
     * Divisor turning millisecond differences into seconds, e.g. 90000 ms / 1000 = 90 s.
     */
    public int MILLIONS_SECONDS = 1000;
    /**
     * Tracks the current map type for the switch button; true means normal, false satellite.
     */
    private Boolean isNormal = true;

    /**
     * Join flag, set once the contacts and Facebook branch has finished; success and error both
     * set it.
     */
    private Boolean is_contacts_friends = false;
    /**
     * Join flag for the follow-list branch. Whichever branch finishes second sees the other flag
     * set and calls showContacts.
     */
    private Boolean is_dordatix_friends = false;
    /**
     * The two key strings serve both as intent-extra keys and as saved-state keys.
     */
    public static String LOCATION_FRAGMENT = "LOCATION_FRAGMENT";
    public static String LOCATION_FRIENDS = "LOCATION_FRIENDS";

    /**
     * True selects friends mode and false selects attendee mode; loadGUI branches on it.
     */
    private Boolean is_fragment;
	/**
	 * Inject views first, restore the mode, hide the nav bar buttons, then build the screen in
	 * loadGUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
        ButterKnife.inject(this);

        // A fresh start reads the launching intent; a recreated activity reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // Without extras, attendee mode runs on the empty initial attendList.
                is_fragment = false;
            } else {
                // getBoolean yields false when the key is missing, which selects attendee mode.
                is_fragment = extras.getBoolean(LOCATION_FRAGMENT);
                // getStringArrayList returns null when the key is absent, replacing the empty
                // initial list.
                attendList = extras.getStringArrayList(LOCATION_FRIENDS);
            }
        } else {
            // Read back with getSerializable because onSaveInstanceState stores both values with
            // putSerializable.
            is_fragment = (Boolean) savedInstanceState.getSerializable(LOCATION_FRAGMENT);
            attendList = (ArrayList<String>) savedInstanceState.getSerializable(LOCATION_FRIENDS);
        }

        // Both navigation bar buttons are hidden on this screen.
        navBarView.setLeftButtonVisible(View.GONE);
        navBarView.setRightButtonVisible(View.GONE);

		loadGUI();
	}

    /**
     * Stores the mode and the attendee ids so a recreated activity reloads the same data.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(LOCATION_FRAGMENT, is_fragment);
        outState.putSerializable(LOCATION_FRIENDS, attendList);
    }

	/**
	 * Order matters here. The location is read first so the camera can centre on it. Views are
	 * looked up before the mode's load starts, because the callbacks write into them.
	 */
	private void loadGUI() {
		// Fills mylocation_lat/lng, which the camera centring below reads.
		getMyLocation();
		// The map comes from the SupportMapFragment declared in the layout under maps_fragment.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.maps_fragment)).getMap();

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
			}
		});
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// The camera jumps to the user's coordinates at once, then animates to zoom level 15.
		CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(
				mylocation_lat, mylocation_lng));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

		mMap.moveCamera(center);
		mMap.animateCamera(zoom);

        final ImageView imgSwitch = (ImageView) findViewById(R.id.imgSwitch);
        imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between normal and satellite views and swaps the icon to match
                // the new state.
                if (isNormal == true) {
                    isNormal = false;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    imgSwitch.setImageResource(R.drawable.switch_camera_2);
                } else {
                    isNormal = true;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    imgSwitch.setImageResource(R.drawable.switch_camera_1);
                }
            }
        });

        userLayout = (LinearLayout)findViewById(R.id.userLayout);
        myLayout = (LinearLayout)findViewById(R.id.myLayout);
        txt_nearby_friend = (TextView)findViewById(R.id.txt_nearby_friend);

        shareLocationBtn = (Button)findViewById(R.id.shareLocationBtn);
        shareLocationBtn.setOnClickListener(this);
        lockLocationBtn = (Button)findViewById(R.id.lockLocationBtn);
        lockLocationBtn.setOnClickListener(this);

        ParseUser currentUser = ParseUser.getCurrentUser();

        // The button shows the action available: a locked user sees the unlock label, and anyone
        // else sees the lock label.
        if (currentUser.getBoolean("isLockLocation")) {
            lockLocationBtn.setText(getString(R.string.user_unlock_location_btn_label));
        } else {
            lockLocationBtn.setText(getString(R.string.user_lock_location_btn_label));
        }

        // This only starts an asynchronous load; its rows and markers are added later, from query
        // callbacks.
        if (is_fragment) {
            getFriends();
        } else {
            getAttendList();
        }
        // Clears the map and list, then adds the user's own row and marker.
        showDetailInfo();
	}

    /**
     * Attendee mode: hides the nearby-friends heading and fetches the users listed in attendList.
     */
    private void getAttendList() {
        txt_nearby_friend.setVisibility( View.GONE);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Matches users whose objectId appears in attendList.
        query.whereContainedIn("objectId", attendList);
        dialog = Utils.showSpinnerWithText(this,
                getString(R.string.loading_message), dialog);

        // The callback runs on success and on error alike: followUsers gains nothing when list is
        // null, but showAttendee still runs and the spinner is dismissed.
        query.findInBackground(new FindCallback<ParseUser>() {

            @Override
            public void done(List<ParseUser> list, ParseException e) {

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {

                        followUsers.add(list.get(i));
                    }
                }
                showAttendee();
                Utils.dismissSpinner(dialog);
                return;
            }
        });
    }

    /**
     * Reads every phone entry from the device contacts into userData, then starts the Dordatix-user
     * and follow-list lookups that end in showContacts.
     */
    public void get_contacts_data(ContentResolver cr) {
		// Clearing first keeps repeated calls from stacking duplicate contacts in the static list.
		userData.clear();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// managedQuery ties the cursor's lifecycle to this activity; rows come sorted by display
		// name under the local collation.
		Cursor contactCursor = managedQuery(uri, projection, null, null,
				sortOrder);

		// An empty or null cursor leaves userData empty, but the matching queries below still run.
		if (contactCursor != null && contactCursor.moveToFirst()) {

			do {
				// Column indexes follow the projection order: 0 contact id, 1 number, 2 name.
				// Dashes are stripped before the plus sign is handled, e.g. "+1-555-0100" becomes
				// "+15550100" and then "15550100".
				String phoneNumber = contactCursor.getString(1).replaceAll("-",
						"");

				ContactsModel acontact = new ContactsModel();
				// The contact id is stored as the contact's image id.
				acontact.setContactsImageId(contactCursor.getLong(0));
				acontact.setContactsPhone(removePlusMark(phoneNumber));
				acontact.setContactsName(contactCursor.getString(2));
                acontact.setIs_Phone(true);
				userData.add(acontact);

			} while (contactCursor.moveToNext());
		}

		// Replaces the spinner shown in getFriends; showContacts dismisses it once both branches
		// finish.
		dialog = Utils.showSpinnerWithText(this,
				getString(R.string.loading_message), dialog);
		// Both branches start back to back and run in parallel. checkDordatixUser chains into
		// checkFacebookDordatixUser, which sets is_contacts_friends, while getDordatixFriends sets
		// is_dordatix_friends.
		checkDordatixUser();
        getDordatixFriends();
	}

	/**
	 * Matches device contacts to Dordatix users by phone number; only users sharing their location
	 * are added to followUsers.
	 */
	private void checkDordatixUser() {
		/*---Check if these contacts exists in dordatix user. */
		ArrayList<String> phoneNumber = new ArrayList<String>();
		// Collects the normalized numbers, without a plus sign, used to filter the Parse query.
		for (int i = 0; i < userData.size(); i++) {
			phoneNumber.add(userData.get(i).getContactsPhone());
		}
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		// No more than 1000 matching users are returned.
		query.setLimit(1000);
		query.whereContainedIn("phoneNumber", phoneNumber);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> parseUsers, ParseException e) {

				if (e == null) {
					if (parseUsers.size() > 0) {
						for (int i = 0; i < parseUsers.size(); i++) {
							boolean isSame = false;
							for(int j = 0; j < userData.size(); j++) {
                                // Users without a phoneNumber field are skipped rather than
                                // compared.
                                if (parseUsers.get(i).get("phoneNumber") != null) {
                                    // The server number comes first, e.g. server "+15550100"
                                    // against contact "15550100" gives true.
                                    isSame = compare_phoneNumber(parseUsers.get(i)
                                            .get("phoneNumber").toString(), userData.get(j).getContactsPhone());
                                    if (isSame) {
                                        if (parseUsers.get(i).getBoolean(
                                                "isShareLocation")) {
                                            followUsers.add(parseUsers.get(i));
                                        }
                                        // Stops at the first matching contact, so each server user
                                        // is added at most once here, whether or not they share
                                        // their location.
                                        break;
                                    }
                                }
							}
						}
					}

                    // Both success and error continue to the Facebook match, so the contacts side
                    // of the join is always completed.
                    checkFacebookDordatixUser();
				} else {
                    checkFacebookDordatixUser();
				}
			}
		});
	}

    /**
     * Matches Facebook friends to Dordatix users by name and marks the contacts side of the join
     * done.
     */
    private void checkFacebookDordatixUser() {
        ArrayList<String> userName = new ArrayList<String>();

        // Entries whose name cannot be read are skipped after their stack trace is printed.
        for(int i = 0; i < User.facebookFriends.length(); i++) {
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
            public void done(List<ParseUser> parseUsers, ParseException e) {

                if (e == null) {
                    if (parseUsers.size() > 0) {
                        for (int i = 0; i < parseUsers.size(); i++) {
                            // There is no break after a match, so a user whose name appears
                            // several times in facebookFriends is added once per occurrence;
                            // showContacts later removes the repeats.
                            for(int j = 0; j < User.facebookFriends.length(); j++) {
                                try {
                                    String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
                                    // Matching is an exact, case-sensitive comparison of the Parse
                                    // username with the Facebook name.
                                    if (parseUsers.get(i).get("username").toString().equals(tmpName)) {
                                        if (parseUsers.get(i).getBoolean("isShareLocation")) {
                                            followUsers.add(parseUsers.get(i));
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    // This side of the join is done; if the follow branch already finished, this
                    // callback draws the list.
                    is_contacts_friends = true;
                    if (is_dordatix_friends == true) {
                        showContacts();
                    }
                } else {
                    is_contacts_friends = true;
                    if (is_dordatix_friends == true) {
                        showContacts();
                    }
                }
            }
        });
    }

    /**
     * Loads the current user's follow record and adds every followed user who shares a location.
     */
    private void getDordatixFriends() {
        ArrayList<String> userIDs = new ArrayList<String>();
        // Only the current user's id is requested, so at most one relevant Follow record is
        // expected.
        userIDs.add(ParseUser.getCurrentUser().getObjectId());
        Server.getInstance().LoadFollowsWithUserID(this, true, userIDs, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> follows, boolean isSuccess) {
                // With no Follow record, the branch completes at once without a query.
                if (follows.size() > 0) {
                    Follow followObject = follows.get(0);
                    // Only the first Follow's ids are used; an empty list completes the branch
                    // below without querying.
                    ArrayList<String> followsUserID = followObject.getMyFollow();
                    if (followsUserID.size() > 0) {
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        query.setLimit(1000);
                        query.whereContainedIn("objectId", followsUserID);
                        query.findInBackground(new FindCallback<ParseUser>() {

                            @Override
                            public void done(List<ParseUser> list, ParseException e) {

                                if (e == null) {
                                    if (list != null) {
                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).getBoolean("isShareLocation")) {
                                                    followUsers.add(list.get(i));
                                                }
                                            }
                                        }
                                    }

                                    // Same join as in checkFacebookDordatixUser. Every exit of this
                                    // callback, errors included, must set is_dordatix_friends, or
                                    // showContacts never runs and the spinner stays up.
                                    is_dordatix_friends = true;
                                    if (is_contacts_friends == true) {
                                        showContacts();
                                    }
                                } else {
                                    is_dordatix_friends = true;
                                    if (is_contacts_friends == true) {
                                        showContacts();
                                    }
                                }
                            }
                        });
                    } else {
                        // Nothing to query, so this side of the join is marked done directly.
                        is_dordatix_friends = true;
                        if (is_contacts_friends == true) {
                            showContacts();
                        }
                    }
                } else {
                    // Same completion step for the case with no Follow record at all.
                    is_dordatix_friends = true;
                    if (is_contacts_friends == true) {
                        showContacts();
                    }
                }
            }
        });
    }

	/**
	 * Drops the first character whenever a "+" appears anywhere in the string, e.g. "+4477"
	 * becomes "4477" and "44+77" becomes "4+77".
	 */
	private String removePlusMark(String _phoneNumber) {
		if (_phoneNumber.contains("+")) {
			String myNumber = _phoneNumber.substring(1);
			return myNumber;
		}

		return _phoneNumber;
	}

	/**
	 * Compares a server number, which may carry "+", with a normalized contact number: "+4477"
	 * matches "4477", but "4477" matches only "4477".
	 */
	private Boolean compare_phoneNumber(String userNumber, String parseNumber) {
		if (userNumber.contains("+")) {
			if (userNumber.equals("+" + parseNumber)) {
				return true;
			}
		} else {
			if (userNumber.equals(parseNumber)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reached only after both join flags are set. It dismisses the spinner and rebuilds
	 * searchFollowUsers, keeping only the first occurrence of each objectId.
	 */
	private void showContacts() {
		Utils.dismissSpinner(dialog);

        // Rebuilt from scratch, so a second call does not carry over earlier entries.
        searchFollowUsers.clear();

        for (int i = 0; i < followUsers.size(); i++) {
            Boolean flag = false;
            // A linear scan per user, so the work is quadratic in followUsers, e.g. [A, B, A]
            // gives [A, B].
            for (int j = 0; j < searchFollowUsers.size(); j++) {
                if (searchFollowUsers.get(j).getObjectId().equals(followUsers.get(i).getObjectId())) {
                    flag = true;
                }
            }

            // Order is kept: users appear in the order their source callbacks added them.
            if (flag == false) {
                searchFollowUsers.add(followUsers.get(i));
            }
        }
		// Rows are appended to userLayout without removing any; only showDetailInfo clears it.
		showUserFriends();
	}

	/**
	 * Friends mode entry point: shows the spinner, then reads device contacts, which starts all
	 * the friend queries.
	 */
	private void getFriends() {
		dialog = Utils.showSpinnerWithText(this,
				getString(R.string.loading_message), dialog);

        get_contacts_data(getContentResolver());
	}

	/**
	 * Runs once from loadGUI, after the mode's load has been started.
	 */
	private void showDetailInfo() {

		// Removes every marker and every friend row; myLayout is left as it is.
		mMap.clear();
		userLayout.removeAllViews();

		showUserCurLocation();
	}

	/**
	 * Builds a row and marker for each deduplicated user who has a sharedGeoPoint within 50000 of
	 * the current position. Users without a point or farther away get no row at all.
	 */
	private void showUserFriends() {
		for (int i = 0; i < searchFollowUsers.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_location_user, null,
					false);
			final ImageView img_user_photo = (ImageView) view
					.findViewById(R.id.img_user_photo);
			TextView txtUserName = (TextView) view
					.findViewById(R.id.txt_user_name);
			TextView txtLocation = (TextView) view
					.findViewById(R.id.txt_user_distance);
			TextView txtAway = (TextView) view.findViewById(R.id.txt_user_away);
			ImageView imgLocationIcon = (ImageView) view
					.findViewById(R.id.img_location);
			txtUserName.setText((String) searchFollowUsers.get(i).getString(
					"name"));

			// Only this saved point is read; the user's isShareLocation flag is not checked here,
			// since the sources already filtered on it.
			ParseGeoPoint userGeoPoint = searchFollowUsers.get(i).getParseGeoPoint(
					"sharedGeoPoint");

			if (userGeoPoint != null) {
				// Utils.distance is truncated to int and made non-negative; the labels treat it as
				// metres.
				long distance = Math.abs((int) (Utils.distance(mylocation_lat,
						mylocation_lng, userGeoPoint.getLatitude(),
						userGeoPoint.getLongitude())));
				// Under 1000 the value is shown in metres, otherwise as whole kilometres, e.g.
				// 2750 gives "2 km".
				if (distance < 1000) {
					txtLocation.setText(distance + " m");
				} else {
					txtLocation.setText(distance/1000 + " km");
				}

				// Exactly 50000 still passes; anything greater gets no row and no marker.
				if (distance <= 50000) {

					Date curDate = new Date();
					Date shareDate = (Date) searchFollowUsers.get(i).getDate(
							"shareDate");
					// Age in seconds since shareDate, e.g. now minus shareDate = 7200000 ms gives
					// 7200 s.
					long distanceTime = (curDate.getTime() - shareDate
							.getTime()) / MILLIONS_SECONDS;
					// Bucketed by thresholds: under 60 seconds, under 3600 minutes, under 86400
					// hours, under 30 days, under 360 days as 30-day months, else 360-day years.
					// For example, 7200 s reads "2 Hours".
					if (distanceTime < 60) {
						txtAway.setText(distanceTime + " Seconds");
					} else if (distanceTime < 3600) {
						txtAway.setText(distanceTime / 60 + " Minutes");
					} else if (distanceTime < (3600 * 24)) {
						txtAway.setText(distanceTime / 3600 + " Hours");
					} else if (distanceTime < (3600 * 24 * 30)) {
						txtAway.setText(distanceTime / (3600 * 24) + " Days");
					} else if (distanceTime < (3600 * 24 * 360)) {
						// A month counts as 30 days and a year as 360 days, e.g. 5184000 s gives
						// "2 Months".
						txtAway.setText(distanceTime / (3600 * 24 * 30)
								+ " Months");
					} else {
						txtAway.setText(distanceTime / (3600 * 24 * 360)
								+ " Years");
					}

					// A photo loads asynchronously and fills the row's image later; without a
					// photo, the default user icon is set at once.
					ParseFile userPhotoResourceFile = (ParseFile) searchFollowUsers
							.get(i).getParseFile("userPhoto");
					if (userPhotoResourceFile != null) {
						userPhotoResourceFile
								.getDataInBackground(new GetDataCallback() {

									@Override
									public void done(byte[] bytes, ParseException e) {
										if (e == null) {
											Bitmap b = ImageUtils
													.decodeSampledBitmapByteArray(
															bytes,
															img_user_photo.getWidth(),
															img_user_photo
																	.getHeight());
											// The bitmap is first decoded near the ImageView's
											// current size, then fitted to 100 by 100 and rounded.
											b = ImageUtils.scaleToFit(b, 100, 100);
											img_user_photo.setImageBitmap(Utils
													.getRoundedBitmap(b));
										}
									}

								});
					} else {
						// The default icon for users without a userPhoto.
						Bitmap userIcon = BitmapFactory.decodeResource(
								getResources(), R.drawable.user);
						img_user_photo.setImageBitmap(userIcon);
					}

					// Icons cycle through six drawables by position in searchFollowUsers, e.g.
					// index 7 gets the second icon. Skipped users still use up an index.
					if (i % 6 == 0) {
						imgLocationIcon
								.setImageResource(R.drawable.location_user1_icon);
						addMark(new LatLng(userGeoPoint.getLatitude(),
											userGeoPoint.getLongitude()),
								R.drawable.location_user1_icon);
					} else if (i % 6 == 1) {
						imgLocationIcon
								.setImageResource(R.drawable.location_user2_icon);
						addMark(new LatLng(userGeoPoint.getLatitude(),
										userGeoPoint.getLongitude()),
									R.drawable.location_user2_icon);
					} else if (i % 6 == 2) {
						imgLocationIcon
								.setImageResource(R.drawable.location_user3_icon);
						addMark(new LatLng(userGeoPoint.getLatitude(),
												userGeoPoint.getLongitude()),
									R.drawable.location_user3_icon);
					} else if (i % 6 == 3) {
						imgLocationIcon
								.setImageResource(R.drawable.location_user4_icon);
						addMark(new LatLng(userGeoPoint.getLatitude(),
										userGeoPoint.getLongitude()),
									R.drawable.location_user4_icon);
					} else if (i % 6 == 4) {
						imgLocationIcon
								.setImageResource(R.drawable.location_user5_icon);
						addMark(new LatLng(userGeoPoint.getLatitude(),
											userGeoPoint.getLongitude()),
									R.drawable.location_user5_icon);
					} else if (i % 6 == 5) {
						imgLocationIcon
								.setImageResource(R.drawable.location_user6_icon);
						addMark(new LatLng(userGeoPoint.getLatitude(),
											userGeoPoint.getLongitude()),
									R.drawable.location_user6_icon);
					}

					// The row is added only inside the range check, so out-of-range users leave no
					// trace in the list.
					userLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Draws a row for every fetched attendee except the current user. Non-sharing attendees get a
	 * locked row without a marker; sharing ones get a marker only with a point under 50000 away.
	 */
	private void showAttendee() {
        for(int i = 0; i < followUsers.size(); i++) {
            // The current user already has their own row in myLayout, so they are skipped here.
            if (User.getID().equals(followUsers.get(i).getObjectId())) {
                continue;
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_location_user, null, false);
            final ImageView img_user_photo = (ImageView) view
                    .findViewById(R.id.img_user_photo);
            TextView txtUserName = (TextView) view
                    .findViewById(R.id.txt_user_name);
            TextView txtLocation = (TextView) view
                    .findViewById(R.id.txt_user_distance);
            TextView txtAway = (TextView) view.findViewById(R.id.txt_user_away);
            ImageView imgLocationIcon = (ImageView) view
                    .findViewById(R.id.img_location);

            txtUserName.setText((String) followUsers
                    .get(i).getString("name"));
            // The photo download starts before any range check, so it also runs for rows dropped
            // later by continue.
            ParseFile userPhotoResourceFile = (ParseFile) followUsers
                    .get(i).getParseFile("userPhoto");

            if (userPhotoResourceFile != null) {
                userPhotoResourceFile
                        .getDataInBackground(new GetDataCallback() {

                            @Override
                            public void done(byte[] bytes, ParseException e) {
                                if (e == null) {
                                    Bitmap b = ImageUtils
                                            .decodeSampledBitmapByteArray(
                                                    bytes,
                                                    img_user_photo.getWidth(),
                                                    img_user_photo
                                                            .getHeight());
                                    b = ImageUtils.scaleToFit(b, 100, 100);
                                    img_user_photo.setImageBitmap(Utils
                                            .getRoundedBitmap(b));
                                }
                            }

                        });
            } else {
                Bitmap userIcon = BitmapFactory.decodeResource(
                        getResources(), R.drawable.user);
                img_user_photo.setImageBitmap(userIcon);
            }

            // Only attendees with isShareLocation get distance, age and a marker.
            if (followUsers.get(i).getBoolean("isShareLocation")) {
                ParseGeoPoint userGeoPoint = followUsers
                        .get(i).getParseGeoPoint(
                                "sharedGeoPoint");

                if (userGeoPoint != null) {
                    // Unlike showUserFriends, the value is truncated but not made non-negative.
                    int distance = (int) (Utils.distance(
                            mylocation_lat, mylocation_lng,
                            userGeoPoint.getLatitude(),
                            userGeoPoint.getLongitude()));
                    // Exactly 50000 falls into the else branch here and is skipped, whereas
                    // showUserFriends still shows it.
                    if (distance < 1000) {
                        txtLocation.setText(distance + " m");
                    } else if (distance < 50000) {
                        txtLocation.setText(distance / 1000 + " km");
                    } else {
                        // continue skips addView, so attendees this far away get no row at all.
                        continue;
                    }

                    // Same age buckets as in showUserFriends, with 30-day months and 360-day
                    // years.
                    Date curDate = new Date();
                    Date shareDate = (Date) followUsers
                            .get(i).getDate("shareDate");
                    long distanceTime = (curDate.getTime() - shareDate
                            .getTime())
                            / MILLIONS_SECONDS;
                    if (distanceTime < 60) {
                        txtAway.setText(distanceTime
                                + " Seconds");
                    } else if (distanceTime < (1 * 60 * 60)) {
                        txtAway.setText((distanceTime / 60)
                                + " Minutes");
                    } else if (distanceTime < (1 * 60 * 60 * 24)) {
                        txtAway.setText((distanceTime / (60 * 60))
                                + " Hours");
                    } else if (distanceTime < (60 * 60 * 24 * 30)) {
                        txtAway.setText((distanceTime / (60 * 60 * 24))
                                + " Days");
                    } else if (distanceTime < (3600 * 24 * 360)) {
                        txtAway.setText((distanceTime / (60 * 60 * 24 * 30))
                                + " Months");
                    } else {
                        txtAway.setText((distanceTime / (60 * 60 * 24 * 360))
                                + " Years");
                    }

                    // The icon index is the position in followUsers, counting the skipped current
                    // user and any dropped attendees.
                    if (i % 6 == 0) {
                        imgLocationIcon
                                .setImageResource(R.drawable.location_user1_icon);
                        addMark(new LatLng(
                                        userGeoPoint
                                                .getLatitude(),
                                        userGeoPoint
                                                .getLongitude()),
                                R.drawable.location_user1_icon);
                    } else if (i % 6 == 1) {
                        imgLocationIcon
                                .setImageResource(R.drawable.location_user2_icon);
                        addMark(new LatLng(
                                        userGeoPoint
                                                .getLatitude(),
                                        userGeoPoint
                                                .getLongitude()),
                                R.drawable.location_user2_icon);
                    } else if (i % 6 == 2) {
                        imgLocationIcon
                                .setImageResource(R.drawable.location_user3_icon);
                        addMark(new LatLng(
                                        userGeoPoint
                                                .getLatitude(),
                                        userGeoPoint
                                                .getLongitude()),
                                R.drawable.location_user3_icon);
                    } else if (i % 6 == 3) {
                        imgLocationIcon
                                .setImageResource(R.drawable.location_user4_icon);
                        addMark(new LatLng(
                                        userGeoPoint
                                                .getLatitude(),
                                        userGeoPoint
                                                .getLongitude()),
                                R.drawable.location_user4_icon);
                    } else if (i % 6 == 4) {
                        imgLocationIcon
                                .setImageResource(R.drawable.location_user5_icon);
                        addMark(new LatLng(
                                        userGeoPoint
                                                .getLatitude(),
                                        userGeoPoint
                                                .getLongitude()),
                                R.drawable.location_user5_icon);
                    } else if (i % 6 == 5) {
                        imgLocationIcon
                                .setImageResource(R.drawable.location_user6_icon);
                        addMark(new LatLng(
                                        userGeoPoint
                                                .getLatitude(),
                                        userGeoPoint
                                                .getLongitude()),
                                R.drawable.location_user6_icon);
                    }
                } else {
                    // A sharing attendee without a saved point gets no row.
                    continue;
                }
            } else {
                // Non-sharing attendees still get a row, with the lock label and neither age nor
                // icon.
                txtLocation.setText(getString(R.string.user_lock_location_label));
                txtAway.setVisibility(View.GONE);
                imgLocationIcon.setVisibility(View.GONE);
            }

            // Reached for non-sharing attendees and for sharing ones within range.
            userLayout.addView(view);
        }
	}

	/**
	 * Adds the current user's row to myLayout and a marker at their own coordinates; the row's
	 * name text is never set.
	 */
	private void showUserCurLocation() {
		ParseUser user = ParseUser.getCurrentUser();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.item_location_user, null, false);
		final ImageView img_user_photo = (ImageView) view
				.findViewById(R.id.img_user_photo);
		TextView txtLocation = (TextView) view
				.findViewById(R.id.txt_user_distance);
		TextView txtAway = (TextView) view.findViewById(R.id.txt_user_away);
		ImageView imgLocationIcon = (ImageView) view
				.findViewById(R.id.img_location);
		// The own row shows a current-location label instead of a distance and age.
		txtAway.setVisibility(View.GONE);
		txtLocation.setText(getString(R.string.user_current_location_label));
		imgLocationIcon.setImageResource(R.drawable.location_cur_icon);

		// Loads the current user's photo the same way friend photos are loaded.
		ParseFile userPhotoResourceFile = (ParseFile) user
				.getParseFile("userPhoto");
		if (userPhotoResourceFile != null) {
			userPhotoResourceFile.getDataInBackground(new GetDataCallback() {

				@Override
				public void done(byte[] bytes, ParseException e) {
					if (e == null) {
						Bitmap b = ImageUtils.decodeSampledBitmapByteArray(
								bytes, img_user_photo.getWidth(),
								img_user_photo.getHeight());
						b = ImageUtils.scaleToFit(b, 100, 100);
						img_user_photo
								.setImageBitmap(Utils.getRoundedBitmap(b));
					}
				}

			});
		} else {
			Bitmap userIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.user);
			img_user_photo.setImageBitmap(userIcon);
		}

		// Placed at mylocation_lat/lng, which are 0,0 when getMyLocation found no fix.
		addMark(new LatLng(mylocation_lat, mylocation_lng),
				R.drawable.location_cur_icon);

		// loadGUI is the only caller, so only one own row is added.
		myLayout.addView(view);
	}

	/**
	 * Adds one marker with the given drawable as its icon; markers stay until the next mMap.clear.
	 */
	private void addMark(LatLng latLng, int iconId) {
		MarkerOptions marker = new MarkerOptions();
		marker.icon(BitmapDescriptorFactory.fromResource(iconId));
		marker.position(latLng);

		mMap.addMarker(marker);
	}

	/**
	 * Takes a single reading when the screen is built; there is no later update.
	 */
	private void getMyLocation() {

		// A new GpsInfo is created on every call and kept in gps.
		gps = new GpsInfo(this);

		// check if GPS enabled
		if (gps.isGetLocation()) {

			// Without a fix, only the settings alert is shown and both coordinates keep their
			// previous values.
			mylocation_lat = gps.getLatitude();
			mylocation_lng = gps.getLongitude();

		} else {

			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
	}

	/*
     * onClick event listener settings
     */

	@Override
	public void onClick(View v) {
        // Read fresh on each click, so the lock button acts on the user's current stored state.
        ParseUser currentUser = ParseUser.getCurrentUser();

        switch (v.getId()) {
            case R.id.shareLocationBtn:
                // Publishes the current coordinates, which showUserFriends and showAttendee use
                // for distance.
                ParseGeoPoint parseGeoPoint = new ParseGeoPoint();
                parseGeoPoint.setLatitude(mylocation_lat);
                parseGeoPoint.setLongitude(mylocation_lng);

                dialog = Utils.showSpinnerWithText(this,
                        getString(R.string.updating_message), dialog);
                // Sets the share flag, point and shareDate; shareDate is what the age labels count
                // from.
                if (currentUser != null) {
                    currentUser.put("isShareLocation", true);
                    currentUser.put("sharedGeoPoint", parseGeoPoint);
                    currentUser.put("shareDate", new Date());
                    // The spinner is dismissed when the save ends, whether or not it succeeded.
                    currentUser.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            Utils.dismissSpinner(dialog);
                        }
                    });
                } else {
                    Utils.dismissSpinner(dialog);
                }
                break;

            case R.id.lockLocationBtn:
                // Toggles the lock against the stored flag; the label changes at once, without
                // waiting for the save result.
                if (currentUser.getBoolean("isLockLocation")) {
                    dialog = Utils.showSpinnerWithText(this,
                            getString(R.string.updating_message), dialog);
                    if (currentUser != null) {
                        currentUser.put("isLockLocation", false);
                        currentUser.saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException e) {
                                Utils.dismissSpinner(dialog);
                            }
                        });
                    } else {
                        Utils.dismissSpinner(dialog);
                    }
                    // Shows the lock action again right after the unlock request, whatever the
                    // save outcome.
                    lockLocationBtn.setText(getString(R.string.user_lock_location_btn_label));
                } else {
                    dialog = Utils.showSpinnerWithText(this,
                            getString(R.string.updating_message), dialog);
                    if (currentUser != null) {
                        // Locking also stores the current coordinates as lockedLat and lockedLng;
                        // unlocking above only clears the flag and leaves them.
                        currentUser.put("isLockLocation", true);
                        currentUser.put("lockedLat", mylocation_lat);
                        currentUser.put("lockedLng", mylocation_lng);
                        currentUser.saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException e) {
                                Utils.dismissSpinner(dialog);
                            }
                        });
                    } else {
                        Utils.dismissSpinner(dialog);
                    }

                    // Shows the unlock action right after the lock request, whatever the save
                    // outcome.
                    lockLocationBtn.setText(getString(R.string.user_unlock_location_btn_label));
                }
                break;

            default:
                break;
        }
	}
}
