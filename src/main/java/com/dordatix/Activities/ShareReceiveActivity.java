/*
 * Shows an event that was shared with the user, loaded by its object id, and lets the user join it
 * or close the screen. onCreate takes the id from an intent extra or from the intent's data
 * string, clears the view, shows a spinner and asks Server for the event. updateView then looks up
 * the creator's name and, inside that callback, fills the text, time, image and media fields,
 * downloading the image and media files in the background. followEvent works on the loaded event
 * field: it marks the current user as an accepted attendee, saves the event and then the user's
 * invite list, and finishes. The dialog field is shared by all these steps and by onPause.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dordatix.Model.Event;
import com.dordatix.Model.FindNamesCallback;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;
import com.dordatix.Views.DordatixNavigationBar;
import com.dordatix.Views.DordatixTextView;
import com.dordatix.Views.FramedImage;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareReceiveActivity extends Activity {

    /**
     * Notification periods are compared against these in the same unit: HOUR is 3600 and DAY is
     * 86400.
     */
    private static final Integer HOUR = 60 * 60;
    private static final Integer DAY = HOUR * 24;

    /**
     * Set only when the server returns an event; followEvent returns without doing anything while
     * it is still null.
     */
    public Event event;
    public Event inviteEvent;
    /**
     * The scaled bitmap shown in itemImage; the raw downloaded image and media bytes are kept in
     * imgBytes and mediaBytes.
     */
    private Bitmap eventImageBitmap;
    private byte[] imgBytes;
    private byte[] mediaBytes;
    /**
     * Local path the media file was written to; it stays null until the media download has been
     * saved.
     */
    private String mediaPath;
    /**
     * Media kind copied from the event's media mode once its file is saved: 1 plays as video, 2 as
     * audio, and any other value makes the play button do nothing.
     */
    private int type;
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;
    @InjectView(R.id.sender_name)
    TextView senderName;
    @InjectView(R.id.agendaName)
    TextView agendaName;
    @InjectView(R.id.dateText)
    DordatixTextView dateText;
    @InjectView(R.id.repeatText)
    TextView repeatText;
    @InjectView(R.id.attendeeText)
    TextView attendeeText;
    @InjectView(R.id.dailyAgendaEventImage)
    FramedImage itemImage;
    private TextView startTimeLabel;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout endTimeLayout;
    private LinearLayout startTimeLayout;
    private TextView notificationBefore;
    private TextView soundCheck;

    private RelativeLayout mediaItemLin;
    private ImageView mediaPlay;
    private ImageView mediaType;

    /**
     * One spinner reused for loading and accepting; each show passes the current dialog to
     * Utils.showSpinnerWithText and stores what it returns.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_receive_activity);
        // Must follow setContentView so the annotated fields are found in the inflated layout; the
        // remaining views are looked up by hand below.
        ButterKnife.inject(this);
        imgBytes = null;
        mediaBytes = null;
        startTimeLabel = (TextView) findViewById(R.id.dateTextLabel);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        endTimeLayout = (LinearLayout) findViewById(R.id.endTimeLayout);
        startTimeLayout = (LinearLayout) findViewById(R.id.startTimeLayout);
        notificationBefore = (TextView) findViewById(R.id.before_hour_txt);
        soundCheck = (TextView) findViewById(R.id.sound_check_txt);
        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
        repeatText.setText("");
        mediaItemLin = (RelativeLayout) findViewById(R.id.media_item_lin);
        // The media row stays hidden until a media file has been downloaded and written to disk in
        // updateView.
        mediaItemLin.setVisibility(View.GONE);
        mediaPlay = (ImageView) findViewById(R.id.img_media_play);
        mediaType = (ImageView) findViewById(R.id.img_media_type);
        mediaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hands the saved file to whichever app handles the matching type; mediaPath
                    // and type are filled only after the media download is saved.
                    Uri uri = Uri.fromFile(new File(mediaPath));
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    if (type == 1) {//video
                        in.setDataAndType(uri, "video/*");
                        startActivity(in);
                    } else if (type == 2) {//audio
                        in.setDataAndType(uri, "audio/*");
                        startActivity(in);
                    }
                } catch (Exception ex) {
                    // A failure here, such as no installed app handling the type, is only logged
                    // and the screen stays as it is.
                    Log.d("Error", ex.getMessage());
                }
            }
        });
        // A push names the event in the extras; a shared link names it in its address.
        String eventIdkey = getIntent().getStringExtra(Event.ObjectIDKey);
        final String rssString = getIntent().getDataString();
        Log.d("dordatix", "shared " + rssString + " " + eventIdkey);
        // With neither source present, nothing is requested, no spinner is shown and the layout's
        // initial text remains.
        if (rssString != null || eventIdkey != null) {
            // A data string without the newEvent marker loads nothing; a data string that has it
            // takes precedence over the extra.
            if (rssString == null || rssString.contains("newEvent")) {
                if (rssString != null)
                    eventIdkey = rssString.substring(rssString.lastIndexOf("newEvent") + 12, rssString.length());
                //get event item details
                dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
                // Blanks the text fields before the request, so nothing stale shows while the
                // spinner is up.
                clearView();
                Server.getInstance().GetEventByID(this, eventIdkey, new LoadEventsCallback() {
                    @Override
                    public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                        // The spinner is dismissed on both branches; an empty result or a null
                        // first entry leaves the cleared view and a null event, so Follow does
                        // nothing.
                        if (events.size() > 0) {
                            if (events.get(0) != null) {
                                event = events.get(0);
                                updateView(event);
                            }
                            Utils.dismissSpinner(dialog);
                        } else {
                            Utils.dismissSpinner(dialog);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes any spinner still shown for a pending load or save when the activity leaves the
        // foreground; callbacks that arrive later still run and dismiss the same field again.
        Utils.dismissSpinner(dialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks Server for the creator's display name and fills every field only inside that callback,
     * so the screen stays cleared until the lookup returns; the image and media downloads also
     * start from there.
     */
    private void updateView(Event anEvent) {

        event = anEvent;

        ArrayList<String> names = new ArrayList<>();
        names.add(event.getCreatorID());

        Server.getInstance().FindNamesByUserID(names, new FindNamesCallback() {
            @Override
            public void FindNamesCallDone(ArrayList<String> names) {

                String sendername = "";

                // One creator id is sent, so exactly one name is expected; any other count leaves
                // the sender blank.
                if (names.size() == 1) {
                    sendername = names.get(0);
                }

                senderName.setText(sendername);
                agendaName.setText(event.getName());

                //here set the notification period
                if (event.getNotificationsPeriod() != null && event.getNotificationsPeriod().size() != 0) {
                    Integer period = event.getNotificationsPeriod().get(0);
                    // intValue is needed where two Integer objects are compared, because == on
                    // them compares references; the HOUR * n cases unbox period because the
                    // right-hand side is an int.
                    if (period.intValue() == HOUR.intValue()) {
                        notificationBefore.setText("1h");
                    } else if (period == HOUR * 2) {
                        notificationBefore.setText("2h");
                    } else if (period == HOUR * 3) {
                        notificationBefore.setText("3h");
                    } else if (period == HOUR * 5) {
                        notificationBefore.setText("5h");
                    } else if (period.intValue() == DAY.intValue()) {
                        notificationBefore.setText("1d");
                    }
                    else
                        notificationBefore.setText("1h");
                }
                //here set the sound
                if (event.getSoundNotification())
                    soundCheck.setText(getString(R.string.YES));
                else
                    soundCheck.setText(getString(R.string.NO));
                // A payment entry shows one due date plus the amount, e.g. amount 50 with isUsd
                // true gives the amount label followed by ': 50 $'; both time rows are hidden.
                if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) {//for payment task category show just date
                    startTimeLabel.setText(getString(R.string.due_date_label_));
                    String startText = "";
                    startText += Utils.getDateFormatterFortime().format(event.getStartDate());
                    String tempText = getString(R.string.amount_label) + ": ";
                    tempText += event.getAmount();
                    if (event.getIsUsd()) {
                        tempText += " $";
                    } else {
                        tempText += " €";
                    }
                    dateText.setText(startText);
                    repeatText.setText(tempText);
                    startTimeLayout.setVisibility(View.GONE);
                    endTimeLayout.setVisibility(View.GONE);
                } else {
                    dateText.setText(Utils.getDateFormatter().format(event.getStartDate()));
                    //here set the start and end time
                    dateText.setText(Utils.getDateFormatterFortime().format(event.getStartDate()));
                    String strHour, strMinute;
                    // Converts the start hour to a two-digit twelve-hour clock read in local time:
                    // hour 0 minute 30 shows 12:30AM, hour 9 minute 5 shows 09:05AM, and hour 12
                    // keeps 12 and takes PM.
                    if (event.getStartDate().getHours() <= 12) {
                        if (event.getStartDate().getHours() == 0)
                            strHour = "12";
                        else if (event.getStartDate().getHours() < 10)
                            strHour = "0" + event.getStartDate().getHours();
                        else
                            strHour = "" + event.getStartDate().getHours();
                        if (event.getStartDate().getMinutes() < 10)
                            strMinute = "0" + event.getStartDate().getMinutes();
                        else
                            strMinute = "" + event.getStartDate().getMinutes();
                        startTimeText.setText(strHour + ":" + strMinute + (event.getStartDate().getHours() == 12 ? "PM" : "AM"));
                    } else {
                        // Hours 13 to 23 drop 12 and are padded, so hour 14 minute 30 shows
                        // 02:30PM.
                        if (event.getStartDate().getHours() - 12 < 10)
                            strHour = "0" + (event.getStartDate().getHours() - 12);
                        else
                            strHour = "" + (event.getStartDate().getHours() - 12);
                        if (event.getStartDate().getMinutes() < 10)
                            strMinute = "0" + event.getStartDate().getMinutes();
                        else
                            strMinute = "" + event.getStartDate().getMinutes();
                        startTimeText.setText(strHour + ":" + strMinute + "PM");
                    }
                    //get repeat description
                    String tempText = event.getRepeatDescription();
                    if (tempText.equals("")) { //if repeat or reminder is empty then get and set the endtime
                        // repeatText then shows the end label and the formatted end date in place
                        // of a repeat description.
                        tempText = getString(R.string.end_label) + "   " + Utils.getDateFormatterFortime().format(event.getEndDate());
                        // The end time uses the same twelve-hour conversion: hour 17 minute 0
                        // gives 05:00PM, and hour 12 keeps 12 and takes PM.
                        if (event.getEndDate().getHours() <= 12) {
                            if (event.getEndDate().getHours() < 10)
                                strHour = "0" + event.getEndDate().getHours();
                            else
                                strHour = "" + event.getEndDate().getHours();
                            if (event.getEndDate().getMinutes() < 10)
                                strMinute = "0" + event.getEndDate().getMinutes();
                            else
                                strMinute = "" + event.getEndDate().getMinutes();
                            endTimeText.setText(strHour + ":" + strMinute + (event.getEndDate().getHours() == 12 ? "PM" : "AM"));
                        } else {
                            if (event.getEndDate().getHours() - 12 < 10)
                                strHour = "0" + (event.getEndDate().getHours() - 12);
                            else
                                strHour = "" + (event.getEndDate().getHours() - 12);
                            if (event.getEndDate().getMinutes() < 10)
                                strMinute = "0" + event.getEndDate().getMinutes();
                            else
                                strMinute = "" + event.getEndDate().getMinutes();
                            endTimeText.setText(strHour + ":" + strMinute + "PM");
                        }
                    } else { //there is the reminder so hide end time
                        endTimeLayout.setVisibility(View.GONE);
                    }
                    repeatText.setText(tempText);
                }

                // The image download starts only after the name lookup has filled the texts; if it
                // fails, itemImage is left unchanged.
                ParseFile imageResourceFile = event.getImageResourceFile();
                //if event has an image then set event image

                if (imageResourceFile != null) {
                    imageResourceFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            Utils.dismissSpinner(dialog);
                            if (e == null) {
                                imgBytes = bytes;

                                // Decoding is sampled down to itemImage's current size, and the
                                // result is then scaled and cropped to exactly that size.
                                Bitmap b = ImageUtils.decodeSampledBitmapByteArray(bytes, itemImage.getWidth(), itemImage.getHeight());

                                eventImageBitmap = ImageUtils.scaleCropToFit(b, itemImage.getWidth(), itemImage.getHeight());

                                // scaleCropToFit may return the bitmap it was given, so the
                                // intermediate is recycled only when a different bitmap came back
                                // and the displayed one is not the one recycled.
                                if (b != eventImageBitmap) {
                                    ImageUtils.SafeRecycleBitMap(b);
                                }

                                itemImage.setImage(eventImageBitmap);
                                itemImage.invalidate();

                            }
                        }
                    });
                }
                // The media bytes are written to local storage because the play button passes a
                // file path to another app.
                ParseFile mediaResourceFile = event.getMediaResourceFile();
                if (mediaResourceFile != null) {
                    mediaResourceFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            Utils.dismissSpinner(dialog);
                            if (e == null) {
                                mediaBytes = bytes;
                                // An earlier file with the same name under Constants.dordatixPath
                                // is deleted first so the new bytes replace it; SplashScreen
                                // creates that folder at launch.
                                File videofile = new File(Constants.dordatixPath + mediaResourceFile.getName());
                                videofile.delete();
                                FileOutputStream fOut = null;
                                try {
                                    fOut = new FileOutputStream(videofile);
                                    fOut.write(bytes);
                                    fOut.flush();
                                    fOut.close();
                                    // The media row, path and type are set only after a successful
                                    // write, so a failed write leaves the play button hidden.
                                    mediaItemLin.setVisibility(View.VISIBLE);
                                    type = event.getMediaMode();
                                    mediaPath = Constants.dordatixPath + mediaResourceFile.getName();
                                    // Only audio changes the icon; video keeps the type icon from
                                    // the layout.
                                    if (type == 2) {//audio
                                        mediaType.setImageResource(R.drawable.voice_icon_white);
                                    }
                                } catch (Exception ex) {
                                    Log.e("Error", "Saving media failed", ex);
                                } finally {
                                    // Closes the stream if the write threw before the close above;
                                    // a failure while closing is ignored.
                                    if (fOut != null) {
                                        try {
                                            fOut.close();
                                        } catch (Exception closeEx) {
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void clearView() {
        senderName.setText("");
        agendaName.setText("");
        dateText.setText("");
        repeatText.setText("");
        // INVISIBLE keeps the attendee label's space in the layout, and nothing in this class
        // shows it again.
        attendeeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the current user as an accepted attendee of the loaded event, saves the event and, on
     * success, appends the event id to the user's invite list and saves the user; the activity
     * finishes once those saves return, whether they succeed or fail.
     */
    @OnClick(R.id.followReceivedEventButton)
    public void followEvent() {

        if (event == null) {
            return;
        }

        ParseUser currentUser = ParseUser.getCurrentUser();
        String userObjectID = currentUser.getObjectId();

        ArrayList<String> currentAttendeeList = event.getAttendeeList();
        ArrayList<Boolean> currentAttendeeListID = event.getAttendeeListID();

        Boolean isContain = false;

        // Acceptance is recorded in Analytics before any save, tagged as an event or a task
        // according to getEventType.
        Analytics.getInstance(this).AcceptEvent(true);
        if (event.getEventType() == true) {
            Analytics.getInstance(this).ShareEvent(event.getName());
        } else {
            Analytics.getInstance(this).ShareTask(event.getName());
        }

        // isContain is set whenever this user already has an entry; an entry that has not yet
        // accepted is flipped to true here.
        for (int i = 0; i < currentAttendeeList.size(); i++) {

            if (currentAttendeeList.get(i).equals(userObjectID)) {
                isContain = true;
                if (currentAttendeeListID.get(i) == false) {
                    currentAttendeeListID.set(i, true);
                    event.setAttendeeListID(currentAttendeeListID);
                    dialog = Utils.showSpinnerWithText(this, getString(R.string.accepting_message), dialog);
                    // The user's invite list is updated only after the event save succeeds; a
                    // failed event save skips it but still closes the screen.
                    event.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e == null) {
                                ParseUser currentUser = ParseUser.getCurrentUser();
                                ArrayList<String> inviteEventList = User.getInviteEventList();
                                inviteEventList.add(event.getObjectId());
                                currentUser.put("inviteEventList", inviteEventList);
                                currentUser.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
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
                } else {
                    // An entry that has already accepted needs no save, so the screen just closes.
                    finish();
                }
            }
        }
        // With no entry for this user above, the user is appended to both lists together so their
        // indices stay aligned.
        if (!isContain) {
            currentAttendeeList.add(User.getID());
            currentAttendeeListID.add(true);
            event.setAttendeeList(currentAttendeeList);
            event.setAttendeeListID(currentAttendeeListID);
            // Both lists are set back on the event before saving; the save and invite-list steps
            // then match the branch above.
            dialog = Utils.showSpinnerWithText(this, getString(R.string.accepting_message), dialog);
            event.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    if (e == null) {
                        ParseUser currentUser = ParseUser.getCurrentUser();
                        ArrayList<String> inviteEventList = User.getInviteEventList();
                        inviteEventList.add(event.getObjectId());
                        currentUser.put("inviteEventList", inviteEventList);
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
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

    @OnClick(R.id.cancelReceivedEventButton)
    public void abort() {
        // Records the refusal in Analytics and closes without changing the event.
        Analytics.getInstance(this).AcceptEvent(false);
        finish();
    }
}
