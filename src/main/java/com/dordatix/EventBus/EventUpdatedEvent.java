/*
 * Message naming one event by its object ID, which the constructor sets.
 */
package com.dordatix.EventBus;

public class EventUpdatedEvent {
    public EventUpdatedEvent (String parseObjectID){
        this.parseObjectID=parseObjectID;
    }

    public String parseObjectID;
}
