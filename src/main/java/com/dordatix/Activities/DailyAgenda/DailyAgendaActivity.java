/*
 * Shows the events of one day in a list backed by DailyAgendaAdapter, using a Date passed in the
 * launching intent's extras under "date". Every onResume reloads the events from Server into a
 * list shared with the adapter. Tapping a row opens AgendaItemActivity for that event's object id,
 * and switch toggles reported by the adapter are broadcast on the default EventBus.
 */
package com.dordatix.Activities.DailyAgenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.EventBus.EventActivationStateChangeEvent;
import com.dordatix.Model.DateUtils;
import com.dordatix.Model.Event;
import com.dordatix.Model.LoadEventsCallback;
import com.dordatix.Model.Server;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class DailyAgendaActivity extends Activity implements DailyAgendaAdapter.DailyAgendaAdapterInterface {
    @InjectView(R.id.dailyAgendaListView)
    ListView dailyAgendaListView;
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    private DailyAgendaAdapter adapter;
    private Date date;
    /**
     * The same list instance is handed to the adapter, so loadEvents refills it in place and only
     * has to notify the adapter.
     */
    final ArrayList<Event> list = new ArrayList<Event>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_agenda);
        // Must run after setContentView so that the injected views exist in the layout.
        ButterKnife.inject(this);

        navBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        navBarView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        navBarView.setLeftButtonImage(null);
        navBarView.setRightButtonImage(null);
        adapter = new DailyAgendaAdapter(this, R.layout.daily_agenda_event_view, list);
        adapter.setDailyAgendaAdapterInterfaceDelegate(this);

        dailyAgendaListView.setAdapter(adapter);
        dailyAgendaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = (Event)parent.getItemAtPosition(position);
                Intent i = new Intent(getApplicationContext(), AgendaItemActivity.class);
                // Passes only the event's object id under Event.ObjectIDKey, and the transition
                // below turns off the switch animation.
                i.putExtra(Event.ObjectIDKey, event.getObjectId());
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        final Bundle extras = getIntent().getExtras();
        // Without a "date" extra, date stays null and loadEvents does nothing.
        if(extras != null){date = (Date)extras.get("date");}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from an opened item.
        loadEvents();
    }

    private void loadEvents() {
        if(date != null) {
            Server.getInstance().GetEventsForDate(this, true, date, false, DateUtils.DateRangeMode.WholeDay, new LoadEventsCallback() {
                @Override
                public void loadEventsDone(ArrayList<Event> events, boolean isSuccess) {
                    // On failure the previous contents stay on screen; on success they are
                    // replaced wholesale.
                    if (isSuccess) {
                        list.clear();
                        list.addAll(events);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void EventActivationStateChange(Event event, boolean isActive) {
        // Broadcasts the change with this activity as the source, keyed by the event's object id;
        // the activity does not modify the Event object itself.
        EventActivationStateChangeEvent e = new EventActivationStateChangeEvent(this, event.getObjectId(), isActive);
        EventBus.getDefault().post(e);
    }
}
