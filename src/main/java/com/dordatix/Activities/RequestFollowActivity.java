/*
 * Screen shown for a follow request from another user, identified by an ID in the launch intent.
 * On start it loads that user's name and photo, then both users' Follow records. Accepting adds
 * the requester to the current user's followMe list and the current user to the requester's
 * myFollow list, saving only the records that change. A pending-save counter and a stored error
 * join the background saves, so the screen finishes only after every save has reported and none
 * failed; otherwise an error is shown. Declining just closes the screen.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Model.Follow;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadFollowCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestFollowActivity  extends Activity {
    /**
     * Key for the requester's ID, used both in the launch intent extras and in the saved-instance
     * bundle.
     */
    public static final String USER_ID = "USER_ID";

    private ProgressDialog dialog;

    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    private String userID;
    private ParseUser requestUser;
    /**
     * Follow records of the requester and of the current user. getFollows sets both, using new
     * records where none are stored.
     */
    private Follow userFollowObject;
    private Follow myFollowObject;
    /**
     * These start empty and are replaced by the records' stored lists once getFollows finds them;
     * accept then edits these lists in place.
     */
    private ArrayList<String> userFollowList;
    private ArrayList<String> myFollowList;

    private ImageView imgUserPhoto;
    private TextView txtMsg;

    /**
     * Number of background saves started by accept that have not yet reported back; onSaveDone
     * counts it down.
     */
    private int pendingSaves;
    /**
     * Error reported by those saves, kept so that the final callback can choose between showing a
     * message and finishing.
     */
    private ParseException saveError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_follow);
        ButterKnife.inject(this);

        myFollowList = new ArrayList<>();
        userFollowList = new ArrayList<>();

        // Clears both navigation bar button images.
        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
        requestUser = null;

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                userID= null;
            } else {
                userID= extras.getString(USER_ID);
            }
        } else {
            // Reads back the ID that onSaveInstanceState wrote when the activity is recreated.
            userID= (String) savedInstanceState.getSerializable(USER_ID);
        }

        imgUserPhoto = (ImageView) findViewById(R.id.imgUserPhoto);
        txtMsg  = (TextView) findViewById(R.id.txtMsg);

        View decline = findViewById(R.id.decline_button);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View accept = findViewById(R.id.accept_button);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept does nothing until the requester's user record has loaded.
                if (requestUser != null){
                    dialog = Utils.showSpinnerWithText(RequestFollowActivity.this, getString(R.string.updating_message), dialog);
                    // Reset on each press so that counts and errors from an earlier attempt do not
                    // carry over.
                    pendingSaves = 0;
                    saveError = null;
                    // Adds the requester to the current user's followMe list only if it is absent.
                    // A failed save removes the ID again, so a later press adds it back.
                    if (!Utils.isContain(myFollowList,userID)){
                        myFollowList.add(userID);
                        myFollowObject.setUserID(User.getID());
                        myFollowObject.setFollowMe(myFollowList);
                        // Each save that is started adds one here, and its callback removes one in
                        // onSaveDone.
                        pendingSaves++;
                        myFollowObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    myFollowList.remove(userID);
                                }
                                onSaveDone(e);
                            }
                        });
                    }
                    // Mirror step for the requester's record: adds the current user to its
                    // myFollow list and sets its owner ID to the requester.
                    if (!Utils.isContain(userFollowList, User.getID())){
                        userFollowList.add(User.getID());
                        userFollowObject.setUserID(userID);
                        userFollowObject.setMyFollow(userFollowList);
                        pendingSaves++;
                        userFollowObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    userFollowList.remove(User.getID());
                                }
                                onSaveDone(e);
                            }
                        });
                    }
                    // The saves run in the background; the spinner is dismissed and the screen
                    // closed once they have all succeeded.
                    if (pendingSaves == 0) {
                        // Both lists already held the other ID, so no save was started and no
                        // callback will close the spinner or the screen.
                        Utils.dismissSpinner(dialog);
                        finish();
                    }

                }
            }
        });

        getRequestUser();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USER_ID, userID);
    }

    /**
     * Joins the background saves. Each call records any error and decrements the counter, and the
     * call that brings the counter to zero dismisses the spinner and either toasts the error or
     * finishes. Example with two saves where the first fails: the first call stores its error and
     * leaves one pending; the second succeeds, reaches zero and shows the first error, so the
     * screen stays open. If both fail, the later error is the one shown.
     */
    private void onSaveDone(ParseException e) {
        if (e != null) {
            saveError = e;
        }
        if (--pendingSaves == 0) {
            Utils.dismissSpinner(dialog);
            if (saveError != null) {
                Toast.makeText(this, saveError.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }

    private void getRequestUser(){
        // The spinner opened here is dismissed in getFollows' callback, not in this query's
        // callback.
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId", userID);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                // getFollows runs whatever the user lookup returned, so the Follow records load
                // even when the requester is not found.
                getFollows();
                if (e == null){
                    // No match leaves requestUser null, which keeps the accept button inert.
                    if (list.size() > 0){
                        RequestFollowActivity.this.requestUser = list.get(0);
                        String username = RequestFollowActivity.this.requestUser.getString("name");
                        // Falls back to the username when the user has no name field.
                        if (username == null){
                            username = RequestFollowActivity.this.requestUser.getUsername();
                        }

                        RequestFollowActivity.this.txtMsg.setText(username + " " + getString(R.string.request_follow_label));

                        ParseFile userPhotoResourceFile = RequestFollowActivity.this.requestUser.getParseFile("userPhoto");
                        if(userPhotoResourceFile != null){
                            userPhotoResourceFile.getDataInBackground(new GetDataCallback()
                            {
                                @Override
                                public void done(byte[] data, com.parse.ParseException e)
                                {
                                    // The file was fetched from Parse, so set it on the image view
                                    if(e == null)
                                    {
                                        // Decodes the photo sampled toward the image view's
                                        // current size, scales it to fit that size and shows it
                                        // rounded. Without a photo, or on a fetch error, the
                                        // rounded default user icon is shown instead.
                                        Bitmap userPhoto = ImageUtils.decodeSampledBitmapByteArray(data, RequestFollowActivity.this.imgUserPhoto.getWidth(), RequestFollowActivity.this.imgUserPhoto.getHeight());
                                        userPhoto = ImageUtils.scaleToFit(userPhoto, RequestFollowActivity.this.imgUserPhoto.getWidth(), RequestFollowActivity.this.imgUserPhoto.getHeight());
                                        RequestFollowActivity.this.imgUserPhoto.setImageBitmap(Utils.getRoundedBitmap(userPhoto));
                                    }
                                    else
                                    {
                                        // We will use the default image
                                        Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                                        RequestFollowActivity.this.imgUserPhoto.setImageBitmap(Utils.getRoundedBitmap(userIcon));
                                    }
                                }
                            });
                        }
                        else{
                            // We will use the default image
                            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                            RequestFollowActivity.this.imgUserPhoto.setImageBitmap(Utils.getRoundedBitmap(userIcon));
                        }
                    }
                }
            }
        });
    }

    private void getFollows(){
        ArrayList<String> userIDs = new ArrayList<>();
        userIDs.add(User.getID());
        userIDs.add(userID);

        // Requests the Follow records of both the current user and the requester in a single call.
        Server.getInstance().LoadFollowsWithUserID(this, true, userIDs, new LoadFollowCallback() {
            @Override
            public void loadFollowsDone(ArrayList<Follow> follows, boolean is_success) {
                // Dismisses the spinner opened in getRequestUser, whatever the outcome of this
                // load.
                Utils.dismissSpinner(dialog);
                if (is_success){
                    if (follows != null && follows.size() > 0){
                        for (int i=0; i<follows.size(); i++){
                            // Each returned record is assigned to a side by its user ID; records
                            // with any other ID are ignored.
                            if (follows.get(i).getUserID().equals(User.getID())){
                                myFollowObject = follows.get(i);
                            }
                            else if (follows.get(i).getUserID().equals(userID)){
                                userFollowObject = follows.get(i);
                            }
                        }
                        if (myFollowObject != null){

                            // Adopts the stored list so that accept edits it directly. When no
                            // stored record exists, a new Follow is made and the list stays the
                            // empty one created in onCreate.
                            myFollowList = myFollowObject.getFollowMe();
                        }
                        else{
                            myFollowObject = new Follow();
                        }
                        if (userFollowObject != null){
                            userFollowList = userFollowObject.getMyFollow();
                        }
                        else{
                            userFollowObject = new Follow();
                        }
                    }
                    else{
                        // When no records come back, and also when the load fails, both sides get
                        // new Follow objects, so accept still has records to fill in and save.
                        userFollowObject = new Follow();
                        myFollowObject = new Follow();
                        Utils.dismissSpinner(dialog);
                    }
                }
                else{
                    userFollowObject = new Follow();
                    myFollowObject = new Follow();
                }
            }
        });

    }
}
