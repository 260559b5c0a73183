/*
 * Receives a list of follows, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadFollowCallback {
	public void loadFollowsDone(ArrayList<Follow> follows , boolean status);
}
