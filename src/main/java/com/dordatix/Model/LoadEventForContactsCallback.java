/*
 * Receives a list of contact events, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadEventForContactsCallback {
	public void loadEventForContactsDone(ArrayList<EventForContacts> events , boolean status);
}
