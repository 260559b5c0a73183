/*
 * Lets the user pick tasks to link to one event and saves those links to the server. setContent
 * must supply the context and event ID before the view is created, because onCreateView calls
 * loadEvent straight away. loadEvent fetches the event and then all events. FilterEventsByMode
 * sorts the tasks from EventNotificationHelper.FutureTasks into activeModeEventList, and
 * show_tasks builds a tappable row for each unlinked task. saveEvent writes the selected IDs into
 * the event's task list and the event ID into each selected task. The handler receives 1 from the
 * yes and create-task buttons and 0 otherwise.
 */
package com.dordatix.Activities.AgendaItemEdit;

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

public class AddTasksDialog extends DialogFragment {

    /**
     * The selection value is 1 when the yes or create-task button closes the dialog, and 0 for no,
     * close, the left button, a finished save, or a save with no loaded event.
     */
    interface AddTaskDialogInterface {
        public void AddTaskDialogDoneCallback(int selection);
    }

    private AddTaskDialogInterface addTaskDialogInterfaceHandler = null;

    public void setAddTaskDialogInterfaceHandler(AddTaskDialogInterface addTaskDialogInterfaceHandler){
        this.addTaskDialogInterfaceHandler = addTaskDialogInterfaceHandler;
    }

    /**
     * Spinner shown during UpdateEvent; showSpinnerWithText receives the previous reference, and
     * its return value replaces it.
     */
    private ProgressDialog dialog;
    /**
     * Set to the first event returned by the ID lookup. It is null until then and reset to null on
     * any load failure, in which case saveEvent just closes the dialog.
     */
    private Event currentEvent = null;
    private String currentEventID;

    /**
     * Filtered, newest-first candidates. The row listeners and saveEvent both index into this
     * list, so it must keep its order while rows are shown.
     */
    final ArrayList<Event> activeModeEventList = new ArrayList<Event>();
    /**
     * Holds the last non-empty result of LoadEvents; an empty successful load leaves the previous
     * contents in place.
     */
    final ArrayList<Event> nonFilteredEventList = new ArrayList<Event>();
    private Context mContext;
    private LinearLayout membersLayout, taskListLayout, newTaskLayout, saveLayout, createTaskLayout;
    private Button yesBtn, noBtn, newTaskBtn;
    private ImageView imgClose;
    private RelativeLayout progressLin;
    /**
     * True while loading. The yes, no, close, create-task and left button listeners ignore taps
     * until a load path sets it back to false.
     */
    private boolean is_finish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove the default background
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    public void setContent(Context context, String currentEventID){
        mContext = context;
        this.currentEventID = currentEventID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_tasks, container, false);

        // Set before loadEvent starts, so taps made during loading are ignored.
        is_finish = true;

        membersLayout = (LinearLayout)v.findViewById(R.id.tasks_list_lin);

        progressLin = (RelativeLayout)v.findViewById(R.id.progressLayout);
        progressLin.setVisibility(View.VISIBLE);

        createTaskLayout = (LinearLayout)v.findViewById(R.id.createTaskLayout);
        createTaskLayout.setVisibility(View.GONE);

        saveLayout = (LinearLayout)v.findViewById(R.id.saveLayout);
        saveLayout.setVisibility(View.VISIBLE);
        yesBtn = (Button)v.findViewById(R.id.yesButton);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_finish) {
                    getFragmentManager().popBackStack();
                    // Pops the back stack first, and notifies the handler only once the progress
                    // layout is hidden, that is, after loading has ended.
                    if (addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(1);
                    }
                }
            }
        });
        noBtn = (Button)v.findViewById(R.id.noButton);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_finish) {
                    getFragmentManager().popBackStack();
                    if (addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(0);
                    }
                }
            }
        });
        imgClose = (ImageView)v.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_finish) {
                    getFragmentManager().popBackStack();
                    if (addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(0);
                    }
                }
            }
        });

        taskListLayout = (LinearLayout)v.findViewById(R.id.taskListLayout);

        newTaskLayout = (LinearLayout)v.findViewById(R.id.newTaskLayout);
        newTaskLayout.setVisibility(View.GONE);
        newTaskBtn = (Button)v.findViewById(R.id.create_task_btn);
        newTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_finish) {
                    getFragmentManager().popBackStack();
                    if (addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(1);
                    }
                }
            }
        });

        Button leftButton = (Button)v.findViewById(R.id.dialogLeftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_finish) {
                    getFragmentManager().popBackStack();
                    if (addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE) {
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(0);
                    }
                }
            }
        });
        // Unlike the other buttons, this one has no is_finish check, so it runs saveEvent whether
        // or not loading has finished.
        Button rightButton = (Button)v.findViewById(R.id.dialogRightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvent();
            }
        });
        loadEvent();

        return v;
    }

    private void saveEvent(){
        // Selected IDs come first and the event's existing tasks are appended after them, with no
        // duplicate check: selecting B and C for an event that already lists A gives [B, C, A].
        ArrayList<String> tasksList = new ArrayList<>();
        for(int i = 0; i < activeModeEventList.size(); i++){
            if(activeModeEventList.get(i).getIsSelected()){
                tasksList.add(activeModeEventList.get(i).getObjectId());
            }
        }
        if (currentEvent != null) {
            tasksList.addAll(currentEvent.getTasksList());
            currentEvent.setTasksList(tasksList);
            dialog = Utils.showSpinnerWithText(mContext, getString(R.string.updating_message),
                    dialog);
            // Both callback overloads dismiss the spinner, pop the back stack and report 0,
            // whatever isSuccess says.
            Server.getInstance().UpdateEvent(mContext, currentEvent, new ServerOperationDoneCallback() {
                @Override
                public void ServerOperationDone(boolean isSuccess) {
                    Utils.dismissSpinner(dialog);
                    getFragmentManager().popBackStack();
                    if(addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE){
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(0);
                    }
                }
                @Override
                public void ServerOperationDone(boolean isSuccess, String objectId) {
                    Utils.dismissSpinner(dialog);
                    getFragmentManager().popBackStack();
                    if(addTaskDialogInterfaceHandler != null && progressLin.getVisibility() == View.GONE){
                        addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(0);
                    }
                }
            });
            // Each selected task gets the current event's ID appended to its linked list and is
            // saved on its own. show_tasks lists only tasks with an empty linked list, so these
            // tasks are not offered again.
            for(int i = 0; i < activeModeEventList.size(); i++){
                if(activeModeEventList.get(i).getIsSelected()){
                    ArrayList<String> linkedEventsList = new ArrayList<String>();
                    linkedEventsList = activeModeEventList.get(i).getLinkedEventList();
                    linkedEventsList.add(currentEvent.getObjectId());
                    activeModeEventList.get(i).setLinkedEventList(linkedEventsList);
                    activeModeEventList.get(i).saveInBackground();
                }
            }
        }
        else{
            // No event was loaded, so nothing is saved; the dialog closes and reports 0. This
            // branch skips the progress layout test used elsewhere.
            getFragmentManager().popBackStack();
            if(addTaskDialogInterfaceHandler != null){
                addTaskDialogInterfaceHandler.AddTaskDialogDoneCallback(0);
            }
        }
    }

    private void loadEvent() {
        // Makes two requests in sequence: first the event by ID, then the full event list, which
        // is requested only after the first succeeds.
        Server.getInstance().LoadEventsWithEventId(mContext, true, currentEventID, new LoadEventsCallback() {
            @Override
            public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                if (isSuccess) {
                    currentEvent = events.get(0);
                    Server.getInstance().LoadEvents(mContext, true, new LoadEventsCallback() {
                        @Override
                        public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                            // A failed second load shows the create-task layout, clears
                            // currentEvent and unlocks the buttons, the same as a failed first
                            // load.
                            if (!isSuccess) {
                                progressLin.setVisibility(View.GONE);
                                saveLayout.setVisibility(View.GONE);
                                createTaskLayout.setVisibility(View.VISIBLE);
                                currentEvent = null;
                                is_finish = false;
                                return;
                            }
                            Log.d("Dordatix", "AgendaListFragment resume " + events.size());
                            progressLin.setVisibility(View.GONE);
                            is_finish = false;
                            // Keeps the previous list when the result is empty; FilterEventsByMode
                            // still runs and decides which layout to show.
                            if (events.size() > 0) {
                                nonFilteredEventList.clear();
                                nonFilteredEventList.addAll(events);
                            }
                            FilterEventsByMode();
                        }
                    });
                }
                else {
                    progressLin.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.GONE);
                    createTaskLayout.setVisibility(View.VISIBLE);
                    currentEvent = null;
                    is_finish = false;
                }
            }
        });
    }

    private void FilterEventsByMode() {
        ArrayList<Event> tempList = new ArrayList<Event>();
        tempList = EventNotificationHelper.FutureTasks(nonFilteredEventList);
        // Newest first
        Collections.sort(tempList, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                Date a = o1.getCreatedAt();
                Date b = o2.getCreatedAt();
                // Returns -1 when o1 was created later, so later events sort first: with o1
                // created after o2 the result is -1 and o1 precedes o2. Equal times give 0.
                return a.after(b) ? -1 : a.before(b) ? 1 : 0;

            }
        });
        activeModeEventList.clear();
        activeModeEventList.addAll(tempList);
        // A non-empty list shows the save layout and the rows. An empty one hides the list and
        // offers task creation instead, while currentEvent stays set.
        if(tempList.size() > 0){
            is_finish = false;
            saveLayout.setVisibility(View.VISIBLE);
            createTaskLayout.setVisibility(View.GONE);
            show_tasks();
        }
        else {
            taskListLayout.setVisibility(View.GONE);
            is_finish = false;
            newTaskLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            createTaskLayout.setVisibility(View.VISIBLE);
        }
        Log.d("AgendaListFragment", "FilterEventsByMode " + tempList.size());
    }

    private void show_tasks(){
        progressLin.setVisibility(View.GONE);
        // Cleared first so that rebuilding the rows after another filter pass does not duplicate
        // them.
        membersLayout.removeAllViews();
        for(int i = 0; i < activeModeEventList.size(); i++) {
            // Only tasks with no linked events get a row, so row order and list index can differ;
            // position keeps the list index for the listener.
            if(activeModeEventList.get(i).getLinkedEventList().size() < 1) {
                final int position = i;
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.item_tasks_list, null, false);
                TextView txt_link = (TextView) view.findViewById(R.id.txt_link);
                txt_link.setText(R.string.share_header);
                TextView task_name = (TextView) view.findViewById(R.id.task_name);
                // Falls back to the subject name when the task has no name.
                if (activeModeEventList.get(i).getName() != null)
                    task_name.setText(activeModeEventList.get(i).getName());
                else
                    task_name.setText(activeModeEventList.get(i).getNameOfSubject());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the model flag that saveEvent reads and swaps the check icon to
                        // match it.
                        if (activeModeEventList.get(position).getIsSelected()) {
                            activeModeEventList.get(position).setIsSelected(false);
                            ImageView imgCheck = (ImageView) v.findViewById(R.id.check);
                            imgCheck.setImageResource(R.drawable.circle_check_0);
                        } else {
                            activeModeEventList.get(position).setIsSelected(true);
                            ImageView imgCheck = (ImageView) v.findViewById(R.id.check);
                            imgCheck.setImageResource(R.drawable.circle_check_1);
                        }
                    }
                });
                membersLayout.addView(view);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        // The window is eight ninths of the display width and five sevenths of its height, in
        // pixels: a 1080 by 1920 display gives 960 by 1371.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 8  / 9;
        params.height = window.getWindowManager().getDefaultDisplay().getHeight() * 5 / 7;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
