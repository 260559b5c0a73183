/*
 * Serializable holder for one contact's phone, name, mail, image ID, user ID and four flags, read
 * and written only through plain getters and setters. The photo Bitmap is transient, so
 * serialization skips it and a deserialized copy has a null photo while the other fields carry
 * over.
 */
package com.dordatix.Model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One entry in a contact list. A new instance is a phone contact, unselected, with is_dordatix_user
 * and is_facebook_friends false.
 */
public class ContactsModel implements Serializable
{

	/**
	 * Fixed so serialized copies stay readable after compatible field changes; changing the number
	 * makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 4088261839789683797L;

    private boolean is_phone = true;
    private boolean is_selected = false;
    private boolean is_dordatix_user = false;
    private String  contactsPhone;
    private String  contactsName;
    private String  contactsMail;
    /**
     * Stays 0 until set, as neither constructor assigns it.
     */
    private long contactsImageId;
    private transient Bitmap userPhoto;
    private String userID;

    public ContactsModel(){}

    /**
     * Sets only the phone; name, mail and user ID stay null.
     */
    public  ContactsModel(String contactsPhone)
    {
        this.contactsPhone = contactsPhone;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Declared among the accessors but serialized like the other non-transient fields.
     */
    private boolean is_facebook_friends = false;
    public boolean getIs_facebook_friends() {
        return is_facebook_friends;
    }

    public void setIs_facebook_friends(boolean is_checked) {
        this.is_facebook_friends = is_checked;
    }

    public boolean getIs_dordatix_user() {
        return is_dordatix_user;
    }

    public void setIs_dordatix_user(boolean is_checked) {
        this.is_dordatix_user = is_checked;
    }

    public boolean getIs_Selected() {
        return is_selected;
    }

    public void setIs_Selected(boolean is_checked) {
        this.is_selected = is_checked;
    }

    public boolean getIs_Phone() {
        return is_phone;
    }

    public void setIs_Phone(boolean is_phone) {
        this.is_phone = is_phone;
    }

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}
	
	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String number) {
		this.contactsPhone = number;
	}


	public long getContactsImageId() {
		return contactsImageId;
	}

	public void setContactsImageId(long contactsImageID) {
		this.contactsImageId = contactsImageID;
	}

	public String getContactsMail() {
		return contactsMail;
	}

	public void setContactsMail(String contactsMail) {
		this.contactsMail = contactsMail;
	}

	public Bitmap getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(Bitmap userPhoto) {
		this.userPhoto = userPhoto;
	}

}
