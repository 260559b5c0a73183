/*
 * Shows a shared item that another user sent, and lets the current user accept or decline it.
 * onCreate reads the item's object ID from the intent extras, loads the item through Server, then
 * looks up its creator. Only when both succeed does updateView fill the screen, after which the
 * creator photo, item image and media file download in the background. Accepting sets the user's
 * flag in the item's parallel attendee lists and adds the item to the user's inviteEventList;
 * declining removes the user from both lists. While the activity exists it listens on the EventBus
 * and redraws when this same item is reported updated.
 */
package com.dordatix.Activities;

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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.DordatixApplication;
import com.dordatix.EventBus.EventUpdatedEvent;
import com.dordatix.Model.Event;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AcceptMsgActivity extends Activity implements View.OnClickListener {
    /**
     * These are seconds, not milliseconds: HOUR is 3600 and DAY is 86400, matched against the
     * notification period stored on the item.
     */
    private final static Integer HOUR = 60 * 60;
    private final static Integer DAY = 24 * HOUR;
    /**
     * Static, so the last downloaded item image outlives this activity instance; each image
     * download replaces it.
     */
    private static Bitmap bitmap = null;
    /**
     * Read only by fetchBitmapBytes.
     */
    private static Bitmap userIcon = null;
    /**
     * Null until GetEventByID returns an item; the accept and decline handlers and the media
     * callback read it.
     */
    public Event event = null;
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;
    TextView repeatText;
    TextView dateText;
    TextView whereText;
    TextView inviteCreatorText;
    TextView attendeeText;
    TextView eatTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    ImageView itemImage;
    LinearLayout whereLayout;
    private Context mContext;
    private ProgressDialog dialog;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private Button acceptBtn;
    private Button declineBtn;
    /**
     * The item's creator, found by its creatorID; updateView reads it, and onEvent redraws only
     * once it is set.
     */
    private ParseUser invitedUser;
    private TextView invitedName;
    private ImageView img_user_photo;

    private TextView agendaName;
    private TextView agendaSubjectName;
    private TextView startTimeLabel;
    private TextView endTimeLabel;
    private TextView notificationBefore;
    private TextView soundCheck;

    private RelativeLayout mediaItemLin;
    private ImageView mediaPlay;
    private ImageView mediaType;
    /**
     * Local path of the downloaded media file, which the play button opens.
     */
    private String mediaPath;

    /**
     * Media mode copied from the item: 1 opens as video and 2 as audio, which also gets the voice
     * icon; other values make the play button do nothing.
     */
    private int type;
    /**
     * Object ID of the item shown, taken from the intent extras.
     */
    private String parseObjectID;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the custom exit animation in place of the default one; it follows
        // super.onBackPressed so that it applies to the finishing transition.
        overridePendingTransition(R.animator.in_place, R.animator.show_out_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_msg);
        // Injection must come before any use of navBarView below.
        ButterKnife.inject(this);
        // Registered here and unregistered in onDestroy, so the bus stops delivering updates once
        // the screen is destroyed.
        EventBus.getDefault().register(this);

        mContext = this;

        // Null images leave the bar without left and right buttons.
        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
        startTimeLabel = (TextView) findViewById(R.id.dateTextLabel);
        dateText = (TextView) findViewById(R.id.dateText);
        repeatText = (TextView) findViewById(R.id.repeatText);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        endTimeLayout = (LinearLayout) findViewById(R.id.endTimeLayout);
        startTimeLayout = (LinearLayout) findViewById(R.id.startTimeLayout);
        whereLayout = (LinearLayout) findViewById(R.id.whereLayout);
        whereText = (TextView) findViewById(R.id.whereText);
        attendeeText = (TextView) findViewById(R.id.attendeeText);
        itemImage = (ImageView) findViewById(R.id.itemImage);
        invitedName = (TextView) findViewById(R.id.invitedName);
        img_user_photo = (ImageView) findViewById(R.id.img_user_photo);
        acceptBtn = (Button) findViewById(R.id.accept_button);
        acceptBtn.setOnClickListener(this);
        declineBtn = (Button) findViewById(R.id.decline_button);
        declineBtn.setOnClickListener(this);
        agendaName = (TextView)findViewById(R.id.agendaName);
        agendaSubjectName = (TextView)findViewById(R.id.agendaSubjectName);
        notificationBefore = (TextView)findViewById(R.id.before_hour_txt);
        soundCheck = (TextView)findViewById(R.id.sound_check_txt);

        mediaItemLin = (RelativeLayout) findViewById(R.id.media_item_lin);
        // Stays hidden until the media file has been written to storage.
        mediaItemLin.setVisibility(View.GONE);

        mediaPlay = (ImageView)findViewById(R.id.img_media_play);
        mediaType = (ImageView)findViewById(R.id.img_media_type);
        
        mediaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure, such as no app being able to view the type, is only logged.
                try {
                    Uri uri = Uri.fromFile(new File(mediaPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (type == 1) {
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    } else if (type == 2) {
                        intent.setDataAndType(uri, "audio/*");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            }
        });

        // Without extras nothing is loaded and the screen stays as laid out.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parseObjectID = extras.getString(Event.ObjectIDKey);
            // The spinner stays up until the creator lookup fails, a file download callback
            // dismisses it, or onPause runs.
            dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
            // Blanks the texts and hides the place row before the data arrive.
            clearView();
            Server.getInstance().GetEventByID(this, parseObjectID, new LoadEventsCallback() {
                @Override
                public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                    // Only the first item returned is used.
                    if (events.size() > 0 && events.get(0) != null) {
                        event = new Event();
                        event = events.get(0);
                        // The creator is looked up by objectId, and updateView runs only after
                        // this second query succeeds, since it reads invitedUser.
                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        query.whereEqualTo("objectId", event.getString("creatorID"));
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> parseUsers, ParseException e) {
                                if (parseUsers != null && parseUsers.size() > 0) {
                                    invitedUser = parseUsers.get(0);
                                    updateView(event);
                                } else {
                                    Utils.dismissSpinner(dialog);
                                }
                            }
                        });
                    } else {
                        Utils.dismissSpinner(dialog);
                    }
                }
            });
        }

        Analytics.getInstance(this).ViewEventScreen();
    }

    /**
     * Fills every view from anEvent and invitedUser, then starts the background downloads. The
     * initial load calls it once and onEvent calls it again, so it sets texts without clearing
     * them first.
     */
    private void updateView(final Event anEvent) {

        // Falls back to the username when the profile name is missing or empty, then appends the
        // shared-by label.
        if (invitedUser.getString("name") != null && !invitedUser.getString("name").equals("")) {
            invitedName.setText(invitedUser.getString("name") + " " + getString(R.string.shared_user_label));
        } else {
            invitedName.setText(invitedUser.getUsername() + " " + getString(R.string.shared_user_label));
        }

        ParseFile userPhotoResourceFile = invitedUser.getParseFile("userPhoto");
        if (userPhotoResourceFile != null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        // The photo is sampled down to the view's size, scaled to fit, then cut to
                        // a circle; a failed download leaves the view unchanged.
                        Bitmap userPhoto = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                        userPhoto = ImageUtils.scaleToFit(userPhoto, img_user_photo.getWidth(), img_user_photo.getHeight());
                        img_user_photo.setImageBitmap(getRoundedBitmap(userPhoto));
                    }
                }
            });
        } else {
            // Without a stored photo, the default user drawable is shown.
            img_user_photo.setImageResource(R.drawable.user);
        }

        event = anEvent;

        // An item without its own name shows its subject name instead, with the subject note in
        // the second row.
        if (anEvent.getName() != null) {
            agendaName.setText(event.getName());
            agendaSubjectName.setVisibility(View.GONE);
        } else {
            agendaName.setText(event.getNameOfSubject());
            agendaSubjectName.setVisibility(View.VISIBLE);
            agendaSubjectName.setText(event.getNoteOfSubject());
        }

        // Only the first stored period is shown. For example, 7200 seconds equals 2*HOUR and shows
        // "2h", and 86400 shows "1d"; a value such as 1800 matches none of them and also shows
        // "1h".
        if (event.getNotificationsPeriod()!=null && event.getNotificationsPeriod().size()!=0){
            Integer period = (Integer) event.getNotificationsPeriod().get(0);
            if (period.intValue() == HOUR) {
                notificationBefore.setText("1h");
            } else if (period == 2*HOUR) {
                notificationBefore.setText("2h");
            } else if (period == 3*HOUR) {
                notificationBefore.setText("3h");
            } else if (period == 5*HOUR) {
                notificationBefore.setText("5h");
            } else if  (period.intValue() == DAY) {
                notificationBefore.setText("1d");
            } else {
                notificationBefore.setText("1h");
            }
        }

        if (event.getSoundNotification()) {
            soundCheck.setText(getString(R.string.YES));
        } else {
            soundCheck.setText(getString(R.string.NO));
        }

        // When the place is empty, the place row stays hidden as clearView left it.
        if (!anEvent.getWhere().equals("")) {
            whereLayout.setVisibility(View.VISIBLE);
            whereText.setText(anEvent.getWhere());
        }

        // Category 2 items show a due date and an amount instead of start and end times. The
        // amount gets a dollar sign when getIsUsd is true and a euro sign otherwise.
        if (anEvent.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {
            startTimeLabel.setText(getString(R.string.due_date_label_));
            String startText = "";
            startText += Utils.getDateFormatterFortime().format(anEvent.getStartDate());

            String tempText = getString(R.string.amount_label)+": ";
            tempText +=  anEvent.getAmount();
            if (anEvent.getIsUsd()) {
                tempText += " $" ;
            } else {
                tempText += " \u20ac";
            }

            dateText.setText(startText);
            repeatText.setText(tempText);
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);

        } else {

            dateText.setText(Utils.getDateFormatter().format(event.getStartDate()));
            dateText.setText(Utils.getDateFormatterFortime().format(event.getStartDate()));
            // Converts the 24-hour clock to 12-hour text: hour 0 with 5 minutes shows as
            // "12:05AM", hour 12 with 30 minutes as "12:30PM", and hour 15 with 7 minutes as
            // "3:07PM". Minutes are zero-padded using US digits.
            if (event.getStartDate().getHours() <= 12) {
                startTimeText.setText((event.getStartDate().getHours() == 0 ? 12 : event.getStartDate().getHours()) + ":" + String.format(Locale.US, "%02d", event.getStartDate().getMinutes()) + (event.getStartDate().getHours() == 12 ? "PM" : "AM"));
            } else {
                startTimeText.setText((event.getStartDate().getHours()-12) + ":" + String.format(Locale.US, "%02d", event.getStartDate().getMinutes()) + "PM");
            }

            // An empty repeat description means a one-off item, so the row shows the end date and
            // the end time is filled in. A repeating item shows its description and hides the end
            // time row.
            String tempText = event.getRepeatDescription();
            if (tempText.equals("")) {
                tempText = getString(R.string.end_label) + "   " + Utils.getDateFormatterFortime().format(event.getEndDate());
                if (event.getEndDate().getHours() <= 12) {
                    endTimeText.setText((event.getEndDate().getHours() == 0 ? 12 : event.getEndDate().getHours()) + ":" + String.format(Locale.US, "%02d", event.getEndDate().getMinutes()) + (event.getEndDate().getHours() == 12 ? "PM" : "AM"));
                } else {
                    endTimeText.setText((event.getEndDate().getHours()-12) + ":" + String.format(Locale.US, "%02d", event.getEndDate().getMinutes()) + "PM");
                }

            } else {
                endTimeLayout.setVisibility(View.GONE);
            }


            repeatText.setText(tempText);
        }

        // The image and media downloads run in parallel, and each dismisses the spinner when it
        // completes.
        ParseFile imageResourceFile = event.getImageResourceFile();
        if (imageResourceFile != null) {
            imageResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    Utils.dismissSpinner(dialog);
                    if (e == null) {

                        // Decoded at the view's size and cropped to fill it; the result is kept in
                        // the static bitmap field.
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, itemImage.getWidth(), itemImage.getHeight());
                        bitmap = ImageUtils.scaleCropToFit(b, itemImage.getWidth(), itemImage.getHeight());
                        itemImage.setImageBitmap(bitmap);
                    }
                }
            });
        }


        // Final because the download callback reads its name.
        final ParseFile mediaResourceFile = event.getMediaResourceFile();

        if (mediaResourceFile != null) {
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    Utils.dismissSpinner(dialog);
                    if (e == null) {
                        // Any earlier file with the same server name under dordatixPath is removed
                        // before the new bytes are written.
                        File file = new File(Constants.dordatixPath + mediaResourceFile.getName());
                        file.delete();
                        try {
                            FileOutputStream fOut = new FileOutputStream(file);
                            try {
                                fOut.write(bytes);
                                fOut.flush();
                            } finally {
                                fOut.close();
                            }

                            // The media row and play button appear only after the bytes have been
                            // written to the file.
                            mediaItemLin.setVisibility(View.VISIBLE);
                            type = event.getMediaMode();
                            mediaPath = Constants.dordatixPath + mediaResourceFile.getName();
                            if (type == 2) {
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                            }
                        } catch (Exception x) {
                            Log.d("SHARE", x.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the views the initial load will fill, so layout text does not show while loading; the
     * attendee count starts at "0".
     */
    private void clearView() {
        agendaName.setText("");
        dateText.setText("");
        repeatText.setText("");
        whereText.setText("");
        attendeeText.setText("0");
        whereLayout.setVisibility(View.GONE);
    }

    /**
     * Draws a gray oval the size of the bitmap on a transparent canvas, then draws the bitmap with
     * SRC_IN so only the pixels inside the oval remain. A 100x100 input gives a circle of diameter
     * 100, and a 120x80 input gives an ellipse. The input bitmap is recycled, so callers must not
     * use it afterwards.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.GRAY;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here as well, so a spinner still showing when the screen is left does not
        // outlive it.
        Utils.dismissSpinner(dialog);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view ID.
        switch (v.getId()) {
            case R.id.decline_button: {
                setDecline();
            }
            break;
            case R.id.accept_button : {
                setAccept();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Links the shown item to the current user through an InviteEvent saved by Server. Both
     * callback variants dismiss the spinner, set result 1 and finish, whatever isSuccess holds.
     */
    public void setInvitedEvent() {
        InviteEvent invitedEvent = new InviteEvent();
        invitedEvent.setEventId(event.getObjectId());
        invitedEvent.setUserId(User.getID());

        dialog = Utils.showSpinnerWithText(this, getString(R.string.updating_message), dialog);
        Server.getInstance().SaveInvitedEvent(this, invitedEvent, new ServerOperationDoneCallback() {
            @Override
            public void ServerOperationDone(boolean isSuccess) {
                Utils.dismissSpinner(dialog);
                setResult(1);
                finish();
            }

            @Override
            public void ServerOperationDone(boolean isSuccess, String objectId) {
                Utils.dismissSpinner(dialog);
                setResult(1);
                finish();
            }
        });
    }

    /**
     * Logs the accept, plus a share event or share task depending on the item's type, before
     * changing any data.
     */
    private void setAccept() {
        Analytics.getInstance(this).AcceptEvent(true);

        if (event.getEventType()) {
            Analytics.getInstance(this).ShareEvent(event.getName());
        }
        else {
            Analytics.getInstance(this).ShareTask(event.getName());
        }

        ParseUser currentUser = ParseUser.getCurrentUser();
        String userObjectID = currentUser.getObjectId();
        // The two lists are parallel: the user ID at index i in the attendee list has its accepted
        // flag at index i in the ID list.
        ArrayList<String> currentAttendeeList = event.getAttendeeList();
        ArrayList<Boolean> currentAttendeeListID = event.getAttendeeListID();

        Boolean is_contain = false;

        for (int i=0; i<currentAttendeeList.size(); i++) {
            // Only an entry for this user that is not yet accepted is changed; a user who has
            // already accepted or is absent falls through to the plain finish below.
            if (currentAttendeeList.get(i).equals(userObjectID) && (currentAttendeeListID.get(i)==false)) {
                is_contain = true;
                currentAttendeeListID.set(i, true);
                event.setAttendeeListID(currentAttendeeListID);
                dialog = Utils.showSpinnerWithText(this, getString(R.string.accepting_message), dialog);
                // The item is saved first, and only if that succeeds is its ID added to the user's
                // inviteEventList and the user saved. Either way, the screen closes when the last
                // save returns.
                event.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        if (e == null) {
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            ArrayList<String> inviteEventList = User.getInviteEventList();
                            inviteEventList.add(event.getObjectId());
                            currentUser.put("inviteEventList", inviteEventList);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(com.parse.ParseException e) {
                                    Utils.dismissSpinner(dialog);
                                    finish();
                                }
                            });
                        } else {
                            Utils.dismissSpinner(dialog);
                            finish();
                        }
                    }
                });
            }
        }

        if (is_contain == false) {
            finish();
        }
    }

    /**
     * Compresses userIcon to JPEG at quality 70 and returns the bytes. The bitmap is recycled
     * afterwards unless it is the application's shared placeholder, which is left intact.
     */
    protected byte[] fetchBitmapBytes() {
        Bitmap bm = userIcon;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        if (bm != DordatixApplication.getPlaceHolder()) {
            ImageUtils.SafeRecycleBitMap(bm);
        }
        return stream.toByteArray();
    }

    /**
     * Removes this user's entry from both parallel attendee lists at the same index, so the lists
     * stay aligned. It then saves the item in the background without waiting for the result.
     */
    private void setDecline() {

        ParseUser currentUser = ParseUser.getCurrentUser();
        String userObjectID = currentUser.getObjectId();
        ArrayList<String> currentAttendeeList = event.getAttendeeList();
        ArrayList<Boolean> currentAttendeeListID = event.getAttendeeListID();

        for (int i=0; i<currentAttendeeList.size(); i++) {
            if (currentAttendeeList.get(i).equals(userObjectID)) {
                currentAttendeeList.remove(i);
                currentAttendeeListID.remove(i);
                event.setAttendeeList(currentAttendeeList);
                event.setAttendeeListID(currentAttendeeListID);
                dialog = Utils.showSpinnerWithText(this, getString(R.string.declining_message), dialog);
                event.saveInBackground();
                Utils.dismissSpinner(dialog);
                finish();
            }
        }

        // Also reached when the user is not in the attendee list, closing the screen without
        // saving.
        finish();
    }

    /**
     * Refetches this screen's item when the bus reports it updated and redraws with it. invitedUser
     * must already be set by the initial load, because updateView reads it. Other items' updates
     * leave it alone (a screen whose item was deleted has no invitedUser).
     */
    public void onEvent(EventUpdatedEvent event) {
        if (!event.parseObjectID.equals(parseObjectID))
            return;
        // Refetches the item by ID rather than using the bus payload, so the view shows the
        // server's copy.
        Server.getInstance().GetEventByID(this, event.parseObjectID, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                if (events.size() > 0) {
                    Event updatedItem = events.get(0);
                    if (updatedItem != null && invitedUser != null) {
                        updateView(updatedItem);
                    }
                }
            }
        });
    }
}
