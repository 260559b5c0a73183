package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * One wallet picture. category is stored as a number because Server.LoadWalletPicture queries
 * whereEqualTo("category", int).
 */
@ParseClassName("Wallet")
public class WalletModel extends ParseObject {

    /**
     * Held only in this instance; SaveWalletPictureToCloud uploads it as imageResourceFile.
     */
    private byte[] imageByteArray = null;

    /**
     * Parse creates subclass instances through this no-argument constructor.
     */
    public WalletModel() {
        super();
    }

    public void setCategory(int category) { put(Server.WALLET_CATEGORY, category); }

    public void setUserID(String userID) { put("userID", userID); }

    public byte[] getImageByteArray() { return imageByteArray; }

    public void setImageByteArray(byte[] bArray) { imageByteArray = bArray; }

    public void setImageResourceFile(ParseFile imageFile) { put("imageResourceFile", imageFile); }

    public ParseFile getImageResourceFile() { return getParseFile("imageResourceFile"); }
}
