/*
 * Parse-backed record of a saved location. User ID, description, geo point and image file are each
 * stored as a field of the Parse object under the string keys shown, so they reach the server when
 * the object is saved. The image byte array is only a Java field on this instance and is not one
 * of the Parse fields.
 */
package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/*Model for saved location*/

@ParseClassName("SavedLocation")
public class SavedLocation extends ParseObject{

    private byte[] imageByteArray = null;

    public String getUserID()
    {
        return getString("userID");
    }
    public void setUserID(String userID) {put("userID", userID);}

    public String getDescription()
    {
        return getString("locDescription");
    }
    public void setDescription(String des) {put("locDescription", des);}

    public void setGeoPoint(ParseGeoPoint curPoint) {put("geoPoint", curPoint);}
    public ParseGeoPoint getGeoPoint() {return getParseGeoPoint("geoPoint");}

    public byte[] getImageByteArray() {return imageByteArray;}
    public void setImageByteArray(byte[] bytes) { imageByteArray = bytes; }
    /**
     * The ParseFile under "imgResource" is the stored image. Setting the byte array does not fill
     * it.
     */
    public void setImageResourceFile(ParseFile imageResourceFile) { put("imgResource", imageResourceFile); }
    public ParseFile getImageResourceFile() {return getParseFile("imgResource");}

}
