/*
 * Receives a list of loaded events, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadEventsCallback {
	public void loadEventsDone(ArrayList<Event> events , boolean status);
}
