/*
 * Receives a list of groups, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadGroupsCallback {
	public void loadGroupsDone(ArrayList<GroupEvent> groups , boolean status);
}
