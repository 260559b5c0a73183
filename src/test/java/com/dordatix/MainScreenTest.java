/*
 * Covers the main agenda screen of a signed-in user in Robolectric against the local Parse server.
 * The screen is AgendaActivity with its side menu, the list fragments it swaps into one container,
 * item actions, logout and push-started intents. The helpers find the visible fragment in the
 * container and read whichever of its two list views it has. Each test signs a user in and seeds
 * server records through Backend. It then builds the activity and waits for the asynchronously
 * loaded list before it taps or checks anything.
 */
package com.dordatix;

import static com.dordatix.Backend.DAY;
import static com.dordatix.Backend.await;
import static com.dordatix.Backend.item;
import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AcceptInivteActivity;
import com.dordatix.Activities.AcceptMsgActivity;
import com.dordatix.Activities.AgendaItemEdit.NewEventActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.AgendaList.AgendaInvitedListFragment;
import com.dordatix.Activities.AgendaList.AgendaListFragment;
import com.dordatix.Activities.Calendar.CalendarFragment;
import com.dordatix.Activities.Group.GroupManagerFragment;
import com.dordatix.Activities.Location.LocationFragment;
import com.dordatix.Activities.PhoneNumberActivity;
import com.dordatix.Activities.Profile.UserProfileFragment;
import com.dordatix.Activities.Search.SearchFragment;
import com.dordatix.Activities.Setting.SettingFragment;
import com.dordatix.Activities.Wallet.WalletCategoryFragment;
import com.dordatix.Model.Event;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.NotificationTimerReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

/** The main screen of a signed-in user, against the local Parse server. */
public class MainScreenTest extends AppTest {

    /**
     * Returns the fragment currently in the single container that every menu entry replaces.
     */
    private static Fragment shown(AgendaActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Agenda fragments use agendaListView and the invitations fragment uses invitesListView. The
     * first one present is taken.
     */
    private static ListView list(AgendaActivity main) {
        View shown = shown(main).getView();
        return (ListView) (shown.findViewById(R.id.agendaListView) != null
                ? shown.findViewById(R.id.agendaListView) : shown.findViewById(R.id.invitesListView));
    }

    /**
     * Fails if the list has no adapter yet, so awaits built on it keep polling until the first
     * load has set one.
     */
    private static int rows(AgendaActivity main) {
        return list(main).getAdapter().getCount();
    }

    /**
     * Native graphics mode is needed to decode the stored image and read its centre pixel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSideMenuShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        // The profile photo is stored on the user before the screen is built, so the side menu
        // loads it from the server.
        ParseUser user = signedIn("Dana");
        user.put("userPhoto", Backend.image());
        user.save();

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menuImage);
        assertTrue(main.findViewById(R.id.txt_user_name).isShown());
        assertEquals("Dana", ((TextView) main.findViewById(R.id.txt_user_name)).getText().toString());
        ImageView shownPhoto = (ImageView) main.findViewById(R.id.img_user_photo);
        // The image Backend.image() produces is expected to be red at its centre. A red centre
        // pixel therefore means the server photo has replaced any placeholder.
        await("the user's photo", () -> {
            Bitmap b = ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
        });

        // Each menu entry paired with the fragment class it must show. The task, archive and event
        // entries all share AgendaListFragment.
        Object[][] rows = {
                {R.id.menu_item_task, AgendaListFragment.class}, {R.id.menu_item_invite, AgendaInvitedListFragment.class},
                {R.id.menu_item_profile, UserProfileFragment.class}, {R.id.menu_item_friend, GroupManagerFragment.class},
                {R.id.menu_item_calender, CalendarFragment.class}, {R.id.menu_item_wallet, WalletCategoryFragment.class},
                {R.id.menu_item_setting, SettingFragment.class}, {R.id.menu_item_location, LocationFragment.class},
                {R.id.menu_item_archive, AgendaListFragment.class}, {R.id.menu_item_event, AgendaListFragment.class},
                {R.id.menu_item_search, SearchFragment.class}};
        for (Object[] row : rows) {
            Backend.click(main, (Integer) row[0]);
            assertEquals(row[1], shown(main).getClass());
        }
        // The user leaves the profile and the search before their server answers come back.
        for (int left : new int[] {R.id.menu_item_profile, R.id.menu_item_search}) {
            main.findViewById(left).performClick();
            Backend.click(main, R.id.menu_item_event);
        }
        // Gives the abandoned requests time to answer, then runs their callbacks on the main
        // looper, where they arrive after their fragments are gone.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theListsShowTheUsersFutureEventsTasksAndPastItems() throws Exception {
        signedIn("Dana");
        // With no items at all, the no-events layout shows and the list has zero rows.
        AgendaActivity empty = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        await("the empty list", () -> shown(empty).getView().findViewById(R.id.events_no_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(empty));

        // The boolean splits events from tasks: taxes, with false, shows only under tasks. The
        // extra argument puts doctor under the private tab, and the past party shows only in the
        // archive.
        item("dinner", true, new Date(System.currentTimeMillis() + DAY));
        item("doctor", true, new Date(System.currentTimeMillis() + 2 * DAY), 1);
        item("taxes", false, new Date(System.currentTimeMillis() + DAY));
        item("old party", true, new Date(System.currentTimeMillis() - 3 * DAY));
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // The public tab holds only dinner. Doctor is private, taxes is a task and the party is
        // past.
        await("the public events", () -> rows(main) == 1);
        shown(main).getView().findViewById(R.id.private_button_layout).performClick();
        assertEquals(1, rows(main));
        assertEquals("doctor", ((Event) list(main).getAdapter().getItem(0)).getName());

        Backend.click(main, R.id.menu_item_task);
        await("the tasks", () -> rows(main) == 1);
        assertEquals(main.getString(R.string.slide_menu_item_task), title(main));
        View tabs = shown(main).getView();
        // On the task screen the public tab's underline is white and the private tab's uses the
        // title bar colour.
        assertEquals(main.getResources().getColor(R.color.white), underline(tabs, R.id.public_bottom_layout));
        assertEquals(main.getResources().getColor(R.color.title_bar_color), underline(tabs, R.id.private_bottom_layout));
        Backend.click(main, R.id.menu_item_archive);
        await("the archive", () -> rows(main) == 1);
        assertEquals(main.getString(R.string.slide_menu_item_archive), title(main));
    }

    private static String title(AgendaActivity main) {
        return ((TextView) main.findViewById(R.id.title_txt)).getText().toString();
    }

    /**
     * Reads the solid colour behind a tab's underline view. It fails if the background is not a
     * ColorDrawable.
     */
    private static int underline(View tabs, int id) {
        return ((ColorDrawable) tabs.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void aLongPressDeletesTheItemOnTheServer() throws Exception {
        signedIn("Dana");
        Event dinner = item("dinner", true, new Date(System.currentTimeMillis() + DAY));
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        await("the event", () -> rows(main) == 1);

        ListView list = list(main);
        // The long-click listener is called directly with a null row view, so it must work from
        // the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server delete is checked first, then the list reloading without the row.
        await("the delete", () -> ParseQuery.getQuery(Event.class).whereEqualTo("objectId", dinner.getObjectId()).count() == 0);
        await("the row to leave the list", () -> rows(main) == 0);
    }

    @Test
    public void tasksMarkedAsDoneAreSavedAndLeaveTheList() throws Exception {
        signedIn("Dana");
        Event taxes = item("taxes", false, new Date(System.currentTimeMillis() + DAY));
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_task);
        await("the task", () -> rows(main) == 1);

        ListView list = list(main);
        // A row view is built from the adapter, and its share area is tapped to select the task
        // before the fragment's done button is pressed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.share_lin).performClick();
        shown(main).getView().findViewById(R.id.makeAsDoneBtn).performClick();
        await("the task to leave the list", () -> rows(main) == 0);
        // Fetching checks that done was saved on the server, not only that the row left the list.
        taxes.fetch();
        assertEquals(true, taxes.getDone());
    }

    @Test
    public void theNewItemButtonOpensTheNewItemScreen() throws Exception {
        signedIn("Dana");
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        shown(main).getView().findViewById(R.id.create_event_btn).performClick();
        assertEquals(NewEventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitationsListTheEventsTheUserIsInvitedToAndATapOpensTheInvitation() throws Exception {
        // Host creates the party and logs out. The invitation then links Guest, the current user,
        // to that event.
        signedIn("Host");
        Event party = item("party", true, new Date(System.currentTimeMillis() + DAY));
        ParseUser.logOut();
        ParseUser guest = signedIn("Guest");
        InviteEvent invite = new InviteEvent();
        invite.setUserId(guest.getObjectId());
        invite.setEventId(party.getObjectId());
        invite.save();

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_invite);
        await("the invitation", () -> rows(main) == 1);
        ListView list = list(main);
        // Tapping the invitation opens the accept screen on the invited event's object id.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AcceptInivteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(party.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));
    }

    @Test
    public void logoutEndsTheSessionStopsTheRemindersAndReturnsToThePhoneScreen() throws Exception {
        signedIn("Dana");
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // An alarm is scheduled first, so the check after logout shows that logout cancelled it.
        new NotificationTimerReceiver().TriggerNotificationTimer(main, 10000);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        Backend.click(main, R.id.menuImage);
        Backend.click(main, R.id.menu_item_logout);
        assertEquals(null, ParseUser.getCurrentUser());
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(PhoneNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // With no user left, the phone screen starts nothing on its own.
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        assertEquals(null, shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void aSharedGroupPushOpensTheInvitationOrTheSharedEvent() throws Exception {
        signedIn("Dana");
        // PUSH_TYPE "1" opens the invitation screen and "2" opens the message screen. The event id
        // is passed on unchanged either way.
        Object[][] pushes = {{"1", AcceptInivteActivity.class}, {"2", AcceptMsgActivity.class}};
        for (Object[] push : pushes) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaActivity.class);
            intent.putExtra(Event.ObjectIDKey, "e1");
            intent.putExtra("PUSH_TYPE", (String) push[0]);
            intent.putExtra("message", "Dana invited you");
            AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) push[1]).getName(), opened.getComponent().getClassName());
            assertEquals("e1", opened.getStringExtra(Event.ObjectIDKey));
        }
    }
}
