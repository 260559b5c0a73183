/*
 * Shows one group's name, picture and member list, and lets the user delete the group or leave.
 * The group name and object id come from intent extras or from saved state, and both drive two
 * separate server loads: one by name for the group record and its picture, one by object id for
 * the members. Members go into a static list that this activity fills and UserAdapter reads for
 * each row. Deleting removes the group record first and its members only after that succeeds. The
 * left nav button opens ChangeGroupActivity, and a reply with code 1 swaps in a new name and id
 * and reruns both loads.
 */
package com.dordatix.Activities.Group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadGroupMembersCallback;
import com.dordatix.Model.LoadGroupsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupActivity extends Activity implements View.OnClickListener {

	private Button discardBtn, groupEventBtn;
	private ImageView groupImage;
	private ListView userList;
	private TextView groupNameTxt;
	private int user_count = 0;
	private ProgressDialog dialog;
	private UserAdapter userAdapter;
	private LinearLayout lin_search_result;
	private GroupEvent groupData;
	public static final String DELETE_GROUP_NAME = "DELETE_GROUP_NAME", DELETE_GROUP_OBJECTID = "DELETE_GROUP_OBJECTID";

	@InjectView(R.id.navBarView)
	DordatixNavigationBar navBarView;

	/**
	 * Static so the static UserAdapter can read it, which also means every instance of this
	 * activity shares it; loadGUI and the member callback clear it before refilling.
	 */
	private static List<GroupMemberEvent> groupMemberData = new ArrayList<GroupMemberEvent>();;

	/**
	 * Request code for ChangeGroupActivity, matched again in onActivityResult.
	 */
	private int GROUP_CHANGE = 21;

	private String groupName;
	private String groupObjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_group);
		ButterKnife.inject(this);

		// On first start the values come from the intent; after recreation they come from the
		// bundle written in onSaveInstanceState. With no extras both stay null and are passed as
		// null to the server loads.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				this.groupName = null;
				this.groupObjectId = null;
			} else {
				groupName = extras.getString(DELETE_GROUP_NAME);
				groupObjectId = extras.getString(DELETE_GROUP_OBJECTID);
			}
		} else {
			// Reading with getSerializable works because the values were stored with putString and
			// String is Serializable.
			groupName = (String) savedInstanceState.getSerializable(DELETE_GROUP_NAME);
			groupObjectId = (String) savedInstanceState.getSerializable(DELETE_GROUP_OBJECTID);
		}

		loadGUI();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(DELETE_GROUP_NAME, groupName);
		outState.putString(DELETE_GROUP_OBJECTID, groupObjectId);
	}

	private void loadGUI() {
		{
			navBarView.setLeftButtonImage(R.drawable.write_btn);
			navBarView.setRightButtonVisible(View.GONE);
			navBarView.setLeftOnClickListener(leftNavBarButtonOnClickListener);

			groupImage = (ImageView) findViewById(R.id.group_image);
			discardBtn = (Button) findViewById(R.id.discard_button);
			discardBtn.setOnClickListener(this);
			groupEventBtn = (Button) findViewById(R.id.group_delete_button);
			groupEventBtn.setOnClickListener(this);
			groupNameTxt = (TextView) findViewById(R.id.groupName);
			groupNameTxt.setText(groupName);

			userList = (ListView) findViewById(R.id.members_list);
			userAdapter = new UserAdapter(this);
			userList.setAdapter(userAdapter);
			lin_search_result = (LinearLayout) findViewById(R.id.lin_search_result);

			// Drops members left in the shared list by an earlier instance before the new load
			// fills it.
			groupMemberData.clear();

			// groupData, which group_delete sends to the server, is set only when the first of
			// these loads returns a match.
			get_group_data(this);
			get_group_member_data(this);
		}
	}

	private View.OnClickListener leftNavBarButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the current name and id under this class's keys; onActivityResult reads the
			// reply under the same keys.
			Intent i = new Intent(DeleteGroupActivity.this, ChangeGroupActivity.class);
			i.putExtra(DELETE_GROUP_NAME, groupName);
			i.putExtra(DELETE_GROUP_OBJECTID, groupObjectId);
			startActivityForResult(i, GROUP_CHANGE);
		}
	};

	/**
	 * Looks groups up by name and keeps only the first match. With no match, groupData and the
	 * picture stay as they were, so groupData is still null after a first load that finds nothing.
	 * With no image file the picture is left unchanged; a failed download shows the placeholder.
	 */
	public void get_group_data(Context context) {
		Server.getInstance().LoadGroupWithGroupName(context, true, groupName, new LoadGroupsCallback() {
			@Override
			public void loadGroupsDone(ArrayList<GroupEvent> groups, boolean isCancelled) {
				if (groups.size() > 0) {
					groupData = groups.get(0);
					ParseFile imageFile = groupData.getImageResourceFile();
					if (imageFile != null) {
						imageFile.getDataInBackground(new GetDataCallback() {
							public void done(byte[] data, ParseException e) {
								if (e == null) {
									// Passes the image view's current width and height as the
									// decode target.
									Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, groupImage.getWidth(),
											groupImage.getHeight());
									groupImage.setImageBitmap(b);
									groupImage.invalidate();
								} else {
									groupImage.setImageResource(R.drawable.placeholder_image);
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Shows a spinner until the members arrive. The old list is always cleared and the adapter
	 * notified, but the list view is shown only when at least one member comes back.
	 */
	public void get_group_member_data(Context context) {
		dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
		Server.getInstance().LoadGroupMembers(context, true, groupObjectId, new LoadGroupMembersCallback() {
			public void loadGroupMembersDone(ArrayList<GroupMemberEvent> members, boolean isCancelled) {
				// The spinner is dismissed as soon as the callback runs, whether or not any
				// members came back.
				Utils.dismissSpinner(dialog);
				groupMemberData.clear();
				// With no members, the list view and lin_search_result keep their current
				// visibility.
				if (members.size() > 0) {
					for (int i = 0; i < members.size(); i++) {
						groupMemberData.add(members.get(i));
					}
					userList.setVisibility(View.VISIBLE);
					lin_search_result.setVisibility(View.GONE);
				}
				// Needed after the clear even with no members, because getCount reads the shared
				// list directly and the list view must redraw with the new size.
				userAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Every outcome ends the same way: dismiss the spinner, set result code 1 and finish. The
	 * caller gets the same code whether deletion succeeded, failed or was discarded.
	 */
	public void group_delete(Context context) {
		dialog = Utils.showSpinnerWithText(this, getString(R.string.deleting_groupEvent_message), dialog);
		Server.getInstance().DeleteGroupEventToCloud(context, groupData, new ServerOperationDoneCallback() {

			@Override
			public void ServerOperationDone(boolean success) {
				// Member deletion starts only after the group record deletion reports success. On
				// failure the members are left in place.
				if (success) {
					// The callback overrides both overloads of ServerOperationDone, and each one
					// closes the activity the same way, whichever is called.
					Server.getInstance().DeleteGroupMembers(context, true, groupObjectId, new ServerOperationDoneCallback() {
						@Override
						public void ServerOperationDone(boolean success, String objectId) {
							Utils.dismissSpinner(dialog);
							setResult(1);
							finish();
						}

						@Override
						public void ServerOperationDone(boolean success) {
							Utils.dismissSpinner(dialog);
							setResult(1);
							finish();

						}
					});

				} else {
					Utils.dismissSpinner(dialog);
					setResult(1);
					finish();
				}
			}

			// The two-argument overload closes the activity just like the one-argument one.
			@Override
			public void ServerOperationDone(boolean success, String objectId) {
				Utils.dismissSpinner(dialog);
				setResult(1);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discard_button:
			// Discard also returns code 1, the same code a delete returns.
			setResult(1);
			finish();
			break;
		case R.id.group_delete_button:
			group_delete(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply with code 1 from ChangeGroupActivity is used. Both loads rerun with the new
		// values, and the picture keeps the old image if the new group has no image file.
		if (requestCode == GROUP_CHANGE && resultCode == 1) {
			groupName = data.getExtras().getString(DELETE_GROUP_NAME);
			groupNameTxt.setText(groupName);
			groupObjectId = data.getExtras().getString(DELETE_GROUP_OBJECTID);
			get_group_data(this);
			get_group_member_data(this);
		}
	}

	/**
	 * Each row shows a member's name and round picture, with the phone row and delete button
	 * hidden. Row data comes from the outer static groupMemberData, not from a list held by the
	 * adapter.
	 */
	public static class UserAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater = null;

		public UserAdapter(Context paramContext) {
			context = paramContext;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return groupMemberData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the member, as does getItemId.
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

		@Override
		public View getView(final int position, View view, ViewGroup group) {
			// Reuses a recycled row when one is given, so every field below must be set again on
			// each call.
			if (view == null) {
				view = inflater.inflate(R.layout.item_contacts_delete_list, group, false);
			}
			TextView group_name = (TextView) view.findViewById(R.id.user_name);
			group_name.setText(groupMemberData.get(position).getUserName());

			view.findViewById(R.id.lin_user_phone).setVisibility(View.GONE);
			view.findViewById(R.id.delete_member_button).setVisibility(View.GONE);

			final ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
			// Reset to the placeholder so a recycled row does not show the previous member's
			// picture while the new one downloads.
			user_image.setImageResource(R.drawable.placeholder_image);

			final ParseFile imageFile = groupMemberData.get(position).getImageResourceFile();
			// The tag records which file this row currently wants, and the download callback
			// compares against it.
			user_image.setTag(imageFile);
			if (imageFile != null) {
				imageFile.getDataInBackground(new GetDataCallback() {
					public void done(byte[] data, ParseException e) {
						// If the row was recycled before the download finished, the tag now holds
						// another member's file and this result is dropped. For example, a row
						// bound to position 3 and then reused for position 10 ignores position 3's
						// late image.
						if (user_image.getTag() != imageFile) {
							return;
						}
						if (e == null) {
							Bitmap b = ImageUtils
									.decodeSampledBitmapByteArray(data, user_image.getWidth(), user_image.getHeight());
							user_image.setImageBitmap(getRoundedBitmap(b));
							user_image.invalidate();
						} else {
							user_image.setImageResource(R.drawable.placeholder_image);
						}
					}
				});
			}

			return view;
		}

		/**
		 * Draws a gray oval filling the whole canvas on a transparent ARGB_8888 bitmap, then draws
		 * the source through it. A 100x100 source gives a circle, while a 100x60 source gives an
		 * ellipse. The input bitmap is recycled, so callers must not use it afterwards.
		 */
		public static Bitmap getRoundedBitmap(Bitmap bmp) {

			Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = Color.GRAY;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0); // Transparent color
			paint.setColor(color);
			canvas.drawOval(rectF, paint);

			// SRC_IN keeps source pixels only where the oval is already opaque, so the corners
			// outside it stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmp, rect, rect, paint);

			bmp.recycle();
			return output;
		}
	}
}
