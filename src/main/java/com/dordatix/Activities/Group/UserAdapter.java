/*
 * Shows a list of ContactsModel entries as selectable item_contacts_list rows. Each row gets a
 * name and a phone line (or the mail address in both when the entry is not a phone entry), a round
 * avatar, a badge for app users and a check mark. Tapping a row flips the entry's selected flag
 * and updates that view at once, without a refresh. The list is held in a static field, so every
 * instance reads the list passed to the newest constructor, and the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.dordatix.Activities.Group;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Utils;
import com.dordatix.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UserAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Static, so it is shared by all instances of this adapter and replaced by each new
     * constructor call.
     */
    private static List<ContactsModel> userSearchData;
    /**
     * Keeps a reference to the caller's list, not a copy, so later edits to that list show after
     * notifyDataSetChanged.
     */
    public UserAdapter(Context c, int rid, List<ContactsModel> selectedData) {
        super();
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userSearchData = selectedData;
    }

    @Override
    public int getCount() {
        return userSearchData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the model, so callers wanting the entry must index
        // the list.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still shows its previous entry, so every view touched below is set again
        // on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.item_contacts_list, null, false);
        }
        TextView user_name = (TextView) view.findViewById(R.id.user_name);
        TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
        // The phone row is shown on bind only for a selected row, and a click toggles it with the
        // selection.
        view.findViewById(R.id.lin_user_phone).setVisibility(userSearchData.get(position).getIs_Selected() ? View.VISIBLE : View.GONE);
        // Non-phone entries show the mail address in both text views.
        if(userSearchData.get(position).getIs_Phone()) {
            user_name.setText(userSearchData.get(position).getContactsName());
            String phoneNumber = userSearchData.get(position).getContactsPhone();
            user_phone.setText(phoneNumber);
        }
        else {
            user_name.setText(userSearchData.get(position).getContactsMail());
            user_phone.setText(userSearchData.get(position).getContactsMail());
        }
        ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
        user_image.setVisibility(View.VISIBLE);
         // Avatar order is the model's own photo first, then the contact photo looked up by
         // getContactsImageId, then the bundled user drawable.
         if(userSearchData.get(position).getUserPhoto() != null) {
            user_image.setImageBitmap(Utils.getRoundedBitmap(userSearchData.get(position).getUserPhoto()));
         }
         else {
            Bitmap bm = openPhoto(userSearchData.get(position).getContactsImageId());
            if (bm != null) {
                user_image.setImageBitmap(Utils.getRoundedBitmap(bm));
            } else {
                Bitmap userIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.user);
                user_image.setImageBitmap(Utils.getRoundedBitmap(userIcon));

            }
        }
        ((ImageView)view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
        if (userSearchData.get(position).getIs_dordatix_user()) {
            ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.VISIBLE);
        }else {
            ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.GONE);
        }
        // The check image follows the selected flag on each bind, and the click handler below
        // changes it later without a rebind.
        if(userSearchData.get(position).getIs_Selected())	{
            ((ImageView)view.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_1);
        }else {
            ((ImageView)view.findViewById(R.id.check)).setImageResource(R.drawable.chk_big_0);
        }
        // The listener captures this bind's position and is replaced each time the row is rebound
        // to another entry.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userSearchData.get(position).getIs_Selected()) {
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
        return view;
    }
    /**
     * Loads the photo of the contact with this id from the contacts provider. It returns null when
     * the contact has no photo stream, and may also return null if decoding fails. The stream is
     * closed in finally, and an IOException on close is ignored.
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
                } catch (IOException ignored) {
                }
            }
        } else {
            return null;
        }
    }
}
