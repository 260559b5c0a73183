/*
 * Parse-backed record linking an event ID with a phone, a name and an image file, each stored as a
 * ParseObject field through put and read back with getString or getParseFile. The image byte array
 * is a plain Java field, so it is not saved with the object and is null on instances built through
 * the no-argument constructor.
 */
package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("EventForContacts")
public class EventForContacts extends ParseObject {

    private byte[] imageByteArray = null;

    /**
     * Parse needs a public no-argument constructor to create subclass instances, for example from
     * query results.
     */
    public EventForContacts(){
        super();
    }

    public EventForContacts(byte[] bArray){
        super();
        imageByteArray = bArray;
    }

    public String getEventId(){
        return getString("eventId");
    }

    public void setEventId(String groupId) { put("eventId",groupId);  }

    public String getUserPhone(){
        return getString("userPhone");
    }

    public void setUserPhone(String phone) { put("userPhone",phone);  }

    public String getUserName(){
        return getString("userName");
    }

    public void setUserName(String userName) { put("userName",userName);  }

    public byte[] getImageByteArray() { return imageByteArray; }

    public void setImageByteArray(byte[] bArray) { imageByteArray = bArray; }

    public void setImageResourceFile(ParseFile imageFile) { put("imageResourceFile", imageFile); }
    public ParseFile getImageResourceFile() { return getParseFile("imageResourceFile"); }
}
