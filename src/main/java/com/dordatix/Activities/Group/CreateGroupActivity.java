/*
 * Screen for building a new group: the user names it, picks a picture by camera or gallery, and
 * assembles a member list, optionally pre-filled from user ids passed in the launching intent.
 * Members live in memberData, which the inner adapter renders and which the Parse preload,
 * onActivityResult and delete_member all change. Saving is a chain of callbacks: a name lookup,
 * then the group save, then one member save per entry, with the static count deciding when every
 * member save has reported so the screen can finish with RESULT_FIRST_USER. ButterKnife.inject
 * must run before loadGUI because loadGUI uses navBarView at once.
 */
package com.dordatix.Activities.Group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.DordatixApplication;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadGroupsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Views.DordatixNavigationBar;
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
import java.util.List;

public class CreateGroupActivity extends Activity implements View.OnClickListener, TextWatcher {
	 /**
	  * Number of member-save callbacks received for the current group; reset to zero when the
	  * group save succeeds and compared with memberData.size() to find the last one. Being static,
	  * it is shared by every instance of this activity.
	  */
	 private static int count = 0;
	 /**
	  * Intent extra and saved-state key holding the Parse user object ids to preload as members.
	  */
	 public static final String CONTACTS_TAG = "CONTACTS_TAG";
	 public static final String CREATE_GROUP = "GROUP";
	 protected ListView userList;
	 /**
	  * Replaced each time loadGUI runs, so it points at this instance's list.
	  */
	 private UserAdapter userAdapter;
	 /**
	  * Members shown in the list and saved with the group; the adapter reads this list directly,
	  * so each change must be followed by notifyDataSetChanged.
	  */
	 private ArrayList<ContactsModel> memberData = new ArrayList<ContactsModel>();
	 /**
	  * Object ids of users to preload; null when the activity was started without extras, which
	  * skips the query in loadGUI.
	  */
	 private ArrayList<String> attendList;
	 protected Button createGroupBtn;
	 protected Button discardBtn;
	 private ProgressDialog dialog;
	 private EditText groupName;
	 private LinearLayout addMember;
	 private LinearLayout btnLayout;
	 
	 @InjectView(R.id.navBarView)  DordatixNavigationBar navBarView;
	 
	 //Image property
	  private RelativeLayout imgLayout;
	  private ImageView imgClose;
	  private LinearLayout takePictureLayout;
	  private LinearLayout fromGalleryLayout;
	  private Bitmap eventImageBitmap;
	  private ImageView itemImage;
	  /**
	   * Set true when an imported picture is shown and false when imgClose hides it.
	   */
	  private boolean customImage=false;
	  private ParseFile imageResourceFile;
	  /**
	   * Holds the picture imported by camera or gallery; imgClose replaces it with a fresh helper
	   * instead of clearing it.
	   */
	  private ImageImportHelper imageImportHelper;	 
	  private GroupEvent groupEvent;
	  private GroupMemberEvent groupMemberEvent;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		
		// On first launch the ids come from the intent; after recreation they come from the bundle
		// written in onSaveInstanceState, so the same preload runs again after a configuration
		// change.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras == null) 
		        attendList = null;
		    else 
		        attendList = extras.getStringArrayList(CONTACTS_TAG);
		} else {
		    attendList = (ArrayList<String>) savedInstanceState.getSerializable(CONTACTS_TAG);
		}		
		
		ButterKnife.inject(this);
		loadGUI();
	 }

	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(CONTACTS_TAG, attendList);
	 }
	
	 /**
	  * Wires every click target to this activity's onClick, creates fresh helpers and models,
	  * attaches a new adapter, then clears memberData and, when ids were supplied, fills it from a
	  * background Parse query.
	  */
	 private void loadGUI() {
		//Create Group UI Load
		navBarView.setLeftButtonVisible(View.GONE);
		navBarView.setRightButtonVisible(View.GONE);
		 
		btnLayout = (LinearLayout)findViewById(R.id.btnLayout);
		btnLayout.setVisibility(View.VISIBLE);		
		
		imgLayout =(RelativeLayout)findViewById(R.id.imgLayout);
		// The preview starts hidden with the camera and gallery buttons visible; onActivityResult
		// swaps them once a picture arrives and imgClose swaps them back.
		imgLayout.setVisibility(View.GONE);
		
		imgClose =(ImageView)findViewById(R.id.imgClose);
		imgClose.setOnClickListener(CreateGroupActivity.this);
				
		takePictureLayout =(LinearLayout)findViewById(R.id.takePictureLayout);
		takePictureLayout.setOnClickListener(CreateGroupActivity.this);

		fromGalleryLayout =(LinearLayout)findViewById(R.id.fromGalleryLayout);
		fromGalleryLayout.setOnClickListener(CreateGroupActivity.this);

		createGroupBtn = (Button)findViewById(R.id.create_group_button);
		createGroupBtn.setOnClickListener(this);
        
		discardBtn = (Button)findViewById(R.id.discard_button);
		discardBtn.setOnClickListener(this);
		
        addMember = (LinearLayout)findViewById(R.id.addMember);
        addMember.setOnClickListener(this);   
        
        itemImage = (ImageView) findViewById(R.id.itemImage);   
        groupName = (EditText) findViewById(R.id.groupName);
        imageImportHelper =new ImageImportHelper(this);
		groupEvent = new GroupEvent();
		groupMemberEvent = new GroupMemberEvent();
		
		userList = (ListView) findViewById(R.id.contacts_list);		
		userAdapter = new UserAdapter(this);
		userList.setAdapter(userAdapter);
		
		// Emptied before the preload so the list holds only what the query returns.
		memberData.clear();
		if(attendList != null) {
			dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
			
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			// Raises the result cap to 1000 so id lists up to that size come back in full rather
			// than stopping at the default limit.
			query.setLimit(1000);
			query.whereContainedIn("objectId", attendList);
		    query.findInBackground(new FindCallback<ParseUser>() {
			  public void done(final List<ParseUser> list, ParseException e) {
				if (e == null) {
				  for(int i = 0; i < list.size(); i++) {
					  // Skips the signed-in user, so the creator never appears as a member; the
					  // creator is recorded as the group's owner through setUserId at save time.
					  if (!User.getID().equals(list.get(i).getObjectId())) {
						  final ContactsModel contactsModel = new ContactsModel();
						  contactsModel.setContactsName(list.get(i).getString("name"));
						  contactsModel.setContactsPhone(list.get(i).getString("phoneNumber"));	  
						  ParseFile userPhotoResourceFile = list.get(i).getParseFile("userPhoto");
						  // The model is added to memberData right away; its photo is filled in
						  // whenever this download finishes, independently of the list refresh
						  // below, and a download error sets the bundled user icon instead.
						  if (userPhotoResourceFile != null ){
				        		userPhotoResourceFile.getDataInBackground( new GetDataCallback(){
				        			@Override
				        			public void done(byte[] data, ParseException e) {
				        				if (e == null) {
				        					// Decodes downsampled toward 50x50 and then scales to
				        					// fit 50x50, keeping each member photo small in
				        					// memory.
				        					Bitmap b  = ImageUtils.decodeSampledBitmapByteArray(data, 50, 50);
				        					b = ImageUtils.scaleToFit(b, 50, 50);
				        					contactsModel.setUserPhoto(b);
				        				}else {
				        					Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
				        					contactsModel.setUserPhoto(userIcon);
				        				}			
				        			}				        			
					        	});
				        }
						 memberData.add(contactsModel);
					  }
				  }
				}
				// Runs whether or not the query failed, so the spinner closes either way; on an
				// error the list simply stays empty.
				Utils.dismissSpinner(dialog);
				userAdapter.notifyDataSetChanged();
			  }
			});
		}
	}
	 
	/**
	 * Picks the group picture: the imported image if there is one, else the decoded
	 * imageResourceFile, else the app placeholder; a ParseException while reading that file also
	 * falls back to the placeholder.
	 */
	private Bitmap getBitmapForGroupEventSave() {
		  Bitmap b = imageImportHelper.GetImageForSave();
		  if (b == null) { //new item. no image  		 
			  if (imageResourceFile != null) { //existing item.
				  try {
					  b = BitmapFactory.decodeByteArray(imageResourceFile.getData(), 0, imageResourceFile.getData().length);
				  } catch (ParseException e) {
					  b = DordatixApplication.getPlaceHolder();
				   }		   	   
			  }
			  else //new item. have not save it yet
				  b = DordatixApplication.getPlaceHolder();
		  }	    
		  return b;
	 }
	 
	 /**
	  * Compresses the group picture to JPEG at quality 70. The shared placeholder is excluded from
	  * ImageUtils.SafeRecycleBitMap; any other bitmap, including the imported one, is passed to it
	  * after compression.
	  */
	 protected byte[] fetchBitmapBytes() {
		  Bitmap bm = getBitmapForGroupEventSave();
		  ByteArrayOutputStream stream = new ByteArrayOutputStream();
		  bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		  if (bm != DordatixApplication.getPlaceHolder()) {
			 ImageUtils.SafeRecycleBitMap(bm);
   	      }
		  return stream.toByteArray();
	 }
	 
	 /**
	  * Same compression for a member photo; here the shared default user photo is the one kept out
	  * of SafeRecycleBitMap, which is why callers pass a copy of a member's own photo rather than
	  * the stored bitmap.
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
	  * Fills the reused groupEvent with the typed name, the compressed picture bytes and the
	  * current user id as owner.
	  */
	 private GroupEvent createGroupEventForSave() {
		 groupEvent.setGroupName(groupName.getText().toString());
		 byte[] byteArray = fetchBitmapBytes();
		 groupEvent.setImageByteArray(byteArray);
		 groupEvent.setUserId(User.getID());		 
		 return groupEvent;
	 }
	 /**
	  * Builds a new member record linked to groupId, the object id returned by the group save. A
	  * stored photo is copied as ARGB_8888 before compression so the adapter's bitmap is not the
	  * one handed to SafeRecycleBitMap; a member without a photo gets the default user photo
	  * bytes.
	  */
	 private GroupMemberEvent createGroupMemberEventForSave(int index, String groupId) {
		 GroupMemberEvent groupMember = new GroupMemberEvent();
		 groupMember.setGroupId(groupId);
		 groupMember.setUserPhone(memberData.get(index).getContactsPhone());
		 groupMember.setUserName(memberData.get(index).getContactsName());
		 if (memberData.get(index).getUserPhoto() != null) {
			 byte[] byteArray = fetchBitmapBytes(memberData.get(index).getUserPhoto().copy(Bitmap.Config.ARGB_8888, false));
			 groupMember.setImageByteArray(byteArray);
		 }else {
			 byte[] byteArray = fetchBitmapBytes(DordatixApplication.getDefaultUserPhoto());
			 groupMember.setImageByteArray(byteArray);
		 }
		 return groupMember;
	 }
	 
	 /**
	  * Validates input first: an empty name or no imported picture shows a toast and returns
	  * before any network call. The picture check asks imageImportHelper, which imgClose replaces
	  * with a new helper, so closing the preview counts as having no picture.
	  */
	 private void create_group(final Context context) {
		if(groupName.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.please_add_group_name), Toast.LENGTH_SHORT).show();
			return;
		} else {
			if(imageImportHelper.GetImageForSave() == null) {
				Toast.makeText(this, getString(R.string.please_add_group_picture), Toast.LENGTH_SHORT).show();

				return;
			}
		}

		// Built before the name lookup, so the picture is compressed even when the name later
		// turns out to be taken.
		final GroupEvent item = createGroupEventForSave();

		dialog = Utils.showSpinnerWithText(this, getString(R.string.creating_groupEvent_message), dialog);				
		
		// Looks up groups with this name; any match shows a message and leaves the screen open for
		// a new name, while a failed lookup closes the screen.
		Server.getInstance().LoadGroupWithGroupName(context, true, groupName.getText().toString(), new LoadGroupsCallback(){										
			@Override
			public void loadGroupsDone(ArrayList<GroupEvent> _groups,boolean _isSuccess) {
				if (_isSuccess) {
					if (_groups.size() > 0) {	
						Utils.dismissSpinner(dialog);						
						Utils.showMessage(context, "Notice", "Group Name already exist!\nPlease input the Group Name again");	
					} else {
						// The one-argument callback only finishes the screen; the two-argument
						// callback carries the new group's object id and goes on to save the
						// members.
						Server.getInstance().SaveGroupEventToCloud(context, item, new ServerOperationDoneCallback() {
				        	@Override
				        	public void ServerOperationDone(boolean _isSuccess) {
				        		Utils.dismissSpinner(dialog);
				        		if (_isSuccess) {		        				        							
				        			finish(); 
								}
				        		else {				        					
				        			finish();
				        		}    	 		    			  
				        	}			        	
				        	@Override
				        	public void ServerOperationDone(boolean _isSuccess, String _objectId) {	        												
				        		if (_isSuccess) {
				        			// Reset before any member save starts so counting begins at
				        			// zero for this group.
				        			count = 0;
				        			// With no members the group alone is the result, so the screen
				        			// finishes at once with RESULT_FIRST_USER.
				        			if (memberData.size() == 0) {
				        				Utils.dismissSpinner(dialog);
				        				setResult(Activity.RESULT_FIRST_USER);
				        				finish();	
				        			}else {
				        				// Starts every member save without waiting; they can
				        				// complete in any order, so completion is found by
				        				// counting callbacks rather than by loop position.
				        				for (int i = 0; i < memberData.size(); i++) {
							        		GroupMemberEvent item = createGroupMemberEventForSave(i, _objectId);
							        		Server.getInstance().SaveGroupMemberEventToCloud(context, item, new ServerOperationDoneCallback() {
									        	@Override
									        	public void ServerOperationDone(boolean _isSuccess) { 									        		
									        		Utils.dismissSpinner(dialog);								        												        										        											        		
							        				setResult(Activity.RESULT_FIRST_USER);
							        				finish();					        											        		
							        			}		
									        	@Override
									        	public void ServerOperationDone(boolean _isSuccess, String _objectId) {
									        		// Counts successful and failed saves alike; with 3
									        		// members, the third callback to arrive, whichever
									        		// member it belongs to, brings count to 3 and
									        		// finishes the screen.
									        		count++;									        											        			
						        					if(count == memberData.size()) {
					        							Utils.dismissSpinner(dialog);
					        							setResult(Activity.RESULT_FIRST_USER);
					        							finish();
					        						}
									        	}
									        }); 
						        		}				        						        										        		
				        			}				        			
				        		}
				        		else {
				        			Utils.dismissSpinner(dialog);
				        			finish();
				        		}
				        	}
				        });			        
					}	
				}else {
					Utils.dismissSpinner(dialog);
					finish();
				}
			}
		});		
	}		
	 @Override
	public void onClick(View v) {
			switch (v.getId()) {		
		// Drops the chosen picture by swapping in a fresh helper and restores the camera and
		// gallery buttons.
		case R.id.imgClose:
			imageImportHelper = new ImageImportHelper(this);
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
		// Opens member search; its result returns to onActivityResult under the USER_SEARCH
		// request code.
		case R.id.addMember:
	        Intent i = new Intent(this, UserSearchActivity.class);
	        startActivityForResult(i, USER_SEARCH);
	        overridePendingTransition(R.animator.slide_in_left,R.animator.in_place);
			break;
		case R.id.discard_button:
			finish();
			break;
		case R.id.create_group_button:
			// The analytics event is logged before validation, so it is recorded even when
			// create_group rejects the input.
			Analytics.getInstance(this).GroupCreate();	
			create_group(this);
			break;
		}
	 }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// The helper recognizes its own request codes first; the output size is set to the preview
    	// view's current size before the result is decoded. A null bitmap leaves the screen as it
    	// was.
    	if (imageImportHelper.IsImageImportHelperRequestCode(requestCode)) {
    		imageImportHelper.setOutputHeight(itemImage.getHeight());
    		imageImportHelper.setOutputWidth(itemImage.getWidth());
    		eventImageBitmap  = imageImportHelper.OnActivityResult(requestCode,  resultCode,  data);
    		if (eventImageBitmap != null) {  
    			btnLayout.setVisibility(View.GONE);		
    			imgLayout.setVisibility(View.VISIBLE);			 			   
    		    itemImage.setImageBitmap(eventImageBitmap);	
    		    customImage = true;
    		}   			
    	} else if(requestCode == USER_SEARCH && resultCode == Activity.RESULT_FIRST_USER) {
        	// Merges the search result: a plus sign is stripped from each phone, and a contact is
        	// skipped when its name equals that of an existing member. Matching is by name only,
        	// so two contacts with the same name and different phones keep just the one already in
        	// the list.
        	ArrayList<ContactsModel> members = (ArrayList<ContactsModel>) data.getSerializableExtra("MEMBER_RESULT");
        	ArrayList<ContactsModel> membersTmp = new ArrayList<ContactsModel>();
			for (int i = 0; i < members.size(); i++) {
				members.get(i).setContactsPhone(removePlusMark(members.get(i).getContactsPhone()));
				ContactsModel contactModel = members.get(i);
				boolean is_exist = false;
				for (int j = 0; j < memberData.size(); j++) {
					if (members.get(i).getContactsName().equals(memberData.get(j).getContactsName())) {
						is_exist = true;
						break;
					}
				}
				if (!is_exist) {
					membersTmp.add(contactModel);
				}
			}			
			
			// New entries are appended only after the scan, so contacts in the same result are
			// checked only against members present before it.
			for (int i = 0; i < membersTmp.size(); i++) {
	        	memberData.add(membersTmp.get(i));  
			}						
        	userAdapter.notifyDataSetChanged();
    	}
    }
    
	/**
	 * Request code that identifies the member search result in onActivityResult.
	 */
	private int USER_SEARCH = 101;
   
    /**
     * Removes the first character whenever the number contains a plus anywhere, which assumes the
     * plus is leading: "+12345" becomes "12345". A null number throws NullPointerException.
     */
    private String removePlusMark(String _phoneNumber) {
		if(_phoneNumber.contains("+"))
			_phoneNumber = _phoneNumber.substring(1);
		return _phoneNumber;
	}
    
	 // Adapter for the list of selected group members
	 public class UserAdapter extends BaseAdapter{
		 private Context context;
		 private LayoutInflater inflater = null;
		
		
		 public UserAdapter(Context paramContext){
			 context = paramContext;
			 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
		 @Override
		 public int getCount() {
			 // The count reads memberData live, so the list follows each change once
			 // notifyDataSetChanged is called.
			 return memberData.size();
		 }
		
		 @Override
		 public Object getItem(int position) {
			 // Returns the position itself rather than the member; code here reads memberData by
			 // index instead.
			 return position;
		 }
		
		 @Override
		 public long getItemId(int position) {
			 return position;
		 }
		 
		 @Override
		 public int getItemViewType(int position) {
		        return 0;
		 }
		
		 /**
		  * Reuses convertView when given, so every row field is set again on each call; otherwise
		  * a recycled row would keep another member's data.
		  */
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 View view = convertView;
			 if (view == null) {
			 	 int resId = R.layout.item_contacts_delete_list;
				 view = inflater.inflate(resId, parent, false);
			 }
			
			 TextView user_name = (TextView) view.findViewById(R.id.user_name);
			 TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
			 // Phone contacts show their name and formatted number; other contacts show their mail
			 // address on both lines.
			 if(memberData.get(position).getIs_Phone()) {
				 user_name.setText(memberData.get(position).getContactsName());
				 String phoneNumber = memberData.get(position).getContactsPhone();
				 // Ten digits become 3-3-4, as 1234567890 to 123-456-7890; other lengths above 8
				 // become 3-4-rest, as 123456789 to 123-4567-89; 8 or fewer digits are shown
				 // unchanged.
				 if(phoneNumber.length() == 10) {
						phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
				 }
				 else if(phoneNumber.length() > 8) {
						phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7);
				 }
				 user_phone.setText(phoneNumber);
			 }
			 else {
				 user_name.setText(memberData.get(position).getContactsMail());
				 user_phone.setText(memberData.get(position).getContactsMail());
			 }

			 // The device contact photo is read on every bind, even when a stored photo takes
			 // priority below.
			 final Bitmap bm= openPhoto(memberData.get(position).getContactsImageId());
			 final ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
			 // Photo priority is the stored photo, then the device contact photo, then the bundled
			 // user icon; the latter two are rounded and stored back on the model, so later binds
			 // and the member save use that rounded bitmap.
			 if(memberData.get(position).getUserPhoto() != null) {
			 	Bitmap roundBM = Utils.getRoundedBitmap(memberData.get(position).getUserPhoto());
			 	user_image.setImageBitmap(roundBM);					 
			 }
			 else if(bm != null) {
			 	Bitmap roundBM = Utils.getRoundedBitmap(bm);
			 	user_image.setImageBitmap(roundBM);
			 	(memberData.get(position)).setUserPhoto(roundBM);
			 }
			 else {
			 	Bitmap userIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
			 	Bitmap roundBM = Utils.getRoundedBitmap(userIcon);
			 	user_image.setImageBitmap(roundBM);
			 	(memberData.get(position)).setUserPhoto(roundBM);
			 }		
			 
			 // The listener is set again on each bind so a recycled row deletes the member now at
			 // its position, not the one it was first inflated for.
			 view.findViewById(R.id.delete_member_button).setOnClickListener(new View.OnClickListener() {                  
		         @Override
		         public void onClick(View v) {
		             delete_member(position);
		         }
		     });
		
			 return view;
		 }
			
		 /**
		  * Reads the device contact's photo for the given contact id, returning null when the
		  * provider has none; the stream is closed in finally and close errors are ignored.
		  */
		 private Bitmap openPhoto(long contactId) {
			 Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			 InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
			 if (input == null)
				 return null;
			 try {
				 return BitmapFactory.decodeStream(input);
			 } finally {
				 try { input.close(); } catch (IOException e) { }
			 }
		 }
	 }
	    /**
	     * Removes by index and refreshes; later members shift up one position, and the next
	     * getView pass binds their delete buttons to the new positions.
	     */
	    public void delete_member(int position) {
	    	memberData.remove(position);
			userAdapter.notifyDataSetChanged();
	   	}

		/**
		 * The TextWatcher callbacks do nothing.
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
}
