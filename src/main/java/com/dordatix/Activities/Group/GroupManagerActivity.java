/*
 * Lets the user pick phone contacts or saved groups and hand the picks back to the caller, or text
 * an invitation to picked contacts. On creation the device phone book is read into userData. Two
 * background lookups against the Parse user table then mark existing entries as app users or add
 * new ones. Once both lookups have set their flags, showContacts builds userSearchData, which
 * drives the drawn rows, the selection and the result. The groups tab fills groupData and
 * groupSearchData through Server callbacks. The lists are static, so they outlive one activity
 * instance and are cleared or refilled only at the points shown here.
 */
package com.dordatix.Activities.Group;

import android.app.Activity;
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Activities.Common.MessageDialog;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Follow;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.GroupModel;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.LoadGroupMembersCallback;
import com.dordatix.Model.LoadGroupsCallback;
import com.dordatix.Model.OperationDone;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Listens for clicks on every button in the layout, watches the search box as a TextWatcher, and
 * receives the MessageDialog send callback, which OKTapped passes on to sendSMS.
 */
public class GroupManagerActivity extends Activity implements View.OnClickListener,TextWatcher,com.dordatix.Activities.Common.MessageDialog.MessageSendInterface{

	/**
	 * Set to the newest instance in onCreate. onDestroy clears it only while it still points at
	 * the instance being destroyed, so an older instance never clears a newer one's reference.
	 */
	private static GroupManagerActivity groupManagerActivity;

	@InjectView(R.id.navBarView) DordatixNavigationBar navBarView;
	private TextView contactBtn, groupBtn;
	private LinearLayout contactBtnLayout,listLayout,searchLayout, groupBtnLayout, inviteDordatixLin, groupTitleLin, resultLin, createGroupLin, selectMemberLin, inviteMemberLin;
	private LinearLayout contactsLayout;
	private ProgressDialog dialog;
	private EditText txtSearch;
	private ScrollView contactsScrollView;
	/**
	 * Key used both for the intent extra and for the saved-state entry that hold the invite flag.
	 */
	public static String IS_INVITE = "INVITE";
	/**
	 * Static flag that decides whether inviteMemberLin stays visible and whether the groups tab
	 * shows selectMemberLin.
	 */
	private static Boolean is_invite = false;
	private Button discardBtn, inviteBtn, selectAllBtn, unselectAllBtn, createGroupBtn;
	private LinearLayout nonGroupLayout;
	/**
	 * Every entry gathered from the phone book and the two lookups; the same phone number can
	 * appear more than once. userSearchData below is the deduplicated, sorted or filtered view
	 * that rows, selection and invite_member read.
	 */
	private static List<ContactsModel> userData = new ArrayList<ContactsModel>();
	/**
	 * Filled by get_group_data. groupSearchData is copied from it only after every group's member
	 * count has arrived, and the groups tab reloads whenever groupSearchData is empty.
	 */
	private static List<GroupEvent> groupData = new ArrayList<GroupEvent>();
	private static List<ContactsModel> userSearchData = new ArrayList<ContactsModel>();
	private static List<GroupEvent> groupSearchData = new ArrayList<GroupEvent>();
	/**
	 * Request codes for the child activities. CREATE_GROUP is also sent as the GROUP extra, and
	 * onActivityResult reloads groups when either request returns result code 1.
	 */
	private static int CREATE_GROUP = 80;
	private static int DELETE_GROUP =81;
	/**
	 * Number of member-count replies received in the current get_group_data run; it is compared
	 * with groupData.size() to tell when all replies are in.
	 */
	private static int count = 0;
	private int user_count = 0;
	/**
	 * True while the contacts tab is active; select-all and unselect-all act on contacts or on
	 * groups depending on it.
	 */
	private Boolean isUserLayout = true;
	private Boolean is_group = false;
	// the contact list is shown once both the Facebook and the follow lookups have finished
	private Boolean is_contacts_friends=false;
	private Boolean is_dordatix_friends = false;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// On first launch the mode comes from the intent extra, and is false when there are no
		// extras. After recreation it comes from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras(); 
			if(extras !=null) {
				is_invite = extras.getBoolean(IS_INVITE);
			} else {
				is_invite = false;
			}			
		} else {
			is_invite = (Boolean) savedInstanceState.getSerializable(IS_INVITE);
		}
		
		groupManagerActivity = this;
		
		setContentView(R.layout.activity_group_manager);
		// Must come after setContentView, because ButterKnife looks up navBarView in the inflated
		// layout and navBarView is used further down.
		ButterKnife.inject(this);
		
		contactBtn = (TextView) findViewById(R.id.contacts_button);
		contactBtnLayout = (LinearLayout) findViewById(R.id.contacts_button_layout);
		contactBtnLayout.setOnClickListener(this);
		contactsScrollView = (ScrollView) findViewById(R.id.contactsScrollView);
		contactsLayout = (LinearLayout) findViewById(R.id.contactsLayout);
		contactsScrollView.setVisibility(View.GONE);
		
		listLayout=(LinearLayout)findViewById(R.id.listLayout);
		listLayout.setVisibility(View.VISIBLE);
		
		nonGroupLayout = (LinearLayout) findViewById(R.id.nonGroupLayout);
		nonGroupLayout.setVisibility(View.GONE);
		createGroupBtn = (Button) findViewById(R.id.createGroupBtn);
		createGroupBtn.setOnClickListener(this);
		
		txtSearch=(EditText)findViewById(R.id.txt_search);
		txtSearch.setText("");
		// The listener is added after the empty setText, so that call does not run
		// afterTextChanged.
		txtSearch.addTextChangedListener(this);
		txtSearch.clearFocus();
		HideKeyboard(txtSearch);
		
		searchLayout=(LinearLayout)findViewById(R.id.searchLyaout);
		
		groupBtn = (TextView) findViewById(R.id.groups_button);
		groupBtnLayout = (LinearLayout) findViewById(R.id.groups_button_layout);
		groupBtnLayout.setOnClickListener(this);
		discardBtn = (Button) findViewById(R.id.discard_button);
		discardBtn.setOnClickListener(this);
		inviteBtn = (Button) findViewById(R.id.invite_button);
		inviteBtn.setOnClickListener(this);
		groupTitleLin = (LinearLayout) findViewById(R.id.group_title);
		inviteDordatixLin = (LinearLayout) findViewById(R.id.invite_dordatix);
		inviteDordatixLin.setOnClickListener(this);
		resultLin = (LinearLayout) findViewById(R.id.lin_search_result);
		resultLin.setVisibility(View.GONE);
		selectMemberLin = (LinearLayout) findViewById(R.id.select_member);
		inviteMemberLin = (LinearLayout) findViewById(R.id.invite_member);
		// Outside invite mode both bars are hidden. In invite mode only select_member starts
		// hidden, and tapping a tab shows it.
		if(is_invite == false) {
			inviteMemberLin.setVisibility(View.GONE);
			selectMemberLin.setVisibility(View.GONE);
		} else {
			selectMemberLin.setVisibility(View.GONE);
		}
		selectAllBtn = (Button) findViewById(R.id.select_all_button);
		selectAllBtn.setOnClickListener(this);
		unselectAllBtn = (Button) findViewById(R.id.unselect_all_button);
		unselectAllBtn.setOnClickListener(this);
		createGroupLin = (LinearLayout) findViewById(R.id.create_group);
		createGroupLin.setOnClickListener(this);
		createGroupLin.setVisibility(View.GONE);
		
		navBarView.setLeftButtonVisible(View.GONE);
		navBarView.setRightButtonVisible(View.GONE);
		
		// Starts the asynchronous contact load. The group lists are emptied so that the first tap
		// on the groups tab fetches fresh data.
		get_contacts_data(getContentResolver());		
		groupData.clear();
		groupSearchData.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with a slide to the right.
		overridePendingTransition(R.animator.in_place, R.animator.slide_out_right);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that recreation keeps the invite mode; onCreate reads it back with
		// getSerializable.
		outState.putSerializable(IS_INVITE, is_invite);
	}

	@Override
	protected void onDestroy() {
		if (groupManagerActivity == this) {
			groupManagerActivity = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Rebuilds userData with one entry per phone row, so a contact with two numbers yields two
	 * entries. Dashes are removed first, then removePlusMark runs. For example, "+12-34" becomes
	 * "+1234" and then "1234".
	 */
	public void get_contacts_data(ContentResolver cr) {
		inviteDordatixLin.setVisibility(View.GONE);
		createGroupLin.setVisibility(View.GONE);
		userData.clear();
		is_group = false;
		
		Uri uri = Phone.CONTENT_URI;
        String[] projection = new String[] {
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.DISPLAY_NAME,
        };
        String selection = null;
        String[] selectionArgs = null;
        // Sorted by display name using the locale's collation. showContacts sorts again after the
        // lookups have appended their entries.
        String sortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        // managedQuery ties the cursor's lifecycle to the activity, so the cursor is not closed
        // here.
        Cursor contactCursor = managedQuery(uri, projection, selection, selectionArgs, sortOrder);
		// A null cursor leaves userData empty, but the lookups below still run.
		if(contactCursor==null) {
			
		} else if(contactCursor.moveToFirst()) {
            do {
            	// Column indexes follow the projection order: 0 is CONTACT_ID, 1 is NUMBER and 2
            	// is DISPLAY_NAME.
            	String phoneNumber = contactCursor.getString(1) .replaceAll("-","");
            		ContactsModel acontact = new ContactsModel();
            		// The contact id is stored as the image id, and openPhoto later uses it to
            		// read the phone-book photo.
            		acontact.setContactsImageId(contactCursor.getLong(0));
            		acontact.setContactsPhone(removePlusMark(phoneNumber));
            		acontact.setContactsName(contactCursor.getString(2));
            		acontact.setIs_Phone(true);
            		userData.add(acontact);
            } while(contactCursor.moveToNext()) ;
        }
		
		// The spinner stays up until showContacts dismisses it.
		dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
		
		// Two chains run in parallel. checkDordatixUser leads on to checkFacebookDordatixUser, and
		// getDordatixFriends runs on its own. Each sets its flag on every path, and whichever
		// finishes second calls showContacts.
		checkDordatixUser();
		getDordatixFriends();
	}
	
	/**
	 * With no entries at all it shows the no-result panel. Otherwise it copies userData into
	 * userSearchData, keeping only the first entry for each phone number, sorts by name ignoring
	 * case and redraws. For example, entries A(123), B(123) and C(456) give A and C.
	 */
	private void showContacts(){
		Utils.dismissSpinner(dialog);
		if(userData.size()==0) {
			resultLin.setVisibility(View.VISIBLE);
			contactsScrollView.setVisibility(View.GONE);
		} else {
			resultLin.setVisibility(View.GONE);
			contactsScrollView.setVisibility(View.VISIBLE);
			userSearchData.clear();
			for(int i=0; i < userData.size(); i++) {
				Boolean flag = false;
				for (int j = 0; j< userSearchData.size(); j++) {
						if(userSearchData.get(j).getContactsPhone().equals(userData.get(i).getContactsPhone())) {
							flag = true;
						}
				}
				if (flag == false) {
					userSearchData.add(userData.get(i));
				}
			}
			Collections.sort(userSearchData, new Comparator<ContactsModel>() {
				@Override
				public int compare(ContactsModel s1, ContactsModel s2) {
							return s1.getContactsName().compareToIgnoreCase(s2.getContactsName());
					}
				}
			);
			show_contacts_list();
		}
	}
	
	/**
	 * Sends all local numbers to the server in one query on phoneNumber, capped at 1000 results.
	 * Each matching userData entry is marked as an app user and its avatar download starts. The
	 * Facebook step runs next whether this query succeeded or failed.
	 */
	private void checkDordatixUser(){
		ArrayList<String> phoneNumber = new ArrayList<String>();
		for(int i=0; i<userData.size(); i++) {
			phoneNumber.add(userData.get(i).getContactsPhone());
		}
		
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.setLimit(1000);
		query.whereContainedIn("phoneNumber", phoneNumber);
		query.findInBackground(new FindCallback<ParseUser>() {
			@Override
			public void done(List<ParseUser> parseUsers, ParseException e) {
				if (e == null) {
					if(parseUsers.size() > 0) {
						for(int i=0; i<parseUsers.size(); i++) {
							for(int j=0; j<userData.size(); j++) {
								// A server user with no stored phoneNumber is never matched.
								if(parseUsers.get(i).get("phoneNumber") !=null) {
									// Captured for the avatar callback, which runs later and
									// writes into this same userData index.
									final int position = j;
									// The server number goes first, as compare_phoneNumber
									// expects. On a match the inner loop breaks, so each server
									// user marks only the first matching local entry.
									if(compare_phoneNumber(parseUsers.get(i).get("phoneNumber").toString(), userData.get(j).getContactsPhone()) == true) {
										userData.get(j).setIs_dordatix_user(true);
										
										// load user avartar
										ParseFile userPhotoResourceFile = (ParseFile)parseUsers.get(i).getParseFile("userPhoto");
										if(userPhotoResourceFile != null) {
											userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
												public void done(byte[] data, ParseException e) {
													if (e == null) {
														// The image is decoded down-sampled and then scaled
														// to fit 50x50; a download error sets the default
														// user icon instead. A photo that arrives after the
														// rows are drawn shows only on the next redraw.
														Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
														b = ImageUtils.scaleToFit(b, 50, 50);
														userData.get(position).setUserPhoto(b);
													} else {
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
					checkFacebookDordatixUser();
				} else {
					checkFacebookDordatixUser();
				}
			}
		});
	}
	
	/**
	 * Finds app users whose username equals a name in User.facebookFriends. For each one with no
	 * phone number stored, it appends a new entry flagged as a friend and as an app user. When it
	 * finishes it sets is_contacts_friends, on both the success and the error path.
	 */
	private void checkFacebookDordatixUser(){
		ArrayList<String> userName = new ArrayList<String>();
		// Collects each friend's "name"; an entry whose name can't be read is skipped after its
		// stack trace is printed.
		for(int i=0; i<User.facebookFriends.length(); i++) {
			try {
				userName.add(User.facebookFriends.getJSONObject(i).getString("name"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.setLimit(1000);
		query.whereContainedIn("username", userName);
		query.findInBackground(new FindCallback<ParseUser>() {
			@Override
			public void done(List<ParseUser> parseUsers, ParseException e) {
				if (e == null) {
					if(parseUsers.size() > 0) {
						for(int i=0; i<parseUsers.size(); i++) {
							for(int j=0; j<User.facebookFriends.length(); j++) {
								try {
									String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
									// Only users whose phoneNumber is null or empty are added.
									// Users that have a number are left to the phone-number match
									// in checkDordatixUser.
									if(parseUsers.get(i).get("username").toString().equals(tmpName) && ((parseUsers.get(i).getString("phoneNumber") == null) || (parseUsers.get(i).getString("phoneNumber").length() == 0))) {
										final ContactsModel contactsModel = new ContactsModel();
										
										contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
										contactsModel.setIs_facebook_friends(true);
										contactsModel.setIs_dordatix_user(true);
										contactsModel.setIs_Phone(true);
										// Copies the server phoneNumber, which the check above
										// guarantees is null or empty.
										contactsModel.setContactsPhone(parseUsers.get(i).getString("phoneNumber"));
										
										// load user avartar
										ParseFile userPhotoResourceFile = (ParseFile)parseUsers.get(i).getParseFile("userPhoto");
										if(userPhotoResourceFile != null) {
											userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
												public void done(byte[] data, ParseException e) {
													if (e == null) {
														Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
														b = ImageUtils.scaleToFit(b, 50, 50);
														contactsModel.setUserPhoto(b);
													} else {
														Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
														contactsModel.setUserPhoto(userIcon);
												    }
												}
											});
										}
										// Added right away; the photo is set on this same object
										// when its download finishes.
										userData.add(contactsModel);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
						is_contacts_friends = true;
						if(is_dordatix_friends==true) {
							showContacts();
						}
				} else {
					is_contacts_friends = true;
					if(is_dordatix_friends==true) {
						showContacts();
					}
				}
			}
		});
	}
	
	/**
	 * Loads the accounts the current user follows, taken from the first Follow record returned,
	 * and adds them as app-user entries. Every path, including empty results and errors, sets
	 * is_dordatix_friends.
	 */
	private void getDordatixFriends() {
		final ArrayList<String> userIDs = new ArrayList<String>();
		// Requires a signed-in user, since getObjectId is called on getCurrentUser() directly.
		userIDs.add(ParseUser.getCurrentUser().getObjectId());
		Server.getInstance().LoadFollowsWithUserID(GroupManagerActivity.this, true, userIDs, new LoadFollowCallback() {
			@Override
			public void loadFollowsDone(ArrayList<Follow> follows, boolean isSuccess) {
				// Only the first Follow record is used, and its getMyFollow list holds the
				// followed user ids.
				if (follows.size() > 0) {
					Follow followObject = follows.get(0);
					ArrayList<String> followsUserID = followObject.getMyFollow();

					if(followsUserID.size() > 0) {
						ParseQuery<ParseUser> query = ParseUser.getQuery();
						query.setLimit(1000);
						// Fetches the followed users by objectId, up to 1000 of them.
						query.whereContainedIn("objectId", followsUserID);
						query.findInBackground(new FindCallback<ParseUser>() {
							@Override
							public void done(List<ParseUser> parseUsers, ParseException e) {
								if (e == null) {
									if(parseUsers != null) {
										if(parseUsers.size() > 0) {
											for(int i=0; i<parseUsers.size(); i++) {
												final ContactsModel contactsModel = new ContactsModel();
												// The display name falls back from "name" to
												// "username", and then to an empty string.
												if((parseUsers.get(i).getString("name"))!=null) {
													contactsModel.setContactsName(parseUsers.get(i).getString("name"));
												} else {
													if((parseUsers.get(i).getString("username"))!=null) {
														contactsModel.setContactsName(parseUsers.get(i).getString("username"));
													} else {
														contactsModel.setContactsName("");
													}
												}
												contactsModel.setIs_dordatix_user(true);
												contactsModel.setIs_Phone(true);
												// A missing phoneNumber becomes an empty string
												// rather than null.
												contactsModel.setContactsPhone(parseUsers.get(i).get("phoneNumber") != null ? parseUsers.get(i).get("phoneNumber").toString() : "");
												
												// load user avartar
												ParseFile userPhotoResourceFile = (ParseFile)parseUsers.get(i).getParseFile("userPhoto");
												if(userPhotoResourceFile != null) {
													userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
														public void done(byte[] data, ParseException e) {
															if (e == null) {
																Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
																b = ImageUtils.scaleToFit(b, 50, 50);
																contactsModel.setUserPhoto(b);
															} else {
																Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
																contactsModel.setUserPhoto(userIcon);
														    }
														}
													});
												}
												userData.add(contactsModel);
											}
										}
									}
									is_dordatix_friends = true;
									if(is_contacts_friends==true) {
										showContacts();
									}
								} else {
									is_dordatix_friends = true;
									if(is_contacts_friends==true) {
										showContacts();
									}
								}
							}
						});
					} else {
						is_dordatix_friends = true;
						if(is_contacts_friends==true) {
							showContacts();
						}
					}
				} else {
					is_dordatix_friends = true;
					if(is_contacts_friends==true) {
						showContacts();
					}
				}
			}
		});
	}
	
	/**
	 * Removes the first character whenever a '+' appears in the number, which strips a leading
	 * '+'. For example, "+1234" gives "1234".
	 */
	private String removePlusMark(String _phoneNumber) {
		if(_phoneNumber.contains("+")) {
			_phoneNumber = _phoneNumber.substring(1);
		}
		return _phoneNumber;
	}
	
	/**
	 * The first argument is the server number and the second is the local number. If the server
	 * number has a '+' and the two differ, one is put on the local number, so "+12" matches "12"
	 * and "+12".
	 */
	private Boolean compare_phoneNumber(String userNumber, String parseNumber) {
		if(userNumber.contains("+") && !userNumber.equals(parseNumber)) {
			parseNumber = "+"+parseNumber;
		}
		if(userNumber.equals(parseNumber)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Linear scan for an entry whose contact image id equals imageId; an empty list gives false.
	 */
	public boolean is_exist(List<ContactsModel> model, long imageId) {
		for(int i=0; i< model.size(); i++) {
			if(model.get(i).getContactsImageId() == imageId)
				return true;
		}
		return false;
	}
	
	/**
	 * Loads the user's groups into groupData, then requests each group's members. Each reply
	 * stores its size as the count of the group that matches the first member's group id. When the
	 * number of replies equals groupData.size(), the spinner closes and groupSearchData is
	 * refilled. With no groups the spinner closes at once.
	 */
	public void get_group_data(final Context context) {
		dialog = Utils.showSpinnerWithText(this, getString(R.string.fetching_groupEvent_message), dialog);
		
		Server.getInstance().LoadGroup(context, true, new LoadGroupsCallback() {
			@Override
			public void loadGroupsDone(ArrayList<GroupEvent> events, boolean isSuccess) {
				is_group = true;
				if(events.size() > 0) {
					resultLin.setVisibility(View.GONE);
					groupData.clear();
					for(int i=0; i<events.size(); i++) {
						groupData.add(events.get(i));
					}
				} else {
					groupData.clear();
					resultLin.setVisibility(View.GONE);
					nonGroupLayout.setVisibility(View.GONE);
				}
				
				if(events.size() > 0) {
					// Reset before the requests go out, so the completion check counts only this
					// run's replies.
					count = 0;
					for(int i=0; i<events.size(); i++) {
						Server.getInstance().LoadGroupMembers(context, true, events.get(i).getObjectId(), new LoadGroupMembersCallback() {
							@Override
							public void loadGroupMembersDone(ArrayList<GroupMemberEvent> eventMembers, boolean isSuccess) {
								for(int j=0;j<groupData.size();j++){
									// An empty member list can't be matched to a group, so that
									// group keeps its count. The reply is still counted below.
									if(eventMembers.size()!=0){
										if(groupData.get(j).getObjectId().equals(eventMembers.get(0).getGroupId())){
											groupData.get(j).setCount(eventMembers.size());
											break;
										}
									}
								}
								count ++;
								// For example, with three groups the third reply to arrive, in any
								// order, closes the spinner and copies the list.
								if(count == groupData.size()) {
									Utils.dismissSpinner(dialog);
									groupSearchData.clear();
									for(int k =0;k<groupData.size();k++){
										groupSearchData.add(groupData.get(k));
									}
								}
							}
						});
					}
				} else {
					Utils.dismissSpinner(dialog);
				}
			}
		});


	}
	
	
	/**
	 * Finishes with result code 1. The extras carry the selected userSearchData entries under
	 * CONTACTS and the selected groups, converted to GroupModel, under GROUPS. Only entries in the
	 * current filtered list are read. Photos on the selected contacts are cleared first, so no
	 * bitmap goes into the extras.
	 */
	public void invite_member(){
		ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
		ArrayList<GroupModel> selectedGroups = new ArrayList<GroupModel>();
		for(int i=0; i<userSearchData.size(); i++) {
			if(userSearchData.get(i).getIs_Selected() == true) {
				userSearchData.get(i).setUserPhoto(null);
				selectedContacts.add(userSearchData.get(i));
			}
		}
		for(int i=0; i<groupSearchData.size(); i++) {
			if(groupSearchData.get(i).getIs_Selected() == true) {
				GroupModel groupModel = new GroupModel();
				groupModel.setGroupId(groupSearchData.get(i).getObjectId());
				groupModel.setGroupName(groupSearchData.get(i).getGroupName());
				groupModel.setCount(groupSearchData.get(i).getCount());
				groupModel.setImageByteArray(groupSearchData.get(i).getImageByteArray());
				selectedGroups.add(groupModel);
			}
		}
		
		Intent choice = new Intent();
		choice.putExtra("CONTACTS", selectedContacts);
		choice.putExtra("GROUPS", selectedGroups);
		setResult(1, choice);
        finish();
	}
	
	/**
	 * Appends the fixed invitation text to the dialog's comment and asks for confirmation, showing
	 * the number of selected contacts. On confirmation it texts each selected contact. Selection
	 * is cleared afterwards whether or not the user confirmed.
	 */
	private void sendSMS(String comment) {
		final String comments = comment + "\n\n Join me on Dordatix\n\nhttps://play.google.com/store/apps/details?id=com.dordatix";
		
		final ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
		for(int i=0; i<userSearchData.size(); i++) {
			if(userSearchData.get(i).getIs_Selected() == true) {
				selectedContacts.add(userSearchData.get(i));
			}
		}
		Utils.showInviteToDordatixMessage(this, selectedContacts.size(), new OperationDone() {
			@Override
			public void OperationDone(boolean isSuccess) {
				if(isSuccess == true) {
					for(int i=0; i<selectedContacts.size(); i++) {
						sendSmsMessage(selectedContacts.get(i).getContactsPhone(), comments);
					}
				}
				for(int i=0; i<userSearchData.size(); i++) {
					userSearchData.get(i).setIs_Selected(false);
				}
			}
		});
	}

	protected void sendSmsMessage(String address, String message) {
	    try {
	    	SmsManager sms = SmsManager.getDefault();
			// divideMessage splits long text into parts sent as one multipart SMS. Failures are
			// caught and logged, so the callers' loops carry on.
			sms.sendMultipartTextMessage(address, null, sms.divideMessage(message), null, null);
	    } catch (Exception e) {
	        Log.d("Error", e.getMessage());
	    }
	}
	
	/**
	 * Rebuilds every row from userSearchData. The image is the downloaded avatar, else the
	 * phone-book photo for the stored contact id, else the default icon, each rounded. Tapping a
	 * row makes it the only selected entry, or clears all selection if it was already selected,
	 * and then redraws the whole list.
	 */
	private void show_contacts_list() {
		contactsLayout.removeAllViews();
		for(int i=0; i< userSearchData.size(); i++) {
			final int position = i;
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_contacts_list, null, false);
			TextView user_name = (TextView) view.findViewById(R.id.user_name);
			TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
			view.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);
			if(userSearchData.get(position).getIs_Phone() == true) {
				user_name.setText(userSearchData.get(position).getContactsName());
				String phoneNumber = userSearchData.get(position).getContactsPhone();
				user_phone.setText(phoneNumber);
			}
			else{
				user_name.setText(userSearchData.get(position).getContactsMail());
				user_phone.setText(userSearchData.get(position).getContactsMail());
			}
			ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
			user_image.setVisibility(View.VISIBLE);
			
			if(userSearchData.get(position).getUserPhoto() !=null) {
				user_image.setImageBitmap(Utils.getRoundedBitmap(userSearchData.get(position).getUserPhoto()));
			}
			else{
				Bitmap bm = openPhoto(userSearchData.get(position).getContactsImageId());
				if(bm!=null) {
					user_image.setImageBitmap(Utils.getRoundedBitmap(bm));
				} else {
					Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
					user_image.setImageBitmap(Utils.getRoundedBitmap(userIcon));
				}
			}
			ImageView user_check = (ImageView)view.findViewById(R.id.check);
			user_check.setVisibility(View.VISIBLE);
			ImageView appin_user = (ImageView)view.findViewById(R.id.appin_check);
			// The app-user badge shows for entries marked by any of the three lookups.
			if(userSearchData.get(position).getIs_dordatix_user() == true){
				appin_user.setVisibility(View.VISIBLE);
			}
			else{
				appin_user.setVisibility(View.GONE);
			}
			if(userSearchData.get(position).getIs_Selected() == true) {
				user_check.setImageResource(R.drawable.chk_big_1);
			}
			else{
				user_check.setImageResource(R.drawable.chk_big_0);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(userSearchData.get(position).getIs_Selected() == true) {
						userSearchData.get(position).setIs_Selected(false);
						for(int i=0; i<userSearchData.size(); i++) {
							userSearchData.get(i).setIs_Selected(false);
						}
						show_contacts_list();
						
					}else{
						for(int i=0; i<userSearchData.size(); i++) {
							userSearchData.get(i).setIs_Selected(false);
						}
						userSearchData.get(position).setIs_Selected(true);
						show_contacts_list();
					}
				}
			});
			contactsLayout.addView(view);
		}
	}
	
	/**
	 * Returns the contact's phone-book photo decoded as a bitmap, or null when it has none. The
	 * finally block closes the stream even if decoding throws.
	 */
	private Bitmap openPhoto(long contactId) {
	    Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	    InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
	    if (input == null) {
	        return null;
	    } else {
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
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancels with result code 2 and no selections.
		case R.id.discard_button: // Back Button Touch			
			Intent choice = new Intent();
			setResult(2, choice);
	        finish();
			break;
		case R.id.contacts_button_layout:
			isUserLayout = true;
			listLayout.setVisibility(View.VISIBLE);
			nonGroupLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			groupTitleLin.setBackgroundResource(R.drawable.tab_left);
			contactBtn.setTextColor(getResources().getColor(R.color.white));
			groupBtn.setTextColor(getResources().getColor(R.color.dordatix_blue));
			selectMemberLin.setVisibility(View.VISIBLE);
			// In invite mode an empty userSearchData triggers a reload of the phone book;
			// otherwise the existing list is kept.
			if(is_invite==true){
				if(userSearchData.size() > 0){
					createGroupLin.setVisibility(View.GONE);
					inviteDordatixLin.setVisibility(View.GONE);
					resultLin.setVisibility(View.GONE);
				} else {
					get_contacts_data(getContentResolver());
				}
			}
			break;
		case R.id.groups_button_layout:
			isUserLayout = false;
			listLayout.setVisibility(View.VISIBLE);
			nonGroupLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			groupTitleLin.setBackgroundResource(R.drawable.tab_right);
			contactBtn.setTextColor(getResources().getColor(R.color.dordatix_blue));
			groupBtn.setTextColor(getResources().getColor(R.color.white));
			if(is_invite==true){
				selectMemberLin.setVisibility(View.VISIBLE);
			}
			// Groups are fetched only when groupSearchData is empty, and the create-group bar is
			// shown only when groups are already listed.
			if(groupSearchData.size() > 0){
				createGroupLin.setVisibility(View.VISIBLE);
			}else{
				get_group_data(this);
			}
			break;
		case R.id.invite_dordatix:
			// Selections are read from userData, not from the filtered list. A confirmation is
			// asked only when at least one entry is selected, and the message sent is the fixed
			// invitation text alone.
			final ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
			for(int i=0; i<userData.size(); i++) {
				if(userData.get(i).getIs_Selected() == true) {
					selectedContacts.add(userData.get(i));
				}
			}
			if(selectedContacts.size() > 0) {
				Utils.showInviteToDordatixMessage(this, selectedContacts.size(), new OperationDone() {
					@Override
					public void OperationDone(boolean isSuccess) {
						if(isSuccess == true) {
							for(int i=0; i<selectedContacts.size(); i++) {
								sendSmsMessage(selectedContacts.get(i).getContactsPhone(),"https://play.google.com/store/apps/details?id=com.dordatix");
							}
						}
						for(int i=0; i<userData.size(); i++) {
							userData.get(i).setIs_Selected(false);
						}
					}
				});
			}
			break;
		// Both create-group controls open CreateGroupActivity with request code CREATE_GROUP; only
		// the button below adds the slide-in transition.
		case R.id.create_group:
			Intent intent1 = new Intent(this, CreateGroupActivity.class);
			intent1.putExtra("GROUP", CREATE_GROUP);
			startActivityForResult(intent1, CREATE_GROUP);
			break;
		case R.id.createGroupBtn:
			Intent intent = new Intent(this, CreateGroupActivity.class);
			intent.putExtra("GROUP", CREATE_GROUP);
			startActivityForResult(intent, CREATE_GROUP);
			overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
			break;
		case R.id.unselect_all_button:
			// Acts on the tab being shown. For contacts the rows are redrawn so the check marks
			// update; for groups only the flags change.
			if(isUserLayout==true) {
				for(int i=0 ; i< userSearchData.size(); i++) {
					userSearchData.get(i).setIs_Selected(false);
					show_contacts_list();
				}
			}else{
				for(int i=0 ; i< groupSearchData.size(); i++) {
					groupSearchData.get(i).setIs_Selected(false);
				}
			}
			break;
		case R.id.select_all_button:
			if(isUserLayout == true) {
				for(int i=0 ; i< userSearchData.size(); i++) {
					userSearchData.get(i).setIs_Selected(true);
					show_contacts_list();
				}
			}else{
				for(int i=0 ; i< groupSearchData.size(); i++) {
					groupSearchData.get(i).setIs_Selected(true);
				}
			}
			break;
		case R.id.invite_button:
			invite_member();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes any MessageDialog already added under that tag and opens a new one in SMS mode,
	 * added to the back stack. Its OK answer arrives in OKTapped.
	 */
	private void showMessageDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("MessageDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		MessageDialog newFragment = new MessageDialog();
		newFragment.setMessageInterfaceHandler(this);
		newFragment.setSendMSGMode(Constants.SendMSGMode.SMS);
		newFragment.show(ft, "MessageDialog");
	}





	/**
	 * Filtering happens in afterTextChanged; this hook and onTextChanged do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Hides the soft keyboard for the window that holds the given view; the flags value 0 adds no
	 * conditions.
	 */
	public void HideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either child activity returning 1 means the groups changed, so they are reloaded; other
		// codes leave the lists unchanged.
		if((requestCode==DELETE_GROUP)||(requestCode==CREATE_GROUP)){
			if(resultCode==1){
				get_group_data(this);
			}
		}
	}
	
	/**
	 * Opens DeleteGroupActivity with the name and id of the group at position in groupData;
	 * position must be a valid index. onActivityResult reloads groups when it returns 1.
	 */
	private void delete_group(int position){
		Intent i=new Intent(this,DeleteGroupActivity.class);
		i.putExtra("DELETE_GROUP_NAME", groupData.get(position).getGroupName());
		i.putExtra("DELETE_GROUP_OBJECTID", groupData.get(position).getObjectId());
		startActivityForResult(i,DELETE_GROUP);
		overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Refills userSearchData from userData on every edit. Empty text keeps all entries;
		// otherwise only names containing the text ignoring case are kept, so "an" matches both
		// "Anna" and "Dan". The first entry per phone number wins, the list is not re-sorted here,
		// and the rows are redrawn.
		String str = txtSearch.getText().toString();
		if(str.equals("")) {
			userSearchData.clear();
			for(int i=0; i < userData.size(); i++) {
				Boolean flag = false;
				for (int j = 0; j< userSearchData.size(); j++) {
						if(userSearchData.get(j).getContactsPhone().equals(userData.get(i).getContactsPhone())) {
							flag = true;
						}
				}
				if (flag == false) {
					userSearchData.add(userData.get(i));
				}
			}
		} else {
			userSearchData.clear();
			for(int i=0; i < userData.size(); i++) {
				if(userData.get(i).getContactsName().toLowerCase().contains(str.toLowerCase())) {
					Boolean flag = false;
					for (int j = 0; j< userSearchData.size(); j++) {
						if(userSearchData.get(j).getContactsPhone().equals(userData.get(i).getContactsPhone())) {
							flag = true;
						}
					}
					if (flag == false) {
						userSearchData.add(userData.get(i));
					}
				}
			}
		}
		show_contacts_list();
	}

	/**
	 * Only the comment is used, as the start of the SMS body; the subject is ignored.
	 */
	@Override
	public void OKTapped(String subject, String comment) {
		sendSMS(comment);
	}

}
