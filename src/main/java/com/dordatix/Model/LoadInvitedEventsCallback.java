/*
 * Receives a list of invited events, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadInvitedEventsCallback {
	public void loadInvitedEventsDone(ArrayList<InviteEvent> events , boolean status);
}
