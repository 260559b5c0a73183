/*
 * Shows up to four upcoming events or tasks over the keyguard and refreshes them from the server.
 * onCreate sets the window flags, binds the views, loads once right away and schedules a timer
 * that loads again whenever no request is pending, using the shared is_excute flag. Each load
 * result is copied into nonFilteredEventList. FilterEventsByMode then narrows and sorts it into
 * activeModeEventList, and setEventLockScreen picks a tile arrangement by count and fills the
 * tiles through the four setXLayout methods. A tap on the slide area closes the screen, a long
 * press on a tile closes it and opens that item, and onDestroy stops the timer.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.DordatixApplication;
import com.dordatix.Model.Event;
import com.dordatix.Model.Event.EventCategoryType;
import com.dordatix.Model.Event.TaskCategoryType;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LockScreenActivity extends Activity {

	private int xLocaion = 0;

	/**
	 * topLayout and bottomLayout are shown or hidden as wholes, while each corner layout hosts one
	 * tile: top-left uses the views ending in 1, top-right 2, bottom-left 3 and bottom-right 4.
	 */
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private LinearLayout topRightLayout;
	private LinearLayout topLeftLayout;
	private LinearLayout bottomLeftLayout;
	private LinearLayout bottomRightLayout;

	/**
	 * Events currently on screen, in display order; index 0 always goes to the top-left tile, and
	 * FilterEventsByMode rebuilds the list on every non-empty load.
	 */
	final ArrayList<Event> activeModeEventList = new ArrayList<>();
	/**
	 * Last non-empty server result; an empty result leaves this list, activeModeEventList and the
	 * screen as they were.
	 */
	final ArrayList<Event> nonFilteredEventList = new ArrayList<>();
	private View slideLayout;
	/**
	 * Half the device width and height, set in onCreate; they are the decode size and the base
	 * unit that scale_x and scale_y multiply, so a 1080x1920 screen gives 540x960, and scale_x 2
	 * gives a target width of 1080.
	 */
	private int imgWidth;
	private int imgHeight;

	private ProgressBar progressBar;
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * True from the moment a load is requested until its callback runs, so timer ticks that arrive
     * meanwhile do nothing instead of stacking requests; it is read on the timer thread and
     * written by getEventList and its callback.
     */
    Boolean is_excute = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags let the activity appear over the lock screen and dismiss the keyguard; the
		// window type is set before the content view is attached.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		setContentView(R.layout.activity_lock_screen);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Stays visible until the first load callback hides it; later refreshes never show it
		// again.
		progressBar.setVisibility(View.VISIBLE);

		topLayout = (LinearLayout) findViewById(R.id.topEventLayout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomEventLayout);
        topRightLayout = (LinearLayout) findViewById(R.id.topRightLayout);
		topLeftLayout = (LinearLayout) findViewById(R.id.topLeftLayout);
		bottomLeftLayout = (LinearLayout) findViewById(R.id.bottomLeftLayout);
		bottomRightLayout = (LinearLayout) findViewById(R.id.bottomRightLayout);

		slideLayout = findViewById(R.id.slideLayout);

		// Tapping the slide area only closes the screen; it does not open any event.
		slideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		imgWidth = Utils.getDeviceWidth(this)/2;
		imgHeight = Utils.getDeviceHeight(this)/2;

		// Loads immediately so the first content does not wait for the first timer tick.
		getEventList();

		mTask = new TimerTask() {
			@Override
			public void run() {
				// Skips this tick while a previous request has not called back yet.
				if(!is_excute) {
					getEventList();
				}
			}
		};
		// The Timer runs the task on its own background thread, not the UI thread; onDestroy
		// cancels it.
		mTimer = new Timer();

		// TimerTask가 수행 될 시간세팅
		// 5초후 시작 10초마다
		mTimer.schedule(mTask, 5000, 10000);
	}

	/**
	 * Opens the detail screen for one event, passing its object id under Event.ObjectIDKey; the
	 * long-click handlers call this right after finish(), so the new activity replaces the lock
	 * screen rather than stacking on it.
	 */
	private void OpenAgendaItem(Event event) {
		Intent intent = new Intent(LockScreenActivity.this, AgendaItemActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Event.ObjectIDKey, event.getObjectId());
		startActivity(intent);
	}

	/**
	 * Fills tile 1. scale_x and scale_y multiply the half-screen image size, and iconScale
	 * multiplies the icon's own pixel size. The other three setXLayout methods repeat this body
	 * and differ only in view ids and in which layout gets the long-click listener, so a change
	 * here usually has to be made in all four.
	 */
	private void setTopLeftLayout(final Event event, int scale_x, int scale_y, float iconScale) {

		Bitmap iconImg = null;
		// getEventType selects between the four event categories and the five task categories;
		// index 2 maps to wall_health for events but to wall_finance for tasks, and wall_admin
		// exists only for tasks.
		if (event.getEventType()) {
			if (event.getEventCategoryType() == EventCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_health);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		} else {
			if (event.getTaskCategoryType() == TaskCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_finance);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_admin);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(4)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		}

		ImageView categoryImgView = (ImageView) findViewById(R.id.categoryImage1);

		// The cast truncates: a 101-pixel icon at 0.8 gives 80.8, stored as 80, and a 100-pixel
		// icon at 1.5 gives 150.
		int icon_size_x = (int)(iconImg.getWidth() * iconScale);
		int icon_size_y = (int)(iconImg.getHeight() * iconScale);

		Bitmap scaledIconBitmap =  ImageUtils.scaleToFit(iconImg, icon_size_x, icon_size_y);
		categoryImgView.setImageBitmap(scaledIconBitmap);

		ImageView EventImgView = (ImageView) findViewById(R.id.eventImage1);
		// Tiles are reused on every refresh, so the old image is cleared first; if fetching the
		// new one throws, the tile shows no image instead of the previous event's.
		EventImgView.setImageBitmap(null);
		try {

			// A ParseException from getData is only printed; the icon and texts are still filled,
			// so the tile appears without its picture.
			byte[] imgData = event.getImageResourceFile().getData();
			// The bytes are decoded against the half-screen size, then fitted to the tile target;
			// with imgWidth 540, imgHeight 960 and scale 2x1 the target is 1080x960.
			final Bitmap src = ImageUtils.decodeSampledBitmapByteArray(imgData, imgWidth,imgHeight);

			Bitmap mutable = ImageUtils.scaleToFit(src, imgWidth * scale_x, imgHeight * scale_y);
			EventImgView.setImageBitmap(mutable);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		TextView nameTxtView = (TextView) findViewById(R.id.eventName1);
		TextView startDateTxtView = (TextView) findViewById(R.id.eventStartDate1);
		TextView endDateTxtView = (TextView) findViewById(R.id.eventEndDate1);

		// Falls back to getNameOfSubject when the event has no name.
		final String name = event.getName() != null ? event.getName() : event.getNameOfSubject();
		String startStr = getString(R.string.start_on__) + " ";


		// The finance check reads the task category even for events, and it chooses
		// getDateFormatterFortime for both the start line and the end line.
		if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
			startStr += Utils.getDateFormatterFortime().format(event.getStartDate());
		}else {
			startStr += Utils.getDateFormatter().format(event.getStartDate());
		}

		// A non-empty repeat description replaces the end-date line; only an empty string produces
		// the "ends on" text.
		String endStr = event.getRepeatDescription();
		if(endStr.equals("")) {
			if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatterFortime().format(event.getEndDate());
			}else {
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatter().format(event.getEndDate());
			}
		}

		nameTxtView.setText(name);
		startDateTxtView.setText(startStr);
		endDateTxtView.setText(endStr);

		// The listener is replaced on every refresh so it captures the event now in this tile;
		// returning false reports the long press as not consumed.
		topLeftLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();
				OpenAgendaItem(event);
				return false;
			}
		});

	}

	/**
	 * Same steps as setTopLeftLayout for tile 2 and topRightLayout; setEventLockScreen calls it
	 * only when there are four or more events.
	 */
	private void setTopRightLayout(final Event event, int scale_x, int scale_y, float iconScale) {

		Bitmap iconImg = null;
		if (event.getEventType()) {
			if (event.getEventCategoryType() == EventCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_health);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		} else {
			if (event.getTaskCategoryType() == TaskCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_finance);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_admin);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(4)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		}

		ImageView categoryImgView = (ImageView) findViewById(R.id.categoryImage2);

		int icon_size_x = (int)(iconImg.getWidth() * iconScale);
		int icon_size_y = (int)(iconImg.getHeight() * iconScale);

        Bitmap scaledIconBitmap =  ImageUtils.scaleToFit(iconImg, icon_size_x, icon_size_y);
		categoryImgView.setImageBitmap(scaledIconBitmap);

		ImageView EventImgView = (ImageView) findViewById(R.id.eventImage2);
		EventImgView.setImageBitmap(null);
		try {

			byte[] imgData = event.getImageResourceFile().getData();
			final Bitmap src = ImageUtils.decodeSampledBitmapByteArray(imgData, imgWidth,imgHeight);
            Bitmap mutable = ImageUtils.scaleToFit(src, imgWidth * scale_x, imgHeight * scale_y);
			EventImgView.setImageBitmap(mutable);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		TextView nameTxtView = (TextView) findViewById(R.id.eventName2);
		TextView startDateTxtView = (TextView) findViewById(R.id.eventStartDate2);
		TextView endDateTxtView = (TextView) findViewById(R.id.eventEndDate2);

		final String name = event.getName() != null ? event.getName() : event.getNameOfSubject();
		String startStr = getString(R.string.start_on__) + " ";

		if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
			startStr += Utils.getDateFormatterFortime().format(event.getStartDate());
		}else {
			startStr += Utils.getDateFormatter().format(event.getStartDate());
		}

		String endStr = event.getRepeatDescription();
		if(endStr.equals("")) {
			if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatterFortime().format(event.getEndDate());
			}else {
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatter().format(event.getEndDate());
			}
		}

		nameTxtView.setText(name);
		startDateTxtView.setText(startStr);
		endDateTxtView.setText(endStr);

		topRightLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();
				OpenAgendaItem(event);
				return false;
			}
		});

	}

	/**
	 * Same steps as setTopLeftLayout for tile 3 and bottomLeftLayout; it is used for counts of
	 * two, three and four or more.
	 */
	private void setBottomLeftLayout(final Event event,int scale_x,int scale_y, float iconScale) {

		Bitmap iconImg = null;
		if (event.getEventType()) {
			if (event.getEventCategoryType() == EventCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_health);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		} else {
			if (event.getTaskCategoryType() == TaskCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_finance);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_admin);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(4)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		}

		ImageView categoryImgView = (ImageView) findViewById(R.id.categoryImage3);

		int icon_size_x = (int)(iconImg.getWidth() * iconScale);
		int icon_size_y = (int)(iconImg.getHeight() * iconScale);

        Bitmap scaledIconBitmap =  ImageUtils.scaleToFit(iconImg, icon_size_x, icon_size_y);
		categoryImgView.setImageBitmap(scaledIconBitmap);

		ImageView EventImgView = (ImageView) findViewById(R.id.eventImage3);
		EventImgView.setImageBitmap(null);
		try {

			byte[] imgData = event.getImageResourceFile().getData();
			final Bitmap src = ImageUtils.decodeSampledBitmapByteArray(imgData, imgWidth,imgHeight);

			Bitmap mutable = ImageUtils.scaleToFit(src, imgWidth * scale_x, imgHeight * scale_y);
			EventImgView.setImageBitmap(mutable);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		TextView nameTxtView = (TextView) findViewById(R.id.eventName3);
		TextView startDateTxtView = (TextView) findViewById(R.id.eventStartDate3);
		TextView endDateTxtView = (TextView) findViewById(R.id.eventEndDate3);

		final String name = event.getName() != null ? event.getName() : event.getNameOfSubject();
		String startStr = getString(R.string.start_on__) + " ";

		if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
			startStr += Utils.getDateFormatterFortime().format(event.getStartDate());
		}else {
			startStr += Utils.getDateFormatter().format(event.getStartDate());
		}

		String endStr = event.getRepeatDescription();
		if(endStr.equals("")) {
			if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatterFortime().format(event.getEndDate());
			}else {
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatter().format(event.getEndDate());
			}
		}

		nameTxtView.setText(name);
		startDateTxtView.setText(startStr);
		endDateTxtView.setText(endStr);

		bottomLeftLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();
				OpenAgendaItem(event);
				return false;
			}
		});

	}

	/**
	 * Same steps as setTopLeftLayout for tile 4 and bottomRightLayout; it is used for counts of
	 * three and four or more.
	 */
	private void setBottomRightLayout(final Event event,int scale_x,int scale_y, float iconScale) {

		Bitmap iconImg = null;
		if (event.getEventType()) {
			if (event.getEventCategoryType() == EventCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_health);
			} else if (event.getEventCategoryType() == EventCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		} else {
			if (event.getTaskCategoryType() == TaskCategoryType.fromInt(0)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_social);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(1)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_professional);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(2)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_finance);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(3)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_admin);
			} else if (event.getTaskCategoryType() == TaskCategoryType.fromInt(4)) {
				iconImg = DordatixApplication.getIconImage(R.drawable.wall_custom);
			}
		}

		ImageView categoryImgView = (ImageView) findViewById(R.id.categoryImage4);

		int icon_size_x = (int)(iconImg.getWidth() * iconScale);
		int icon_size_y = (int)(iconImg.getHeight() * iconScale);

        Bitmap scaledIconBitmap =  ImageUtils.scaleToFit(iconImg, icon_size_x, icon_size_y);
		categoryImgView.setImageBitmap(scaledIconBitmap);

		ImageView EventImgView = (ImageView) findViewById(R.id.eventImage4);
		EventImgView.setImageBitmap(null);
		try {

			byte[] imgData = event.getImageResourceFile().getData();
			final Bitmap src = ImageUtils.decodeSampledBitmapByteArray(imgData, imgWidth,imgHeight);

			Bitmap mutable = ImageUtils.scaleToFit(src, imgWidth * scale_x, imgHeight * scale_y);
			EventImgView.setImageBitmap(mutable);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		TextView nameTxtView = (TextView) findViewById(R.id.eventName4);
		TextView startDateTxtView = (TextView) findViewById(R.id.eventStartDate4);
		TextView endDateTxtView = (TextView) findViewById(R.id.eventEndDate4);

		final String name = event.getName() != null ? event.getName() : event.getNameOfSubject();
		String startStr = getString(R.string.start_on__) + " ";

		if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
			startStr += Utils.getDateFormatterFortime().format(event.getStartDate());
		}else {
			startStr += Utils.getDateFormatter().format(event.getStartDate());
		}

		String endStr = event.getRepeatDescription();
		if(endStr.equals("")) {
			if(event.getTaskCategoryType() == TaskCategoryType.FINANCE){
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatterFortime().format(event.getEndDate());
			}else {
				endStr = getString(R.string.ends_on__) + " " + Utils.getDateFormatter().format(event.getEndDate());
			}
		}

		nameTxtView.setText(name);
		startDateTxtView.setText(startStr);
		endDateTxtView.setText(endStr);


		bottomRightLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();
				OpenAgendaItem(event);
				return false;
			}
		});

	}

	/**
	 * Chooses the arrangement from the count: one event gets a single top-left tile with a 1.5
	 * icon; two get top and bottom tiles at double width with 1.2 icons; three get a wide top tile
	 * plus two bottom tiles with 0.8 icons; four or more get four equal tiles, and entries past
	 * index 3 are not shown.
	 */
	private void setEventLockScreen(){
		// Reached only when filtering leaves nothing, because an empty server result never calls
		// FilterEventsByMode; the old tile contents stay in their hidden views.
		if(activeModeEventList.size() == 0){
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		else if(activeModeEventList.size() == 1) {
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			topLeftLayout.setVisibility(View.VISIBLE);
			topRightLayout.setVisibility(View.GONE);
            // With one event the tile keeps the base half-screen size and only the icon is
            // enlarged.
            setTopLeftLayout(activeModeEventList.get(0),1,1,1.5f);
		}
		else if(activeModeEventList.size() == 2) {
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setVisibility(View.VISIBLE);
            topRightLayout.setVisibility(View.GONE);
			bottomLeftLayout.setVisibility(View.VISIBLE);
			bottomRightLayout.setVisibility(View.GONE);
            // scale_x 2 doubles the image target width so the single top and bottom tiles span the
            // row.
            setTopLeftLayout(activeModeEventList.get(0),2,1,1.2f);
			setBottomLeftLayout(activeModeEventList.get(1),2,1,1.2f);
		}
		else if(activeModeEventList.size() == 3) {
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setVisibility(View.VISIBLE);
            topRightLayout.setVisibility(View.GONE);
			bottomLeftLayout.setVisibility(View.VISIBLE);
			bottomRightLayout.setVisibility(View.VISIBLE);
            setTopLeftLayout(activeModeEventList.get(0),2,1,1.2f);
			// In the three-event case the top tile stays wide while the two bottom tiles share
			// their row at base size.
			setBottomLeftLayout(activeModeEventList.get(1),1,1,0.8f);
			setBottomRightLayout(activeModeEventList.get(2),1,1,0.8f);
		}
		else if(activeModeEventList.size() >= 4) {
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setVisibility(View.VISIBLE);
            topRightLayout.setVisibility(View.VISIBLE);
			bottomRightLayout.setVisibility(View.VISIBLE);
			bottomLeftLayout.setVisibility(View.VISIBLE);
            setTopLeftLayout(activeModeEventList.get(0),1,1,0.8f);
            setTopRightLayout(activeModeEventList.get(1),1,1,0.8f);
            setBottomLeftLayout(activeModeEventList.get(2),1,1,0.8f);
            setBottomRightLayout(activeModeEventList.get(3),1,1,0.8f);
		}
	}

	/**
	 * Called once from onCreate and then from the timer thread. The callback hides the progress
	 * bar and clears is_excute whatever the outcome, and the screen is rebuilt only when events is
	 * non-empty; isSuccess is not consulted, so the size alone decides.
	 */
	public void getEventList()
	{
		is_excute = true;
		Server.getInstance().LoadEvents(this, true, new LoadEventsCallback() {
			@Override
			public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
				Log.d("Dordatix", "LockScreen resume " + events.size());
				progressBar.setVisibility(View.GONE);
				is_excute = false;
				if(events.size() > 0) {

					nonFilteredEventList.clear();
					nonFilteredEventList.addAll(events);
					FilterEventsByMode();
				}

			}
		});
	}

	private void FilterEventsByMode()
	{
		// tempList only holds a copy of the sorted result before it is moved into
		// activeModeEventList.
		final ArrayList<Event> tempList = new ArrayList<>();
		tempList.clear();

		// The helper returns the subset shown on the lock screen; this method sorts that returned
		// list in place.
		final ArrayList<Event> eventsForLockScreen = EventNotificationHelper.FutureEventsAndTasksForLockScreen(nonFilteredEventList);
		// Newest created first
		Collections.sort(eventsForLockScreen, new Comparator<Event>() {
			@Override
			public int compare(Event l, Event r) {
				// Compares getCreatedAt in descending order; equal times return 0, and since
				// Collections.sort is stable, those keep the helper's order, so items created at
				// 10:00 and 9:00 end up 10:00 first.
				Date leftDate = l.getCreatedAt();
				Date rightDate = r.getCreatedAt();

				if (leftDate.after(rightDate))
					return -1;
				else if (leftDate.before(rightDate))
					return 1;
				else
					return 0;
			}
		});

		tempList.addAll(eventsForLockScreen);

		// Every layout is made visible first so setEventLockScreen only has to hide what the
		// current count does not use, whatever the previous count was.
		topLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		topRightLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setVisibility(View.VISIBLE);
		bottomLeftLayout.setVisibility(View.VISIBLE);
		bottomRightLayout.setVisibility(View.VISIBLE);

		// The list is rebuilt in place rather than reassigned because the field is final and
		// setEventLockScreen reads it directly.
		activeModeEventList.clear();

		activeModeEventList.addAll(tempList);

		setEventLockScreen();
	}

	/**
	 * The empty body swallows the back key, so only a tap on the slide area or a long press on a
	 * tile closes the screen.
	 */
	@Override
	public void onBackPressed() {
	}

	// Consumes the home key, all other keys are reported as unhandled
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
        Log.i("test", "onDstory()");
        // Cancelling stops future ticks from calling getEventList after the activity is gone; a
        // tick already running still finishes.
        mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
