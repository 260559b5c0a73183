/*
 * Lists groups by name, member count and picture, with an optional check mark per row whose state
 * is stored on each GroupEvent. The caller's list is held by reference, so changes to it show
 * after notifyDataSetChanged. setIsSelected shows or hides every row's check mark on the next
 * redraw. Downloaded picture bytes are also stored back on their GroupEvent.
 */
package com.dordatix.Activities.Group;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.ImageUtils;
import com.dordatix.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<GroupEvent> groupSearchData;
	private Boolean isSelected = false;

	public GroupAdapter(Context paramContext, int group_view, List<GroupEvent> groupSearch) {
		context = paramContext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupSearchData = groupSearch;
	}

	public void setIsSelected(Boolean _isSelected) {
		this.isSelected = _isSelected;
	}

	@Override
	public int getCount() {
		return groupSearchData.size();
	}

	@Override
	public Object getItem(int position) {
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

		if (view == null) {
			view = inflater.inflate(R.layout.item_group_list, null, false);
		}
		TextView group_name = (TextView) view.findViewById(R.id.group_name);
		group_name.setText(groupSearchData.get(position).getGroupName());
		TextView user_phone = (TextView) view.findViewById(R.id.member_count);
		user_phone.setText(groupSearchData.get(position).getCount() + " " + context.getString(R.string.member_label));
		
		final ImageView checkImage = (ImageView) view.findViewById(R.id.check);
		LinearLayout checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
		// A new listener is attached on each bind, so a recycled row toggles the group at its
		// current position. The check image updates at once without notifying the adapter.
		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupSearchData.get(position).getIs_Selected()) {
					groupSearchData.get(position).setIs_Selected(false);
					checkImage.setImageResource(R.drawable.chk_big_0);
				} else {
					groupSearchData.get(position).setIs_Selected(true);
					checkImage.setImageResource(R.drawable.chk_big_1);
				}
			}
		});
		// Set from the stored flag on every bind so recycled rows show their own group's state.
		if (groupSearchData.get(position).getIs_Selected()) {
			((ImageView) view.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
		} else {
			((ImageView) view.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_0);
		}
		// Only the check image is hidden; the listener on check_layout stays attached either way.
		if (isSelected) {
			((ImageView) view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) view.findViewById(R.id.check)).setVisibility(View.GONE);
		}

		final ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
		user_image.setImageResource(R.drawable.placeholder_image);
		final ParseFile imageFile = groupSearchData.get(position).getImageResourceFile();
		// The tag records which file the row wants, so a late download for a recycled row is
		// ignored below.
		user_image.setTag(imageFile);
		if (imageFile != null) {
			imageFile.getDataInBackground(new GetDataCallback() {
				public void done(byte[] data, ParseException e) {
					if (e == null) {
						// The bytes are stored on the group before the tag check, so they are kept
						// even when the row has moved on to another group.
						groupSearchData.get(position).setImageByteArray(data);
						if (user_image.getTag() != imageFile) {
							return;
						}
						Bitmap b = ImageUtils
								.decodeSampledBitmapByteArray(data, user_image.getWidth(), user_image.getHeight());
						user_image.setImageBitmap(b);
						user_image.invalidate();
					} else if (user_image.getTag() == imageFile) {
						user_image.setImageResource(R.drawable.placeholder_image);
					}
				}
			});
		}
		return view;
	}

}
