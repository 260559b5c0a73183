/*
 * Receives a list of group events, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadEventForGroupsCallback {
	public void loadEventForGroupsDone(ArrayList<EventForGroup> events , boolean status);
}
