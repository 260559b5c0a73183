/*
 * Shows a month calendar with a public and a private tab, marks the days covered by events, tasks
 * or both, and lists the items for a chosen day below the grid. onCreateView sets up the tabs and
 * the calendar, then loadEvents fetches all items once into nonFilteredEventList. Each tab filter
 * splits that list into events and tasks for its access type and expands each item into the days
 * it spans. It then rebuilds the visible month and marks those days. Tapping a day, or any
 * refilter, asks the server for that day's items and inflates one row per item matching the
 * selected tab, and tapping a row opens the item's screen.
 */
package com.dordatix.Activities.Calendar;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Model.DateUtils;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.solvanor.robotocalendar.RobotoCalendarView;
import com.parse.ParseException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarFragment extends Fragment implements RobotoCalendarView.RobotoCalendarListener {

    RobotoCalendarView robotoCalendarView;
    /**
     * Offset in months from the month of "now", not an absolute month: 0 is this month, and two
     * right-button clicks make it 2, so the grid shows the month two after today's.
     */
    private int currentMonthIndex;
    private Calendar currentCalendar;
    /**
     * The day highlighted as current in the grid; it starts as today and follows each tapped date.
     */
    private Date currentDate;
    /**
     * Decides which rows showDataSelectedEvent inflates; its value is compared with each item's
     * access type value, so it must be set before a filter runs.
     */
    private ACCESS_MODE accessOptionMode = ACCESS_MODE.PUBLIC_MODE;
    private LinearLayout dateSelectedEventLayout;
    private TextView publicTxt, privateTxt;
    private LinearLayout publicBottomLayout, privateBottomLayout;
    private LinearLayout publicBtnLayout, privateBtnLayout;

    /**
     * One Date per spanned day from AgendaItemsToDays for items whose getEventType() is true; the
     * next list holds the same for items where it is false.
     */
    private ArrayList<Date> markedDaysForEvents = new ArrayList<>();
    private ArrayList<Date> markedDaysForTasks = new ArrayList<>();
    /**
     * Days found in both of the two lists above, built by AgendaEventAndTaskToDays; this field is
     * replaced with a new list on each filter, not refilled.
     */
    private ArrayList<Date> markedDaysForEventAndTasks = new ArrayList<>();

    /**
     * Set while a day's items are loading, so that showDataSelectedEvent ignores further calls
     * until the server callback returns.
     */
    private boolean presentingDate = false;

    private ProgressDialog dialog;

    final ArrayList<Event> activeModeEventList = new ArrayList<>();
    /**
     * Every item kept from the last load, across both access types; the tab filters only read it,
     * so switching tabs needs no new server call.
     */
    final ArrayList<Event> nonFilteredEventList = new ArrayList<>();

    public CalendarFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate your view
        View view = inflater.inflate(R.layout.fragment_calendar, null, false);

        robotoCalendarView = (RobotoCalendarView) view.findViewById(R.id.calendarView);
        dateSelectedEventLayout = (LinearLayout)view.findViewById(R.id.dateSelectedEventLayout);

        // btn
        publicTxt = (TextView)view.findViewById(R.id.public_button);
        privateTxt = (TextView)view.findViewById(R.id.private_button);
        publicBottomLayout = (LinearLayout)view.findViewById(R.id.public_bottom_layout);
        privateBottomLayout = (LinearLayout)view.findViewById(R.id.private_bottom_layout);
        publicBtnLayout = (LinearLayout)view.findViewById(R.id.public_button_layout);
        // Recolours the two tab labels and underlines to show the public tab as selected, sets the
        // mode, and only then filters, so the day list built by the filter uses the new mode.
        publicBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));
                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                accessOptionMode = ACCESS_MODE.PUBLIC_MODE;

                filterPublicEvents();
            }
        });
        privateBtnLayout = (LinearLayout)view.findViewById(R.id.private_button_layout);
        // Mirror of the public tab handler with the colours swapped and the private mode set
        // before filtering.
        privateBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicTxt.setTextColor(getResources().getColor(R.color.white_dark));
                privateTxt.setTextColor(getResources().getColor(R.color.white));
                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                accessOptionMode = ACCESS_MODE.PRIVATE_MODE;

                filterPrivateEvents();
            }
        });

        // Month navigation and day taps come back through onRightButtonClick, onLeftButtonClick
        // and onDateSelected on this fragment.
        robotoCalendarView.setRobotoCalendarListener(this);

        currentMonthIndex = 0;

        /* Update Calendar with events */
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        robotoCalendarView.initializeCalendar(currentCalendar);
        currentDate = currentCalendar.getTime();
        robotoCalendarView.markDayAsCurrentDay(currentDate);

        // Until this load returns, the grid shows no marks and the day list stays empty.
        loadEvents();

        Analytics.getInstance(getActivity()).CreateEventScreen();
        return view;
    }

    /**
     * Keeps only public items, putting those whose getEventType() is true into the events list and
     * the rest into the tasks list. It turns both lists into marked days and rebuilds the month at
     * the current offset. Then it shows today's items below the grid, whichever day is marked as
     * current.
     */
    private void filterPublicEvents(){
        ArrayList<Event> eventsList = new ArrayList<>();
        ArrayList<Event> tasksList = new ArrayList<>();

        for (int i = 0; i < nonFilteredEventList.size(); i++) {
            if (nonFilteredEventList.get(i).getEventAccessType() == Event.EventAccessType.PUBLIC) {
                if (nonFilteredEventList.get(i).getEventType()) {
                    eventsList.add(nonFilteredEventList.get(i));
                } else {
                    tasksList.add(nonFilteredEventList.get(i));
                }
            }
        }

        markedDaysForEvents.clear();
        markedDaysForEvents.addAll(AgendaItemsToDays(eventsList));

        markedDaysForTasks.clear();
        markedDaysForTasks.addAll(AgendaItemsToDays(tasksList));

        markedDaysForEventAndTasks.clear();
        // Needs the two lists above to be filled first, because it intersects them.
        markedDaysForEventAndTasks = AgendaEventAndTaskToDays(markedDaysForEvents, markedDaysForTasks);

        // A fresh Calendar for "now" plus the month offset keeps the shown month in step with the
        // arrow buttons.
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        robotoCalendarView.markDayAsCurrentDay(currentDate);
        robotoCalendarView.markDaysAsSelectedDayForEvents(markedDaysForEvents);
        robotoCalendarView.markDaysAsSelectedDayForTasks(markedDaysForTasks);
        robotoCalendarView.markDaysAsSelectedDayForEventAndTasks(markedDaysForEventAndTasks);
        // Reset to "now" so the day list shows today, and so a later filter or navigation starts
        // again from today plus the offset.
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        showDataSelectedEvent(currentCalendar.getTime());
    }

    /**
     * Same steps as filterPublicEvents for private items, except that the month is rebuilt before
     * the both-types days are computed.
     */
    private void filterPrivateEvents(){
        ArrayList<Event> eventsList = new ArrayList<>();
        ArrayList<Event> tasksList = new ArrayList<>();
        for (int i = 0; i < nonFilteredEventList.size(); i++) {
            if (nonFilteredEventList.get(i).getEventAccessType() == Event.EventAccessType.PRIVATE) {
                if (nonFilteredEventList.get(i).getEventType()) {
                    eventsList.add(nonFilteredEventList.get(i));
                } else {
                    tasksList.add(nonFilteredEventList.get(i));
                }
            }
        }

        markedDaysForEvents.clear();
        markedDaysForEvents.addAll(AgendaItemsToDays(eventsList));

        markedDaysForTasks.clear();
        markedDaysForTasks.addAll(AgendaItemsToDays(tasksList));

        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        robotoCalendarView.markDayAsCurrentDay(currentDate);

        markedDaysForEventAndTasks.clear();
        markedDaysForEventAndTasks = AgendaEventAndTaskToDays(markedDaysForEvents, markedDaysForTasks);

        robotoCalendarView.markDaysAsSelectedDayForEvents(markedDaysForEvents);
        robotoCalendarView.markDaysAsSelectedDayForTasks(markedDaysForTasks);
        robotoCalendarView.markDaysAsSelectedDayForEventAndTasks(markedDaysForEventAndTasks);
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        showDataSelectedEvent(currentCalendar.getTime());
    }

    /**
     * Shows a spinner, fetches all items, keeps those returned by
     * EventNotificationHelper.FutureEventAndTasks, and applies the public filter whichever tab is
     * selected.
     */
    private void loadEvents() {
        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.loading_message), dialog);

        // call api to get events
        Server.getInstance().LoadEvents(getActivity(), true, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(final ArrayList<Event> events, boolean isSuccess) {
                // The spinner is dismissed before the isAdded check, so it is closed even when the
                // result is dropped.
                Utils.dismissSpinner(dialog);
                // The user may have left the calendar before the load came back.
                if (!isAdded())
                    return;

                nonFilteredEventList.clear();
                nonFilteredEventList.addAll(EventNotificationHelper.FutureEventAndTasks(events));
                filterPublicEvents();
            }
        });
    }

    /**
     * Sets the hour and minute of the passed Date itself to zero before asking the server for that
     * whole day. When called from onDateSelected, that Date is also currentDate.
     */
    private void showDataSelectedEvent(Date date)
    {
        if (!presentingDate) {
            presentingDate = true;
            date.setHours(0);
            date.setMinutes(0);
            // Get picked date and load events
            dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.loading_message), dialog);

            // The callback clears presentingDate before anything else, so the next tap can load
            // again even if this result is dropped.
            Server.getInstance().GetEventsForDate(getActivity(), true, date, false, DateUtils.DateRangeMode.WholeDay, new LoadEventsCallback() {
                @Override
                public void loadEventsDone(final ArrayList<Event> events, boolean isSuccess) {
                    Utils.dismissSpinner(dialog);
                    presentingDate = false;
                    // The user may have left the calendar before the day's items came back.
                    if (!isAdded())
                        return;

                    // Cleared only once the new result arrives, so the previous day's rows stay
                    // visible while loading.
                    dateSelectedEventLayout.removeAllViews();

                    for (int i = 0; i < events.size(); i++) {
                        // Compares the numeric values, so a public item (if its type value is 0)
                        // shows only when PUBLIC_MODE is selected, and likewise for private with
                        // 1.
                        if (events.get(i).getEventAccessType().getValue() == accessOptionMode.getValue()) {
                            final Event currentEvent = events.get(i);

                            // add view for event detail
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.calendar_item_view, null , false);
                            ImageView eventImage = (ImageView) view.findViewById(R.id.calendar_event_image);

                            // If the image file's data cannot be read, the ParseException is
                            // logged and the row keeps the layout's default image.
                            try {
                                byte[] decodedString = events.get(i).getImageResourceFile().getData();
                                // Decoding is bounded by the size the row's layout gives the ImageView.
                                Bitmap buitmap = ImageUtils.decodeSampledBitmapByteArray(decodedString, eventImage.getLayoutParams().width, eventImage.getLayoutParams().height);
                                eventImage.setImageBitmap(buitmap);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            TextView eventName = (TextView)view.findViewById(R.id.agendaName);
                            TextView startDate = (TextView) view.findViewById(R.id.start_date);
                            TextView endDate = (TextView) view.findViewById(R.id.end_date);

                            // Uses the item's name when it is set and falls back to the subject
                            // name otherwise.
                            String eventNameStr = "";
                            if (events.get(i).getName() != null) {
                                eventNameStr = events.get(i).getName();
                            } else {
                                eventNameStr = events.get(i).getNameOfSubject();
                            }

                            // Items in this category show a due date formatted with the time
                            // formatter and an amount followed by "$" when getIsUsd() is true,
                            // else "€". Others show a start date and, in the second line, the
                            // repeat description or the end date.
                            if (currentEvent.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2))  {
                                String startText = getString(R.string.due_date_label_) + " ";
                                startText += Utils.getDateFormatterFortime().format(events.get(i).getStartDate());

                                String tempText = getString(R.string.amount_label) + ": ";
                                tempText += currentEvent.getAmount();
                                if (currentEvent.getIsUsd()) {
                                    tempText += " $";
                                } else {
                                    tempText += " €";
                                }

                                eventName.setText(eventNameStr);
                                startDate.setText(startText);
                                endDate.setText(tempText);
                            } else {
                                String startText = getString(R.string.start_on__) + " ";
                                startText += Utils.getDateFormatter().format(events.get(i).getStartDate());

                                String tempText = events.get(i).getRepeatDescription();
                                // An empty repeat description means the item does not repeat, so
                                // the second line shows the end date instead.
                                if (tempText.equals("")) {
                                    tempText = getString(R.string.ends_on__) + " ";
                                    tempText += Utils.getDateFormatter().format(events.get(i).getEndDate());
                                }

                                eventName.setText(eventNameStr);
                                startDate.setText(startText);
                                endDate.setText(tempText);
                            }

                            ImageView imgEventType = (ImageView)view.findViewById(R.id.img_event_type);
                            // 1 picks the video icon, 2 the voice icon, and any other value, zero
                            // included, the photo icon.
                            if (currentEvent.getMediaMode() == 1) {
                                imgEventType.setImageResource(R.drawable.add_video);
                            } else if (currentEvent.getMediaMode() == 2) {
                                imgEventType.setImageResource(R.drawable.add_voice);
                            } else {
                                imgEventType.setImageResource(R.drawable.add_photo);
                            }

                            // currentEvent is a final local per row, so each row's listener opens
                            // its own item rather than the last one in the loop.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    presentAgendaEvent(currentEvent);
                                }
                            });
                            dateSelectedEventLayout.addView(view);
                        }
                    }
                }
            });
        }
    }

    /**
     * The object id extra is added only when both the event and its id are non-null, so
     * AgendaItemActivity may start without it. Passing 0, 0 turns off the transition animation.
     */
    private void presentAgendaEvent(Event event) {
        Intent i = new Intent(getActivity(), AgendaItemActivity.class);
        if (event != null && event.getObjectId() != null) {
            i.putExtra(Event.ObjectIDKey, event.getObjectId());
        }

        startActivity(i);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Returns each date of the first list that matches a date of the second, comparing every pair.
     * Two dates match when they format to the same text under Utils.getDateFormatterFortime, so
     * the test is only as fine as that pattern. For example, events on days A and B and tasks on B
     * and C give B. A day repeated in either list yields repeated entries, and a date that fails
     * to parse back is logged and skipped.
     */
    private ArrayList<Date> AgendaEventAndTaskToDays(ArrayList<Date> my_agendas, ArrayList<Date> other_agendas) {
        ArrayList<Date> days = new ArrayList<>();
        for (int i = 0; i < my_agendas.size(); i++) {
            for (int j = 0; j < other_agendas.size(); j++) {
                try {
                    Date d1 = Utils.getDateFormatterFortime().parse(Utils.getDateFormatterFortime().format(my_agendas.get(i)));
                    Date d2 = Utils.getDateFormatterFortime().parse(Utils.getDateFormatterFortime().format(other_agendas.get(j)));

                    if(d1.compareTo(d2)==0) {
                        // Adds the reparsed date, which drops anything finer than the formatter's
                        // pattern.
                        days.add(d1);
                    }
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        return days;
    }

    /**
     * An item spanning several days adds one Date per day, and overlapping items add the same day
     * more than once.
     */
    private ArrayList<Date> AgendaItemsToDays(ArrayList<Event> agendaItemsList) {
        ArrayList<Date> days = new ArrayList<>();

        for (Event item : agendaItemsList) {
            Calendar start = Calendar.getInstance();
            start.setTime(item.getStartDate());
            Calendar end = Calendar.getInstance();
            end.setTime(item.getEndDate());
            // Moving the end to the last millisecond of its day lets the loop include that day
            // even when the start's time of day is later than the end's.
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 999);
            Date tmp = start.getTime();

            // Adds one Date per calendar day from start through the end's day inclusive, each
            // keeping the start's time of day. For example, start 3rd 10:00 and end 5th 09:00
            // gives the 3rd, 4th and 5th at 10:00. An end on a day before the start adds nothing.
            while (!start.after(end)) {
                days.add(tmp);
                start.add(Calendar.DATE, 1);
                tmp = start.getTime();
            }
        }

        return days;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The fragment is removed from the default EventBus when destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any spinner still showing when the fragment leaves the screen; a callback that
        // returns later dismisses it again before its isAdded check.
        Utils.dismissSpinner(dialog);
    }

    /**
     * Marks the tapped day and loads its items; while an earlier day is still loading, the marking
     * still happens but the list does not change.
     */
    @Override
    public void onDateSelected(Date date) {
        currentDate = date;
        robotoCalendarView.markDayAsCurrentDay(currentDate);
        showDataSelectedEvent(date);
    }

    @Override
    public void onRightButtonClick() {
        // Only the offset changes here; updateCalendar recomputes the month from today plus the
        // offset.
        currentMonthIndex++;
        updateCalendar();
    }

    @Override
    public void onLeftButtonClick() {
        currentMonthIndex--;
        updateCalendar();
    }

    /**
     * Rebuilds the grid for today's month plus the offset and reapplies the three sets of marks.
     * The marks are kept as full Dates, so each navigation needs no new load or filter.
     */
    private void updateCalendar()
    {
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        robotoCalendarView.markDaysAsSelectedDayForEvents(markedDaysForEvents);
        robotoCalendarView.markDaysAsSelectedDayForTasks(markedDaysForTasks);
        robotoCalendarView.markDaysAsSelectedDayForEventAndTasks(markedDaysForEventAndTasks);
    }

    /**
     * The numeric value of each mode is what the day list compares with an item's access type
     * value.
     */
    public enum ACCESS_MODE {
        PUBLIC_MODE(0),
        PRIVATE_MODE(1);

        private final int value;

        ACCESS_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
