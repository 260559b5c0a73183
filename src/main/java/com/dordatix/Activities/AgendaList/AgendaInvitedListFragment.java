/*
 * Shows the user's invited events in a list filtered by a public/private tab. onCreateView wires
 * the two tabs and the list, binds the adapter to activatedInviteEventList and starts
 * getEventList. getEventList loads the invitations, then loads the events for their ids into
 * nonFilteredInviteEventList. FilterEventsByMode rebuilds activatedInviteEventList from that list
 * for the current mode and refreshes the adapter; tab clicks and load completion both call it.
 * Taps on list rows are forwarded to the hosting activity with isInvited set to true.
 */
package com.dordatix.Activities.AgendaList;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.LoadInvitedEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.Utils;
import com.dordatix.R;

import java.util.ArrayList;

public class AgendaInvitedListFragment extends Fragment {

    // UI refs
    private Context mContext;
    private ListView agendaListView;
    private LinearLayout publicBtnLayout;
    private LinearLayout privateBtnLayout;
    private Button makeNewEventBtn;
    private TextView publicTxt;
    private TextView privateTxt;
    private LinearLayout publicBottomLayout;
    private LinearLayout privateBottomLayout;
    private LinearLayout noeventLayout;
    private TextView eventNoTxt;
    private AgendaInvitedAdapter agendaAdapter;

    /**
     * Holds the last successful invitation result; only each invitation's event id is used, to
     * request the full events.
     */
    private ArrayList<InviteEvent> invitedEvents = new ArrayList<>();
    /**
     * Raw events for all invitations, cleared on each successful invitation load and refilled by
     * the second request; every filter pass starts from this list.
     */
    private ArrayList<Event> nonFilteredInviteEventList = new ArrayList<>();
    /**
     * Backing list for the adapter and for row-tap lookups by position; FilterEventsByMode clears
     * and refills this same object instead of assigning a new list.
     */
    private ArrayList<Event> activatedInviteEventList = new ArrayList<>();

    // progress dialog
    private ProgressDialog dialog;
    private static int count = 0;

    //interface
    interface AgendaListInvitedFragmentInterface {
        public void AgendaInvitedEventTapped(Event event, Boolean isInvited);
    }
    private AgendaListInvitedFragmentInterface agendaInviteListFragmentInterfaceDelegate;

    /**
     * getValue is passed to Event.EventAccessType.fromInt, so 0 and 1 must line up with that
     * enum's public and private values.
     */
    public enum ACCESS_MODE {
        PUBLIC_MODE(0), PRIVATE_MODE(1);

        private final int value;

        ACCESS_MODE(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }
    private ACCESS_MODE accessOptionMode = ACCESS_MODE.PUBLIC_MODE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_agenda_invited_list, null, false);

        agendaListView = (ListView)view.findViewById(R.id.invitesListView);

        publicBottomLayout = (LinearLayout)view.findViewById(R.id.public_bottom_layout);
        privateBottomLayout = (LinearLayout)view.findViewById(R.id.private_bottom_layout);

        noeventLayout = (LinearLayout)view.findViewById(R.id.events_no_layout);
        eventNoTxt = (TextView)view.findViewById(R.id.event_no_txt);

        publicTxt = (TextView)view.findViewById(R.id.public_button);
        privateTxt = (TextView)view.findViewById(R.id.private_button);

        publicBtnLayout = (LinearLayout)view.findViewById(R.id.public_button_layout);
        // Switching tabs only restyles the tabs and refilters the events already loaded; no new
        // server request is made.
        publicBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                publicTxt.setTextColor(getResources().getColor(R.color.white));
                privateTxt.setTextColor(getResources().getColor(R.color.white_dark));

                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

                accessOptionMode = ACCESS_MODE.PUBLIC_MODE;
                FilterEventsByMode();
            }
        });

        privateBtnLayout = (LinearLayout)view.findViewById(R.id.private_button_layout);
        privateBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                publicTxt.setTextColor(getResources().getColor(R.color.white_dark));
                privateTxt.setTextColor(getResources().getColor(R.color.white));

                publicBottomLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                privateBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));

                accessOptionMode = ACCESS_MODE.PRIVATE_MODE;
                FilterEventsByMode();
            }
        });

        // The host must be an AgendaActivity; the adapter below also casts the context to it, so
        // any other host fails here first with a ClassCastException.
        try {
            agendaInviteListFragmentInterfaceDelegate = (AgendaActivity)mContext;
        }
        catch(ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement OnArticleSelectedListener");
        }

        agendaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(agendaInviteListFragmentInterfaceDelegate != null) {
                    // The row position indexes activatedInviteEventList directly, so row order
                    // equals the order FilterEventsByMode produced, with active events first.
                    Event event = activatedInviteEventList.get(position);
                    agendaInviteListFragmentInterfaceDelegate.AgendaInvitedEventTapped(event, true);
                }
            }
        });

        dialog = Utils.showSpinnerWithText(mContext, mContext.getString(R.string.loading_events_message), dialog);
        // The adapter is created while the backing list is still empty; rows appear only after
        // FilterEventsByMode fills it.
        agendaAdapter = new AgendaInvitedAdapter((AgendaActivity)mContext, R.layout.agenda_item_view, activatedInviteEventList);
        agendaListView.setAdapter(agendaAdapter);

        getEventList();

        return view;
    }

    /**
     * Loads in two stages: invitations first, then their events by id. Each finishing branch
     * dismisses the spinner. When the invitation load fails, nothing is cleared or refiltered, so
     * the list keeps showing what it had before.
     */
    public void getEventList() {

        dialog = Utils.showSpinnerWithText(mContext, mContext.getString(R.string.loading_events_message), dialog);
        Server.getInstance().LoadInvitedEvents(mContext, true, new LoadInvitedEventsCallback() {
            @Override
            public void loadInvitedEventsDone(ArrayList<InviteEvent> events, boolean result) {

                if(result == true) {
                    invitedEvents = events;
                    nonFilteredInviteEventList.clear();

                    ArrayList<String> invitedEventsList = new ArrayList<String>();
                    // With zero invitations the event list has just been cleared, so the filter
                    // call in the else branch shows the no-events layout.
                    if(invitedEvents.size() > 0) {

                        for(int i = 0 ; i < invitedEvents.size() ; i++) {
                            invitedEventsList.add(invitedEvents.get(i).getEventId());
                        }

                        // The ids are sent in invitation order, and the second request is made
                        // only when at least one id exists.
                        Server.getInstance().LoadEventsWithEventIds(mContext, true, invitedEventsList, new LoadEventsCallback() {
                            @Override
                            public void loadEventsDone(ArrayList<Event> events, boolean result) {
                                Utils.dismissSpinner(dialog);
                                // When the second load returns no events, the shown list is
                                // refreshed from the cleared list.
                                if (events != null && events.size() > 0) {
                                    for (int i = 0 ; i < events.size() ; i++) {
                                        nonFilteredInviteEventList.add(events.get(i));
                                    }
                                }
                                FilterEventsByMode();
                            }
                        });
                    }
                    else {
                        Utils.dismissSpinner(dialog);
                        FilterEventsByMode();
                    }
                }
                else {
                    Utils.dismissSpinner(dialog);
                }
            }
        });
    }

    /**
     * Orders the events for the current mode: first by event category 0 to 3, then leftovers by
     * task category 0 to 4, then active events ahead of inactive ones. It finishes by toggling the
     * empty-state layout and notifying the adapter.
     */
    private void FilterEventsByMode() {
        ArrayList<Event> tempList = new ArrayList<>();
        ArrayList<Event> tempList1 = new ArrayList<>();

        tempList1 = EventNotificationHelper.FutureEventAndTasks(nonFilteredInviteEventList, Event.EventAccessType.fromInt(accessOptionMode.getValue()));


        // Moves matches out of tempList1 so that they are not picked again in the task pass.
        // Example: [A(category 2), B(category 0)] gives [B] at i=0 and [B, A] at i=2.
        for (int i = 0 ; i < 4 ; i++) {
            for (int k = 0 ; k < tempList1.size() ; k++) {

                if(tempList1.get(k).getEventCategoryType() == Event.EventCategoryType.fromInt(i)) {
                    tempList.add(tempList1.get(k));
                    tempList1.remove(k);
                    // stay on this index, the next element has shifted into it
                    k--;

                }

            }

        }

        // Events left over are appended by task category but not removed. An event that matches no
        // value in either pass does not appear in the list at all.
        for (int i = 0 ; i < 5 ; i++) {
            for (int k = 0 ; k < tempList1.size() ; k++) {

                if(tempList1.get(k).getTaskCategoryType() == Event.TaskCategoryType.fromInt(i)) {
                    tempList.add(tempList1.get(k));
                }

            }

        }


        ArrayList<Event> activeEventList = new ArrayList<>();
        ArrayList<Event> nonActiveEventList = new ArrayList<>();

        // Sets the active flag on each Event object itself, so the objects held in
        // nonFilteredInviteEventList carry the flag too.
        for (int l = 0 ; l < tempList.size() ; l++) {
            if (EventNotificationHelper.getIsActiveEvent(tempList.get(l)) == true) {
                tempList.get(l).setIsActived(true);
                activeEventList.add(tempList.get(l));
            } else {
                tempList.get(l).setIsActived(false);
                nonActiveEventList.add(tempList.get(l));
            }
        }


        // Appending the active list and then the inactive list keeps the category order inside
        // each group.
        activatedInviteEventList.clear();
        activatedInviteEventList.addAll(activeEventList);
        activatedInviteEventList.addAll(nonActiveEventList);

        // The empty case only shows the placeholder. The list view's visibility is left as it was,
        // and the list has no rows to draw.
        if(tempList.size() > 0) {
            noeventLayout.setVisibility(View.GONE);
            agendaListView.setVisibility(View.VISIBLE);
        }
        else {
            noeventLayout.setVisibility(View.VISIBLE);
        }
        agendaAdapter.notifyDataSetChanged();
    }
}
