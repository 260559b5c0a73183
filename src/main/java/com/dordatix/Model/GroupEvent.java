/*
 * Parse object of class Group holding a user id, a group name and an image file under Parse keys.
 * It also has local-only fields: an image byte array, a count and a selected flag. These are plain
 * Java fields that are never put into the object, so Parse does not store them, and they start as
 * 0 and false, with the array null unless a constructor supplies it.
 */
package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("Group")
public class GroupEvent extends ParseObject implements Serializable {

    public GroupEvent() {
        this.imageByteArray = null;
    }

    /**
     * Sets the name in the Parse data and keeps the given byte array reference without copying it.
     */
    public GroupEvent(String groupName, byte[] b) {
        setGroupName(groupName);
        this.imageByteArray = b;
    }

    private static final long serialVersionUID = 4088261839789683799L;

    private byte[] imageByteArray;
    private int _count = 0;
    private Boolean _is_selected=false;

    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        this._count = count;
    }

    public Boolean getIs_Selected() {
        return _is_selected;
    }

    public void setIs_Selected(Boolean is_selected) {
        this._is_selected = is_selected;
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getGroupName() {
        return getString("groupName");
    }

    public void setGroupName(String groupName) {
        put("groupName",groupName);
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }



    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }

    public void setImageResourceFile (ParseFile imageResourceFile)
    {
        put("imageResourceFile",imageResourceFile);
    }

    public ParseFile getImageResourceFile() {
        return getParseFile("imageResourceFile");
    }

}
