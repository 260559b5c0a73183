/*
 * Binds a list of Parse users to rows that show the name, the userLocation text and a photo, and
 * wires each row to follow and profile actions. getView reads each field from the user at the
 * given position. The photo is fetched in the background and decoded to the image view's current
 * size; if there is no file or the download fails, setUserPhoto shows a bundled placeholder. A
 * follow tap shows a spinner held in the shared dialog field and dismisses it when the server
 * callback returns. Row clicks cast the context to Activity, so the adapter needs an Activity
 * context.
 */
package com.dordatix.Activities.Search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.Activities.Profile.UserProfileActivity;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.ParseEventCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class NearByFriendsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * After the constructor this field points at the caller's own list, so getCount and getView
     * read whatever that list holds at the time they are called.
     */
    private List<ParseUser> nearByFriendsModels = new ArrayList<ParseUser>();
    private Context context;
    /**
     * One spinner is shared by all rows; each follow tap passes the previous dialog to
     * Utils.showSpinnerWithText and stores the dialog it returns.
     */
    private ProgressDialog dialog;

    public NearByFriendsAdapter(Context context, int textViewResourceId,
                                List<ParseUser> nearByFriends) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.nearByFriendsModels = nearByFriends;
    }

    @Override
    public int getCount() {
        return nearByFriendsModels.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the ParseUser, so callers must index the list to get
        // the user.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on each call, so the listeners and the background photo load below
        // belong to this row alone.
        View itemView = inflater.inflate(R.layout.item_nearby_friends_list, null, false);

        final ImageView imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
        final TextView txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
        TextView txtLive = (TextView) itemView.findViewById(R.id.txtLive);

        txtUserName.setText((String) nearByFriendsModels.get(position).get("name"));
        txtLive.setText((String) nearByFriendsModels.get(position).get("userLocation"));

        ParseFile userPhotoResourceFile = nearByFriendsModels.get(position).getParseFile("userPhoto");
        if (userPhotoResourceFile != null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] imageData, ParseException e) {
                    if (e == null) {
                        // Sampled to the image view's width and height at the time of the
                        // callback, so a large photo is decoded near the view's size.
                        Bitmap userPhoto = ImageUtils.decodeSampledBitmapByteArray(imageData, imgPhoto.getWidth(), imgPhoto.getHeight());
                        imgPhoto.setImageBitmap(userPhoto);
                    } else {
                        setUserPhoto(imgPhoto);
                    }
                }
            });
        } else {
            setUserPhoto(imgPhoto);
        }

        Button btnFollow = (Button) itemView.findViewById(R.id.btnFollow);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = Utils.showSpinnerWithText(context, context.getString(R.string.updating_message), dialog);

                // The follow request is keyed by the user's phoneNumber; with none, the spinner is
                // closed at once and no request is sent.
                String userPhone = (String) nearByFriendsModels.get(position).get("phoneNumber");
                if (userPhone != null) {
                    Server.getInstance().RequestFollow(context, userPhone, new ParseEventCallback() {
                        @Override
                        public void done(String result) {
                            Utils.dismissSpinner(dialog);
                        }
                    });
                } else {
                    Utils.dismissSpinner(dialog);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, UserProfileActivity.class);
                // The profile screen receives the user's Parse objectId under USER_ID.
                intent.putExtra(UserProfileActivity.USER_ID, nearByFriendsModels.get(position).getObjectId());
                // The context is cast to Activity on the next line for the slide transition, which
                // throws for any other kind of context.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);

            }
        });

        return itemView;
    }

    /**
     * Shows the bundled user drawable when a row has no usable photo.
     */
    public void setUserPhoto(ImageView img_user_photo) {
        Bitmap image;
        image = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
        img_user_photo.setImageBitmap(image);
    }
}
