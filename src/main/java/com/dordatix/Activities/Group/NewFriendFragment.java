/*
 * Lists the device's phone contacts and marks those whose numbers match a Parse user. It appends
 * Parse users whose username matches a name in User.facebookFriends. The user can filter and
 * select rows, then invite the selection by SMS or email. Loading runs as a chain:
 * get_contacts_data fills userData, checkDordatixUser and then checkFacebookDordatixUser query
 * Parse in the background, and the last callback copies userData into userSearchData, the list the
 * adapter draws. Search, select-all and sending all work on userSearchData, whose entries are the
 * same ContactsModel objects as in userData.
 */
package com.dordatix.Activities.Group;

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
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.Common.MessageDialog;
import com.dordatix.DordatixApplication;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.OperationDone;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class NewFriendFragment extends Fragment  implements View.OnClickListener, TextWatcher, MessageDialog.MessageSendInterface{

	private LinearLayout emailInviteLayout, smsInviteLayout;
	private LinearLayout resultLin;
	private Button selectAllBtn, unselectAllBtn;
	private EditText txtSearch;
	
	private UserAdapter userAdapter;
	private ListView userList;
	/**
	 * Static, so every instance of this fragment and every recreation of it share these lists;
	 * get_contacts_data clears userData first so a reload does not append duplicates.
	 */
	private static List<ContactsModel> userData = new ArrayList<ContactsModel>();
	/**
	 * Filtered view of userData shown by UserAdapter. It holds the same objects, so a selection
	 * made while filtered stays on the contact when the filter changes.
	 */
	private static List<ContactsModel> userSearchData = new ArrayList<ContactsModel>();;
	
	/**
	 * Set by the SMS or email button before the dialog opens and read again in OKTapped to pick
	 * the send path.
	 */
	private Constants.SendMSGMode sendMSGMode;
	private ProgressDialog dialog;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		// Resets the shared community state on every view creation and marks community loading as
		// in progress before the contact load starts.
		Date today = new Date();
		User.setCommunityDate(today);
		User.setCommunity(false);
		Constants.is_community_loading = true;
		
		// Inflated with no parent; the container only receives the view when it is returned.
		View view = inflater.inflate(R.layout.fragment_new_friends, null, false);
		emailInviteLayout = (LinearLayout) view.findViewById(R.id.invite_to_email);
		emailInviteLayout.setOnClickListener(this);
		smsInviteLayout = (LinearLayout) view.findViewById(R.id.invite_to_sms);
		smsInviteLayout.setOnClickListener(this);
		
		txtSearch = (EditText) view.findViewById(R.id.txt_search);
		txtSearch.setText("");
		txtSearch.addTextChangedListener(this);
		txtSearch.clearFocus();
		
		resultLin = (LinearLayout) view.findViewById(R.id.lin_search_result);
		resultLin.setVisibility(View.GONE);
		selectAllBtn = (Button) view.findViewById(R.id.select_all_button);
		selectAllBtn.setOnClickListener(this);
		unselectAllBtn = (Button) view.findViewById(R.id.unselect_all_button);
		unselectAllBtn.setOnClickListener(this);
		
		userList = (ListView) view.findViewById(R.id.contacts_list);
		userAdapter = new UserAdapter(getActivity());
		userList.setAdapter(userAdapter);
		
		// Starts the asynchronous load; the list shows nothing until the second Parse callback
		// fills userSearchData.
		get_contacts_data(getActivity().getContentResolver());
		
        return view;
	}
	
	/**
	 * Rebuilds userData from the device contacts, shows a spinner, then chains checkDordatixUser
	 * into checkFacebookDordatixUser. The list stays empty until that second callback copies
	 * userData into userSearchData.
	 */
	public void get_contacts_data(ContentResolver cr){
		
		userData.clear();

		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// One row per aggregate contact, sorted by display name, so rows appear alphabetically
		// before any filtering.
		Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null,null, sortOrder);
		
		if(phones != null){
			while(phones.moveToNext()){
				String phoneNumber = null;
				String emailAddress = null;

				String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// The Phone._ID constant names the same "_id" column, so this is the contact's id,
				// later used for its photo and for the email and phone lookups.
				String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

				Cursor e = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
				// Only the first email row is kept; the loop breaks at once.
				while (e.moveToNext()) {
				    emailAddress = e.getString(e.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				    break;
				}
				e.close();

				String HAS_PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
				// The numbers table is queried only when the contact reports at least one number.
				if (Integer.parseInt(phones.getString(phones.getColumnIndex(HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{ id }, null);
					while (pCur.moveToNext()) {
						phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Only dashes are removed, so "555-1234" becomes "5551234" while spaces
						// and brackets stay; Parse matching below compares these strings exactly.
						phoneNumber = phoneNumber.replaceAll("-", "");
						break;
					}
					pCur.close();
				}
				
				// Contacts without a phone number are dropped even if they have an email, so email
				// invites can only reach contacts that also have a phone.
				if (phoneNumber != null) {
					
					final ContactsModel acontact = new ContactsModel();
					acontact.setContactsImageId(Long.parseLong(id));
					acontact.setContactsPhone(phoneNumber);
					acontact.setContactsName(name);
					acontact.setIs_Phone(true);
					acontact.setContactsMail(emailAddress);

					userData.add(acontact);
				}
			}
			phones.close();
		}
		
		// The spinner is dismissed only in checkFacebookDordatixUser's callback, on both its success
		// and error branches.
		Constants.is_community_loading = true;
		dialog = Utils.showSpinnerWithText(getActivity(),
				getString(R.string.loading_message), dialog);
		
		checkDordatixUser();
	}
	
	private void checkDordatixUser() {

		// Numbers go to the server as typed on the device; a stored number that differs only by a
		// leading "+" is not returned by whereContainedIn.
		ArrayList<String> phoneNumber = new ArrayList<String>();
		for (int i = 0; i < userData.size(); i++) {
			phoneNumber.add(userData.get(i).getContactsPhone());
		}

		ParseQuery<ParseUser> query = ParseUser.getQuery();
		// At most 1000 matching users come back; contacts beyond that are not marked.
		query.setLimit(1000);
		query.whereContainedIn("phoneNumber",phoneNumber);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> parseUsers, ParseException e) {
				if (e == null) {
					if (parseUsers.size() > 0) {
						for (int i = 0; i < parseUsers.size(); i++) {
							// A phone can be shared by several contacts, but the break below stops
							// at the first contact that matches each Parse user.
							for (int j = 0; j < userData.size(); j++) {
								if (parseUsers.get(i).get("phoneNumber") != null) {
									// The Parse number is passed first. If it contains "+" and
									// differs, a "+" is prepended to the contact's number before
									// the exact comparison.
									if (compare_phoneNumber(parseUsers.get(i).get("phoneNumber").toString(),userData.get(j).getContactsPhone()) == true) {
										
										userData.get(j).setIs_dordatix_user(true);
										
										ParseFile userPhotoResourceFile = (ParseFile) parseUsers.get(i).getParseFile("userPhoto");
										if (userPhotoResourceFile != null) {
											// j is copied into a final local so the photo callback
											// updates the contact that matched, even though it
											// runs after the loops finish.
											final int position = j;
											userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
												
												@Override
												public void done(byte[] data,ParseException e) {
													// Photos are reduced to 50x50. They can arrive after
													// the list is drawn, and no notify is sent here, so
													// they appear the next time the row is bound.
													if (e == null) {
														
														Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data,50, 50);
											             b = ImageUtils.scaleToFit(b, 50,50);
														userData.get(position).setUserPhoto(b);
													} else {
														// A failed download still sets a photo, the default
														// user icon, so the adapter stops looking up a
														// device contact photo for that row.
														Bitmap userIcon = BitmapFactory.decodeResource(DordatixApplication.getAppContext().getResources(), R.drawable.user);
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

					// Both the success and error branches continue to the next step, so a failed
					// phone query still ends in the list being shown.
					checkFacebookDordatixUser();
				} else {
					checkFacebookDordatixUser();

				}
			}
		});

	}
	
	private void checkFacebookDordatixUser() {

		ArrayList<String> userName = new ArrayList<String>();

		for (int i = 0; i < User.facebookFriends.length(); i++) {
			try {
				// A friend entry with no readable "name" is skipped; the printed exception does
				// not stop the loop.
				userName.add(User.facebookFriends.getJSONObject(i).getString("name"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.setLimit(1000);
		query.whereContainedIn("username",userName);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> parseUsers, ParseException e) {
				if (e == null) {
					if (parseUsers.size() > 0) {
						for (int i = 0; i < parseUsers.size(); i++) {
							for (int j = 0; j < User.facebookFriends.length(); j++) {
								String tmpName;
								try {
									tmpName = User.facebookFriends.getJSONObject(j).getString("name");

									// A Parse user matches only when its username equals the
									// friend name exactly, case included.
									if (parseUsers.get(i).get("username").toString().equals(tmpName)) {

										// Each match becomes a new row appended after the phone
										// contacts. It is marked as a phone entry so the adapter
										// shows its name and number. A missing Parse number gives
										// an empty string.
										final ContactsModel contactsModel = new ContactsModel();
										contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
										contactsModel.setIs_facebook_friends(true);
										contactsModel.setIs_dordatix_user(true);
										contactsModel.setIs_Phone(true);
										contactsModel.setContactsPhone(parseUsers.get(i).get("phoneNumber") != null ? parseUsers.get(i).get("phoneNumber").toString() : "");

										ParseFile userPhotoResourceFile = (ParseFile) parseUsers.get(i).getParseFile("userPhoto");
										if (userPhotoResourceFile != null) {
										
											userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
												
												@Override
												public void done(byte[] data,ParseException e) {
													if (e == null) {
														
														Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data,50, 50);
											             b = ImageUtils.scaleToFit(b, 50,50);
											             contactsModel.setUserPhoto(b);
													} else {
														Bitmap userIcon = BitmapFactory.decodeResource(DordatixApplication.getAppContext().getResources(), R.drawable.user);
														contactsModel.setUserPhoto(userIcon);
													}
												}
											});
										}
										// Added whether or not a photo exists; the photo callback
										// fills it in later on this same object.
										userData.add(contactsModel);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					// On both branches the spinner is dismissed and the whole of userData is
					// copied, so any text already typed into the search box is not applied until
					// it changes again.
					Utils.dismissSpinner(dialog);
					userSearchData.clear();
					for (int i = 0; i < userData.size(); i++) {
						userSearchData.add(userData.get(i));
					}
					userAdapter.notifyDataSetChanged();
				} else {
					Utils.dismissSpinner(dialog);
					userSearchData.clear();
					for (int i = 0; i < userData.size(); i++) {
						userSearchData.add(userData.get(i));
					}
					userAdapter.notifyDataSetChanged();
				}
			}
		});

	}
	
	/**
	 * Static, so it reads the outer static userSearchData directly rather than holding its own
	 * list.
	 */
	private static class UserAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater = null;
		private Boolean is_group = false;
		
		public UserAdapter(Context paramContext) {
			context = paramContext;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		};
		
		public void setIs_group(boolean is_group){
			this.is_group = is_group;
		}
		
		public int getCount() {
			return userSearchData.size();
		}

		public Object getItem(int paramInt){
			// Returns the position itself rather than the contact; rows look contacts up in
			// userSearchData by position.
			return Integer.valueOf(paramInt);
		}

		public long getItemId(int paramInt) {
			return Integer.valueOf(paramInt);
		}
		
		public int getItemViewType(int paramInt){
			return 0;
		}
		
		public View getView(final int position, View paramView, ViewGroup paramViewGroup){

			// Row views are recycled, so every visibility, text, image and click listener below is
			// set again on each bind.
			if (paramView == null){
				paramView = inflater.inflate(R.layout.item_contacts_list, paramViewGroup,false);
			}
			
			TextView user_name = (TextView) paramView.findViewById(R.id.user_name);
			TextView user_phone = (TextView) paramView.findViewById(R.id.user_phone);
			View user_phone_lin = paramView.findViewById(R.id.lin_user_phone);
			// The phone line is shown on bind only for a selected row, and a tap toggles it with
			// the selection.
			user_phone_lin.setVisibility(userSearchData.get(position).getIs_Selected() ? View.VISIBLE : View.GONE);
			
			if(userSearchData.get(position).getIs_Phone()){
				user_name.setText(userSearchData.get(position).getContactsName());
				String phoneNumber = userSearchData.get(position).getContactsPhone();

				user_phone.setText(phoneNumber);
			}else{
				// Rows not flagged as phone entries show the email address as both name and
				// detail.
				user_name.setText(userSearchData.get(position).getContactsMail());
				user_phone.setText(userSearchData.get(position).getContactsMail());
			}
			
			ImageView user_image = (ImageView) paramView.findViewById(R.id.user_image);
			user_image.setVisibility(View.VISIBLE);
			// Photo order: the Parse photo, then the device contact photo for ContactsImageId,
			// then the default icon, each rounded.
			if(userSearchData.get(position).getUserPhoto() != null){
				user_image.setImageBitmap(Utils.getRoundedBitmap(userSearchData.get(position).getUserPhoto()));
			}else{
				Bitmap bm = openPhoto(userSearchData.get(position).getContactsImageId());
				if(bm != null){
					Bitmap cropedBitmap = Utils.getRoundedBitmap(bm);
					user_image.setImageBitmap(cropedBitmap);
				}
				else{
					Bitmap userIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
					Bitmap cropedBitmap = Utils.getRoundedBitmap(userIcon);
					user_image.setImageBitmap(cropedBitmap);
				}
			}
			
			ImageView check = (ImageView) paramView.findViewById(R.id.check);
			check.setVisibility(View.VISIBLE);
			
			// The extra check mark is shown only for contacts matched to a Parse user.
			if(userSearchData.get(position).getIs_dordatix_user()){
				ImageView appinCheck = (ImageView) paramView.findViewById(R.id.appin_check);
				appinCheck.setVisibility(View.VISIBLE);
			}else{
				ImageView appinCheck = (ImageView) paramView.findViewById(R.id.appin_check);
				appinCheck.setVisibility(View.GONE);
			}
			
			if(userSearchData.get(position).getIs_Selected()){
				check.setImageResource(R.drawable.chk_big_1);
			}else{
				check.setImageResource(R.drawable.chk_big_0);
			}
			
			
			// Replaced on every bind so the listener toggles the contact at this row's current
			// position, updating the model and the row's views directly without a notify.
			paramView.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v){
					if(userSearchData.get(position).getIs_Selected()){
						userSearchData.get(position).setIs_Selected(false);
						View linphone = v.findViewById(R.id.lin_user_phone);
						linphone.setVisibility(View.GONE);
						ImageView check = (ImageView) v.findViewById(R.id.check);
						check.setImageResource(R.drawable.chk_big_0);
					}else{
						userSearchData.get(position).setIs_Selected(true);
						View linphone = v.findViewById(R.id.lin_user_phone);
						linphone.setVisibility(View.VISIBLE);
						ImageView check = (ImageView) v.findViewById(R.id.check);
						check.setImageResource(R.drawable.chk_big_1);
					}
				}
			});
			
			return paramView;
		}
		
		private Bitmap openPhoto(long contactId) {
		    // Builds the contact URI from the stored id. openContactPhotoInputStream returns null
		    // when the contact has no photo, and this method then returns null.
		    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
		    if (input == null)
		        return null;
		    try {
		        return BitmapFactory.decodeStream(input);
		    } finally {
		        // The stream is closed whether decoding succeeds or throws; a failure to close is
		        // ignored.
		        try { input.close(); } catch (IOException e) { }
		    }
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
		// Filters by case-insensitive substring of the name, for example "an" keeps both "Dan" and
		// "Anna"; an empty box restores every contact.
		String str = txtSearch.getText().toString();
		if (str.equals("")) {
			userSearchData.clear();
			for (int i = 0; i < userData.size(); i++) {
				userSearchData.add(userData.get(i));
			}

		} else {
			userSearchData.clear();
			for (int i = 0; i < userData.size(); i++) {
				// Rows added from the friend list always have a name, but rows shown by email use
				// the name only for matching, not for display.
				if (userData
						.get(i)
						.getContactsName()
						.toLowerCase()
						.contains(str.toLowerCase())) {
					userSearchData.add(userData.get(i));
				}
			}
		}
		userAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.unselect_all_button:
			
			// Only the rows currently shown by the filter are changed; hidden contacts keep their
			// selection.
			for (int i = 0; i < userSearchData.size(); i++) {
				userSearchData.get(i).setIs_Selected(false);
				userAdapter.notifyDataSetChanged();

			}
			break;
		case R.id.select_all_button:
			
			for (int i = 0; i < userSearchData.size(); i++) {
				userSearchData.get(i).setIs_Selected(true);
				userAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.invite_to_sms:
			
			// The mode is stored first because the dialog and OKTapped both read it.
			sendMSGMode = Constants.SendMSGMode.SMS;
			showMessageDialog();
		
			break;
		case R.id.invite_to_email:
			
			sendMSGMode = Constants.SendMSGMode.EMAIL;
			showMessageDialog();
			
			break;
		}
	}
	
	// A "+" in the stored number is expected in front of the contact's number as well, unless
	// the contact's number already equals it.
	private Boolean compare_phoneNumber(String userNumber,
			String parseNumber) {

		// Example: a stored "+15551234" against a contact "15551234" compares "+15551234" with
		// "+15551234" and matches; a stored "15551234" never gains a "+".
		if (userNumber.contains("+") && !userNumber.equals(parseNumber)) {

			parseNumber = "+" + parseNumber;
		}

		if (userNumber.equals(parseNumber)) {
			return true;
		} else {
			return false;
		}

	}
	
	private void sendSMS(String comment) {
		
		final String comments = comment + "\n\n Join me on Dordatix\n\nhttps://play.google.com/store/apps/details?id=com.dordatix";
	
		final ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
		// Selected rows are collected before confirmation, so the list reflects the filter at the
		// moment the dialog was confirmed.
		for (int i = 0; i < userSearchData.size(); i++) {
			if (userSearchData.get(i).getIs_Selected() == true) {
				selectedContacts.add(userSearchData.get(i));
			}
		}
		
		Utils.showInviteToDordatixMessage(getActivity(),
				selectedContacts.size(), new OperationDone() {

					@Override
					public void OperationDone(boolean isSuccess) {
						// Each selected contact gets its own SMS only after the user confirms. The
						// selection is cleared on every row either way, then the list is redrawn.
						if (isSuccess) {
							for (int i = 0; i < selectedContacts.size(); i++) {
								sendSmsMessage(selectedContacts.get(i).getContactsPhone(), comments);
							}
						}
						for (int i = 0; i < userSearchData.size(); i++) {
							userSearchData.get(i).setIs_Selected(false);
							userAdapter.notifyDataSetChanged();

						}
					}

				});
		
		// Runs as soon as the confirmation is shown, before any message is sent or the user
		// answers.
		User.setCommunity(true);
	}
	
	protected void sendSmsMessage(String address, String message) {
	    try {
	        SmsManager sms = SmsManager.getDefault();
	        // divideMessage splits a long text into parts that are sent as one multipart SMS; any
	        // exception is only logged.
	        sms.sendMultipartTextMessage(address, null, sms.divideMessage(message), null, null);
	        User.setCommunity(true);
	    } catch (Exception e){
	        Log.d("Error",e.getMessage());
	    }
	}
	
	private void sendEmail(String subject, String comment) {
		

		String s = "";
		s = comment + "\n\n Join me on Dordatix\n\nhttps://play.google.com/store/apps/details?id=com.dordatix";
		ArrayList<String> emailAddress = new ArrayList<String>();
		
		String address = null;
		
		// Selected contacts with a null email are left out; addresses are joined with commas, so a
		// and b give "mailto:a,b".
		for (int i = 0; i < userSearchData.size(); i++) {
			if (userSearchData.get(i).getIs_Selected() == true && userSearchData.get(i).getContactsMail() != null){
				emailAddress.add(userSearchData.get(i).getContactsMail());
				if(address == null){
					address = userSearchData.get(i).getContactsMail();
				}else{
					address = address +","+userSearchData.get(i).getContactsMail();
				}
			}
		}

		Uri uri = Uri.parse("mailto:"+address);
		// ACTION_SENDTO with a mailto URI lets only mail apps handle the send; subject and text
		// come from the dialog.
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_TEXT, s);
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(it);

	}
	
	private void showMessageDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Any dialog already shown under this tag is removed first, so only one is open; the back
		// stack entry lets Back close the new one.
		Fragment prev = getFragmentManager().findFragmentByTag("MessageDialog");

		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		MessageDialog newFragment = new MessageDialog();
		newFragment.setMessageInterfaceHandler(this);
		newFragment.setSendMSGMode(sendMSGMode);
		newFragment.show(ft, "MessageDialog");
	}

	@Override
	public void OKTapped(String subject, String comment) {
		
		// Dispatches on the mode set when the dialog was opened; any other mode sends nothing.
		if(sendMSGMode == Constants.SendMSGMode.EMAIL){
			sendEmail(subject, comment);
		}else if(sendMSGMode == Constants.SendMSGMode.SMS){
			sendSMS(comment);
		}
	}
}
