/*
 * Shows the agenda as one list whose contents depend on two selectors: a presentation mode (future
 * events, future tasks or archive) and a public/private tab. Events arrive from Server, from the
 * event bus or from a one-minute timer, and each source stores the whole set in
 * nonFilteredEventList. FilterEventsByMode then builds activeModeEventList, the list the adapter
 * draws, by mode, tab, category order and active state. User actions (tab taps, delete on long
 * press, marking tasks done) change the stored list or a selector and then refilter. The host
 * activity, reached through mContext from onAttach, must be an AgendaActivity, and it gets taps,
 * activation changes and refresh notices through AgendaListFragmentInterface.
 */
package com.dordatix.Activities.AgendaList;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItemEdit.NewEventActivity;
import com.dordatix.EventBus.EventFetchedEvent;
import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.parse.ParseException;
import com.parse.SaveCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AgendaListFragment extends Fragment implements AgendaAdapter.AgendaAdapterInterface, AgendaInvitedAdapter.AgendaAdapterInterface
{
    /**
     * Static, so shared by every instance of this fragment: count is the number of finished saves
     * in a mark-as-done batch and selectedCount is the batch size; the list reloads when the two
     * meet.
     */
    private static int count = 0;
    private static int selectedCount = 0;
    private Context mContext;
    private TimerTask mTask;
    private Timer mTimer;
    private AgendaAdapter agendaAdapter;
    private ListView agendaListView;
    private TextView agendaModeTextView;
    private Button makeNewEventBtn;
    private Button makeAsDoneBtn;
    private ProgressDialog dialog;
    /**
     * Values are the indexes 0 to 2; fromInt below does not use the same numbering.
     */
    public enum EVENTS_PRESENTATION_MODE
    {
        FUTURE_EVENTS_PRESENTATION(0),
        FUTURE_TASKS_PRESENTATION(1),
        ARCHIVE_EVENTS_PRESENTATION(2);
        private final int value;
        private EVENTS_PRESENTATION_MODE(int value) {
            this.value = value;
        }

        public static EVENTS_PRESENTATION_MODE fromInt(int mode){
            // fromInt counts from one: 1 gives future events, 2 gives future tasks, and 3 or any
            // other value, including 0, gives archive. So fromInt(m.getValue()) need not return m;
            // FUTURE_TASKS_PRESENTATION has value 1, and fromInt(1) yields
            // FUTURE_EVENTS_PRESENTATION.
            return mode == 1 ? FUTURE_EVENTS_PRESENTATION : mode == 2 ? FUTURE_TASKS_PRESENTATION : mode == 3 ? ARCHIVE_EVENTS_PRESENTATION : ARCHIVE_EVENTS_PRESENTATION;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Selected tab. Its value goes to Event.EventAccessType.fromInt when future events and tasks
     * are filtered; in archive mode the public tab means events and the private tab means tasks.
     */
    public enum ACCESS_MODE
    {
        PUBLIC_MODE(0),
        PRIVATE_MODE(1);
        private final int value;
        private ACCESS_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    private EVENTS_PRESENTATION_MODE eventPresentationMode = EVENTS_PRESENTATION_MODE.FUTURE_EVENTS_PRESENTATION;
    private ACCESS_MODE accessOptionMode = ACCESS_MODE.PUBLIC_MODE;
    private LinearLayout mainLayout,noeventLayout,publicBottomLayout,privateBottomLayout,makeAsDoneLayout,firstLayout;
    private LinearLayout publicBtnLayout,privateBtnLayout;
    private TextView eventNoTxt;
    private TextView publicTxt,privateTxt;
    /**
     * Stays true until the wallpaper prompt has been shown, so that prompt appears at most once
     * per fragment instance.
     */
    private boolean firstResume = true;
    /**
     * Set while a LoadEvents request runs; getEventList starts no new request until the callback
     * clears it, so timer ticks and resumes never overlap a load.
     */
    private boolean isLoading = false;
    /**
     * Filtered list the adapter draws from. It is final and refilled in place with clear and
     * addAll, and this same object is the one passed to AgendaAdapter in onCreateView.
     */
    final ArrayList<Event> activeModeEventList = new ArrayList<>();
    /**
     * Every event last loaded or received, unfiltered; the only input to FilterEventsByMode.
     */
    final ArrayList<Event> nonFilteredEventList = new ArrayList<>();
    private ArrayList<InviteEvent> invitedEvents = new ArrayList<>();

    /**
     * Switches mode and redraws the header, tab labels and list. It touches views created in
     * onCreateView, so it must not run before onCreateView has.
     */
    public void setEventPresentationMode(EVENTS_PRESENTATION_MODE eventPresentationMode)
    {
         this.eventPresentationMode = eventPresentationMode;
         UpdateHeaderText();
         UpdateAccessMode();
         // Reset after UpdateAccessMode, which paints the public tab's label as selected, and
         // before filtering, so each mode change opens on the public tab, its underline too.
         accessOptionMode = ACCESS_MODE.PUBLIC_MODE;
         publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
         privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
         FilterEventsByMode(this.eventPresentationMode);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_agenda_list, null,false);


        agendaListView = (ListView)view.findViewById(R.id.agendaListView);
        agendaModeTextView = (TextView)view.findViewById(R.id.agendaModeTextView);

        mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
        firstLayout = (LinearLayout)view.findViewById(R.id.firstLayout);
        publicBottomLayout = (LinearLayout)view.findViewById(R.id.public_bottom_layout);
        privateBottomLayout = (LinearLayout)view.findViewById(R.id.private_bottom_layout);
        makeAsDoneLayout = (LinearLayout) view.findViewById(R.id.makeAsDoneLayout);
        noeventLayout = (LinearLayout)view.findViewById(R.id.events_no_layout);
        eventNoTxt = (TextView)view.findViewById(R.id.event_no_txt);

        publicTxt = (TextView)view.findViewById(R.id.public_button);
        privateTxt = (TextView)view.findViewById(R.id.private_button);

        publicBtnLayout = (LinearLayout)view.findViewById(R.id.public_button_layout);

        // Public tab: the selected tab gets white text and a white underline, and the other gets
        // white_dark text and an underline in the title bar color. The welcome layout gives way to
        // the main one, and the list is refiltered under the new access mode.
        publicBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));

                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                agendaListView.setVisibility(View.VISIBLE);
                accessOptionMode = ACCESS_MODE.PUBLIC_MODE;

                firstLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);

                FilterEventsByMode(eventPresentationMode);
            }
        });

        privateBtnLayout = (LinearLayout)view.findViewById(R.id.private_button_layout);

        // Mirrors the public tab with the colors swapped; in archive mode this tab shows past
        // tasks instead of past events.
        privateBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                publicTxt.setTextColor(getResources().getColor(R.color.white_dark));
                privateTxt.setTextColor(getResources().getColor(R.color.white));

                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                agendaListView.setVisibility(View.VISIBLE);
                accessOptionMode = ACCESS_MODE.PRIVATE_MODE;
                firstLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);

                FilterEventsByMode(eventPresentationMode);
            }
        });




        // The cast needs mContext, which onAttach sets before onCreateView runs; the adapter
        // reports activation changes back through this fragment.
        agendaAdapter = new AgendaAdapter((AgendaActivity)mContext, R.layout.agenda_item_view, activeModeEventList);
        agendaAdapter.setAgendaAdapterInterfaceDelegate(this);
        agendaListView.setAdapter(agendaAdapter);

        makeNewEventBtn = (Button)view.findViewById(R.id.create_event_btn);

        makeNewEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(),NewEventActivity.class);
                // Opens the event editor with request code 2100 and a slide-in transition.
                startActivityForResult(i,2100);
                getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
            }
        });

        makeAsDoneBtn  = (Button)view.findViewById(R.id.makeAsDoneBtn);

        makeAsDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks every selected item as done. Both counters are reset first because they
                // are static and keep values from earlier batches.
                selectedCount = 0;
                count = 0;

                for (int i=0; i<activeModeEventList.size(); i++)
                {
                    if (activeModeEventList.get(i).getIsSelected()){
                        selectedCount++;

                    }
                }


                // No spinner when nothing is selected; then no save runs and no reload follows.
                if (selectedCount > 0){

                    dialog = Utils.showSpinnerWithText(mContext, mContext.getString(R.string.updating_message), dialog);
                }

                for (int i=0; i<activeModeEventList.size(); i++){

                    if (activeModeEventList.get(i).getIsSelected()){

                        activeModeEventList.get(i).setDone(true);
                        activeModeEventList.get(i).saveInBackground(new SaveCallback()
                        {
                            @Override
                            public void done(ParseException e)
                            {
                                // Counts each finished save, failed or not, since the exception is
                                // not checked; the last save to finish triggers the reload, whose
                                // callback dismisses the spinner. With three selected, the third
                                // callback brings count to 3 and reloads.
                                count++;

                                if ((selectedCount == count)){

                                    getEventList();
                                }

                            }
                        });
                    }
                }


            }
        });

        agendaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Index i is a position in activeModeEventList, the adapter's list, so it matches
                // the pressed row.
                Event event = activeModeEventList.get(i);

                Utils.showEventLongTapDialog(mContext, event, new Utils.EventLongTapDialogInterface() {
                    @Override
                    public void Delete(final Event event)
                    {
                        // A local spinner, separate from the dialog field, so the loading spinner
                        // is not touched.
                        final ProgressDialog dialog = Utils.showSpinnerWithText(getActivity(), getActivity().getResources().getString(R.string.deleting_event), null);
                        Server.getInstance().DeleteEvent(getActivity(), event, new ServerOperationDoneCallback() {
                            @Override
                            public void ServerOperationDone(boolean success) {
                                Utils.dismissSpinner(dialog);
                                // The event is removed from the stored list and the view
                                // refiltered only on success; on failure the list stays as it was.
                                if (success) {
                                    nonFilteredEventList.remove(event);
                                    FilterEventsByMode(eventPresentationMode);
                                }
                            }

                            @Override
                            public void ServerOperationDone(boolean success, String objectId) {

                            }
                        });
                    }
                });

                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        agendaListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id)
            {

                if (agendaListFragmentInterfaceDelegate != null)
                {
                    Event event = activeModeEventList.get(position);
                    // false tells the host that an existing event was tapped, not a new one.
                    agendaListFragmentInterfaceDelegate.AgendaEventTapped(event,false);
                }
            }
        });

        try
        {
            // Overwrites any delegate set earlier through setAgendaListFragmentInterfaceDelegate;
            // a host that is not an AgendaActivity fails here with a ClassCastException.
            agendaListFragmentInterfaceDelegate = (AgendaActivity)mContext;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(mContext.toString() + " must implement OnArticleSelectedListener");
        }



        UpdateHeaderText();
        UpdateAccessMode();

        // When User.getFirstTime() is true and a temporary name exists, a spinner with a
        // mode-specific message is shown and events load; with no such name, the host opens its
        // profile menu entry and asks for a profile. When getFirstTime() is false, the welcome
        // layout replaces the list and the profile message is shown.
        if (User.getFirstTime()){
            if (User.getNameTmp() != null && User.getNameTmp().length() != 0){
                if (eventPresentationMode == EVENTS_PRESENTATION_MODE.FUTURE_EVENTS_PRESENTATION){
                    dialog = Utils.showSpinnerWithText(mContext, mContext.getString(R.string.loading_events_message), dialog);

                }else if(eventPresentationMode == EVENTS_PRESENTATION_MODE.FUTURE_TASKS_PRESENTATION){
                    dialog = Utils.showSpinnerWithText(mContext, mContext.getString(R.string.loading_tasks_message), dialog);
                }else{
                    dialog = Utils.showSpinnerWithText(mContext, mContext.getString(R.string.loading_message), dialog);
                }
                getEventList();
            }
            else{

                ((AgendaActivity)mContext).setMenuUserProfileClick();
                Utils.showSetDordatixProfileMessage(getActivity());
            }
        }else{

            firstLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            makeAsDoneLayout.setVisibility(View.GONE);
            Utils.showSetDordatixProfileMessage(getActivity());
        }


        // Reloads every 60 seconds after a first 60-second delay, on the Timer's own thread; the
        // isLoading guard in getEventList prevents overlap with other loads. onDestroyView cancels
        // it, and each new view makes a fresh Timer.
        mTask = new TimerTask()
        {
            @Override
            public void run()
            {
                getEventList();
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTask, 60 * 1000, 60 * 1000);

        return view;
    }

    /**
     * Starts a LoadEvents request unless one is already running.
     */
    public void getEventList()
    {
        if (!isLoading)
        {
            isLoading = true;

            Server.getInstance().LoadEvents(mContext, true, new LoadEventsCallback() {
                @Override
                public void loadEventsDone(ArrayList<Event> events, boolean success)
                {
                    // Dismisses whichever spinner the dialog field holds, from the first load or
                    // from mark-as-done.
                    Utils.dismissSpinner(dialog);
                    isLoading = false;
                    Log.d("Dordatix", "AgendaListFragment resume " + events.size());
                    // An empty result leaves the old stored list, and its filtered view, in place;
                    // only a non-empty result replaces it and refilters. Example: with five stored
                    // events and a result of zero, the screen still shows the five filtered items.
                    if (events.size() > 0)
                    {
                        nonFilteredEventList.clear();
                        nonFilteredEventList.addAll(events);
                        FilterEventsByMode(eventPresentationMode);
                    }

                    // Checks the filtered list, not the result, and overrides the choice
                    // FilterEventsByMode makes for archive mode: an empty archive list gets the
                    // no-event layout here.
                    if (activeModeEventList.size() > 0)
                    {
                        agendaListView.setVisibility(View.VISIBLE);
                        noeventLayout.setVisibility(View.GONE);

                    }
                    else
                    {
                        agendaListView.setVisibility(View.GONE);
                        noeventLayout.setVisibility(View.VISIBLE);

                    }



                    CheckIfDordatixIsDefaultWallpaper();

                }
            });
        }
    }

    /**
     * Sets the header for the current mode and, for future events or tasks, the create button
     * label; archive keeps whatever label the button already had. FilterEventsByMode may overwrite
     * the archive header with archived events or tasks, by tab.
     */
    private void UpdateHeaderText()
    {
        String text = "";
        switch (eventPresentationMode) {
            case FUTURE_EVENTS_PRESENTATION:
                text = mContext.getString(R.string.current_and_future_events);
                makeNewEventBtn.setText(getString(R.string.make_new_event_label));

                break;
            case FUTURE_TASKS_PRESENTATION:
                text = mContext.getString(R.string.current_and_future_tasks);
                makeNewEventBtn.setText(getString(R.string.make_new_task_label));
                break;
            case ARCHIVE_EVENTS_PRESENTATION:
                text = mContext.getString(R.string.archived_events);
                break;
            default:
                break;
        }
        agendaModeTextView.setText(text);
    }

    /**
     * Resets the tab label colors to public-selected and sets the tab texts: event labels for
     * future events and tasks, event and task menu labels for archive. Only the future modes hide
     * the mark-as-done bar and set the no-item text here; archive leaves both to
     * FilterEventsByMode. Underlines are not changed here.
     */
    private void UpdateAccessMode()
    {

        switch (eventPresentationMode)
        {
            case FUTURE_EVENTS_PRESENTATION:

                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));
                makeAsDoneLayout.setVisibility(View.GONE);

                String publicStr = getString(R.string.public_event_label);
                String privateStr = getString(R.string.private_event_label);


                publicTxt.setText(publicStr);
                privateTxt.setText(privateStr);
                eventNoTxt.setText(getString(R.string.event_no_label));


                break;
            case FUTURE_TASKS_PRESENTATION:
                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));
                makeAsDoneLayout.setVisibility(View.GONE);

                String publicStrTasks = getString(R.string.public_event_label);
                String privateStrTasks = getString(R.string.private_event_label);


                publicTxt.setText(publicStrTasks);
                privateTxt.setText(privateStrTasks);
                eventNoTxt.setText(getString(R.string.task_no_label));

                break;

            case ARCHIVE_EVENTS_PRESENTATION:
                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));

                String publicArchivedStr = getString(R.string.slide_menu_item_event);
                String privateArchivedStr = getString(R.string.slide_menu_item_task);

                publicTxt.setText(publicArchivedStr);
                privateTxt.setText(privateArchivedStr);



                break;
        }
    }

    private void CheckIfDordatixIsDefaultWallpaper()
    {
        // Prompts only while firstResume is true and the app is not the current wallpaper; if it
        // already is, firstResume stays true and later loads check again.
        if (!Utils.IsDordatixCurrentWallpaper((Activity)mContext) && firstResume)
        {
            firstResume = false;
            Utils.showSetDordatixAsWallpaperMessage(mContext);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for onCreateView, which casts it to AgendaActivity and Activity.
        mContext = activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with unregister in onPause, so onEvent gets bus posts only while the fragment is
        // resumed.
        EventBus.getDefault().register(this);

        getEventList();

        if (agendaListFragmentInterfaceDelegate != null)
        {
            // Tells the host which mode is showing after each resume.
            agendaListFragmentInterfaceDelegate.AgendaRefresh(eventPresentationMode);
        }
    }

    public void setAgendaListFragmentInterfaceDelegate(AgendaListFragmentInterface agendaListFragmentInterfaceDelegate) {
        this.agendaListFragmentInterfaceDelegate = agendaListFragmentInterfaceDelegate;
    }

    /**
     * Host callbacks, set from mContext in onCreateView and null before that; every use checks for
     * null.
     */
    private AgendaListFragmentInterface agendaListFragmentInterfaceDelegate;


    @Override
    public void AgendaEventActivationStateChange(Event item, boolean activationState) {
        if (agendaListFragmentInterfaceDelegate != null) {
            agendaListFragmentInterfaceDelegate.AgendaEventActivationStateChange(item, activationState);
        }
    }

    /**
     * Callbacks the host activity implements: a row tapped, an item's activation changed, and the
     * list refreshed in a given mode.
     */
    interface AgendaListFragmentInterface
    {
        public void AgendaEventTapped(Event item,Boolean isNewEvent);
        public void AgendaEventActivationStateChange(Event item, boolean activationState);
        public void AgendaRefresh(EVENTS_PRESENTATION_MODE eventMode);
    }

    /**
     * Called by greenrobot EventBus for each posted EventFetchedEvent while registered. Posts
     * marked onlyTodayEvents, and any that arrive while the fragment is not visible, are ignored;
     * otherwise the stored list is replaced even when the new list is empty, unlike in
     * getEventList.
     */
    public void onEvent(EventFetchedEvent data) {

        if (!data.onlyTodayEvents && isVisible()) {
            nonFilteredEventList.clear();
            nonFilteredEventList.addAll(data.list);

            FilterEventsByMode(eventPresentationMode);

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Closes any open loading spinner so it does not outlive the paused screen.
        Utils.dismissSpinner(dialog);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the periodic reload, so the timer thread no longer calls getEventList once the
        // view is gone.
        mTimer.cancel();
    }

    /**
     * Rebuilds activeModeEventList from nonFilteredEventList and sets the visibility of the
     * surrounding layouts. It does nothing until onCreateView has created the adapter. The
     * parameter shadows the field of the same name, and every call passes that field.
     */
    private void FilterEventsByMode(EVENTS_PRESENTATION_MODE eventPresentationMode)
    {
        ArrayList<Event> tempList = new ArrayList<>();
        if (agendaAdapter != null)
        {
            // Emptied and announced at once, so the list view shows no rows while the new list is
            // built.
            activeModeEventList.clear();
            agendaAdapter.notifyDataSetChanged();
            ArrayList<Event> tempList1 = new ArrayList<>();
            switch (eventPresentationMode)
            {
                case FUTURE_EVENTS_PRESENTATION:

                    tempList1 = EventNotificationHelper.FutureEvents(nonFilteredEventList,Event.EventAccessType.fromInt(accessOptionMode.getValue()));

                    // Orders by category: all items of category 0 first, then 1, 2 and 3, each
                    // group in stored order. Items whose category equals none of the four are
                    // dropped. Example: categories [2, 0, 2, 1] come out as [0, 1, 2, 2].
                    for (int k = 0; k< 4; k++)
                    {
                        for (int i = 0; i < tempList1.size(); i++)
                        {
                            if (tempList1.get(i).getEventCategoryType() == Event.EventCategoryType.fromInt(k))
                            {
                                tempList.add(tempList1.get(i));
                            }
                        }
                    }

                    agendaAdapter.setEventType(AgendaAdapter.EVENT_TYPE.EVENT);

                    break;
                case FUTURE_TASKS_PRESENTATION:

                    tempList1 = EventNotificationHelper.FutureTasks(nonFilteredEventList,Event.EventAccessType.fromInt(accessOptionMode.getValue()));

                    // Same grouping as for events, over task categories 0 to 4.
                    for (int j = 0; j<5 ; j++)
                    {
                        for (int i = 0; i < tempList1.size(); i++)
                        {
                            if (tempList1.get(i).getTaskCategoryType() == Event.TaskCategoryType.fromInt(j))
                            {
                                tempList.add(tempList1.get(i));
                            }
                        }
                    }

                    agendaAdapter.setEventType(AgendaAdapter.EVENT_TYPE.TASK);
                    break;
                case ARCHIVE_EVENTS_PRESENTATION:


                    // In archive mode the tabs choose events or tasks rather than public or
                    // private, and the header follows; past items are not filtered by access type.
                    if (accessOptionMode == ACCESS_MODE.PUBLIC_MODE) {

                        agendaModeTextView.setText(mContext.getString(R.string.archived_events));


                        tempList1 = EventNotificationHelper.PastEvents(nonFilteredEventList);

                        for (int k = 0; k < 4; k++) {
                            for (int i = 0; i < tempList1.size(); i++) {
                                if (tempList1.get(i).getEventCategoryType() == Event.EventCategoryType.fromInt(k)) {
                                    tempList.add(tempList1.get(i));
                                }
                            }
                        }
                        agendaAdapter.setEventType(AgendaAdapter.EVENT_TYPE.EVENT);

                    }else{

                        agendaModeTextView.setText(mContext.getString(R.string.archived_tasks));


                        tempList1 = EventNotificationHelper.PastTasks(nonFilteredEventList);

                        for (int k = 0; k < 5; k++) {
                            for (int i = 0; i < tempList1.size(); i++) {
                                if (tempList1.get(i).getTaskCategoryType() == Event.TaskCategoryType.fromInt(k)) {
                                    tempList.add(tempList1.get(i));
                                }
                            }
                        }

                        agendaAdapter.setEventType(AgendaAdapter.EVENT_TYPE.TASK);
                    }
                    break;
            }
            ArrayList<Event> activeEventList = new ArrayList<>();
            ArrayList<Event> nonActiveEventList = new ArrayList<>();
            // Splits the grouped list by EventNotificationHelper.getIsActiveEvent and stamps each
            // Event with the result; active items come before inactive ones, and each part keeps
            // category order. Example: A (category 0, inactive) and B (category 1, active) show as
            // B, A.
            for (int i = 0; i < tempList.size(); i++)
            {
                if (EventNotificationHelper.getIsActiveEvent(tempList.get(i)))
                {
                    tempList.get(i).setIsActived(true);
                    activeEventList.add(tempList.get(i));
                }
                else
                {
                    tempList.get(i).setIsActived(false);
                    nonActiveEventList.add(tempList.get(i));
                }
            }
            activeModeEventList.clear();
            activeModeEventList.addAll(activeEventList);
            activeModeEventList.addAll(nonActiveEventList);



            // The welcome layout is hidden only when at least one active item exists; a list of
            // only inactive items leaves it as it was.
            if (activeEventList.size() > 0){

                firstLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);

            }

            // The mark-as-done bar shows only in future tasks mode, and it is hidden again below
            // if that list is empty.
            if (eventPresentationMode == EVENTS_PRESENTATION_MODE.FUTURE_TASKS_PRESENTATION){

                makeAsDoneLayout.setVisibility(View.VISIBLE);

            }else{

                makeAsDoneLayout.setVisibility(View.GONE);
            }


            if (tempList.size()>0){

                noeventLayout.setVisibility(View.GONE);
                agendaListView.setVisibility(View.VISIBLE);

            }else{

                // An empty archive shows neither the list nor the no-event layout here;
                // getEventList may show the no-event layout afterwards.
                if (eventPresentationMode == EVENTS_PRESENTATION_MODE.ARCHIVE_EVENTS_PRESENTATION){

                    noeventLayout.setVisibility(View.GONE);

                }else{

                    noeventLayout.setVisibility(View.VISIBLE);
                    makeAsDoneLayout.setVisibility(View.GONE);
                }
            }

            Log.d("AgendaListFragment","FilterEventsByMode "+tempList.size());
            agendaAdapter.notifyDataSetChanged();
        }
    }
}
