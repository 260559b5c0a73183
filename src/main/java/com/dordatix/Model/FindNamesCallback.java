/*
 * Single-method callback that hands a list of name strings to the implementer.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface FindNamesCallback {
    void FindNamesCallDone(ArrayList<String> Names);
}
