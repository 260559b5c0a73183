/*
 * Carries a list of Event objects, which starts empty, and an onlyTodayEvents flag.
 */
package com.dordatix.EventBus;

import com.dordatix.Model.Event;

import java.util.ArrayList;

public class EventFetchedEvent {
    public ArrayList<Event> list = new ArrayList<Event>();
    public boolean onlyTodayEvents;
}
