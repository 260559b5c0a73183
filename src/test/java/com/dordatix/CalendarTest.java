/*
 * Tests the month calendar, the daily agenda and the agenda type selector by driving real screens
 * against the local Parse server through Backend. Each test first saves items on the server, then
 * builds screens with Robolectric, polls with await until the asynchronous loads have filled the
 * views, and reads the views back. The helpers day, mark and listed read the calendar view and its
 * day list, and useCalendar holds the checks that the main screen's calendar fragment and
 * CalendarActivity share.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.item;
import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Calendar.CalendarActivity;
import com.dordatix.Activities.Calendar.CalendarFragment;
import com.dordatix.Activities.DailyAgenda.DailyAgendaActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.Server;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.solvanor.robotocalendar.RobotoCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The month calendar, the daily agenda and the agenda type selector, against the local Parse server. */
public class CalendarTest extends AppTest {

    /**
     * Colours expected in a day's circle: with calendarItems, the 10th has only trip (EVENT), the
     * 11th has trip's end and taxes' start (BOTH), and the 12th has only taxes (TASK).
     */
    static final int EVENT = Color.rgb(0x2B, 0x8B, 0xD8), TASK = Color.rgb(0x4C, 0xAF, 0x50), BOTH = Color.rgb(0xE5, 0x39, 0x35);

    /** An item as the editors save it: with a place and a picture. */
    static Event saved(String name, boolean isEvent, Date start, Date end) throws Exception {
        // item gives the item an end one hour after its start; the end is replaced further down.
        Event e = item(name, isEvent, start);
        // 800 by 600 is far larger than a calendar row's picture, so useCalendar can tell whether
        // the row decodes it at a reduced size.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        e.setImageResourceFile(new ParseFile("picture.png", png.toByteArray()));
        e.setEndDate(end);
        e.setWhere("");
        e.save();
        return e;
    }

    /** This minute, as the editors' pickers give times: to the minute. */
    static Date now() {
        // Integer division drops the seconds and milliseconds, e.g. 12:34:56.789 becomes
        // 12:34:00.000.
        return new Date(System.currentTimeMillis() / 60000 * 60000);
    }

    /** The given day of next month at the given hour. */
    static Date nextMonth(int day, int hour) {
        // Uses the default time zone, which AppTest resets after each test; adding the month first
        // means that on the 31st of a month, moving to a month with fewer days still lands in that
        // next month before the day is set.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The cell of a day of the month shown. */
    static TextView day(RobotoCalendarView calendar, int day) {
        // The first two children are skipped; the first one holds the month arrows that
        // useCalendar taps.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int col = 0; col < week.getChildCount(); col++)
                if (((TextView) week.getChildAt(col)).getText().toString().equals(String.valueOf(day)))
                    return (TextView) week.getChildAt(col);
        }
        // Returns the first cell whose text is the number, or null when none matches.
        return null;
    }

    static int mark(RobotoCalendarView calendar, int day) {
        // No background means the day has no mark, reported as 0.
        GradientDrawable circle = (GradientDrawable) day(calendar, day).getBackground();
        return circle == null ? 0 : circle.getColor().getDefaultColor();
    }

    /** The names in the day list under the month. */
    static String listed(View screen) {
        // Joins the rows' names with commas, e.g. "dinner" or "trip,taxes", so a test compares a
        // whole day's list in one string.
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.dateSelectedEventLayout);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.append(names.length() == 0 ? "" : ",").append(((TextView) rows.getChildAt(i).findViewById(R.id.agendaName)).getText());
        return names.toString();
    }

    /** Marks, today's list, the arrows, a day tap and a row tap, on a calendar screen. */
    static void useCalendar(Activity host, View screen, Event trip) throws Exception {
        RobotoCalendarView calendar = (RobotoCalendarView) screen.findViewById(R.id.calendarView);
        // The test device's day of the month, which is where calendarItems put dinner.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The calendar loads from the server on other threads, so the list is empty until await
        // has run the main looper long enough.
        await("today's items", () -> listed(screen).equals("dinner"));
        ImageView picture = (ImageView) ((LinearLayout) screen.findViewById(R.id.dateSelectedEventLayout)).getChildAt(0).findViewById(R.id.calendar_event_image);
        // The row's picture is decoded near the row's size, not at the picture's full size.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() < 2 * picture.getLayoutParams().width);
        // Dinner is today's only item and it is an event.
        assertEquals(EVENT, mark(calendar, today));

        ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(EVENT, mark(calendar, 10));
        assertEquals(BOTH, mark(calendar, 11));
        assertEquals(TASK, mark(calendar, 12));

        // A day tap reloads the list below for that day.
        day(calendar, 10).performClick();
        await("the tapped day's items", () -> listed(screen).equals("trip"));
        ((LinearLayout) screen.findViewById(R.id.dateSelectedEventLayout)).getChildAt(0).performClick();
        // A row tap must start AgendaItemActivity carrying the item's object id.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(AgendaItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(trip.getObjectId(), opened.getStringExtra(Event.ObjectIDKey));
    }

    /**
     * Signs in a new user and saves dinner today plus taxes, yoga and trip next month; trip is
     * returned so tests can check the id a row tap sends.
     */
    static Event calendarItems() throws Exception {
        signedIn("Dana");
        saved("dinner", true, now(), new Date(now().getTime() + 60 * 60 * 1000));
        // It ends on the 12th at an earlier hour than it starts: the 12th is still its day.
        saved("taxes", false, nextMonth(11, 10), nextMonth(12, 9));
        // A daily task that begins next month has no occurrence today.
        Event yoga = saved("yoga", false, nextMonth(20, 8), nextMonth(20, 9));
        // The repeat settings are added after saving and the item is saved again.
        yoga.setRepeating(true);
        yoga.setRepeatMode(Event.RepeatMode.DAILY);
        yoga.save();
        return saved("trip", true, nextMonth(10, 10), nextMonth(11, 11));
    }

    @Test
    public void theMainScreensCalendarMarksTheMonthListsADayAndOpensItsItems() throws Exception {
        Event trip = calendarItems();
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // The list's own load ends before the calendar opens.
        await("the list's load", () -> ((ListView) main.findViewById(R.id.agendaListView)).getAdapter().getCount() == 2);
        // Shows the calendar fragment inside the main screen's fragment container.
        Backend.click(main, R.id.menu_item_calender);
        Fragment calendar = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        useCalendar(main, calendar.getView(), trip);

        // The user leaves for the side menu's Events before a tapped day's items come back.
        day((RobotoCalendarView) calendar.getView().findViewById(R.id.calendarView), 11).performClick();
        Backend.click(main, R.id.menu_item_event);
        // The fragment's private presentingDate flag is read by reflection; await passes only once
        // it is false again, so the test fails if the load started for the 11th never clears it
        // after the user moved on.
        Field loading = CalendarFragment.class.getDeclaredField("presentingDate");
        loading.setAccessible(true);
        await("the day's items to come back", () -> !loading.getBoolean(calendar));
    }

    @Test
    public void theCalendarScreenWorksTheSameAndItsSelectorPicksTheListTheMainScreenShows() throws Exception {
        Event trip = calendarItems();
        // Lies three days in the past and lasts one hour.
        saved("old party", true, new Date(now().getTime() - 3 * Backend.DAY), new Date(now().getTime() - 3 * Backend.DAY + 60 * 60 * 1000));
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.agendaListView);
        await("the list's load", () -> list.getAdapter().getCount() == 2);
        Backend.click(main, R.id.menu_calendar_layout);
        // The intent the main screen started for a result; the calendar screen is built from it so
        // it gets the same extras.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        useCalendar(calendar, calendar.getWindow().getDecorView(), trip);

        Backend.click(calendar, R.id.centerImage);
        // Picks the fifth entry of the selector dialog opened by the centre image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertTrue(calendar.isFinishing());
        // Hands the calendar's result back to the main screen by hand, since the two screens were
        // built separately.
        shadowOf(main).receiveResult(asked.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // After that choice the main list shows only the past item.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("old party", ((Event) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void overlappingLoadsEachGetTheirOwnItems() throws Exception {
        signedIn("Eve");
        item("concert", true, nextMonth(10, 10));
        // Eve's id is kept, because the later signedIn replaces the current user with Dana.
        String eve = ParseUser.getCurrentUser().getObjectId();
        signedIn("Dana");
        item("dinner", true, now());
        List<String> profile = new ArrayList<>(), own = new ArrayList<>();
        // A profile loads Eve's items; its shared half starts only once its lookup is handled.
        Server.getInstance().LoadEvents(RuntimeEnvironment.getApplication(), true, eve, (events, ok) -> events.forEach(e -> profile.add(e.getName())));
        // Gives the profile load time to begin before the second load starts.
        Thread.sleep(1000);
        // Meanwhile the agenda loads the user's own items.
        Server.getInstance().LoadEvents(RuntimeEnvironment.getApplication(), true, (events, ok) -> events.forEach(e -> own.add(e.getName())));
        // Waits for the two lists together; the equality checks after it fail if either load took
        // the other's items.
        await("both loads", () -> profile.size() + own.size() >= 2);
        assertEquals(Collections.singletonList("concert"), profile);
        assertEquals(Collections.singletonList("dinner"), own);
    }

    @Test
    public void theDailyAgendaListsTheDayAndItsSwitchTurnsTheItemOnAndOffOnTheServer() throws Exception {
        signedIn("Dana");
        // The daily agenda must find the name in the subject field, as those editors save it.
        Event dinner = Backend.bySubject(saved("dinner", true, now(), new Date(now().getTime() + 60 * 60 * 1000)));
        // Next month's trip must stay out of today's daily agenda, leaving one row.
        saved("trip", true, nextMonth(10, 10), nextMonth(11, 11));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        await("today's items", () -> listed(calendar.getWindow().getDecorView()).equals("dinner"));
        Backend.click(calendar, R.id.rightButton);
        Intent opened = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DailyAgendaActivity.class.getName(), opened.getComponent().getClassName());

        DailyAgendaActivity daily = Robolectric.buildActivity(DailyAgendaActivity.class, opened).setup().get();
        ListView list = (ListView) daily.findViewById(R.id.dailyAgendaListView);
        await("the day's items", () -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, to reach its switch.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("dinner", ((TextView) row.findViewById(R.id.agendaName)).getText().toString());
        // item saves the item enabled, so the first tap must turn it off and the second back on;
        // each poll fetches the item again from the server.
        for (boolean enabled : new boolean[] {false, true}) {
            row.findViewById(R.id.switchElement).performClick();
            await("enabled " + enabled + " on the server", () -> dinner.<Event>fetch().isEnabled() == enabled);
        }
        // The row tap must open the same item by its object id.
        shadowOf(list).performItemClick(0);
        assertEquals(dinner.getObjectId(), shadowOf(daily).getNextStartedActivity().getStringExtra(Event.ObjectIDKey));
    }
}
