package com.dordatix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.dordatix.Utils.GpsInfo;
import com.dordatix.Views.DordatixNavigationBar;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows an invitation to an event loaded by object id from the intent extras. Accepting creates
 * two linked "PICK UP" events. Declining removes the current user from the attendee list.
 */
public class AcceptInivteActivity extends Activity implements View.OnClickListener {

	private TextView startTimeLabel;
	TextView attendeeText;
	TextView dateText;
	TextView eatTimeText;
	TextView inviteCreatorText;
	TextView repeatText;
	TextView whereText;
	private TextView startTimeText;
	private TextView endTimeText;

	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	LinearLayout whereLayout;
	ImageView itemImage;
	private TextView invitedName;
	private ImageView img_user_photo;

	private Button acceptBtn;
    private Button declineBtn;
	private TextView agendaName;
	private TextView agendaSubjectName;
	private TextView endTimeLabel;
	private ProgressDialog dialog;

    private RelativeLayout mediaItemLin;
    private ImageView mediaPlay;
    private String mediaPath;
    private ImageView mediaType;
    private int type;

	private TextView notificationBefore;
	private TextView soundCheck;
	private Context mContext;
	
	

    private String parseObjectID;

	private ParseUser invitedUser;
    
    /**
     * Durations are in seconds: HOUR is 3600 and DAY is 86400. Notification periods are compared
     * against these values.
     */
    private static final Integer HOUR = 60 * 60;
    private static final Integer DAY = HOUR * 24;
    /**
     * These bitmaps are static, so they outlive this activity instance. They are filled
     * asynchronously in onCreate and updateView, so they can still be null while a download is
     * pending.
     */
    private static Bitmap bitmap = null;
    private static Bitmap invitedUserIcon = null;
    private static Bitmap currentUserIcon;

    /**
     * is_flag1 is set when the first pickup save returns and is_flag2 when the second one returns.
     * Whichever callback arrives second dismisses the spinner and finishes the activity.
     */
    private boolean is_flag1 = false;
    private boolean is_flag2 = false;
    
    public Event event = null;

    private GpsInfo gps;

    public void setEvent(Event receivedEvent) {
        event = receivedEvent;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.in_place, R.animator.show_out_top);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_inivte);
		ButterKnife.inject(this);
		// Registered so that EventUpdatedEvent posts reach onEvent.
		EventBus.getDefault().register(this);
		mContext = this;
        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
		
         startTimeLabel =(TextView)findViewById(R.id.dateTextLabel);
         dateText =(TextView)findViewById(R.id.dateText);
         repeatText =(TextView)findViewById(R.id.repeatText);
         startTimeText =(TextView)findViewById(R.id.startTimeText);
         endTimeText =(TextView)findViewById(R.id.endTimeText);

         endTimeLayout =(LinearLayout)findViewById(R.id.endTimeLayout);
         startTimeLayout =(LinearLayout)findViewById(R.id.startTimeLayout);

         whereLayout =(LinearLayout)findViewById(R.id.whereLayout);
         whereText =(TextView)findViewById(R.id.whereText);
         attendeeText =(TextView)findViewById(R.id.attendeeText);
         itemImage =(ImageView)findViewById(R.id.itemImage);
         invitedName =(TextView)findViewById(R.id.invitedName);
         img_user_photo =(ImageView)findViewById(R.id.img_user_photo);

         acceptBtn =(Button)findViewById(R.id.accept_button);
         acceptBtn.setOnClickListener(this);
         declineBtn =(Button)findViewById(R.id.decline_button);
         declineBtn.setOnClickListener(this);
         agendaName =(TextView)findViewById(R.id.agendaName);
         agendaSubjectName = (TextView)findViewById(R.id.agendaSubjectName);
         notificationBefore =(TextView)findViewById(R.id.before_hour_txt);
         soundCheck =(TextView)findViewById(R.id.sound_check_txt);

         mediaItemLin = (RelativeLayout)findViewById(R.id.media_item_lin);
         mediaItemLin.setVisibility(View.GONE);
         mediaPlay = (ImageView)findViewById(R.id.img_media_play);
         mediaType = (ImageView)findViewById(R.id.img_media_type);

         mediaPlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.fromFile(new File(mediaPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if(type == 1){
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }else if(type == 2){
                        intent.setDataAndType(uri, "audio/*");
                        startActivity(intent);
                    }
                } catch (Exception e) {

                    Log.d("Error",e.getMessage());
                }
            }
         });

        // The current user's photo is decoded at 300x300. Without a photo the default user
        // drawable is used.
        ParseFile userPhotoResourceFile = ParseUser.getCurrentUser().getParseFile("userPhoto");
        if (userPhotoResourceFile != null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {

                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        currentUserIcon = ImageUtils.decodeSampledBitmapByteArray(data, 300, 300);
                    }

                }
            });
         }else {
             currentUserIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
         }
         
         // Without extras nothing is loaded and event stays null.
         Bundle extras = getIntent().getExtras();
         if (extras != null) {
        	 parseObjectID = extras.getString(Event.ObjectIDKey);
             dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);

             clearView();
        	 Server.getInstance().GetEventByID(this, parseObjectID, new LoadEventsCallback() {
                 public void loadEventsDone(ArrayList<Event> events, boolean success) {
                     // The spinner is dismissed on both paths. If either lookup finds nothing, the
                     // view stays as clearView left it.
                     if (events.size() > 0 && events.get(0) != null) {
                         event = events.get(0);
                         ParseQuery<ParseUser> query = ParseUser.getQuery();
                         // invitedUser is looked up by the event's creatorID field. The view is
                         // filled only once that user is found.
                         query.whereEqualTo("objectId",  event.getString("creatorID"));
                         query.findInBackground(new FindCallback<ParseUser>() {
                             public void done(List<ParseUser> parseUserList, ParseException e) {
                                 Utils.dismissSpinner(dialog);
                                 if (parseUserList != null && parseUserList.size() > 0) {
                                     invitedUser = parseUserList.get(0);
                                     updateView(event);
                                 }

                             }
                         });
                     } else {
                         Utils.dismissSpinner(dialog);
                     }
                 }
             });
         }

        getMyLocation();
	}

    private void updateView(Event event) {
        // Falls back to the username when name is null or empty.
        if (invitedUser.getString("name") == null || invitedUser.getString("name").equals("")) {
            invitedName.setText(invitedUser.getUsername() + " " + getString(R.string.invited_user_label));
        } else {
            invitedName.setText(invitedUser.getString("name") + " " + getString(R.string.invited_user_label));
        }

        /** User Image **/
        ParseFile userPhotoResourceFile = invitedUser.getParseFile("userPhoto");
        if (userPhotoResourceFile != null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {

                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        // The photo is decoded twice. The first copy is kept as invitedUserIcon
                        // for setAccept. The second is scaled and passed to getRoundedBitmap,
                        // which recycles its input, so the two must not share one bitmap.
                        invitedUserIcon = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());

                        Bitmap userPhoto = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());

                        userPhoto=ImageUtils.scaleToFit(userPhoto, img_user_photo.getWidth(), img_user_photo.getHeight());

                        img_user_photo.setImageBitmap(getRoundedBitmap(userPhoto));
                    }
                }
            });
        }else {
            invitedUserIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            img_user_photo.setImageResource(R.drawable.user);
        }

        // Stored so that later callbacks and the accept and decline handlers use the latest event.
        this.event = event;
        if (event.getName() != null) {
            agendaName.setText(this.event.getName());
            agendaSubjectName.setVisibility(View.GONE);
        } else {
            agendaName.setText((this.event.getNameOfSubject()));
            agendaSubjectName.setVisibility(View.VISIBLE);
            agendaSubjectName.setText(this.event.getNoteOfSubject());
        }

        // Only the first notification period is shown. Comparing with an int unboxes the Integer,
        // so the match is numeric. For example, 7200 shows "2h", and any unlisted value falls back
        // to "1h".
        if (event.getNotificationsPeriod() != null && event.getNotificationsPeriod().size() != 0) {
            Integer notificationPeriod = (Integer) event.getNotificationsPeriod().get(0);
            if (notificationPeriod == HOUR.intValue()) {
                notificationBefore.setText("1h");
            } else if (notificationPeriod == HOUR * 2) {
                notificationBefore.setText("2h");
            } else if (notificationPeriod == HOUR * 3) {
                notificationBefore.setText("3h");
            } else if (notificationPeriod == HOUR * 5) {
                notificationBefore.setText("5h");
            } else if (notificationPeriod == DAY.intValue()) {
                notificationBefore.setText("1d");
            } else {
                notificationBefore.setText("1h");
            }
        }
        if (event.getSoundNotification() == true) {
            soundCheck.setText(getString(R.string.YES));
        } else {
            soundCheck.setText(getString(R.string.NO));
        }
        // getWhere must not be null. The location row is shown only for a non-empty value.
        if (!event.getWhere().equals("")) {
            whereLayout.setVisibility(LinearLayout.VISIBLE);
            whereText.setText(event.getWhere());
        }

        // Category 2 shows a due date and an amount instead of start and end times. The currency
        // sign is $ when getIsUsd is true and the euro sign otherwise.
        if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {

            startTimeLabel.setText(getString(R.string.due_date_label_));

            String startText = "";
            startText = startText + Utils.getDateFormatterFortime().format(event.getStartDate());
            String tempText = getString(R.string.amount_label)+": ";
            tempText = tempText +event.getAmount();
            if (event.getIsUsd()) {
                tempText=tempText+" $";
            } else {
                tempText = tempText+" \u20ac";
            }
            dateText.setText(startText);
            repeatText.setText(tempText);

            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);

        } else {
            dateText.setText(Utils.getDateFormatter().format(event.getStartDate()));
            dateText.setText(Utils.getDateFormatterFortime().format(event.getStartDate()));

            if (event.getStartDate().getHours() <= 12) {
                startTimeText.setText((event.getStartDate().getHours() == 0 ? 12 : event.getStartDate().getHours())+":"+String.format(Locale.US, "%02d", event.getStartDate().getMinutes())+(event.getStartDate().getHours() == 12 ? "PM" : "AM"));
            } else {
                // Hours from 13 to 23 are shown minus 12, so 15 becomes "3" with PM.
                startTimeText.setText((event.getStartDate().getHours()-12)+":"+String.format(Locale.US, "%02d", event.getStartDate().getMinutes())+"PM");
            }

            String tempText = (event.getRepeatDescription());

            // An empty repeat description shows the end date and time. Otherwise the end-time row
            // is hidden and repeatText shows the description.
            if (tempText.equals("")){
                tempText = getString(R.string.end_label)+"   ";
                tempText = tempText + Utils.getDateFormatterFortime().format(event.getEndDate());

                if (event.getEndDate().getHours() <= 12) {
                    endTimeText.setText((event.getEndDate().getHours() == 0 ? 12 : event.getEndDate().getHours())+":"+String.format(Locale.US, "%02d", event.getEndDate().getMinutes())+(event.getEndDate().getHours() == 12 ? "PM" : "AM"));
                } else {
                    endTimeText.setText((event.getEndDate().getHours()-12)+":"+String.format(Locale.US, "%02d", event.getEndDate().getMinutes())+"PM");
                }
            }else {
                endTimeLayout.setVisibility(View.GONE);
            }
            repeatText.setText(tempText);
        }

        /** Event Image **/
        ParseFile imageResourceFile = event.getImageResourceFile();
        if (imageResourceFile != null) {
            imageResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, itemImage.getWidth(), itemImage.getHeight());
                        bitmap = ImageUtils.scaleCropToFit(b, itemImage.getWidth(), itemImage.getHeight());
                        // The intermediate bitmap is recycled only when scaleCropToFit returned a
                        // new one. Recycling the displayed bitmap would break the ImageView.
                        if (b != bitmap) {
                            ImageUtils.SafeRecycleBitMap(b);
                        }
                        itemImage.setImageBitmap(bitmap);
                    }
                }
            });
        }

        ParseFile mediaResourceFile = event.getMediaResourceFile();
        if (mediaResourceFile != null) {
            mediaResourceFile.getDataInBackground(new GetDataCallback() {
            // The media file is loaded asynchronously and stored locally
                public void done(byte[] data, ParseException e) {

                    if (e == null) {
                        // Any existing file with the same name is deleted first. The media row
                        // becomes visible and mediaPath is set only after the write succeeds.
                        File file = new File(Constants.dordatixPath+mediaResourceFile.getName());
                        file.delete();
                        try {
                            FileOutputStream fOut = new FileOutputStream(file);
                            fOut.write(data);
                            fOut.flush();
                            fOut.close();
                            mediaItemLin.setVisibility(View.VISIBLE);
                            type = AcceptInivteActivity.this.event.getMediaMode();
                            mediaPath = Constants.dordatixPath+mediaResourceFile.getName();
                            // Media mode 2 switches the row to the voice icon.
                            if(type == 2){
                                mediaType.setImageResource(R.drawable.voice_icon_white);
                            }

                        } catch (Exception e1) {
                            Log.d("SHARE",e1.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the fields before loading. Attendees show "0" and the location row is hidden.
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
     * Paints a gray oval, then draws the bitmap with SRC_IN so only pixels inside the oval remain.
     * A non-square input gives an ellipse. The input is recycled, so callers must not use it
     * afterwards.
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
        // Dismissed here so the spinner does not outlive the visible window.
        Utils.dismissSpinner(dialog);
    } 

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.decline_button:
			setDecline();
			break;
		case R.id.accept_button:
			setAccept();
			break;
		default:
			break;
		}
	}

    /**
     * Sets result 1 and finishes whether or not the save succeeded.
     */
    public void setInvitedEvent() {
        InviteEvent invitedEvent = new InviteEvent();
        invitedEvent.setEventId(event.getObjectId());
        invitedEvent.setUserId(User.getID());

        dialog = Utils.showSpinnerWithText(this, getString(R.string.updating_message), dialog);
        Server.getInstance().SaveInvitedEvent(this, invitedEvent, new ServerOperationDoneCallback() {
            public void ServerOperationDone (boolean success) {
                Utils.dismissSpinner(dialog);
                setResult(1);
                finish();
            }

            public void ServerOperationDone (boolean success, String anId) {
                Utils.dismissSpinner(dialog);
                setResult(1);
                finish();
            }
        });
    }

    private void setAccept() {
        Analytics analytics = Analytics.getInstance(this);
        analytics.InviteEvent();
        Date startDate;
        try {
            // If pickupBefore cannot be parsed, the current time is used as the pickup start.
            startDate = Utils.getDateFormatter().parse(event.getPickupBefore());
        } catch (java.text.ParseException e) {
            startDate = new Date();
            e.printStackTrace();
        }

        // The event's object id is added to linkedEventsList only after pickupTaskInvitedUser has
        // been built. The same list instance is then passed to pickupTaskCreator.
        ArrayList <String> linkedEventsList = new ArrayList<String>();
        // This event is owned by the current user and gets the other user's icon.
        // pickupTaskCreator mirrors it for invitedUser and gets the current user's icon. Each
        // fetch recycles its bitmap, so each icon can be fetched only once unless it is the
        // placeholder.
        Event pickupTaskInvitedUser = new Event(User.getID(), false,
                Event.EventAccessType.fromInt(0), Event.EventCategoryType.fromInt(0),
                "PICK UP", true,
                fetchInvitedUserBitmapBytes(), null,
                startDate, event.getStartDate(), event.isRepeating(), event.getRepeatMode(), event.getCustomRepeatInterval(),
                event.getExplicitWeekDays(), event.getExplicitMonthDays(),
                event.getPositionInTheMonth(), "", "", "", event.getPickupAddress(),
                false, new ArrayList<String>(),
                true, 0, 0, event.getNotificationsPeriod(), true, false,
                event.getSoundNotification().booleanValue(), true, false, invitedUser.getObjectId(), true, linkedEventsList);

        linkedEventsList.add(event.getObjectId());
        Event pickupTaskCreator = new Event(invitedUser.getObjectId(), false,
                Event.EventAccessType.fromInt(0), Event.EventCategoryType.fromInt(0),
                "PICK UP", true,
                fetchCurrentUserBitmapBytes(), null,
                startDate, event.getStartDate(), event.isRepeating(), event.getRepeatMode(), event.getCustomRepeatInterval(),
                event.getExplicitWeekDays(), event.getExplicitMonthDays(),
                event.getPositionInTheMonth(), "", "", "", event.getPickupAddress(),
                false, invitedUser.getObjectId(),
                true, 0, 0, event.getNotificationsPeriod(), true, false,
                event.getSoundNotification().booleanValue(), true, true, User.getID(), false, linkedEventsList);

        dialog = Utils.showSpinnerWithText(this, getString(R.string.accepting_message), dialog);
        Server.getInstance().SaveEventToCloud(this, pickupTaskInvitedUser, new ServerOperationDoneCallback()  {
            public void ServerOperationDone (boolean success) {
            }

            public void ServerOperationDone(boolean success, String anId) {
                if (success && anId != null) {
                    double creatorlocation_lat = invitedUser.getDouble("shareLat");
                    double creatorlocation_lng = invitedUser.getDouble("shareLng");


                    double distance = Utils.distance(mylocation_lat, mylocation_lng, creatorlocation_lat, creatorlocation_lng);
                    // Estimated travel time in seconds, derived from the distance
                    int seconds = (int) distance;
                    seconds = Math.abs(seconds);
                    // Example: a distance of 10800 gives 5400 seconds, which is hours 1 and
                    // minutes 30.
                    seconds = seconds / 2;

                    int hours = (int) seconds / (60*60);
                    int minutes = (int) ((seconds % (60*60)) / 60);
                    int seconds_ = seconds % 60;

                    // Values below 10 get a leading zero, so 1 becomes "01".
                    String strHour = hours > 9 ? hours + "" : "0" + hours;
                    String strMinute = minutes > 9 ? minutes + "" : "0" + minutes;
                    String strSecond = seconds_ > 9 ? seconds_ + "" : "0" + seconds_;

                    String sText = strHour + ":" + strMinute + ":" + strSecond;
                    // The notification refers to the newly saved event id and carries
                    // invitedUser's name.
                    Server.getInstance().TriggerPickUpNotification(anId, invitedUser.getString("name"), sText);
                }

                is_flag1 = true;
                if (is_flag2 == true) {
                    Utils.dismissSpinner(dialog);
                    finish();
                }
            }
        });

        Server.getInstance().SaveEventToCloud(this, pickupTaskCreator, new ServerOperationDoneCallback()  {
            public void ServerOperationDone (boolean success) {
            }

            public void ServerOperationDone(boolean success, String anId) {
                // On success, the new task id is appended to the original event's task list, the
                // guest's entry in the parallel accepted-flag list turns true, and the event is saved
                // in the background; the event joins the guest's inviteEventList, as a share's accept does.
                if (success == true) {
                    ArrayList<String> tasksIdsList = new ArrayList<String>();
                    tasksIdsList.addAll(event.getTasksList());
                    tasksIdsList.add(anId);
                    event.setTasksList(tasksIdsList);
                    ArrayList<Boolean> attendeeListID = event.getAttendeeListID();
                    int guest = event.getAttendeeList().indexOf(User.getID());
                    if (guest >= 0) {
                        attendeeListID.set(guest, true);
                        event.setAttendeeListID(attendeeListID);
                    }
                    event.saveInBackground();
                    ArrayList<String> inviteEventList = User.getInviteEventList();
                    inviteEventList.add(event.getObjectId());
                    ParseUser.getCurrentUser().put("inviteEventList", inviteEventList);
                    ParseUser.getCurrentUser().saveInBackground();
                }
                is_flag2 = true;
                if (is_flag1 == true) {
                    Utils.dismissSpinner(dialog);
                    finish();
                }
            }
        });
    }
    
    /**
     * Encodes as JPEG at quality 70, then recycles the source unless it is the shared placeholder.
     */
    protected byte[] fetchCurrentUserBitmapBytes(){
		Bitmap bm = currentUserIcon;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);

        if (bm != DordatixApplication.getPlaceHolder()) {
            ImageUtils.SafeRecycleBitMap(bm);
        }

		return stream.toByteArray();
	}

    protected byte[] fetchInvitedUserBitmapBytes(){
        Bitmap bm = invitedUserIcon;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);

        if (bm != DordatixApplication.getPlaceHolder()) {
            ImageUtils.SafeRecycleBitMap(bm);
        }

        return stream.toByteArray();
    }
    
    private void setDecline(){
        ParseUser currentUser = ParseUser.getCurrentUser();
        String userObjectID = currentUser.getObjectId();
        
        ArrayList<String> currentAttendeeList = event.getAttendeeList();
        ArrayList<Boolean> currentAttendeeListID = event.getAttendeeListID();
        // The attendee list and the attendee-ID list are parallel. Entry i is removed from both
        // together so they stay aligned.
        for(int i = 0; i < currentAttendeeList.size(); ++i) {
            if (currentAttendeeList.get(i).equals(userObjectID)) {
                currentAttendeeList.remove(i);
                currentAttendeeListID.remove(i);
                event.setAttendeeList(currentAttendeeList);
                event.setAttendeeListID(currentAttendeeListID);

                dialog = Utils.showSpinnerWithText(this, getString(R.string.declining_message), dialog);
                Server.getInstance().UpdateEvent(this, event, new ServerOperationDoneCallback() {
                    public void ServerOperationDone(boolean success) {
                        Utils.dismissSpinner(dialog);
                        finish();
                    }

                    public void ServerOperationDone(boolean success, String anId) {
                        Utils.dismissSpinner(dialog);
                        finish();
                    }
                });
            }
        }
        finish();
    }

    /**
     * Reloads this invitation's event when the bus reports it updated, and redraws the view with it.
     * Other items' updates, such as the pick-up tasks that accept saves, leave it alone.
     */
    public void onEvent(EventUpdatedEvent event) {
        if (!parseObjectID.equals(event.parseObjectID))
            return;
        Server.getInstance().GetEventByID(this, event.parseObjectID, new LoadEventsCallback() {
            public void loadEventsDone(ArrayList<Event> events, boolean success) {
                if (events.size() > 0) {
                    Event event = events.get(0);
                    if (event != null) {
                        updateView(event);
                    }
                }
            }
        });

    }

    /**
     * Without a location fix, mylocation_lat and mylocation_lng keep their default 0.0, and those
     * zeros feed the distance in setAccept.
     */
    private void getMyLocation() {
        gps = new GpsInfo(this);

        if(gps.isGetLocation()){
            mylocation_lat = gps.getLatitude();
            mylocation_lng = gps.getLongitude();
        }else{
            gps.showSettingsAlert();
        }
    }

    double mylocation_lat;
    double mylocation_lng;

    /**
     * Assigned by ButterKnife.inject in onCreate. It is not private because the injector writes
     * the field directly.
     */
    @InjectView(R.id.navBarView) DordatixNavigationBar navBarView;
}
