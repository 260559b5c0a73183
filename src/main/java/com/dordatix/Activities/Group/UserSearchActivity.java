/*
 * Lets the user pick members from phone contacts and from Facebook friends with Parse accounts,
 * then returns the picks to the caller. Contacts are loaded into two static lists: userData holds
 * all entries and userSearchData holds those shown. A background Parse user query then flags
 * contacts whose number matches a user and appends Facebook friends whose name equals a username.
 * Typing refills userSearchData from userData by name, and the nested adapter reads userSearchData
 * directly. Selection is a flag on the shared ContactsModel objects, so it survives filtering, and
 * Save returns only the selected entries of the current filtered list.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserSearchActivity extends Activity implements View.OnClickListener, TextWatcher {

    /**
     * Filled by ButterKnife.inject in onCreate and null before that call.
     */
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    protected Button discardBtn;
    protected Button saveBtn;
    protected Button searchBtn;
    protected ListView userList;
    private EditText searchTxt;
    private UserAdapter userAdapter;
    private LinearLayout user_search_lin;
    /**
     * Gathers the selected entries when Save is pressed. As an instance field it starts empty for
     * each activity.
     */
    private ArrayList<ContactsModel> selectedData = new ArrayList<>();
    /**
     * Static so the static nested adapter can read it. It holds the entries currently shown and
     * shares its objects with userData.
     */
    private static List<ContactsModel> userSearchData = new ArrayList<>();
    /**
     * Full set of loaded entries. The search filter always starts again from this list.
     */
    private static List<ContactsModel> userData = new ArrayList<>();
    /**
     * Intent extra key under which Save passes the selected entries back.
     */
    public static final String MEMBER_RESULT = "MEMBER_RESULT";
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // Must run before loadGUI, which uses navBarView.
        ButterKnife.inject(this);
        loadGUI();


    }


    private void loadGUI() {
        // navigation bar buttons
        navBarView.setLeftButtonVisible(View.GONE);
        navBarView.setRightButtonImage(R.drawable.slide_search_icon);
        navBarView.setRightOnClickListener(rightNavBarButtonOnClickListener);
        searchTxt = (EditText) findViewById(R.id.userName);
        searchTxt.addTextChangedListener(this);
        searchBtn = (Button) findViewById(R.id.search_button);
        searchBtn.setOnClickListener(this);
        saveBtn = (Button) findViewById(R.id.save_button);
        saveBtn.setOnClickListener(this);
        discardBtn = (Button) findViewById(R.id.discard_button);
        discardBtn.setOnClickListener(this);
        userList = (ListView) findViewById(R.id.contacts_list);
        // Resolves to the nested UserAdapter declared below, which shadows the package-level class
        // of the same name.
        userAdapter = new UserAdapter(this);
        userList.setAdapter(userAdapter);
        user_search_lin = (LinearLayout)findViewById(R.id.user_search_lin);
        // The search bar starts hidden, and the right navigation button reveals it.
        user_search_lin.setVisibility(View.GONE);
        // Data is loaded only after the adapter is attached, so the query callback can notify it.
        get_contacts_data(getContentResolver());
    }

    /**
     * Rebuilds both lists from scratch. Contacts are read synchronously, then the Parse query runs
     * in the background and updates the lists from its callback before notifying the adapter.
     */
    public void get_contacts_data(ContentResolver cr) {
        // The lists are static and outlive the activity, so clearing first keeps entries from an
        // earlier load from being duplicated.
        userData.clear();
        userSearchData.clear();

        // Phone data rows are queried, so a contact with two numbers yields two entries.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,    //Phone
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME //Name
        };
        String selection = null;
        String[] selectionArgs = null;
        // Sorts by display name with localized collation, so the list starts in alphabetical order
        // for the device locale.
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor contactCursor = managedQuery(uri,projection,selection,selectionArgs,sortOrder);

        if (contactCursor != null && contactCursor.moveToFirst()) {
            do{
                // Dashes are stripped so that "12-34" is stored as "1234" and can be compared with
                // Parse numbers.
                String phoneNumber = contactCursor.getString(1).replaceAll("-","");
                ContactsModel acontact =new  ContactsModel();
                // The contact id is stored as the image id, and the adapter's openPhoto builds the
                // contact URI from it.
                acontact.setContactsImageId(contactCursor.getLong(0));
                acontact.setContactsPhone(phoneNumber);
                acontact.setContactsName(contactCursor.getString(2));
                acontact.setIs_Phone(true);
                userData.add(acontact);
                userSearchData.add(acontact);
            } while (contactCursor.moveToNext()) ;
        }
        // The spinner covers the Parse query and is dismissed first thing in the callback, whether
        // the query succeeded or not.
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUsers, ParseException e) {
                Utils.dismissSpinner(dialog);
                // A failed or empty query leaves the contact entries unflagged but still refreshes
                // the list.
                if (parseUsers != null && parseUsers.size() > 0){
                    int i , j;
                    for (i = 0; i < parseUsers.size(); i ++){
                        // The break means only the first contact whose number matches is flagged
                        // for each Parse user.
                        for (j = 0; j < userData.size(); j++){
                            if(parseUsers.get(i).get("phoneNumber") != null && compare_phoneNumber(parseUsers.get(i).get("phoneNumber").toString(), userData.get(j).getContactsPhone())){
                                userData.get(j).setIs_dordatix_user(true);
                                break;
                            }
                        }
                        // Each Facebook friend whose name equals this Parse user's username
                        // becomes a new entry. It is marked as a friend and an app user, and it
                        // carries the user's Parse phone number or null.
                        for( j = 0; j < User.facebookFriends.length() ; j ++){
                            try{
                                String tmpName = User.facebookFriends.getJSONObject(j).getString("name");
                                if ( parseUsers.get(i).get("username").toString().equals(tmpName)){
                                    ContactsModel contactsModel = new ContactsModel();
                                    contactsModel.setContactsName(User.facebookFriends.getJSONObject(j).getString("name"));
                                    contactsModel.setIs_facebook_friends(true);
                                    contactsModel.setIs_dordatix_user(true);
                                    contactsModel.setIs_Phone(true);
                                    Object parsePhone = parseUsers.get(i).get("phoneNumber");
                                    contactsModel.setContactsPhone(parsePhone != null ? parsePhone.toString() : null);
                                    userData.add(contactsModel);
                                    userSearchData.add(contactsModel);
                                }
                            }catch (JSONException jsonException){
                                jsonException.printStackTrace();
                            }
                        }
                    }
                    // Needed because the callback changes the lists after the list view may
                    // already have drawn them.
                    userAdapter.notifyDataSetChanged();
                }
                else
                {
                    userAdapter.notifyDataSetChanged();
                }
            }
        });

    }
    /**
     * The first argument is the Parse number and the second the contact number. Equal numbers
     * match, and if the first contains "+", the second also matches with a "+" added in front, so
     * "+123" matches both "123" and "+123".
     */
    private Boolean compare_phoneNumber(String userNumber, String parseNumber){
        // For example, "123" against "+123" is false: the first argument has no "+", so it is
        // compared to the second unchanged both times.
        if (userNumber.equals(parseNumber) || userNumber.equals(userNumber.contains("+") ? ("+" + parseNumber): parseNumber)){
            return true;
        }else
            return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discard_button:
                finish();
                break;
            case R.id.save_button:
                // Only entries in the current filtered list are checked, so selected entries
                // hidden by the search text are not returned.
                for (int i = 0; i < userSearchData.size() ; i++){
                    if( userSearchData.get(i).getIs_Selected())
                        selectedData.add(userSearchData.get(i));
                }
                Intent choice = new Intent();
                choice.putExtra(MEMBER_RESULT, selectedData);
                // The result code is 1, not RESULT_OK, so the caller must test for 1.
                setResult(1, choice);
                finish();
                break;
            default :
                break;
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
        String str = searchTxt.getText().toString();
        userSearchData.clear();
        // Empty text restores every entry.
        if (str.equals("")) {
                for (int i = 0; i < userData.size(); i++) {
                    userSearchData.add(userData.get(i));
            }
        } else {
                for (int i = 0; i < userData.size(); i++) {
                    // Case-insensitive substring match on the name, so "an" matches both "Anna"
                    // and "Dan".
                    if (userData.get(i).getContactsName().toLowerCase().contains(str.toLowerCase())){
                        userSearchData.add(userData.get(i));
                }
            }
        }
        // Selection flags live on the shared objects, so a filtered-out entry keeps its check
        // state when it reappears.
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Only reveals the search bar. Nothing here hides it again.
     */
    private View.OnClickListener rightNavBarButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightButton:
                    user_search_lin.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Reads the activity's static userSearchData directly, so it needs no list of its own and
     * shows whatever the activity last put there. Unlike the package-level adapter, it always
     * takes the avatar from the contacts provider and rounds it with its own getRoundedBitmap.
     */
    public static class UserAdapter extends BaseAdapter {


        private LayoutInflater inflater = null;
        private Context context;

        public UserAdapter(Context c) {
            super();
            context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return userSearchData.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflates against parent without attaching, so the row's XML layout parameters
                // are resolved for the list view.
                view = inflater.inflate(R.layout.item_contacts_list, parent, false);
            }
            TextView user_name = (TextView) view.findViewById(R.id.user_name);
            TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
            if(userSearchData.get(position).getIs_Phone()) {
                user_name.setText(userSearchData.get(position).getContactsName());
                String phoneNumber = userSearchData.get(position).getContactsPhone();
                user_phone.setText(phoneNumber);
    		}
            else {
                user_name.setText(userSearchData.get(position).getContactsMail());
                user_phone.setText(userSearchData.get(position).getContactsMail());
            }

            // A photo is looked up on every bind, including rebinds of recycled rows.
            Bitmap bm = openPhoto(userSearchData.get(position).getContactsImageId());
            ImageView user_image = (ImageView)view.findViewById(R.id.user_image);
            if (bm != null) {
                user_image.setImageBitmap(getRoundedBitmap(bm));
            } else {
                Bitmap userIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.user);
                user_image.setImageBitmap(getRoundedBitmap(userIcon));

            }
            if (userSearchData.get(position).getIs_dordatix_user()) {
                ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.VISIBLE);
            }else {
                ((ImageView) view.findViewById(R.id.appin_check)).setVisibility(View.GONE);
            }
            // Rows are recycled, so the phone row and check image are set from the flag on every
            // bind.
            boolean selected = userSearchData.get(position).getIs_Selected();
            view.findViewById(R.id.lin_user_phone).setVisibility(selected ? View.VISIBLE : View.GONE);
            ((ImageView) view.findViewById(R.id.check)).setImageResource(selected ? R.drawable.chk_big_1 : R.drawable.chk_big_0);
            // A fresh listener captures this position. Tapping toggles the flag and updates this
            // view directly instead of calling notifyDataSetChanged.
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
         * Returns null when the contact has no photo. The stream is closed in finally, and a
         * failure on close is ignored.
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
        /**
         * Crops a bitmap to the ellipse inscribed in its bounds, which is a circle for a square
         * image, and returns a new ARGB_8888 bitmap of the same size. The input is recycled, so
         * callers must not use it afterwards.
         */
        public static Bitmap getRoundedBitmap(Bitmap bitmap) {

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xff888888;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // Starts fully transparent so everything outside the oval stays clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Only the opaque alpha of this color matters, because it marks where the source may
            // be drawn.
            canvas.drawOval(rectF, paint);
            // SRC_IN keeps source pixels only where the oval was drawn and uses the source color
            // there.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // This frees the input's pixels, which is why each bind decodes a fresh bitmap to pass
            // in.
            bitmap.recycle();
            return output;
        }
    }

}
