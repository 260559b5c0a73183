/*
 * Lets the user edit an existing group's name, picture and member list. onCreate reads the group
 * name and object id from the launching intent or from saved state, and loadGUI builds the screen.
 * loadGUI then reads the phone contacts into totalMemberData and asks the server for the group
 * record and its members, matching each member to a contact by phone. Members live in static lists
 * that the static UserAdapter renders and delete_member edits. Saving either deletes and
 * re-creates the group and then its members, or re-creates only the members, and returns the name
 * and id to the caller with result code 1.
 */
package com.dordatix.Activities.Group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.DordatixApplication;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadGroupMembersCallback;
import com.dordatix.Model.LoadGroupsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeGroupActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled by ButterKnife.inject in onCreate, which runs after setContentView so the view can be
	 * found.
	 */
	@InjectView (R.id.navBarView) DordatixNavigationBar navBarView;
	private Button discardBtn, saveBtn;
	private ImageView groupImage;
	private ProgressDialog dialog;
	/**
	 * Static so the static delete_member can refresh it; each loadGUI replaces it with an adapter
	 * bound to the new activity.
	 */
	private static UserAdapter userAdapter;

	private ListView userList;
	private LinearLayout lin_search_result, lin_add_member, btnLayout, takePictureLayout, fromGalleryLayout;
	private RelativeLayout imgLayout;
	private ImageView imgClose;
	private EditText groupNameTxt;
	/**
	 * Set by a newly imported picture or by a changed name, and cleared by imgClose;
	 * change_group_info uses it to decide whether the whole group is deleted and re-created.
	 */
	private boolean customImage = false;
	private Bitmap eventImageBitmap;
	// This variable indicate if the member has been changed, if changed value is true, when saving it will save member data
	private static boolean memberChange = false;
	/**
	 * Member records as loaded from the server; change_group_member_info deletes each of these
	 * before saving memberData.
	 */
	private static List<GroupMemberEvent> groupMemberData = new ArrayList<>();
	/**
	 * Members currently shown and to be saved, in list order, so adapter positions index straight
	 * into it.
	 */
	private static ArrayList<ContactsModel> memberData = new ArrayList<>();
	/**
	 * Every phone row of the device contacts, used to match loaded members by their phone string.
	 */
	private static ArrayList<ContactsModel> totalMemberData = new ArrayList<>();
	/**
	 * USER_SEARCH is the request code for UserSearchActivity, assigned 101 in onCreate.
	 */
	private int USER_SEARCH, user_count = 0;
	
	/**
	 * Number of member-save callbacks received in the current save; compared with
	 * memberData.size() to detect the last one.
	 */
	private static int count = 0;
	private String groupName, groupObjectId;
	private ImageImportHelper imageImportHelper;
	private GroupEvent groupEvent;
	/**
	 * Stored image of the loaded group, used as the fallback picture when saving with no new
	 * image.
	 */
	private ParseFile imageResourceFile;
	/**
	 * First group the server returned for groupName; this is the record deleted when the group is
	 * re-created.
	 */
	private GroupEvent groupData;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        USER_SEARCH = 101;
        setContentView(R.layout.activity_change_group);
        ButterKnife.inject(this);
        
        // A fresh start reads the intent extras and a recreated activity reads the values written
        // by onSaveInstanceState; with no extras both values stay null.
        if (savedInstanceState == null) {
        	Bundle extras = getIntent().getExtras();
            if(extras == null) {
            	groupName = null;
            	groupObjectId = null;
            } else {
            	groupName = extras.getString("DELETE_GROUP_NAME");
            	groupObjectId = extras.getString("DELETE_GROUP_OBJECTID");
            }
        } else {
        	groupName = (String) savedInstanceState.getSerializable("DELETE_GROUP_NAME");
        	groupObjectId = (String) savedInstanceState.getSerializable("DELETE_GROUP_OBJECTID");
        }
        
        loadGUI();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same keys that onCreate reads back after recreation.
		outState.putSerializable("DELETE_GROUP_NAME", groupName);
		outState.putSerializable("DELETE_GROUP_OBJECTID", groupObjectId);
	}

	private void loadGUI() 
	{
        navBarView.setLeftButtonVisible(View.GONE);
		navBarView.setRightButtonVisible(View.GONE);
		 
		groupImage = (ImageView)findViewById(R.id.itemImage);
		btnLayout  = (LinearLayout) findViewById(R.id.btnLayout);
		// The picture view starts visible and the camera and gallery buttons hidden; imgClose
		// swaps the two.
		btnLayout.setVisibility(View.GONE);
		
		imgLayout  = (RelativeLayout) findViewById(R.id.imgLayout);
		imgLayout.setVisibility(View.VISIBLE);

		imgClose = (ImageView)findViewById(R.id.imgClose);
	    imgClose.setOnClickListener(this);
		
		takePictureLayout = (LinearLayout)findViewById(R.id.takePictureLayout);
		takePictureLayout.setOnClickListener(this);
		fromGalleryLayout = (LinearLayout)findViewById(R.id.fromGalleryLayout);
		fromGalleryLayout.setOnClickListener(this);
		
		discardBtn = (Button)findViewById(R.id.discard_button);
		discardBtn.setOnClickListener(this);
		saveBtn = (Button)findViewById(R.id.change_button);
		saveBtn.setOnClickListener(this);
		
		groupNameTxt = (EditText) findViewById(R.id.groupName);
		groupNameTxt.setText(groupName);

		userList = (ListView)findViewById(R.id.members_list);
        userAdapter = new UserAdapter(this);
        userList.setAdapter(userAdapter);
		
		lin_search_result = (LinearLayout)findViewById(R.id.lin_search_result);
		
		lin_add_member = (LinearLayout)findViewById(R.id.addMember);
		lin_add_member.setOnClickListener(this);
		
		// Clear data that loaded last time
		groupMemberData.clear();
		memberData.clear();
		memberChange = false;
		// Contacts are read synchronously before the member load is requested, so totalMemberData
		// is filled when the members callback matches phones against it.
		get_contacts_data(getContentResolver());
		get_group_data(this);
		get_group_member_data(this);
		
		imageImportHelper = new ImageImportHelper(this);
	}

	public void get_group_data(Context context) 
	{
		// Looks the group up by name, not by id, and uses only the first result; with no result
		// groupData and imageResourceFile stay null.
		Server.getInstance().LoadGroupWithGroupName(context, true, groupName, new LoadGroupsCallback(){
				@Override
				public void loadGroupsDone(ArrayList<GroupEvent> events, boolean isSuccess)
				{
					if(events.size() > 0)
					{
						groupData = events.get(0);

					 	imageResourceFile = groupData.getImageResourceFile();
					 	if (imageResourceFile != null) {
						 	// The image bytes are fetched in the background and decoded down to
						 	// the group image dimensions; a fetch error shows the placeholder
						 	// instead.
						 	imageResourceFile.getDataInBackground(new GetDataCallback() {
								public void done(byte[] data, ParseException e) {
									if (e == null) {

										Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data,
							     					(int) getResources().getDimension(R.dimen.group_image_width),
							                        (int) getResources().getDimension(R.dimen.group_image_height));
										groupImage.setImageBitmap(b);

									} else {
										groupImage.setImageResource(R.drawable.placeholder_image);
									}
								}
							});
					 	}
					}
				}
			}
		);
	}
	
	/**
	 * Queries every phone row of the device contacts, sorted by display name, into
	 * totalMemberData; a contact with several numbers gives several entries. Columns are read by
	 * projection index: 0 is the contact id, 1 the number, 2 the name.
	 */
	public void get_contacts_data(ContentResolver cr)
	{
		totalMemberData.clear();
	    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	    String [] projection = {
	            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
	            ContactsContract.CommonDataKinds.Phone.NUMBER,
	            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
	    
	    String selection = null;
	    String [] selection_args = null;
	    String sort_order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	    Cursor contact_cursor = managedQuery(uri, 
	            			                projection, 
	            			                selection, 
	            			                selection_args, 
	            			                sort_order);

	   	
	    if (contact_cursor != null && contact_cursor.moveToFirst()) 
	    {
	    	do 
        	{
        		String phone_number = contact_cursor.getString(1);
        		// Dashes and a leading plus are stripped, as CreateGroupActivity stored the members' numbers,
        		// e.g. "+1-555-123-4567" becomes "15551234567"; spaces and parentheses stay.
        		phone_number = phone_number.replaceAll("-", "").replaceFirst("^\\+", "");
	        	
        		ContactsModel acontact = new ContactsModel();
        		
        		// The contact id is kept as the image id so UserAdapter.openPhoto can load that
        		// contact's photo.
        		acontact.setContactsImageId(contact_cursor.getLong(0));
        		acontact.setContactsPhone(phone_number);
        		acontact.setContactsName(contact_cursor.getString(2));	
        		acontact.setIs_Phone(true);
        		
        		totalMemberData.add(acontact);

	        } while (contact_cursor.moveToNext());
	    }
	}
	
	public void get_group_member_data(Context context) 
	{
		// The spinner stays up until the members callback dismisses it.
		dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
		
		Server.getInstance().LoadGroupMembers(context, true, groupObjectId, new LoadGroupMembersCallback(){
				@Override
				public void loadGroupMembersDone(ArrayList<GroupMemberEvent> events, boolean isSuccess)
				{
					Utils.dismissSpinner(dialog);

					if(events.size() > 0)
					{
						// Each loaded record goes to groupMemberData for later deletion and gets
						// one display entry in memberData.
						for(int i = 0; i < events.size(); i++) {
							groupMemberData.add(events.get(i));
							int j;
							for(j = 0; j < totalMemberData.size(); j++) {
								// Exact phone-string match. Duplicate contact rows for one number
								// add that member only once.
								if(events.get(i).getUserPhone().equals(totalMemberData.get(j).getContactsPhone())) {
									memberData.add(totalMemberData.get(j));
									break;
								}
							}
							// A member with no matching contact is listed under its saved name and
							// phone, so the save that re-creates the members keeps it.
							if(j == totalMemberData.size()) {
								ContactsModel member = new ContactsModel();
								member.setContactsName(events.get(i).getUserName());
								member.setContactsPhone(events.get(i).getUserPhone());
								member.setIs_Phone(true);
								memberData.add(member);
							}
						}
						// Shows the member list and hides the search-result view once members are
						// present.
						userAdapter.notifyDataSetChanged();
						userList.setVisibility(View.VISIBLE);
						lin_search_result.setVisibility(View.GONE);
					}
				 }
  			}
		);
	}

	/**
	 * Picks the picture to save: a newly imported image first, else the group's stored image read
	 * synchronously with getData, else the shared placeholder, which is also used when that read
	 * throws.
	 */
	private Bitmap getBitmapForGroupEventSave() {
		 Bitmap b = imageImportHelper.GetImageForSave();
		 if (b == null) {

             if (imageResourceFile != null) {
                try {
                    b = BitmapFactory.decodeByteArray(imageResourceFile.getData(), 0, imageResourceFile.getData().length);
                } catch (ParseException e1) {
                    b = DordatixApplication.getPlaceHolder();
                }
             } else  {
                 b = DordatixApplication.getPlaceHolder();
             }
		 }
         return b;		
	}
	
	/**
	 * Encodes the chosen picture as JPEG at quality 70, then recycles it unless it is the shared
	 * placeholder, which must stay usable for later calls.
	 */
	protected byte[] fetchBitmapBytes() {

		Bitmap bm = getBitmapForGroupEventSave();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getPlaceHolder()) {
          ImageUtils.SafeRecycleBitMap(bm);
        }
        byte[] byteArray = stream.toByteArray();
        return byteArray;
	 }

	
	/**
	 * Encodes a member photo the same way as the no-argument version; the caller passes a copy, so
	 * the photo held in memberData is not the bitmap recycled here.
	 */
	protected byte[] fetchBitmapBytes(Bitmap bm) {
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
	        // Recycles the given bitmap after encoding; only the shared default photo is kept.
	        if (bm != DordatixApplication.getDefaultUserPhoto()) {
	          ImageUtils.SafeRecycleBitMap(bm);
	        }
	        byte[] byteArray = stream.toByteArray();
	        return byteArray;
	}

	
	/**
	 * Builds a new group record from the edited name, the chosen picture's bytes and the current
	 * user's id, and keeps it in groupEvent.
	 */
	private GroupEvent createGroupEventForSave() {
		groupEvent = new GroupEvent(); 
		groupEvent.setGroupName(groupNameTxt.getText().toString());
		byte [] byteArray = fetchBitmapBytes();
		groupEvent.setImageByteArray(byteArray);
		groupEvent.setUserId(User.getID());
		return groupEvent;
	}
	
	/**
	 * idx indexes memberData and objectId is the id of the group the member belongs to.
	 */
	private GroupMemberEvent createGroupMemberEventForSave(int idx, String objectId) {
		GroupMemberEvent groupMember = new GroupMemberEvent();
		groupMember.setGroupId(objectId);
		groupMember.setUserPhone(memberData.get(idx).getContactsPhone());
		groupMember.setUserName(memberData.get(idx).getContactsName());
		// The stored photo is copied first because fetchBitmapBytes recycles what it receives;
		// without a photo the shared default photo is encoded and kept.
		if(memberData.get(idx).getUserPhoto() != null)
			groupMember.setImageByteArray(fetchBitmapBytes(memberData.get(idx).getUserPhoto().copy(Bitmap.Config.ARGB_8888, false)));
		else
			groupMember.setImageByteArray(fetchBitmapBytes(DordatixApplication.getDefaultUserPhoto()));
		return groupMember;
	}
	
	/**
	 * A changed name is handled like a new picture: both set customImage, so both lead to
	 * re-creating the group.
	 */
	public void change_group_info(final Context context){
		if(!groupName.equals(groupNameTxt.getText().toString())) {
			customImage = true;
			groupName = groupNameTxt.getText().toString();
		}

		if(customImage) {
			// Change group means, delete old one and upload a new one.
			dialog = Utils.showSpinnerWithText(this, getString(R.string.changing_groupEvent_message), dialog);
			// Order of steps: delete the old group, on success save a new one, then save the
			// members under the returned id. A failure at either step closes the screen without
			// setting a result.
			Server.getInstance().DeleteGroupEventToCloud(context, groupData, new ServerOperationDoneCallback(){
				@Override
				public void ServerOperationDone(boolean isSuccess, String objectId) {}
				@Override
				public void ServerOperationDone(boolean isSuccess) {
					// The delete reports through the one-argument callback, while the save below
					// reports through the two-argument one, which carries the new id.
					if(isSuccess) {
						GroupEvent item = createGroupEventForSave();
						Server.getInstance().SaveGroupEventToCloud(context, item, new ServerOperationDoneCallback(){
								@Override 
								public void ServerOperationDone(boolean isSuccess){}
								@Override
								public void ServerOperationDone(boolean isSuccess, String o_id){
									if(isSuccess) {
										// Members are saved only after this, so they reference the
										// new group id. The re-created group has a new id, so its
										// members are saved again under it even when unchanged.
										groupObjectId = o_id;

										change_group_member_info(context	);
									} else {
										Utils.dismissSpinner(dialog);
										ChangeGroupActivity.this.finish();
									}
								}
							}
						);
					}else {
						Utils.dismissSpinner(dialog);
						ChangeGroupActivity.this.finish();
					}
				}
			});
		}else if(memberChange) {
			// Only the members changed, so the group record and its id stay and only the members
			// are re-created.
			dialog = Utils.showSpinnerWithText(this, getString(R.string.changing_groupEvent_message), dialog);
			change_group_member_info(context);
		} else {
			// Nothing changed, so the screen closes without setting a result.
			finish();
		}
	}
	
	// Change member info means delete all the original member and save the new members
	public void change_group_member_info(final Context context)
	{
		// Remove all data which is saved last time
		for(int i = 0; i < groupMemberData.size(); i++) {		
			// A delete is issued for every previously loaded member record; the results are not
			// awaited and saving starts right away.
			Server.getInstance().DeleteGroupMemberEventToCloud(context, groupMemberData.get(i), new ServerOperationDoneCallback(){
				@Override 
				public void ServerOperationDone(boolean isSuccess){}
				@Override
				public void ServerOperationDone(boolean isSuccess, String objectId){}
			});
		}

		// Reset before the saves so only callbacks from this round are counted.
		count = 0;
		// No members left to save, so no save callback will close the screen
		if(memberData.isEmpty()) {
			Utils.dismissSpinner(dialog);
			Intent choice = new Intent();
			choice.putExtra("DELETE_GROUP_NAME", groupName);
			choice.putExtra("DELETE_GROUP_OBJECTID", groupObjectId);
			// Result code 1 with the name and id, the same result the save path returns.
			setResult(1, choice);
			finish();
			return;
		}
		// Store the new member data
		for(int i = 0; i < memberData.size(); i++) {
			GroupMemberEvent item = createGroupMemberEventForSave(i, groupObjectId);
			Server.getInstance().SaveGroupMemberEventToCloud(context, item, new ServerOperationDoneCallback(){
					@Override
					public void ServerOperationDone(boolean isSuccess) {}
					// Each callback counts whether or not isSuccess is true; with 3 members the
					// third callback makes ++count equal 3, which dismisses the spinner, sets the
					// result and closes the screen.
					@Override public void ServerOperationDone(boolean isSuccess, String objectId){
						// Dismiss the spinner once all members are added into database
						if(memberData.size() == ++count) {
							Utils.dismissSpinner(dialog);
							Intent choice = new Intent();
							choice.putExtra("DELETE_GROUP_NAME", groupName);
							choice.putExtra("DELETE_GROUP_OBJECTID", groupObjectId);
							setResult(1, choice);
							finish();
						}
					}
				}
			);
		}
	}
	
	@Override
    public void onClick(View v) 
    {
		switch(v.getId()){
		
		case R.id.imgClose:
			// Drops the new picture and shows the camera and gallery buttons again. A changed name
			// still re-creates the group, since change_group_info sets customImage again for a new
			// name.
			eventImageBitmap = null;
			customImage = false;
			btnLayout.setVisibility(View.VISIBLE);
			imgLayout.setVisibility(View.GONE);
			break;
		case R.id.takePictureLayout:
			imageImportHelper.ImportFromCamera();
			break;
		case R.id.fromGalleryLayout:
			imageImportHelper.ImportFromGallery();
			break;
		case R.id.addMember:
			Intent i = new Intent(this, UserSearchActivity.class);
			// The picked members come back in onActivityResult under USER_SEARCH.
			startActivityForResult(i, USER_SEARCH);
			break;
		case R.id.discard_button:
			// Closes without saving and without a result.
			finish();
			break;
		case R.id.change_button:
			change_group_info(this);
			break;
		}
	}

	@Override
    protected void onActivityResult(
    		final int requestCode, final int resultCode, final Intent data) {

		// The output size is taken from the image view's current size; a null bitmap, for example
		// after a cancelled pick, leaves the current picture and flags unchanged.
		if (imageImportHelper.IsImageImportHelperRequestCode(requestCode)) {	
	        imageImportHelper.setOutputHeight(groupImage.getHeight());
            imageImportHelper.setOutputWidth(groupImage.getWidth());
	        eventImageBitmap = imageImportHelper.OnActivityResult(requestCode, resultCode, data);
			if (eventImageBitmap != null) {
		     	btnLayout.setVisibility(View.GONE);
				imgLayout.setVisibility(View.VISIBLE);
      	
				groupImage.setImageBitmap(eventImageBitmap);
				customImage = true;
			}
		}
		else if(requestCode == USER_SEARCH) {
			// Result code 1 means members were picked; they arrive as a serialized list under
			// "MEMBER_RESULT".
			if(resultCode == 1) {
				ArrayList<ContactsModel> members;
				members = (ArrayList<ContactsModel>)data.getSerializableExtra("MEMBER_RESULT");
				
				ArrayList<ContactsModel> membersTmp = new ArrayList<>();
				// Duplicates are detected by contact name, not phone. With memberData holding
				// "Ann" and picks "Ann" and "Bob", only "Bob" is added.
				for(int i = 0; i < members.size(); i++) {
					Boolean is_exist = false;
					int j;
					for(j = 0; j < memberData.size(); j++) {
						if(members.get(i).getContactsName().equals(memberData.get(j).getContactsName())){
							is_exist = true;
							break;
						}
					}
					if(!is_exist) {
						membersTmp.add(members.get(i));
					}
				}
				
				// memberChange becomes true only when at least one new member was added.
				for(int i = 0; i < membersTmp.size(); i++) {
					memberData.add(membersTmp.get(i));
					memberChange = true;
				}

				userAdapter.notifyDataSetChanged();
			}
		}
    }
	
	// List adapter for the group's members
	public static class UserAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater binflater = null;
		
		public UserAdapter(Context paramContext){
	        this.context = paramContext;
	        // LAYOUT_INFLATER_SERVICE is the Context constant, reachable here because the adapter
	        // is nested in an Activity.
	        binflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
	    }

		@Override
		public int getCount() {
			// Reads the static memberData directly, so it reflects every add and delete_member.
			return memberData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the member; rows index memberData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// All rows share one layout, so a single view type is used.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{ 	
			View view = convertView;
			// Recycled rows are rebound in place; only a missing row is inflated.
			if (view == null) {
				view = binflater.inflate(R.layout.item_contacts_delete_list, parent, false);        
			}

			TextView user_name = (TextView)view.findViewById(R.id.user_name);
			TextView user_phone = (TextView)view.findViewById(R.id.user_phone);
			
			// Phone entries show name and number, while other entries show the mail address in
			// both fields.
			if(memberData.get(position).getIs_Phone()) {
				user_name.setText(memberData.get(position).getContactsName());
				String phoneNumber = memberData.get(position).getContactsPhone();
				user_phone.setText(phoneNumber);	
			} 
			else {
				user_name.setText(memberData.get(position).getContactsMail());
				user_phone.setText(memberData.get(position).getContactsMail());
			}

			// Each bind decodes the contact photo again and stores the rounded result as the
			// member's photo, which createGroupMemberEventForSave later encodes.
			Bitmap bm = openPhoto(memberData.get(position).getContactsImageId());
			
			ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
			if(bm != null) {
				Bitmap roundBM = getRoundedBitmap(bm);
				user_image.setImageBitmap(roundBM);
				memberData.get(position).setUserPhoto(roundBM);
			}
			else {
				// With no contact photo, the bundled user icon is rounded and stored instead.
				Bitmap userIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
				Bitmap roundBM = getRoundedBitmap(userIcon);
				user_image.setImageBitmap(roundBM);
				memberData.get(position).setUserPhoto(roundBM);
			}

			view.findViewById(R.id.delete_member_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured when the row is bound, and delete_member removes
					// that index from memberData.
					delete_member(position);
				}
			});
			return view;
		}
		// Obtain the photo of user from his contactId.
		private Bitmap openPhoto(long contactId) {
		    // Builds the contact's URI from its id; a null stream, meaning no photo, returns null.
		    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
		    if (input != null) {
		        try {
		            return BitmapFactory.decodeStream(input);
		        } finally {
		            // Errors on close are ignored, because the decoded bitmap is already in hand.
		            try { input.close(); } catch (IOException e) { }
		        }
		    }
		    return null;
		}

		/**
		 * Fills a gray oval covering the whole bitmap, then draws the source with SRC_IN so only
		 * pixels inside the oval remain; a non-square input gives an ellipse. The input is
		 * recycled, so callers must not use it afterwards.
		 */
		public static Bitmap getRoundedBitmap(Bitmap bitmap) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.GRAY);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			bitmap.recycle();
			return output;
		}
	}

	/**
	 * Static so rows can call it without an activity reference; memberChange makes the next save
	 * re-create the members.
	 */
	public static void delete_member(int position) {
		memberData.remove(position);
		userAdapter.notifyDataSetChanged();
		memberChange = true;
	}
}
