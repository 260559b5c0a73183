/*
 * Sets up process-wide state when the app process starts: crash reporting and analytics, the Parse
 * client with its local datastore and model subclasses, Facebook login, the push installation and
 * broadcast subscription, locale-dependent weekend days, and a screen-off receiver that opens the
 * lock screen. Static getters give the rest of the app the application context, bitmaps and
 * weekend days. mContext and weekendDays are set only in onCreate, so those getters depend on it
 * having run first. The two bitmap getters decode on first use and keep that single instance.
 */
package com.dordatix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dordatix.Activities.LockScreenActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventForContacts;
import com.dordatix.Model.EventForGroup;
import com.dordatix.Model.Follow;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.Preferences;
import com.dordatix.Model.SavedLocation;
import com.dordatix.Model.ShareEvent;
import com.dordatix.Model.User;
import com.dordatix.Model.WalletModel;
import com.dordatix.Model.WalletStatistic;
import com.dordatix.Utils.Analytics;
import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DordatixApplication extends Application {
    /**
     * Passed to ParseFacebookUtils.initialize as the request code offset for Facebook login
     * callbacks.
     */
    public static final int FacebookCallbackRequestCodeOffset = 99;

    /**
     * Days count from Sunday as 0, and these values fill weekendDays; WEEKEND_DAY and BUSINESS_DAY
     * are category values that sit after the seven days.
     */
    public static final int SUNDAY = 0, MONDAY = 1, TUESDAY = 2, WEDNESDAY = 3, THURSDAY = 4,
            FRIDAY = 5, SATURDAY = 6, WEEKEND_DAY = 7, BUSINESS_DAY = 8;

    /**
     * Filled once in onCreate with exactly two day numbers; null before that.
     */
    private static ArrayList<Integer> weekendDays;

    /**
     * Holds the Application instance from onCreate onward; before that it is null, so the resource
     * getters below would throw NullPointerException.
     */
    private static Context mContext;

    private static Bitmap placeHolder;
    private static Bitmap defaultUserPhoto;

    /**
     * Decodes a new bitmap on every call, unlike the two cached getters below.
     */
    public static Bitmap getIconImage(int resourceid) {
        return BitmapFactory.decodeResource(mContext.getResources(), resourceid);
    }
    public static Bitmap getPlaceHolder() {
        if (placeHolder == null) placeHolder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_image);
        return placeHolder;
    }
    public static Bitmap getDefaultUserPhoto() {
        if (defaultUserPhoto == null) defaultUserPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user);
        return defaultUserPhoto;
    }

    /**
     * Only logs the throwable at the most severe level; it neither rethrows nor ends the process.
     */
    public final static Thread.UncaughtExceptionHandler DEFAULT_EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.wtf("DordatixApplication", "executor uncaught exception", ex);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Analytics
        Analytics.getInstance(this).Install();

        // disabled(false) keeps crash reporting active.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, crashlyticsKit);
        // Assigned before the Facebook setup below, which reads it back through getAppContext().
        mContext = this;
        Parse.enableLocalDatastore(this);
        // Subclasses are registered before Parse.initialize so fetched objects and queries come
        // back as these model types.
        ParseObject.registerSubclass(Event.class);
        ParseObject.registerSubclass(GroupEvent.class);
        ParseObject.registerSubclass(GroupMemberEvent.class);
        ParseObject.registerSubclass(EventForGroup.class);
        ParseObject.registerSubclass(EventForContacts.class);
        ParseObject.registerSubclass(InviteEvent.class);
        ParseObject.registerSubclass(ShareEvent.class);
        ParseObject.registerSubclass(Follow.class);
        ParseObject.registerSubclass(WalletModel.class);
        ParseObject.registerSubclass(SavedLocation.class);
        ParseObject.registerSubclass(WalletStatistic.class);

        Log.d("DordatixApplication", "RELEASE");
        // The server and its keys are settings (res/values/parse.xml). The local datastore is
        // asked for again here, because a Configuration carries its own flag.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        // getAppContext() is non-null here only because mContext was assigned earlier in this
        // method.
        ParseFacebookUtils.initialize(getAppContext(), FacebookCallbackRequestCodeOffset);

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is tagged with the user's id only when User.getID() returns one;
        // otherwise it is saved without it.
        if(User.getID() != null)
            installation.put("userID", User.getID());

        installation.saveInBackground();

        // The empty channel name is the broadcast channel, as the success log says.
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });

        // Weekend days depend on the device's country
        weekendDays = new ArrayList<>(2);
        // Example: country "IL" gives Friday and Saturday (5, 6), "AF" gives Thursday and Friday
        // (4, 5), and any other code falls back to Saturday and Sunday (6, 0).
        String countryCode = getResources().getConfiguration().locale.getCountry();
        if(countryCode.equalsIgnoreCase("il")) {
            weekendDays.add(DordatixApplication.FRIDAY);
            weekendDays.add(DordatixApplication.SATURDAY);
        } else if(countryCode.equalsIgnoreCase("af")) {
            weekendDays.add(DordatixApplication.THURSDAY);
            weekendDays.add(DordatixApplication.FRIDAY);
        } else {
            weekendDays.add(DordatixApplication.SATURDAY);
            weekendDays.add(DordatixApplication.SUNDAY);
        }

        // Runs once per process start.
        Preferences.inclementSessionCount(this);

        // Each time the screen goes off, a signed-in user's lock screen shows the current items.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The signed-in check runs on every screen-off event, so signing out stops the
                // lock screen. ACTION_SCREEN_OFF is only delivered to receivers registered in
                // code, which is why it is registered here. NEW_TASK is needed because a
                // non-activity context starts the activity.
                if (ParseUser.getCurrentUser() != null)
                    startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Returns the shared list itself, so changes by a caller are seen everywhere.
     */
    public static ArrayList<Integer> getWeekendDays() {
        return weekendDays;
    }


    /**
     * Loads four typefaces from assets and writes them by reflection into Typeface's static
     * DEFAULT, DEFAULT_BOLD and sDefaults fields. Views without their own typeface then use these
     * fonts. The sDefaults array order (normal, bold, italic, bold-italic) follows the style
     * constants 0 to 3. Each failure is only logged, and any field already replaced before it
     * keeps its new value.
     */
    private void setDefaultFont() {
        Log.d("FONT_LOAD", " Setting default font");
        try {
            Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/AxureHandwriting-Bold.ttf");
            Typeface italic = Typeface.createFromAsset(getAssets(), "fonts/AxureHandwriting-Italic.ttf");
            Typeface bolditalic = Typeface.createFromAsset(getAssets(), "fonts/AxureHandwriting-BoldItalic.ttf");
            Typeface normal = Typeface.createFromAsset(getAssets(), "fonts/AxureHandwriting.ttf");


            // Replace the framework's default typefaces via reflection
            Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
            DEFAULT.setAccessible(true);
            DEFAULT.set(null, normal);

            Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            DEFAULT_BOLD.setAccessible(true);
            DEFAULT_BOLD.set(null, bold);

            Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
            sDefaults.setAccessible(true);
            sDefaults.set(null, new Typeface[]{normal, bold, italic, bolditalic});

        } catch (NoSuchFieldException e) {
            Log.e("FONT_LOAD", e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("FONT_LOAD", e.toString());
            e.printStackTrace();
        } catch (Throwable throwable) {
            Log.e("FONT_LOAD", throwable.toString());
            throwable.printStackTrace();
        }
    }
}
