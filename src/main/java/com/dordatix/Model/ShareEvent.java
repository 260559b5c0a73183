package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/*
*
*   ShareEvent class "the class have user ID and event ID"
*
* */

@ParseClassName("ShareEvent")
public class ShareEvent extends ParseObject {


    /**
     * These field names are the Parse column keys. Renaming them stops existing rows from being
     * read.
     */
    public String getEventId(){
        return getString("eventID");
    }
    public void setEventId(String eventId){
        put("eventID",eventId);
    }

    public String getUserId(){
        return getString("userID");
    }
    public void setUserId(String userId){
        put("userID",userId);
    }
}
