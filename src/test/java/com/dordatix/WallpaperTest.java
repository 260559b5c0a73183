/*
 * Tests the wallpaper settings screen, the live wallpaper engine and the lock screen against the
 * Parse server. Every canvas the engine locks draws into the shared static bitmap of
 * WallpaperSurface, so the tests can read pixels back at chosen points. current() creates items of
 * the signed-in user that are in progress now, each with a one-colour picture. The settings test
 * checks that a chosen picture's path is stored under UserWallpaperPathKey, and the live wallpaper
 * test writes that key itself to get a default to draw.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signedIn;
import static com.dordatix.WalletTest.middle;
import static com.dordatix.WalletTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.LockScreenActivity;
import com.dordatix.Activities.SettingsWallpaper;
import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.Preferences;
import com.dordatix.Service.DordatixWallpaperService;
import com.dordatix.Utils.Constants;
import com.parse.ParseFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The default wallpaper, the live wallpaper and the lock screen, against the local Parse server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest extends AppTest {

    /** The device's wallpaper surface: what an engine draws lands on {@code screen}. */
    @Implements(WallpaperService.Engine.class)
    public static class WallpaperSurface {
        /**
         * Must be set before the engine draws; each lockCanvas wraps this same bitmap, so all
         * drawing adds to it.
         */
        static Bitmap screen;

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            // Only lockCanvas is overridden; the other holder calls keep the FakeSurfaceHolder
            // behaviour.
            return new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    return new Canvas(screen);
                }
            };
        }
    }

    /**
     * The test's Robolectric application, read once per test instance.
     */
    private final Application APP = RuntimeEnvironment.getApplication();

    /** An item of the signed-in user that started half an hour ago and ends in half an hour, with a picture of the colour. */
    private static Event current(String name, boolean isEvent, int color, boolean onLockScreen) throws Exception {
        // The start is 30 * 60 * 1000 = 1,800,000 ms before now.
        Event e = Backend.item(name, isEvent, new Date(System.currentTimeMillis() - 30 * 60 * 1000));
        ParseFile picture = new ParseFile("picture.png", Backend.png(color));
        picture.save();
        e.setImageResourceFile(picture);
        e.setShowTextOverlay(true);
        // Only items with the lock-screen flag set here are the ones the lock screen test expects
        // to see.
        e.setLockScreen(onLockScreen);
        // A blocking save, so the item exists before any screen queries for it.
        e.save();
        return e;
    }

    @Test
    public void theWallpaperPickersSettingsChooseTheDefaultWallpaperFromTheGalleryOrTheWalletForTheLiveWallpaper() throws Exception {
        Intent wallpapers = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(APP.getPackageName());
        // Reads the manifest entry of the app's own wallpaper service with its meta-data, from
        // which WallpaperInfo gets the settings activity.
        WallpaperInfo picker = new WallpaperInfo(APP, APP.getPackageManager().resolveService(wallpapers, PackageManager.GET_META_DATA));
        assertEquals(SettingsWallpaper.class.getName(), picker.getSettingsActivity());

        // Every media lookup now resolves to a green file, so any picked uri maps to
        // Gallery.picture.
        WalletTest.Gallery.holds(Color.GREEN);
        SettingsWallpaper settings = Robolectric.buildActivity(SettingsWallpaper.class).setup().get();
        Backend.click(settings, R.id.from_gallery_lin);
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The uri number is arbitrary, because the provider answers every query with the same file
        // path; that path must be what gets stored.
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertEquals(WalletTest.Gallery.picture, Preferences.getString(APP, DordatixWallpaperService.UserWallpaperPathKey, ""));
        assertEquals(APP.getString(R.string.default_wallaper_description), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(settings.isFinishing());

        // The app's first start (SplashScreen) made its folder.
        new File(Constants.dordatixPath).mkdirs();
        // A new settings screen, since the first one has finished.
        settings = Robolectric.buildActivity(SettingsWallpaper.class).setup().get();
        Backend.click(settings, R.id.wallet_lin);
        ShadowActivity.IntentForResult wallet = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(WalletCategoryActivity.class.getName(), wallet.intent.getComponent().getClassName());
        // Choosing the wallet sets selectedEventType to 3, the wallpaper caller, next to the 1 and
        // 2 that events and tasks use in WalletTest.
        assertEquals(3, Constants.selectedEventType);
        // The wallet returns as its callers read it: result 1, the picture in Constants.selectedWalletPicture.
        Constants.selectedWalletPicture = BitmapFactory.decodeByteArray(Backend.png(Color.BLUE), 0, Backend.png(Color.BLUE).length);
        // Result 1 with an empty intent: the screen must take the bitmap from Constants, write it
        // to a file and store that file's path.
        shadowOf(settings).receiveResult(wallet.intent, 1, new Intent());
        String stored = Preferences.getString(APP, DordatixWallpaperService.UserWallpaperPathKey, "");
        assertTrue(near(middle(BitmapFactory.decodeFile(stored)), Color.BLUE));
        assertTrue(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = WallpaperSurface.class)
    public void theLiveWallpaperDrawsTheCurrentItemsAsTilesOrElseTheDefaultWallpaperAndADoubleTapOpensAnItem() throws Exception {
        signedIn("Dana");
        File chosen = File.createTempFile("wallpaper", ".png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write(Backend.png(Color.GREEN));
        }
        Preferences.put(APP, DordatixWallpaperService.UserWallpaperPathKey, chosen.getAbsolutePath());
        // Assigned before the service is created, so the engine's first draw already has a target.
        Bitmap screen = WallpaperSurface.screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        WallpaperService.Engine engine = Robolectric.setupService(DordatixWallpaperService.class).onCreateEngine();
        // With no current items yet, the centre pixel (540, 960) must show the green default file.
        await("the default wallpaper", () -> near(screen.getPixel(540, 960), Color.GREEN));

        Event dinner = current("dinner", true, Color.RED, false);
        current("taxes", false, Color.BLUE, false);
        // Advances the main looper five seconds so that work the engine has posted for that time
        // runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Newest first: the task above, the event below.
        await("the tiles", () -> near(screen.getPixel(540, 500), Color.BLUE) && near(screen.getPixel(540, 1450), Color.RED));
        new File("target").mkdirs();
        // Saves the drawn wallpaper as an image for a person to look at; nothing reads it back.
        try (FileOutputStream png = new FileOutputStream("target/live-wallpaper.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        // A down, an up 50 ms later and a second down at 150 ms make a double tap on the lower
        // tile, where the dinner event is drawn.
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1450, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 540, 1450, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 540, 1450, 0));
        // The engine starts the item from the application context, so the start is read from the
        // application.
        Intent opened = shadowOf(APP).getNextStartedActivity();
        assertEquals(AgendaItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(dinner.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));
        engine.onVisibilityChanged(false);
    }

    @Test
    public void whenTheScreenGoesOffTheLockScreenShowsTheCurrentItemsALongPressOpensOneAndSlidingCloses() throws Exception {
        signedIn("Dana");
        // Only dinner is flagged for the lock screen; gym is current too but not flagged.
        Event dinner = current("dinner", true, Color.RED, true);
        current("gym", true, Color.BLUE, false);
        APP.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the screen-off broadcast on the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(APP).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LockScreenActivity> shown = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        LockScreenActivity lock = shown.get();
        await("the tile", () -> "dinner".equals(((TextView) lock.findViewById(R.id.eventName1)).getText().toString()));
        // With a single lock-screen item, the bottom layout must stay hidden.
        assertEquals(View.GONE, lock.findViewById(R.id.bottomEventLayout).getVisibility());
        // A long press on the top-left tile must open the item and close the lock screen.
        lock.findViewById(R.id.topLeftLayout).performLongClick();
        assertTrue(lock.isFinishing());
        Intent opened = shadowOf(lock).getNextStartedActivity();
        assertEquals(AgendaItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(dinner.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));
        // Destroyed before the second run, so only one lock screen is alive at a time.
        shown.destroy();

        // Rebuilt from the same intent to check that sliding closes it.
        ActivityController<LockScreenActivity> again = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        Backend.click(again.get(), R.id.slideLayout);
        assertTrue(again.get().isFinishing());
        again.destroy();
    }
}
