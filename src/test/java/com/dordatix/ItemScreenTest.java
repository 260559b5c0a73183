/*
 * Drives the item detail screen in Robolectric against the local Parse server. Each test seeds
 * users and Event records through the Backend helpers. It then opens AgendaItemActivity, either
 * from a tapped agenda row or directly with an object id extra, and checks the texts and the
 * intents that taps start. Other users are signed up first and logged out again, so the last one,
 * Dana, is the current user who owns the items. The views fill from asynchronous server answers,
 * so each check of loaded content waits first on a condition that only the finished load can meet.
 */
package com.dordatix;

import static com.dordatix.Backend.DAY;
import static com.dordatix.Backend.await;
import static com.dordatix.Backend.item;
import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.AgendaItemEdit.AgendaEventEditActivity;
import com.dordatix.Activities.AgendaItemEdit.FinanceTaskActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Location.LocationActivity;
import com.dordatix.Activities.Location.LocationInvitedEventActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.Utils;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The item screen, opened from the agenda list, against the local Parse server. */
public class ItemScreenTest extends AppTest {

    /** A public event of the signed-in user, with a place, an image and its creator as guest, as the editors save it. */
    static Event event(String name, String where) throws Exception {
        // Starts from the plain item Backend builds for the signed-in user, dated one day ahead.
        // It then adds the fields the item screen reads: the creator as the only guest, with true
        // as the matching entry of the parallel acceptance list.
        Event e = item(name, true, new Date(System.currentTimeMillis() + DAY));
        e.setWhere(where);
        e.setAttendeeList(Arrays.asList(e.getCreatorID()));
        e.setAttendeeListID(Arrays.asList(true));
        // The record is saved once, after all the setters, so the server holds the complete item
        // before any screen queries it.
        e.setImageResourceFile(Backend.image());
        e.save();
        return e;
    }

    /**
     * Reads a TextView's current text. Callers that need text loaded from the server must wait
     * before calling this.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static AgendaItemActivity itemScreen(Event e) {
        // Skips the agenda list. The screen finds its item only by the object id extra, which is
        // the same key the list puts on the intent it starts.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AgendaItemActivity.class);
        i.putExtra(Event.ObjectIDKey, e.getObjectId());
        return Robolectric.buildActivity(AgendaItemActivity.class, i).setup().get();
    }

    /**
     * One long flow: the list tap, every detail field, media playback, both edit targets and the
     * confirmed delete.
     */
    @Test
    public void aTappedRowOpensTheItemWithItsGuestsAndTasksAndItsCreatorEditsAndDeletesIt() throws Exception {
        // Ann and Bob are signed up and logged out at once, so only their ids remain in use and
        // Dana ends up as the current user.
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        ParseUser bob = signedIn("Bob");
        ParseUser.logOut();
        ParseUser me = signedIn("Dana");
        Event wine = item("buy wine", false, new Date(System.currentTimeMillis() + DAY));
        Event dinner = event("dinner", "Main St 5");
        // Both times fall on tomorrow's date, at 11:05 and 12:33, so the 12-hour formatter gives
        // exactly "11:05AM" and "12:33PM".
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 11);
        tomorrow.set(Calendar.MINUTE, 5);
        dinner.setStartDate(tomorrow.getTime());
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        tomorrow.set(Calendar.MINUTE, 33);
        dinner.setEndDate(tomorrow.getTime());
        // The value 7200 is expected to read "2h" further down, which is 7200 / 3600 = 2 hours.
        dinner.setNotificationsPeriod(Arrays.asList(7200));
        dinner.setSoundNotification(true);
        dinner.setMediaMode(1);
        ParseFile video = new ParseFile("video.mp4", new byte[]{1, 2, 3});
        video.save();
        dinner.setMediaResourceFile(video);
        // A task is linked to the event by its object id, and the screen shows it as one row in
        // the tasks layout.
        dinner.setTasksList(Arrays.asList(wine.getObjectId()));
        // The attendee list and the acceptance list are matched by index: Dana true, Ann true, Bob
        // false. That makes Ann "accepted" and Bob "pending".
        dinner.setAttendeeList(Arrays.asList(me.getObjectId(), ann.getObjectId(), bob.getObjectId()));
        dinner.setAttendeeListID(Arrays.asList(true, true, false));
        dinner.save();

        new java.io.File(com.dordatix.Utils.Constants.dordatixPath).mkdirs();  // as the splash screen makes it
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.agendaListView);
        // The list only gets an adapter once the server query has answered. With exactly one
        // public future item, that row is the dinner.
        await("the event", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        AgendaItemActivity screen = Robolectric.buildActivity(AgendaItemActivity.class, opened).setup().get();
        ViewGroup guests = (ViewGroup) screen.findViewById(R.id.membersLayout);
        ViewGroup tasks = (ViewGroup) screen.findViewById(R.id.taskslistLayout);
        // The guests layout holds two rows although there are three attendees, and the count text
        // still says "3". The loop below checks only Ann and Bob, and the screen owner has no row.
        await("the guests, task and media", () -> guests.getChildCount() == 2 && tasks.getChildCount() == 1
                && screen.findViewById(R.id.media_item_lin).getVisibility() == View.VISIBLE);
        assertEquals("dinner", text(screen, R.id.agendaName));
        assertEquals(Utils.getDateFormatterFortime().format(dinner.getStartDate()), text(screen, R.id.dateText));
        assertTrue(text(screen, R.id.repeatText).endsWith(Utils.getDateFormatterFortime().format(dinner.getEndDate())));
        assertEquals("11:05AM", text(screen, R.id.startTimeText));
        assertEquals("12:33PM", text(screen, R.id.endTimeText));
        assertEquals("Main St 5", text(screen, R.id.whereText));
        assertEquals("3", text(screen, R.id.attendeeText));
        assertEquals("2h", text(screen, R.id.before_hour_txt));
        assertEquals("YES", text(screen, R.id.sound_check_txt));
        assertEquals("buy wine", ((TextView) tasks.getChildAt(0).findViewById(R.id.taskName)).getText().toString());
        // The order of the guest rows is not fixed, so each row is classified by its name instead
        // of its position.
        for (int i = 0; i < 2; i++) {
            View row = guests.getChildAt(i);
            boolean isAnn = "Ann".equals(((TextView) row.findViewById(R.id.userName)).getText().toString());
            assertEquals(screen.getString(isAnn ? R.string.accepted_label : R.string.pending_label),
                    ((TextView) row.findViewById(R.id.status)).getText().toString());
        }
        screen.findViewById(R.id.img_media_play).performClick();
        // getNextStartedActivity removes the intent it returns, so each check below sees only the
        // intents started after this one. Playing the media starts a viewer on a local file URI.
        assertEquals("file", shadowOf(screen).getNextStartedActivity().getData().getScheme());

        // For an ordinary event the left button opens the event editor on the same object id.
        screen.findViewById(R.id.leftButton).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(AgendaEventEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(dinner.getObjectId(), editor.getStringExtra(Event.ObjectIDKey));

        Event taxes = item("taxes", false, new Date(System.currentTimeMillis() + DAY));
        // The category that fromInt(2) yields makes the same left button open FinanceTaskActivity
        // instead of the event editor.
        taxes.setEventCategoryType(Event.TaskCategoryType.fromInt(2));
        taxes.setWhere("");
        taxes.save();
        AgendaItemActivity finance = itemScreen(taxes);
        await("the finance task", () -> "taxes".equals(text(finance, R.id.agendaName)));
        finance.findViewById(R.id.leftButton).performClick();
        assertEquals(FinanceTaskActivity.class.getName(), shadowOf(finance).getNextStartedActivity().getComponent().getClassName());

        // The delete button only shows the "deleteAlert" fragment. The item is removed only after
        // that fragment's right button is pressed.
        Backend.click(screen, R.id.deleteButton);
        screen.getFragmentManager().findFragmentByTag("deleteAlert").getView().findViewById(R.id.dialogRightButton).performClick();
        // The screen finishes once the delete goes through, and then the server query by object id
        // must count zero.
        await("the delete", () -> screen.isFinishing());
        assertEquals(0, ParseQuery.getQuery(Event.class).whereEqualTo("objectId", dinner.getObjectId()).count());
    }

    @Test
    public void theGuestCountListsTheGuestsByNameAndThePlaceOpensNavigation() throws Exception {
        // Ann is signed up and logged out so that only her id is used, with Dana left as the
        // current user.
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        ParseUser me = signedIn("Dana");
        Event dinner = event("dinner", "Main St 5");
        dinner.setAttendeeList(Arrays.asList(me.getObjectId(), ann.getObjectId()));
        dinner.setAttendeeListID(Arrays.asList(true, false));
        dinner.save();
        AgendaItemActivity screen = itemScreen(dinner);
        // "2" counts both attendees, the owner included, whatever their acceptance.
        await("the item", () -> "2".equals(text(screen, R.id.attendeeText)));

        screen.findViewById(R.id.attendeeText).performClick();
        // The dialog is built after the guests' names are fetched, so the wait covers its
        // existence, its list and both entries.
        await("the guests dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() == 2);
        AlertDialog guests = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.attending_this_event_dialog_header), shadowOf(guests).getTitle().toString());
        android.widget.ListAdapter names = guests.getListView().getAdapter();
        // The name order is not fixed, so both names are compared as a set.
        assertTrue(Arrays.asList(names.getItem(0), names.getItem(1)).containsAll(Arrays.asList("Ann", "Dana")));

        screen.findViewById(R.id.whereLayout).performClick();
        Intent navigation = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The address goes into the map query URL-encoded, with spaces as %20: "Main St 5" becomes
        // "q=Main%20St%205".
        assertTrue(navigation.getDataString(), navigation.getDataString().endsWith("q=Main%20St%205"));
    }

    @Test
    public void theActiveNowAndPickupRowsOpenTheLocationScreens() throws Exception {
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        // Bob shares the point (0, 0) from now on. He is used later in this test as a pickup
        // creator.
        String bob = LocationTest.friend("Bob", new ParseGeoPoint(0, 0), 0);
        ParseUser me = signedIn("Dana");
        // The start lies one minute in the past, which makes the item current and shows the guests
        // row.
        Event now = item("meeting", true, new Date(System.currentTimeMillis() - 60 * 1000));
        now.setWhere("");
        now.setAttendeeList(Arrays.asList(me.getObjectId(), ann.getObjectId()));
        now.setAttendeeListID(Arrays.asList(true, true));
        now.save();
        AgendaItemActivity screen = itemScreen(now);
        await("the active-now row", () -> screen.findViewById(R.id.guestsLayout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.guestsLayout).performClick();
        Intent friends = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), friends.getComponent().getClassName());
        // The default true makes this fail unless the extra is present and set to false.
        assertEquals(false, friends.getBooleanExtra(LocationActivity.LOCATION_FRAGMENT, true));
        assertEquals(now.getAttendeeList(), friends.getStringArrayListExtra(LocationActivity.LOCATION_FRIENDS));

        // A pickup task whose creator is Ann, who does not share her place, so no arrival time can
        // be worked out.
        Event pickup = item("PICK UP", false, new Date(System.currentTimeMillis() + DAY));
        pickup.setWhere("School");
        pickup.setPickupTask(true);
        pickup.setPickupCreatorID(ann.getObjectId());
        pickup.save();
        AgendaItemActivity pickupScreen = itemScreen(pickup);
        await("the pickup creator", () -> "Ann".equals(text(pickupScreen, R.id.txt_creator_name)));
        assertEquals("EAT: N/A", text(pickupScreen, R.id.txt_eat_time));
        // The invite row opens the creator's map screen with the creator's id as the extra.
        pickupScreen.findViewById(R.id.inviteLayout).performClick();
        Intent creator = shadowOf(pickupScreen).getNextStartedActivity();
        assertEquals(LocationInvitedEventActivity.class.getName(), creator.getComponent().getClassName());
        assertEquals(ann.getObjectId(), creator.getStringExtra(LocationInvitedEventActivity.LOCATION_CREATORID));

        // Bob shares his place, where this device without a fix measures from: he arrives now, in the noon hour.
        pickup.setPickupCreatorID(bob);
        pickup.save();
        // With the clock at 12:28 and Bob at zero distance from the point measured from, the
        // arrival time is the current time.
        Backend.clockAt(12, 28);
        AgendaItemActivity noon = itemScreen(pickup);
        await("the pickup creator", () -> "Bob".equals(text(noon, R.id.txt_creator_name)));
        assertEquals("EAT: 12:28PM", text(noon, R.id.txt_eat_time));
    }
}
