package com.dordatix.Model;

/**
 * Receives the object ID when an event has been handled.
 */
public interface ParseEventCallback {
	 void done(String objectID);
}
