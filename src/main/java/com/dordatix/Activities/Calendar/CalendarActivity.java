/*
 * Shows a month calendar with markers on the days that have public or private events and tasks,
 * and lists the items of one day beneath it. onCreate wires the bar, the tabs and the calendar
 * listener, then loadEvents fetches every item into nonFilteredEventList and applies the public
 * filter. Each filter method rebuilds the two marked-day lists, redraws the month at
 * currentMonthIndex and lists today's items. The month arrows only redraw using the marks already
 * built. The presentingDate flag keeps to one day query at a time. The selector dialog's agenda
 * and archive buttons finish the activity with a list-mode result.
 */
package com.dordatix.Activities.Calendar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.AgendaItemEdit.AgendaEventEditActivity;
import com.dordatix.Activities.AgendaList.AgendaListFragment;
import com.dordatix.Activities.AgendaList.AgendaTypeSelectorDialog;
import com.dordatix.Activities.DailyAgenda.DailyAgendaActivity;
import com.dordatix.EventBus.EventFetchedEvent;
import com.dordatix.EventBus.EventUpdatedEvent;
import com.dordatix.Model.DateUtils;
import com.dordatix.Model.Event;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Views.DordatixNavigationBar;
import com.solvanor.robotocalendar.RobotoCalendarView;
import com.parse.ParseException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the selector dialog's handler for returning a list mode, and as the calendar's listener
 * for day taps and month arrows.
 */
public class CalendarActivity extends Activity implements AgendaTypeSelectorDialog.AgendaTypeSelectorDialogInterface, RobotoCalendarView.RobotoCalendarListener {


    /**
     * Holds one inflated row per listed item. It is emptied and refilled each time a day's items
     * arrive.
     */
    private LinearLayout dateSelectedEventLayout;

    /**
     * In showDataSelectedEvent these numbers are compared with the value of each event's access
     * type, and a row is listed only when the two are equal.
     */
    public enum ACCESS_MODE {
        PUBLIC_MODE(0),
        PRIVATE_MODE(1);

        private final int value;
        ACCESS_MODE(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;
    @InjectView(R.id.calendarView)
    RobotoCalendarView robotoCalendarView;

    /**
     * The offset in months from the current month: 0 is this month and -1 the one before. Every
     * redraw starts from now and adds it.
     */
    private int currentMonthIndex;
    private Calendar currentCalendar;
    private ProgressDialog dialog;
    private TextView publicTxt;
    private TextView privateTxt;
    private LinearLayout publicBtnLayout;
    private LinearLayout privateBtnLayout;
    private LinearLayout eventTitleLayout;
    /**
     * Starts as public, the same filter loadEvents applies when its data arrives.
     */
    private  ACCESS_MODE accessOptionMode = ACCESS_MODE.PUBLIC_MODE;

    /**
     * Fed to the calendar as event and task markers. AgendaItemsToDays fills them, one entry per
     * day per item, so a day can appear more than once.
     */
    private ArrayList<Date> markedDaysForEvents = new ArrayList<>();
    private ArrayList<Date> markedDaysForTasks = new ArrayList<>();
    /**
     * True while a day query is pending. Day requests made meanwhile are ignored until the
     * callback sets it back to false.
     */
    private boolean presentingDate = false;
    /** The day whose items are listed under the month. */
    private Date listedDate;

    final ArrayList<Event> activeModeEventList = new ArrayList<>();
    /**
     * All items from the last loadEvents. Both filters read only from this list.
     */
    final ArrayList<Event> nonFilteredEventList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        ButterKnife.inject(this);
        // Registration lets the onEvent methods receive posts. It is undone in onDestroy.
        EventBus.getDefault().register(this);

        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(R.drawable.item_arrow);
        // The logo in the bar opens the agenda type selector, the right button the listed day's agenda.
        navBarView.findViewById(R.id.centerImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAgendaTypeSelectorDialog();
            }
        });
        navBarView.setRightOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // listedDate is only set by showDataSelectedEvent, so before the first listing
                // this passes a null date.
                presentDailyAgendaForDate(listedDate, null);
            }
        });
        dateSelectedEventLayout = (LinearLayout) findViewById(R.id.dateSelectedEventLayout);
        eventTitleLayout = (LinearLayout)findViewById(R.id.event_title);
        publicTxt = (TextView) findViewById(R.id.public_button);
        privateTxt = (TextView) findViewById(R.id.private_button);

        publicBtnLayout = (LinearLayout) findViewById(R.id.public_button_layout);
        // Each tab sets the pill background and text colours, stores the mode that
        // showDataSelectedEvent compares against, and then re-filters.
        publicBtnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eventTitleLayout.setBackgroundResource(R.drawable.tab_left);
                publicTxt.setTextColor( getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.dordatix_blue));
                accessOptionMode = ACCESS_MODE.PUBLIC_MODE;
                filterPublicEvents();
            }
        });

        privateBtnLayout = (LinearLayout) findViewById(R.id.private_button_layout);
        privateBtnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eventTitleLayout.setBackgroundResource(R.drawable.tab_right);
                publicTxt.setTextColor( getResources().getColor(R.color.dordatix_blue));
                privateTxt.setTextColor(getResources().getColor(R.color.white));
                accessOptionMode = ACCESS_MODE.PRIVATE_MODE;
                filterPrivateEvents();
            }
        });

        // The listener is set before the calendar is initialised, so day taps and arrow presses
        // reach this activity.
        robotoCalendarView.setRobotoCalendarListener(this);

        // The offset starts at zero and the current month is drawn with today marked before any
        // data exists.
        currentMonthIndex = 0;
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        robotoCalendarView.initializeCalendar(currentCalendar);
        robotoCalendarView.markDayAsCurrentDay(currentCalendar.getTime());

        // The load is asynchronous, so the markers and today's list appear only in its callback.
        loadEvents();

        Analytics.getInstance(this). CreateEventScreen();
    }

    /**
     * Splits the public items into events (getEventType true) and tasks, rebuilds both marker
     * lists, redraws the shown month, and lists today's items.
     */
    private void filterPublicEvents(){
        ArrayList<Event> eventsList = new ArrayList<Event>();
        ArrayList<Event> tasksList = new ArrayList<Event>();
        for(int i = 0; i < nonFilteredEventList.size(); i++){
            if(nonFilteredEventList.get(i).getEventAccessType() == Event.EventAccessType.PUBLIC){
                if (nonFilteredEventList.get(i).getEventType()) {
                    eventsList.add(nonFilteredEventList.get(i));
                } else {
                    tasksList.add(nonFilteredEventList.get(i));
                }
            }
        }

        markedDaysForEvents.clear();
        // A public event from the 3rd to the 5th adds the 3rd, the 4th and the 5th to the event
        // markers.
        markedDaysForEvents.addAll(AgendaItemsToDays(eventsList));

        markedDaysForTasks.clear();
        markedDaysForTasks.addAll(AgendaItemsToDays(tasksList));

        currentCalendar = Calendar.getInstance(Locale.getDefault());
        // With an offset of 2 in November the redraw shows January of the next year, because
        // Calendar.add rolls the year.
        currentCalendar.add(Calendar.MONTH, this.currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        // Today is marked only while the shown month is the current one.
        if (this.currentMonthIndex == 0) {
            robotoCalendarView.markDayAsCurrentDay(new Date());
        }
        robotoCalendarView.markDaysAsSelectedDayForEvents(markedDaysForEvents);
        robotoCalendarView.markDaysAsSelectedDayForTasks(markedDaysForTasks);

        // The calendar is reset to now, so the list below shows today's items whatever month is on
        // screen.
        currentCalendar = Calendar.getInstance(Locale.getDefault());

        showDataSelectedEvent(currentCalendar.getTime());
    }

    /**
     * Does the same steps as filterPublicEvents, but keeps only items whose access type is
     * PRIVATE.
     */
    private void filterPrivateEvents(){
        ArrayList<Event> eventsList = new ArrayList<Event>();
        ArrayList<Event> tasksList = new ArrayList<Event>();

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
        currentCalendar.add(Calendar.MONTH, this.currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        if (this.currentMonthIndex == 0) {
            robotoCalendarView.markDayAsCurrentDay(new Date());
        }
        robotoCalendarView.markDaysAsSelectedDayForEvents(markedDaysForEvents);
        robotoCalendarView.markDaysAsSelectedDayForTasks(markedDaysForTasks);

        // As in the public filter, this lists today's items rather than a day in the shown month.
        currentCalendar = Calendar.getInstance(Locale.getDefault());

        showDataSelectedEvent(currentCalendar.getTime());
    }


    private void loadEvents(){
        // The helper receives the current dialog and returns the one to keep, which the callback
        // and onPause later dismiss.
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);
        Server.getInstance().LoadEvents(this, true, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> foundEvents, boolean isSuccess) {
                // isSuccess is not read. Whatever list comes back replaces the stored items.
                Utils.dismissSpinner(dialog);

                nonFilteredEventList.clear();
                nonFilteredEventList.addAll(foundEvents);

                // Markers are rebuilt with the public filter after each load.
                filterPublicEvents();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so a spinner does not stay up after the activity leaves the foreground.
        Utils.dismissSpinner(dialog);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The override runs after finish has been requested by super, so this exit slides out to
        // the right.
        overridePendingTransition(R.animator.in_place, R.animator.slide_out_right);
    }

    // Expands each event into every calendar day from its start date to its end date
    private ArrayList<Date> AgendaItemsToDays(ArrayList<Event> agendaItems) {
        // Each added day keeps the start's time of day, and the end bound covers the end's whole
        // day. A start of the 3rd at 10:00 and an end of the 5th at 09:00 give the 3rd, the 4th
        // and the 5th. An end on a day before the start adds nothing, and days shared
        // by several items are added more than once.
        ArrayList<Date> dates = new ArrayList<Date>();
        for (Event item : agendaItems) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(item.getStartDate());

            Calendar cal_end = Calendar.getInstance();
            cal_end.setTime(item.getEndDate());
            cal_end.set(Calendar.HOUR_OF_DAY, 23);
            cal_end.set(Calendar.MINUTE, 59);
            cal_end.set(Calendar.SECOND, 59);
            cal_end.set(Calendar.MILLISECOND, 999);


            Date date = cal.getTime();

            // Each pass adds the current day and then steps one day on. With a start of the 3rd at
            // 10:00 and a bound of the 5th at 23:59:59.999, the 6th at 10:00 is after the bound
            // and ends the loop.
            while(!cal.after(cal_end)) {
                dates.add(date);
                cal.add(Calendar.DATE, 1);
                date = cal.getTime();
            }
        }
        return dates;
    }

    /**
     * EventBus delivers posts of these types here by the onEvent name. Both are received and
     * ignored.
     */
    public void onEvent(EventUpdatedEvent event) {
    }

    public void onEvent(EventFetchedEvent event) {

    }

    void showAgendaTypeSelectorDialog(){


        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("AgendaTypeSelectorDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack means Back pops it, closing the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        AgendaTypeSelectorDialog newFragment = new AgendaTypeSelectorDialog();
        // Button taps in the dialog come back to this activity's contact, invite, calendar, agenda
        // and archive methods.
        newFragment.setAgendaTypeSelectorDialogInterfaceHandler(this);
        newFragment.show(ft, "AgendaTypeSelectorDialog");

    }

    /**
     * The id extra is added only for an event that has an object id; otherwise the item screen
     * starts without one. Passing zero resources turns off the transition animation.
     */
    private void presentAgendaEvent(Event agendaEvent){
        Intent i = new Intent(CalendarActivity.this, AgendaItemActivity.class);
        if(agendaEvent != null && agendaEvent.getObjectId() != null){
            i.putExtra(Event.ObjectIDKey, agendaEvent.getObjectId());
        }
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    private void presentAgendaEventEdit(@Nullable Event agendaEvent){
        Intent i = new Intent(this, AgendaEventEditActivity.class);
        if(agendaEvent != null && agendaEvent.getObjectId() != null){
            i.putExtra(Event.ObjectIDKey, agendaEvent.getObjectId());
        }
        startActivity(i);
        overridePendingTransition(0, 0);
    }
    private void presentAgendaEventEdit(Date date){
        Intent i = new Intent(this, AgendaEventEditActivity.class);
        i.putExtra(Event.StartDateKey, date);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * Lists the items of one day in the current access mode. It clears only the hours and minutes
     * of the caller's own Date object, so 14:35:20 becomes 00:00:20 on the same day. That Date is
     * stored as listedDate and queried with the WholeDay range.
     */
    private void showDataSelectedEvent(Date date) {
        if(!presentingDate) {
            presentingDate = true;
            date.setHours(0);
            date.setMinutes(0);
            listedDate = date;
        dialog = Utils.showSpinnerWithText(this, getString(R.string.loading_message), dialog);

        Server.getInstance().GetEventsForDate(this, true, date, false, DateUtils.DateRangeMode.WholeDay, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> foundEvents, boolean isSuccess) {
                Utils.dismissSpinner(dialog);
                presentingDate = false;
                // Old rows are removed first so results from successive days do not pile up.
                dateSelectedEventLayout.removeAllViews();


                for(int i = 0; i < foundEvents.size(); i++){
                    // Server results are filtered again here by the tab's mode, because the query
                    // itself is not limited to one access type.
                    if(foundEvents.get(i).getEventAccessType().getValue() == accessOptionMode.getValue()) {
                        final Event currentEvent = foundEvents.get(i);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.calendar_item_view, null, false);

                        ImageView eventImage = (ImageView) view.findViewById(R.id.calendar_event_image);

                        try{

                            // getData fetches the bytes synchronously inside the callback. On a
                            // ParseException the row keeps the layout's own image.
                            byte[] imageData = foundEvents.get(i).getImageResourceFile().getData();
                            // Layout params are used for the target size because the new row has
                            // not been measured yet, so getWidth and getHeight would still be
                            // zero.
                            Bitmap agendaImageBitmap = ImageUtils.decodeSampledBitmapByteArray(imageData, eventImage.getLayoutParams().width, eventImage.getLayoutParams().height);
                            eventImage.setImageBitmap(agendaImageBitmap);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                        TextView eventName = (TextView) view.findViewById(R.id.agendaName);
                        TextView startDate = (TextView) view.findViewById(R.id.start_date);
                        TextView endDate = (TextView) view.findViewById(R.id.end_date);

                        String eventNameStr;
                        String startText;
                        String tempText;

                        // An item with no name is shown under its subject's name.
                        if (foundEvents.get(i).getName() != null) {
                            eventNameStr = foundEvents.get(i).getName() ;
                        } else {
                            eventNameStr = foundEvents.get(i).getNameOfSubject();
                        }
                        startText = getString(R.string.start_on__) + " ";
                        startText = startText + Utils.getDateFormatter().format((foundEvents.get(i).getStartDate()));

                        // A repeat description, if there is one, replaces the end date. An empty
                        // description gives the "ends on" text followed by the formatted end date.
                        tempText = foundEvents.get(i).getRepeatDescription();
                        if (tempText.equals("")) {
                            tempText = getString(R.string.ends_on__) + " " + Utils.getDateFormatter().format((foundEvents.get(i).getEndDate()));
                        }

                        eventName.setText(eventNameStr);
                        startDate.setText(startText);
                        endDate.setText(tempText);


                        ImageView imgEventType = (ImageView) view.findViewById(R.id.img_event_type);

                        // Media mode 1 gets the video icon, 2 the voice icon, and any other value
                        // the photo icon.
                        if(currentEvent.getMediaMode() == 1) {
                            imgEventType.setImageResource(R.drawable.add_video);
                        } else if(currentEvent.getMediaMode() == 2) {
                            imgEventType.setImageResource(R.drawable.add_voice);
                        } else {
                            imgEventType.setImageResource(R.drawable.add_photo);
                        }

                        // currentEvent is a separate final per row, so each row opens its own
                        // item.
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

    @Override
    public void onDateSelected(Date date) {

        // A tap while an earlier day query is pending is dropped by the presentingDate guard.
        showDataSelectedEvent(date);
    }

    private void presentDailyAgendaForDate(Date date, ArrayList<Event> objects) {

        Intent i = new Intent(this, DailyAgendaActivity.class);
        // The Date goes under the "date" key as a Serializable extra.
        i.putExtra("date", date);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRightButtonClick() {
        // The arrows only shift the month offset and redraw. The marker lists and the day list
        // below are left as they are.
        this.currentMonthIndex++;
        updateCalendar();
    }

    @Override
    public void onLeftButtonClick() {
        this.currentMonthIndex--;
        updateCalendar();
    }

    /**
     * Redraws the month at the stored offset from now and reapplies both marker lists. For
     * example, in March an offset of -1 shows February.
     */
    private void updateCalendar() {
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, this.currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        robotoCalendarView.markDaysAsSelectedDayForEvents(markedDaysForEvents);
        robotoCalendarView.markDaysAsSelectedDayForTasks(markedDaysForTasks);
    }

    /**
     * The contact, invite and calendar buttons of the selector dialog do nothing on this screen.
     */
    @Override
    public void contactButtonTapped() {

    }

    @Override
    public void inviteButtonTapped() {

    }

    @Override
    public void calendarButtonTapped() {

    }

    @Override
    public void agendaButtonTapped() {
        // Returns RESULT_OK with the future-events list mode under "AGENDA_LIST_MODE" and closes,
        // so a caller that started this screen for a result gets the choice.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("AGENDA_LIST_MODE", AgendaListFragment.EVENTS_PRESENTATION_MODE.FUTURE_EVENTS_PRESENTATION);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void archiveButtonTapped() {
        // Returns the archive list mode the same way as agendaButtonTapped, then closes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("AGENDA_LIST_MODE", AgendaListFragment.EVENTS_PRESENTATION_MODE.ARCHIVE_EVENTS_PRESENTATION);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
