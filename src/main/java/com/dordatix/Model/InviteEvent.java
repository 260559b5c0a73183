package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * One event a user is invited to. Server.LoadInvitedEvents queries userId (note the lower-case
 * "Id", unlike the "userID" of Follow and ShareEvent).
 */
@ParseClassName("InvitedEvent")
public class InviteEvent extends ParseObject {

    /**
     * Parse creates subclass instances through this no-argument constructor.
     */
    public InviteEvent() {
        super();
    }

    public void setUserId(String userId) { put("userId", userId); }

    public String getEventId() {
        return getString("eventId");
    }

    public void setEventId(String eventId) { put("eventId", eventId); }

    public void setCreatorId(String creatorId) { put("creatorId", creatorId); }

    public void setIsInvite(boolean isInvite) { put("isInvite", isInvite); }
}
