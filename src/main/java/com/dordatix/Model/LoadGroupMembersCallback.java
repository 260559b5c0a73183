/*
 * Receives a list of group members, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadGroupMembersCallback {
	public void loadGroupMembersDone(ArrayList<GroupMemberEvent> members , boolean status);
}
