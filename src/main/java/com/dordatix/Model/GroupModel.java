package com.dordatix.Model;

import java.io.Serializable;

/**
 * A group picked for an invitation. It is a plain copy of a GroupEvent's id, name, member count and
 * image bytes, so that the selection can travel in Intent extras; it is never saved to Parse.
 */
public class GroupModel implements Serializable {

    private static final long serialVersionUID = 4088261839789683801L;

    private String groupId;
    private String groupName;
    private int count = 0;
    /**
     * May stay null: group images are not always downloaded before the copy is made.
     */
    private byte[] imageByteArray;

    public GroupModel() {}

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }
}
