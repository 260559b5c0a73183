/*
 * Parse object of class Follow that stores a user id and two string lists under the keys myFollow
 * and followMe. The getters return fresh ArrayList copies, or an empty list when the key is unset,
 * so editing a returned list changes nothing until it is passed back to a setter.
 */
package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("Follow")
public class Follow extends ParseObject {

    public String getUserID() {
        return getString("userID");
    }
    public void setUserID(String userID) {
        put("userID", userID);
    }

    public ArrayList<String> getMyFollow()
    {
        List<String> l = getList("myFollow");
        return l == null ? new ArrayList<>() : new ArrayList<String>(getList("myFollow"));
    }
    public void setMyFollow(List<String> followList)
    {
        put("myFollow",followList);
    }

    public ArrayList<String> getFollowMe()
    {
        List<String> l = getList("followMe");
        return l == null ? new ArrayList<>() : new ArrayList<String>(getList("followMe"));

    }
    public void setFollowMe(List<String> followList)
    {
        put("followMe",followList);
    }
}
