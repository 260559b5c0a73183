/*
 * A dialog lets the user pick an upcoming event and add the item identified by currentEventID to
 * that event's task list. setContent must supply the context and ID before the view is built,
 * because onCreateView starts loadCurrentEvent right away. loadCurrentEvent fetches the current
 * event and then all events; FilterEventsByMode keeps future ones newest-first, and show_tasks
 * draws a tappable row for each one. saveEvent sends an update for each selected event, counts the
 * server callbacks in the static counters, and closes the dialog when the last one arrives. The
 * is_finish flag blocks the dismiss buttons while loading is in progress.
 */
package com.dordatix.Activities.AgendaItemEdit;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.Model.Event;
import com.dordatix.Model.EventNotificationHelper;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.Utils;
import com.dordatix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AddToEventDialog extends DialogFragment {
    private Button yesBtn, noBtn, newEventBtn;
    private ImageView imgClose;
    private AddToEventDialogInterface addToEventDialogInterfaceHandler;
    private LinearLayout membersLayout, createTaskLayout, newEventLayout, saveLayout, eventListLayout;
    private RelativeLayout progressLin;
    /**
     * These counters are static, so every instance shares them; saveEvent resets both before it
     * starts any update.
     */
    private static int count = 0;
    private static int selectedEventCount = 0;
    private Context mContext;
    private String currentEventID;
    /**
     * Set by setCurrentEvent or replaced by the first load; a failed load sets it back to null,
     * and saveEvent then skips saving linked events.
     */
    private Event currentEvent = null;
    /**
     * The rows drawn by show_tasks index into this list, and selection is stored on the Event
     * objects themselves through setIsSelected.
     */
    final ArrayList<Event> activeModeEventList = new ArrayList<Event>();
    final ArrayList<Event> nonFilteredEventList = new ArrayList<Event>();
    /**
     * True while the first load runs; the dismiss handlers return at once until a load callback
     * sets it false.
     */
    private Boolean is_finish = false;
    private ProgressDialog dialog;

    public void setAddToEventDialogInterfaceHandler(AddToEventDialogInterface handler) {
        addToEventDialogInterfaceHandler = handler;
    }

    public void setCurrentEvent(Event _event) {
        currentEvent = _event;
    }

    /**
     * STYLE_NO_FRAME drops the standard dialog frame, and onStart later sizes and styles the
     * window.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * Call this before the fragment shows, since onCreateView uses mContext and currentEventID at
     * once to start loading.
     */
    public void setContent(Context context, String currentEventID) {
        mContext = context;
        this.currentEventID = currentEventID;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_to_event, container, false);

        // Raised here and lowered only in loadCurrentEvent's callbacks, so the user can't dismiss
        // the dialog mid-load.
        is_finish = true;

        membersLayout = (LinearLayout) v.findViewById(R.id.tasks_list_lin);
        progressLin = (RelativeLayout) v.findViewById(R.id.progressLayout);
        progressLin.setVisibility(View.VISIBLE);

        createTaskLayout = (LinearLayout) v.findViewById(R.id.createTaskLayout);
        createTaskLayout.setVisibility(View.GONE);

        saveLayout = (LinearLayout) v.findViewById(R.id.saveLayout);
        saveLayout.setVisibility(View.VISIBLE);

        yesBtn = (Button) v.findViewById(R.id.yesButton);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes and the new-event button report result code 1; no, close and the left button
                // report 0.
                if (is_finish) return;
                getFragmentManager().popBackStack();
                // The handler is told only once the progress panel is hidden, which means loading
                // has finished.
                if (addToEventDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                    addToEventDialogInterfaceHandler.AddToEventDoneCallback(1);
                }
            }
        });

        noBtn = (Button) v.findViewById(R.id.noButton);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_finish) return;
                getFragmentManager().popBackStack();
                if (addToEventDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                    addToEventDialogInterfaceHandler.AddToEventDoneCallback(0);
                }
            }
        });

        imgClose = (ImageView) v.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_finish) return;
                getFragmentManager().popBackStack();
                if (addToEventDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                    addToEventDialogInterfaceHandler.AddToEventDoneCallback(0);
                }
            }
        });

        eventListLayout = (LinearLayout) v.findViewById(R.id.eventsListLayout);
        newEventLayout = (LinearLayout) v.findViewById(R.id.newEventLayout);
        newEventLayout.setVisibility(View.GONE);

        newEventBtn = (Button) v.findViewById(R.id.create_event_btn);
        newEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_finish) return;
                getFragmentManager().popBackStack();
                if (addToEventDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                    addToEventDialogInterfaceHandler.AddToEventDoneCallback(1);
                }
            }
        });

        Button leftButton = (Button) v.findViewById(R.id.dialogLeftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_finish) return;
                getFragmentManager().popBackStack();
                if (addToEventDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                    addToEventDialogInterfaceHandler.AddToEventDoneCallback(0);
                }
            }
        });

        Button rightButton = (Button) v.findViewById(R.id.dialogRightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button has no is_finish guard. With nothing selected, saveEvent sends no
                // update, so no callback fires and the dialog stays open.
                saveEvent();
            }
        });

        loadCurrentEvent();

        return v;
    }

    private void saveEvent() {
        // A fresh save restarts the callback tally; selectedEventCount is the number of callbacks
        // that saveEvent waits for.
        count = 0;
        selectedEventCount = 0;

        for (int i = 0; i < activeModeEventList.size(); i++) {
            if (activeModeEventList.get(i).getIsSelected()) {
                selectedEventCount++;
            }
        }

        for (int i = 0; i < activeModeEventList.size(); i++) {
            if (activeModeEventList.get(i).getIsSelected()) {
                // A copy of the event's tasks with currentEventID appended goes back through
                // setTasksList, so the Event holds the new list before the update is sent.
                ArrayList<String> tasksList = new ArrayList<String>();
                tasksList.addAll(activeModeEventList.get(i).getTasksList());
                tasksList.add(currentEventID);
                activeModeEventList.get(i).setTasksList(tasksList);

                // The spinner is kept in the dialog field and passed back each time, so one handle
                // can be dismissed at the end.
                dialog = Utils.showSpinnerWithText(mContext, getString(R.string.updating_message), dialog);

                Server.getInstance().UpdateEvent(mContext, activeModeEventList.get(i), new ServerOperationDoneCallback() {

                    @Override
                    public void ServerOperationDone(boolean isSuccess) {
                        // A failed update shows a toast but still counts toward completion. With
                        // two selected events, callbacks bring count to 1 and then 2, and at 2 the
                        // dialog closes and reports 0, whether or not each update succeeded.
                        count++;
                        if (!isSuccess)
                            Toast.makeText(mContext, R.string.add_to_event_fail_message, Toast.LENGTH_SHORT).show();
                        if (count == selectedEventCount) {
                            Utils.dismissSpinner(dialog);

                            getFragmentManager().popBackStack();
                            if (addToEventDialogInterfaceHandler != null) {
                                addToEventDialogInterfaceHandler.AddToEventDoneCallback(0);
                            }
                        }
                    }

                    @Override
                    public void ServerOperationDone(boolean isSuccess, String objectId) {
                        // This overload, which also carries an object ID, counts and finishes in
                        // the same way as the one above.
                        count++;
                        if (!isSuccess)
                            Toast.makeText(mContext, R.string.add_to_event_fail_message, Toast.LENGTH_SHORT).show();
                        if (count == selectedEventCount) {
                            Utils.dismissSpinner(dialog);

                            getFragmentManager().popBackStack();
                            if (addToEventDialogInterfaceHandler != null) {
                                addToEventDialogInterfaceHandler.AddToEventDoneCallback(0);
                            }
                        }
                    }
                });
            }
        }

        // Gathers the object IDs of the selected events to store as the current event's linked
        // events.
        ArrayList<String> linkedEventsList = new ArrayList<String>();

        for (int i = 0; i < activeModeEventList.size(); i++) {
            if (activeModeEventList.get(i).getIsSelected()) {
                linkedEventsList.add(activeModeEventList.get(i).getObjectId());
            }

            // This runs inside the loop, so currentEvent is updated and saved in the background
            // once per listed event, each time with the IDs gathered so far. The last pass holds
            // every selected ID; an empty list saves nothing.
            if (currentEvent != null) {
                currentEvent.setLinkedEventList(linkedEventsList);
                currentEvent.saveInBackground();
            }
        }
    }

    private void loadCurrentEvent() {
        // Two-stage load: first the event with currentEventID, then, only if that succeeds, every
        // event for the list.
        Server.getInstance().LoadEventsWithEventId(mContext, true, currentEventID, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                if (isSuccess) {
                    // The first returned event becomes currentEvent, replacing any value passed to
                    // setCurrentEvent.
                    currentEvent = events.get(0);

                    Server.getInstance().LoadEvents(mContext, true, new LoadEventsCallback() {

                        @Override
                        public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                            Log.d("Dordatix", "AgendaListFragment resume " + events.size());
                            progressLin.setVisibility(View.GONE);
                            // Only after the second load does it allow the dismiss buttons and
                            // hide the progress panel.
                            is_finish = false;

                            // An empty result leaves the previous contents of nonFilteredEventList
                            // in place rather than clearing them.
                            if (events.size() > 0) {
                                nonFilteredEventList.clear();
                                nonFilteredEventList.addAll(events);
                            }

                            FilterEventsByMode();
                        }
                    });

                } else {
                    // On failure the save bar is swapped for the create-task layout and the dialog
                    // can be dismissed again.
                    is_finish = false;
                    currentEvent = null;
                    progressLin.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.GONE);
                    createTaskLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same as the inner stage of loadCurrentEvent but leaves is_finish unchanged.
     */
    private void loadEvents() {
        Server.getInstance().LoadEvents(mContext, true, new LoadEventsCallback() {

            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                Log.d("Dordatix", "AgendaListFragment resume " + events.size());
                progressLin.setVisibility(View.GONE);

                if (events.size() > 0) {
                    nonFilteredEventList.clear();
                    nonFilteredEventList.addAll(events);
                }

                FilterEventsByMode();
            }
        });
    }

    private void FilterEventsByMode() {
        // Filters through EventNotificationHelper.FutureEvents and then sorts the result by
        // creation time.
        final ArrayList<Event> tempList = EventNotificationHelper.FutureEvents(nonFilteredEventList);

        Collections.sort(tempList, new Comparator<Event>()
        {
            @Override
            public int compare(Event o1, Event o2) {
                Date a = o1.getCreatedAt(), b = o2.getCreatedAt();
                // Descending order: an event created later returns -1 and sorts ahead of an
                // earlier one, and equal times return 0.
                return a.after(b) ? -1 : a.before(b) ? 1 : 0;
            }
        });

        activeModeEventList.clear();
        activeModeEventList.addAll(tempList);

        // An empty filtered list hides the event list, new-event and save sections and shows only
        // the create-task layout.
        if (tempList.size() > 0) {
            show_tasks();

            saveLayout.setVisibility(View.VISIBLE);
            createTaskLayout.setVisibility(View.GONE);
        } else {
            eventListLayout.setVisibility(View.GONE);
            newEventLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            createTaskLayout.setVisibility(View.VISIBLE);
        }

        Log.d("AgendaListFragment", "FilterEventsByMode " + tempList.size());
    }

    private void show_tasks() {
        // Rows are rebuilt from scratch on every call, so a tap only changes Event flags and then
        // redraws.
        membersLayout.removeAllViews();
        for (int i = 0; i < activeModeEventList.size(); i++) {
            int position = i;
            // Only events whose task list is empty get a row; others stay in activeModeEventList
            // without being shown, so they can't be tapped.
            if (activeModeEventList.get(i).getTasksList().size() < 1) {
                LayoutInflater taskInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View taskLayout = taskInflater.inflate(R.layout.item_tasks_list, null, false);

                TextView txtLinked = (TextView)taskLayout.findViewById(R.id.txt_link);
                txtLinked.setText(R.string.link_label);

                TextView task_name = (TextView)taskLayout.findViewById(R.id.task_name);
                // When an event has no name, the row falls back to its subject name.
                if (activeModeEventList.get(i).getName() != null) {
                    task_name.setText(activeModeEventList.get(i).getName());
                } else {
                    task_name.setText(activeModeEventList.get(i).getNameOfSubject());
                }

                ImageView imgCheck = (ImageView)taskLayout.findViewById(R.id.check);

                // The check image is set only for selected rows; unselected rows keep the layout's
                // default image.
                if (activeModeEventList.get(position).getIsSelected()) {
                    imgCheck.setImageResource(R.drawable.circle_check_1);
                }

                // Tapping the selected row clears it; tapping another clears every flag and
                // selects only that row, so after any tap at most one event is selected.
                taskLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeModeEventList.get(position).getIsSelected()) {
                            activeModeEventList.get(position).setIsSelected(false);
                            show_tasks();
                        } else {
                            for (int j = 0; j < activeModeEventList.size(); j++) {
                                activeModeEventList.get(j).setIsSelected(false);
                            }

                            activeModeEventList.get(position).setIsSelected(true);

                            show_tasks();
                        }
                    }
                });

                membersLayout.addView(taskLayout);
            }
        }
    }

    /**
     * resultCode is 1 from yes or new-event, and 0 from no, close, the left button and a finished
     * save.
     */
    interface AddToEventDialogInterface {
        void AddToEventDoneCallback(int resultCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Light dimming of the screen behind the dialog.
        params.dimAmount = (float) 0.2;
        // Integer math multiplies before dividing: a 1080-pixel-wide display gives 1080*8/9 = 960,
        // and a 1920-pixel height gives 1920*5/7 = 1371.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 8/9;
        params.height = window.getWindowManager().getDefaultDisplay().getHeight() * 5/7;
        window.setAttributes(params);
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
