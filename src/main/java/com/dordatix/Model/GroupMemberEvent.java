package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * One member of a group. groupId is the objectId of the Group row and is the key that
 * Server.LoadGroupMembers and DeleteGroupMembers query on.
 */
@ParseClassName("GroupMember")
public class GroupMemberEvent extends ParseObject {

    /**
     * Held only in this instance; SaveGroupMemberEventToCloud uploads it as imageResourceFile.
     */
    private byte[] imageByteArray = null;

    /**
     * Parse creates subclass instances through this no-argument constructor.
     */
    public GroupMemberEvent() {
        super();
    }

    public String getGroupId() {
        return getString("groupId");
    }

    public void setGroupId(String groupId) { put("groupId", groupId); }

    public String getUserPhone() {
        return getString("userPhone");
    }

    public void setUserPhone(String phone) { put("userPhone", phone); }

    public String getUserName() {
        return getString("userName");
    }

    public void setUserName(String userName) { put("userName", userName); }

    public byte[] getImageByteArray() { return imageByteArray; }

    public void setImageByteArray(byte[] bArray) { imageByteArray = bArray; }

    public void setImageResourceFile(ParseFile imageFile) { put("imageResourceFile", imageFile); }

    public ParseFile getImageResourceFile() { return getParseFile("imageResourceFile"); }
}
