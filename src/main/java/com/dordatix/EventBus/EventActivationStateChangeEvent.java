/*
 * Message object carrying an object ID, whether that object is now active, and a Context; all
 * three are public fields set by the constructor.
 */
package com.dordatix.EventBus;

import android.content.Context;

public class EventActivationStateChangeEvent {
    public String parseObjectID;
    public boolean isActive;
    public Context context;
    public EventActivationStateChangeEvent (Context context, String parseObjectID, boolean isActive){
        this.parseObjectID = parseObjectID;
        this.isActive = isActive;
        this.context = context;
    }
}
