/*
 * Runs a live wallpaper that, on a 5-second handler loop, fetches the events for the current
 * moment from the server, puts the images of up to four of them into screen frames and draws them
 * over a background drawable. Control flows from drawRunner to draw(), then to loadEventImages,
 * whose server callback rebuilds imageFrames, eventsInFrames and bitmaps. It then calls Done,
 * which locks the surface, runs drawBitmaps and reschedules through triggerTimer. When no event is
 * returned, one full-screen frame shows the user's chosen picture from preferences, or a default
 * drawable. A double-tap inside a frame opens that frame's event in AgendaItemActivity.
 */
package com.dordatix.Service;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.DordatixApplication;
import com.dordatix.Model.DateUtils;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Preferences;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DordatixWallpaperService extends WallpaperService {

	/**
	 * Preferences key whose stored value is a file path to the user's own wallpaper image; an
	 * empty stored value selects R.drawable.background instead.
	 */
	public static String UserWallpaperPathKey = "UserWallpaperPathKey.jpg";
	/**
	 * XOR of Event.getHash() over the last event list given to isEventsHasUpdated; starts at 0.
	 */
	private int currentBackgroundHash = 0;
	/**
	 * Static, so every engine this service creates shares one Server.
	 */
	private static Server server = new Server();
	/**
	 * Full-screen image used when no event is shown; it is also added to bitmaps, so cleanBitmaps
	 * releases it on the next load.
	 */
	private Bitmap placeholderImageBitmap;
	/**
	 * Allows only one server fetch at a time. While it is set, draw() only schedules another
	 * attempt, and the fetch callback schedules the next refresh.
	 */
	private boolean loadingEventInProgress = false;
	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}



	private class MyWallpaperEngine extends Engine {

		/**
		 * Built with no Looper argument, so it posts drawRunner to the looper of the thread that
		 * constructs the engine.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {

			@Override
			public void run() {
				draw();
			}

		};
		private boolean visible = true;
		private boolean touchEnabled = true;
		/**
		 * imageFrames, eventsInFrames and bitmaps are parallel lists indexed by frame number; a
		 * bitmaps entry is null when that frame's image could not be read.
		 */
		private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		private ArrayList<Rect> imageFrames = new ArrayList<Rect>();
		private ArrayList<Event> eventsInFrames = new ArrayList<Event>();

		public MyWallpaperEngine() {
			// The first load and draw start at construction, before any visibility callback
			// arrives.
			handler.post(drawRunner);
		}

		/**
		 * Frame geometry uses these display-metric sizes captured at construction, not the width
		 * and height passed to onSurfaceChanged.
		 */
		private final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		private final int screenHeight = getResources().getDisplayMetrics().heightPixels;
		final GestureDetector gestureDetector =
				new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						int xPos = (int) e.getX();
						int yPos = (int) e.getY();

						OpenEventOnLocation(xPos,yPos);
						return true;
					}

				});
		/**
		 * The first frame containing the point wins, and the layouts leave 10 px gaps, so a tap in
		 * a gap opens nothing. For example, on a 1080 px wide screen with four frames, x=600,
		 * y=100 falls in frame 1 (545..1070, 60..980). It relies on onTouchEvent skipping the
		 * full-screen placeholder frame, which has no matching event.
		 */
		private void OpenEventOnLocation(int xPosition, int yPosition) {

			// check which image frame user clicked
			for(int i=0;i<imageFrames.size();i++)
			{
				Rect rect = imageFrames.get(i);
				if(rect.contains(xPosition, yPosition))
				{
					Event event = eventsInFrames.get(i);
					OpenAgendaItem(event);
					break;
				}
			}

		}

		private void OpenAgendaItem(Event event) {


			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
			// context; only the event's object id is passed.
			Intent i = new Intent(DordatixWallpaperService.this, AgendaItemActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Event.ObjectIDKey, event.getObjectId());

			startActivity(i);

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}




		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops a fetch callback that is still running from scheduling
			// another draw.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if(touchEnabled)
			{
				// With no events in frames (the placeholder case), double-taps are never detected.
				if(eventsInFrames.size()>0) // only if there are events ...
				{
					gestureDetector.onTouchEvent(event);
					super.onTouchEvent(event);
				}
			}
		}

		private void draw()
		{
			// The flag belongs to the outer service, so a draw that arrives during a fetch only
			// reschedules itself.
			if(!loadingEventInProgress) {
				loadingEventInProgress = true;
				loadEventImages(new WallpaperServiceRefreshCallback() {
					@Override
					public void Done(boolean newBackgroundAvailable) {

						// draw the background
						Log.d("DordatixWallpaperService", "Refreshing...");
						loadingEventInProgress = false;
						// A failed fetch keeps the previous frames and surface contents and
						// retries after the normal delay.
						if (!newBackgroundAvailable) {
							triggerTimer();

						} else {

							try {
								final SurfaceHolder holder = getSurfaceHolder();
								// Any exception from locking, drawing or posting is logged to
								// Crashlytics, and the timer is still rescheduled afterwards.
								Canvas c = holder.lockCanvas();
								drawBitmaps(c);
								holder.unlockCanvasAndPost(c);
							} catch (Exception ex) {
								Crashlytics.logException(ex);
							}

							triggerTimer();

						}

					}
				});
			} else {
				triggerTimer();
			}
		}

		private void triggerTimer() {
			// Removing callbacks before posting keeps at most one pending drawRunner, so
			// overlapping callers do not multiply the refresh rate.
			if (visible) {
				// refresh every 5 seconds
				handler.removeCallbacks(drawRunner);
				handler.postDelayed(drawRunner, 5*1000);
			}
		}

		/**
		 * Decodes and scales the background drawable on every call, then draws each frame's bitmap
		 * centred in its frame. Each bitmap is passed to SafeRecycleBitMap once drawn, so a redraw
		 * depends on loadEventImages having built fresh bitmaps.
		 */
		private void drawBitmaps(Canvas c)
		{
			// draw background bmp
			Bitmap bm = ImageUtils.decodeSampledBitmapFromResource(getResources(),
					R.drawable.background_wallpaper,
					this.screenWidth,
					this.screenHeight);
			try{
				bm = ImageUtils.scaleToFit(bm,this.screenWidth,this.screenHeight);
				c.drawBitmap(bm, 0, 0, null);

				// Frames past the end of bitmaps are skipped as well as null entries.
				if(bitmaps.size() > 0)
				{
					for(int i=0; i < imageFrames.size(); i++)
					{
						// bitmaps holds null for a frame whose image failed to load; that frame
						// is left empty.
						if (i >= bitmaps.size() || bitmaps.get(i) == null) {
							continue;
						}
						Bitmap mImage = bitmaps.get(i);
						int offset_x=0;
						int offset_y=0;
						try{
							// center the image inside its frame
							if (mImage.getWidth() < imageFrames.get(i).width()) {
								// Example: a 400 px wide image in a 525 px wide frame gets
								// offset_x = (525-400)/2 = 62; an image at least as wide as its
								// frame stays at the left edge.
								offset_x = (imageFrames.get(i).width() - mImage.getWidth()) / 2;
							}

							if (mImage.getHeight() < imageFrames.get(i).height()) {
								offset_y = (imageFrames.get(i).height() - mImage.getHeight()) / 2;
							}

							c.drawBitmap(mImage, imageFrames.get(i).left + offset_x,
									imageFrames.get(i).top + offset_y, null);

						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						ImageUtils.SafeRecycleBitMap(mImage);
					}
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			ImageUtils.SafeRecycleBitMap(bm);
		}

		/**
		 * XOR makes the result independent of list order; an event repeated twice cancels itself
		 * out. An empty list gives 0, which matches the initial value and so reports no change. On
		 * a change it stores the new hash as a side effect.
		 */
		private boolean isEventsHasUpdated(ArrayList<Event> events) {
			int hash = 0;

			for (Event event : events) {
				hash = hash ^event.getHash();

			}

			if (DordatixWallpaperService.this.currentBackgroundHash == hash) {
				return false;
			} else {
				DordatixWallpaperService.this.currentBackgroundHash = hash;
				return true;
			}
		}

		private void loadEventImages(final WallpaperServiceRefreshCallback callback) {
			// Requests the events that match the current time in ExactTime range mode.
			server.GetEventsForDate(getApplicationContext(), false, new Date(), true, DateUtils.DateRangeMode.ExactTime, new LoadEventsCallback() {
				@Override
				public void loadEventsDone(ArrayList<Event> events, boolean isSuccess)  {
					Log.d("DordatixWallpaperService", "Got events " + events.size());

					// On failure the three lists are left untouched, so the last layout stays
					// valid for taps.
					if (!isSuccess) {
						callback.Done(false);
					} else {

						ArrayList<Event> outputEvents = new ArrayList<Event>();

						// sort day events by creation date, newest first
						Collections.sort(events,new Comparator<Event>() {

							@Override
							public int compare(Event f1, Event f2)
							{
								Date f1Date = f1.getCreatedAt();
								Date f2Date = f2.getCreatedAt();

								// Orders by createdAt descending, with equal timestamps ranking as
								// 0.
								return f1Date.after(f2Date) ? -1 : (f1Date.before(f2Date) ? 1 : 0 );
							}
						});

						outputEvents = EventNotificationHelper.WallPaperEventAndTasks(events);

						imageFrames.clear();
						eventsInFrames.clear();

						if (outputEvents.size() > 0) {
							// At most four frames are built; any further events are ignored.
							int numberOfItems = Math.min(4, outputEvents.size());

							Rect rect;
							// Layouts keep a 60 px top margin, 10 px side and bottom margins, and
							// a 10 px gap between halves. Example on 1080x1920 with four frames:
							// (10,60,535,980), (545,60,1070,980), (10,990,535,1910) and
							// (545,990,1070,1910).
							switch (numberOfItems) {
								case 4:
									// two rows of two frames
									rect = new Rect(10, 60, screenWidth / 2 - 5, screenHeight / 2 + 20);
									imageFrames.add(rect);

									rect = new Rect(screenWidth / 2 + 5, 60, screenWidth - 10, screenHeight / 2 + 20);
									imageFrames.add(rect);

									rect = new Rect(10, screenHeight / 2 + 30, screenWidth / 2 - 5, screenHeight - 10);
									imageFrames.add(rect);

									rect = new Rect(screenWidth / 2 + 5, screenHeight / 2 + 30, screenWidth - 10, screenHeight - 10);
									imageFrames.add(rect);
									break;
								case 3:
									// one wide frame on top, two frames below
									rect = new Rect(10, 60, screenWidth - 10, screenHeight / 2 + 20);
									imageFrames.add(rect);

									rect = new Rect(10, screenHeight / 2 + 30, screenWidth / 2 - 5, screenHeight - 10);
									imageFrames.add(rect);

									rect = new Rect(screenWidth / 2 + 5, screenHeight / 2 + 30, screenWidth - 10, screenHeight - 10);
									imageFrames.add(rect);

									break;
								case 2:
									// two wide frames, one above the other
									rect = new Rect(10, 60, screenWidth - 10, screenHeight / 2 + 20);
									imageFrames.add(rect);

									rect = new Rect(10, screenHeight / 2 + 30, screenWidth - 10, screenHeight - 10);
									imageFrames.add(rect);
									break;
								case 1:
									rect = new Rect(10, 60, screenWidth - 10, screenHeight - 10);
									imageFrames.add(rect);
									break;
								default:
									break;
							}

							// first clean bitmaps
							cleanBitmaps();

							for (int i = 0; i < imageFrames.size(); i++) {
								try {
									Event event = outputEvents.get(i);
									// The event is added before its image is read. eventsInFrames
									// therefore stays aligned with imageFrames even when getData
									// throws; bitmaps then gets a null entry.
									eventsInFrames.add(event);

									// getData can throw ParseException; the catch below then
									// stores null, and drawBitmaps leaves that frame empty.
									byte[] bm2 = outputEvents.get(i).getImageResourceFile().getData();
									Bitmap bmImage = ImageUtils.decodeSampledBitmapByteArray(bm2,
											imageFrames.get(i).width(),
											imageFrames.get(i).height());
									Bitmap bmImage2 = ImageUtils.scaleToFit(
											bmImage,
											imageFrames.get(i).width(),
											imageFrames.get(i).height()
									);
									// Returns a mutable copy with the category icon drawn on it.
									bmImage2 = DrawBackgroundIconImage(bmImage2,outputEvents.get(i),imageFrames.size(),i);

									// Intermediate bitmaps are released only when they are not the
									// reference being kept, so the stored bitmap is never released
									// here.
									if(event.isShowTextOverlay() == true) {


										Bitmap bmImage3 = DrawTextToBitmap(bmImage2, outputEvents.get(i), imageFrames.size(), i);
										ImageUtils.SafeRecycleBitMap(bmImage);
										if(bmImage2 != bmImage3)
										{
											ImageUtils.SafeRecycleBitMap(bmImage2);
										}
										bitmaps.add(bmImage3);
									}
									else{
										if(bmImage != bmImage2)
										{
											ImageUtils.SafeRecycleBitMap(bmImage);
										}
										bitmaps.add(bmImage2);

									}
									// Requests a collection after each frame's decodes, before the
									// next large allocation.
									System.gc();
								} catch (ParseException e) {
									e.printStackTrace();
									bitmaps.add(null);
								}
							}
						} else {
							// No events: a single full-screen frame is added with no matching
							// entry in eventsInFrames, so taps are ignored.
							cleanBitmaps();

							// try get custom background image
							String UserWallpaperPath = Preferences.getString(DordatixWallpaperService.this, UserWallpaperPathKey,"");
							if(!UserWallpaperPath.equals(""))
							{
								// use this image as a background
								final int dstWidth = screenWidth;
								final int dstHeight = screenHeight;
								Bitmap bmTemp = ImageUtils.decodeSampledBitmapFromFile(
										UserWallpaperPath,
										dstWidth,
										dstHeight);

								final Bitmap bmOrientation =	ImageUtils.adjustImageOrientation(bmTemp, UserWallpaperPath);
								// createScaledBitmap stretches to the exact screen size, so the
								// picture's aspect ratio is not preserved.
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmOrientation, dstWidth, dstHeight, false);

								// The kept copy is immutable; the reference comparisons below
								// release only the intermediates that differ from it.
								placeholderImageBitmap = scaledBitmap.copy(scaledBitmap.getConfig(),
										false);
								if(bmTemp != bmOrientation)
								{
									ImageUtils.SafeRecycleBitMap(bmTemp);
								}
								if(bmOrientation != scaledBitmap)
								{
									ImageUtils.SafeRecycleBitMap(bmOrientation);
								}
								if(scaledBitmap != placeholderImageBitmap)
								{
									ImageUtils.SafeRecycleBitMap(scaledBitmap);
								}

							}
							else
							{
								placeholderImageBitmap = ImageUtils.decodeSampledBitmapFromResource(
										getResources(),
										R.drawable.background,
										screenWidth, screenHeight);
								placeholderImageBitmap = ImageUtils.scaleToFit(placeholderImageBitmap, screenWidth, screenHeight);
							}
							bitmaps.add(placeholderImageBitmap);
							imageFrames.add(new Rect(
									0,
									0,
									screenWidth,
									screenHeight));
						}
						System.gc();
						// Every successful fetch reports true, so the surface is redrawn on each
						// cycle.
						callback.Done(true);

					}
				}
			});
		}
		@SuppressWarnings("deprecation")
		private Bitmap DrawBackgroundIconImage(Bitmap bitmap, Event event, int imagesCount, int i) {
			Bitmap icon = null;
			if(event.getEventType() == true) {
				if (event.getEventCategoryType() == Event.EventCategoryType.fromInt(0)) // social
				{
					icon = DordatixApplication.getIconImage(R.drawable.wall_social);
				} else if (event.getEventCategoryType() == Event.EventCategoryType.fromInt(1)) // professional
				{
					icon = DordatixApplication.getIconImage(R.drawable.wall_professional);
				} else if (event.getEventCategoryType() == Event.EventCategoryType.fromInt(2)) // health
				{
					icon = DordatixApplication.getIconImage(R.drawable.wall_health);
				} else if (event.getEventCategoryType() == Event.EventCategoryType.fromInt(3)) // custom
				{
					icon = DordatixApplication.getIconImage(R.drawable.wall_custom);
				}
			}
			else // task
					{
						if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(0)) // social
					{
						icon = DordatixApplication.getIconImage(R.drawable.wall_social);
					} else if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(1)) // professional
					{
						icon = DordatixApplication.getIconImage(R.drawable.wall_professional);
					} else if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2)) // finance
					{
						icon = DordatixApplication.getIconImage(R.drawable.wall_finance);
					} else if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(3)) // admin
					{
						icon = DordatixApplication.getIconImage(R.drawable.wall_admin);
					} else if (event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(4)) // custom
					{
						icon = DordatixApplication.getIconImage(R.drawable.wall_custom);
					}
			}
			// resize image
			if(imagesCount == 1)
			{
				icon = ImageUtils.scaleToFitForSame(icon, 120, 120);
			}
			else if(imagesCount == 2)
			{
				icon = ImageUtils.scaleToFitForSame(icon, 100, 100);
			}
			else if(imagesCount == 3){
				if(i == 0)
					icon = ImageUtils.scaleToFitForSame(icon, 100, 100);
				else
					icon = ImageUtils.scaleToFitForSame(icon,80,80);
			}
			else
			{
				// its always four
				icon = ImageUtils.scaleToFitForSame(icon, 80, 80);
			}
			Resources resources = getResources();
			float scale = resources.getDisplayMetrics().density;
			Bitmap.Config bitmapConfig =	bitmap.getConfig();
			// set default bitmap config if none
			if(bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig,true);
			Canvas canvas = new Canvas(bitmap);

			if(icon != null) {
				// draw the icon in the top right corner
				canvas.drawBitmap(icon,bitmap.getWidth()-icon.getWidth() -20, 20, null);
			}
			return bitmap;
		}

		private Bitmap DrawTextToBitmap(Bitmap bitmap, Event event, int imagesCount, int i) {

			String gText = "";
			if(event.getName() != null)
			{
				gText=event.getName();
			}
			else
			{
					gText=event.getNameOfSubject();
			}
			Resources resources = getResources();
			float scale = resources.getDisplayMetrics().density;
			Bitmap.Config bitmapConfig =	bitmap.getConfig();
			// set default bitmap config if none
			if(bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig,true);

			Canvas canvas = new Canvas(bitmap);

			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);

			paint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.BOLD));

			// The fixed sizes set just below replace this estimate whenever imagesCount is 1 to 4.
			adjustTextSize(paint, gText.length(), Math.round(bitmap.getWidth()), bitmap.getHeight());

			if(imagesCount == 1)
			{
				paint.setTextSize(43);
			}
			else if(imagesCount == 2)
			{
				paint.setTextSize(39);
			}
			else if(imagesCount == 3){
				if(i == 0)
					paint.setTextSize(39);
				else
					paint.setTextSize(36);
			}
			else if(imagesCount == 4)
			{
				paint.setTextSize(36);
			}


			// text shadow
			paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
			Rect bounds = new Rect();
			paint.getTextBounds(gText, 0, gText.length(), bounds);
			// vertical position of the title
			int bounds2 = bitmap.getHeight()-200;
			if(imagesCount == 1)
			{
				bounds2 = bitmap.getHeight()-300;
			}
			else if(imagesCount == 2)
			{
				if(i==1)
					bounds2 = bitmap.getHeight()-300;
			}
			else if(imagesCount == 3){
				if(i == 1 || i ==2)
					bounds2 = bitmap.getHeight()-300;
				else
					bounds2 = bitmap.getHeight()-200;
			}
			else if(imagesCount == 4)
			{
				if(i==3 || i ==2)
					bounds2 = bitmap.getHeight()-300;
				else
					bounds2 = bitmap.getHeight()-200;
			}
			canvas.drawText(gText, 20, bounds2, paint);


			if(imagesCount == 1)
			{
				paint.setTextSize(40);
			}
			else if(imagesCount == 2)
			{
				paint.setTextSize(36);
			}
			else if(imagesCount == 3){
				if(i == 0)
					paint.setTextSize(36);
				else
					paint.setTextSize(32);
			}
			else if(imagesCount == 4)
			{
				paint.setTextSize(32);
			}
			String date = getString(R.string.start_on__) + " ";
			// Finance tasks format the date with the time formatter; all others use the plain date
			// formatter.
			if(event.getTaskCategoryType()== Event.TaskCategoryType.FINANCE)
			{
				date += Utils.getDateFormatterFortime().format(event.getStartDate());
			}
			else
				date += Utils.getDateFormatter().format(event.getStartDate());
			canvas.drawText(date, 20, bounds2+90, paint);

			date = event.getRepeatDescription();
			// A non-empty repeat description replaces the end date on the third line.
			if(date.equals(""))
			{
				if(event.getTaskCategoryType()== Event.TaskCategoryType.FINANCE) {
					date = getString(R.string.ends_on__) + " " + Utils.getDateFormatterFortime().format(event.getEndDate());
				}
				else
					date = getString(R.string.ends_on__) + " " + Utils.getDateFormatter().format(event.getEndDate());
			}
			canvas.drawText(date, 20, bounds2+120, paint);
			return bitmap;
		}


		/**
		 * widthPerChar is really the estimated width of the whole text: ten 'O's are measured and
		 * scaled by the character count. Example: at size 20, ten 'O's measuring 150 px and a
		 * 30-character text give 450, so size = 1080/450*20 = 48. The estimate is refined once at
		 * the new size, then scaled down if ascent-to-descent height exceeds desiredHeight. Zero
		 * characters give an infinite ratio, which the int cast clamps to Integer.MAX_VALUE.
		 */
		private Paint adjustTextSize(Paint paint, int textLengthInChars, int desiredWidth, int desiredHeight) {
			float widthPerChar = (paint.measureText("OOOOOOOOOO") * textLengthInChars) / "OOOOOOOOOO".length();
			// estimated width of the whole text at the current size
			int size = (int)((desiredWidth/widthPerChar) * paint.getTextSize());
			// The estimated "best-size" for our text
			paint.setTextSize(size);  // We set our temporary size

			widthPerChar = (paint.measureText("OOOOOOOOOO") * textLengthInChars) / "OOOOOOOOOO".length();
			size = (int)((desiredWidth/widthPerChar) * paint.getTextSize());
			paint.setTextSize(size);

			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			float height = metrics.descent - metrics.ascent;

			if (height > desiredHeight) { // shrink if the text is too tall
				size = (int)((desiredHeight/height) * size);
				paint.setTextSize(size);
			}

			return paint;
		}
		/**
		 * Releases each non-null entry, including a placeholder, and then empties the list so new
		 * bitmaps start at index 0.
		 */
		private void cleanBitmaps() {
			for(Bitmap b:bitmaps)
			{
				if (b != null) {
					ImageUtils.SafeRecycleBitMap(b);
				}
			}
			bitmaps.clear();
			System.gc();
		}
	}
}
