/*
 * Tests the reminder chain end to end. Signing in through the phone-number screen arms a timer
 * alarm aimed at NotificationTimerReceiver. Firing that alarm starts NotificationWorker, which
 * schedules one NotificationPublisher alarm per qualifying event. Firing those alarms posts
 * notifications whose tap opens the item screen. Every helper works through the shadow of the one
 * application AlarmManager, and alarms are told apart only by the receiver class their pending
 * intent names. The order matters: tick() needs a timer alarm already set, and publisher alarms
 * exist only after a tick.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signedIn;
import static com.dordatix.CalendarTest.now;
import static com.dordatix.CalendarTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dordatix.Activities.AcceptInivteActivity;
import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.PhoneNumberActivity;
import com.dordatix.Model.DordatixBootReceiver;
import com.dordatix.Model.Event;
import com.dordatix.Model.NotificationPublisher;
import com.dordatix.Model.NotificationTimerReceiver;
import com.dordatix.Model.NotificationWorker;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The reminder timer, its worker and the notifications it posts, against the local Parse server. */
public class ReminderTest extends AppTest {

    /**
     * Milliseconds per minute; event offsets below are given in these units and added to
     * CalendarTest.now() times.
     */
    static final long MINUTE = 60 * 1000;

    /**
     * Robolectric's shadow of this manager records every alarm set on it, so tests read and fire
     * alarms directly instead of waiting for real time to pass.
     */
    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled alarms that go to the given receiver. */
    static List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        // Keeps the shadow's order and matches on the class name of the saved intent's component,
        // so alarms for different receivers never mix.
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                found.add(alarm);
        return found;
    }

    /** A tick of the timer: its broadcast starts the worker, which runs until it lets the wake lock go. */
    static void tick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fires only the first timer alarm; get(0) throws IndexOutOfBoundsException if nothing
        // armed the timer beforehand.
        shadowOf(alarms()).fireAlarm(alarmsFor(NotificationTimerReceiver.class).get(0));
        // The broadcast is delivered on the main looper, so it has to be idled before the
        // receiver's startService call is recorded.
        ShadowLooper.idleMainLooper();
        // getNextStartedService takes the service start off Robolectric's queue, so each tick sees
        // only the start it caused.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(NotificationWorker.class.getName(), work.getComponent().getClassName());
        // Robolectric records service starts without running them, so the IntentService is built
        // and handleIntent runs its work on this thread.
        Robolectric.buildIntentService(NotificationWorker.class, work).create().handleIntent();
        // The worker's work may end on other threads; polling until the latest wake lock is no
        // longer held marks the tick as finished.
        await("the worker", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Saves an event that starts startsIn ms after now() and lasts an hour; for example, 30 *
     * MINUTE gives a start 1,800,000 ms and an end 5,400,000 ms after now().
     */
    static Event event(String name, long startsIn) throws Exception {
        return saved(name, true, new Date(now().getTime() + startsIn), new Date(now().getTime() + startsIn + 60 * MINUTE));
    }

    @Test
    public void theTimerArmedAtSignInRemindsEachEnabledEventInItsPeriodOnce() throws Exception {
        signedIn("Dana");
        Map<String, Event> reminded = new HashMap<>();
        // Only the events kept in this map are expected to be reminded; each is removed from the
        // map when its notification shows up.
        reminded.put("soon", event("soon", 30 * MINUTE));
        reminded.put("later", Backend.bySubject(event("later", 65 * MINUTE)));
        // Starts three hours ahead, beyond the 65-minute event, and is expected to get no
        // reminder.
        event("far", 3 * 60 * MINUTE);
        // Starts at the same time as "soon" but is disabled and saved again, so a reminder for it
        // would raise the count to three.
        Event off = event("off", 30 * MINUTE);
        off.setEnabled(false);
        off.save();

        // Taken before setup, so the assertion below proves the timer is set for later rather than
        // firing at sign-in.
        long signIn = System.currentTimeMillis();
        Robolectric.buildActivity(PhoneNumberActivity.class).setup();
        ScheduledAlarm timer = alarmsFor(NotificationTimerReceiver.class).get(0);
        assertTrue(timer.triggerAtTime > signIn);

        tick();
        List<ScheduledAlarm> reminders = alarmsFor(NotificationPublisher.class);
        // Two alarms, for "soon" and "later"; none for "far" or "off".
        assertEquals(2, reminders.size());
        for (ScheduledAlarm reminder : reminders)
            shadowOf(alarms()).fireAlarm(reminder);
        // Publisher broadcasts run only when the main looper is idled, and only then do the
        // notifications get posted.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).size());
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            // The notification text is the event name. Removing it from the map means a second
            // notification for the same event returns null, and getObjectId then fails.
            Event ev = reminded.remove(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Sending the content intent records the activity start, which the next line takes off
            // the queue.
            shown.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AgendaItemActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(ev.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));
        }

        // A second tick must schedule no publisher alarm; this is the "once" in the test name.
        tick();
        assertEquals(0, alarmsFor(NotificationPublisher.class).size());
    }

    @Test
    public void aBootWithASignedInUserArmsTheTimerAgainAndLogoutDisablesIt() throws Exception {
        signedIn("Dana");
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in enables this receiver so a boot can re-arm the timer, and logout disables it
        // again.
        ComponentName boot = new ComponentName(app, DordatixBootReceiver.class);
        Robolectric.buildActivity(PhoneNumberActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // Cancelling the armed timer leaves the boot broadcast as the only thing that can set a
        // new one.
        alarms().cancel(alarmsFor(NotificationTimerReceiver.class).get(0).operation);
        long booted = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast reaches the receiver only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(alarmsFor(NotificationTimerReceiver.class).get(0).triggerAtTime > booted);

        User.Logout(app);
        // Logout turns the boot receiver off, so a later boot arms nothing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void anAcceptedPickUpPostsThePickUpNotificationThatOpensItsItem() throws Exception {
        // Hank shares a place 11 km from this device, which has no fix and measures from 0,0: 1 h 32 min 12 s away.
        ParseUser host = signedIn("Hank");
        // Only the host's shared latitude is set; the distance in the comment above is measured
        // from 0,0.
        host.put("shareLat", 0.09951);
        host.save();
        Event party = event("party", 3 * 60 * MINUTE);
        // The pick-up deadline is two hours ahead, an hour before the three-hour party start, and
        // is stored as text made by the app's date formatter.
        party.setPickupBefore(Utils.getDateFormatter().format(new Date(now().getTime() + 2 * 60 * MINUTE)));
        party.setPickupAddress("Main St");
        party.save();
        // The host signs out so the guest is the current user who accepts the invitation and owns
        // the resulting pick-up.
        ParseUser.logOut();
        ParseUser guest = signedIn("Gil");

        Intent invitation = new Intent(RuntimeEnvironment.getApplication(), AcceptInivteActivity.class);
        invitation.putExtra(Event.ObjectIDKey, party.getObjectId());
        AcceptInivteActivity accept = Robolectric.buildActivity(AcceptInivteActivity.class, invitation).setup().get();
        // The invitation loads its event from the server, and the accept button is used only after
        // the name shows.
        await("the invitation", () -> ((TextView) accept.findViewById(R.id.agendaName)).getText().toString().equals("party"));
        Backend.click(accept, R.id.accept_button);
        await("the pick-up alarm", () -> {
            // The accept flow posts delayed work to the main looper; each poll advances the clock
            // by a second until the single publisher alarm is set.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return alarmsFor(NotificationPublisher.class).size() == 1;
        });
        shadowOf(alarms()).fireAlarm(alarmsFor(NotificationPublisher.class).get(0));
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hank " + accept.getString(R.string.pickup_notification_title), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body is the travel time in hours:minutes:seconds form, the 1 h 32 min 12 s from the
        // comment above.
        assertEquals("01:32:12", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AgendaItemActivity.class.getName(), opened.getComponent().getClassName());
        // The guest's own event is looked up by creatorID, and it is this event's id that the tap
        // must open.
        Event pickUp = ParseQuery.getQuery(Event.class).whereEqualTo("creatorID", guest.getObjectId()).getFirst();
        assertEquals("PICK UP", pickUp.getName());
        assertEquals(pickUp.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));
    }
}
