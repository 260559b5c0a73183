package com.dordatix.Model;

import com.parse.ParseUser;

/**
 * Receives the user once a fetch has finished.
 */
public interface ParseUserFetchDone {
	void Fetched(ParseUser user); 
}
