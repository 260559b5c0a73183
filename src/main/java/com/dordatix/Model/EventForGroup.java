package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Links an event to a group it was shared with. Server.LoadEventForGroups queries on eventId.
 */
@ParseClassName("EventForGroup")
public class EventForGroup extends ParseObject {

    /**
     * Parse creates subclass instances through this no-argument constructor.
     */
    public EventForGroup() {
        super();
    }

    public void setEventId(String eventId) { put("eventId", eventId); }

    public void setGroupId(String groupId) { put("groupId", groupId); }
}
