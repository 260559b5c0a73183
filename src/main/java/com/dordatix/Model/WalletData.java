/*
 * Plain holder for a wallet ID and its picture as an in-memory Bitmap; nothing here saves or loads
 * either value.
 */
package com.dordatix.Model;

import android.graphics.Bitmap;

public class WalletData {

    private String walletID;
    private Bitmap walletPicture;

    public String getWalletID() {
        return walletID;
    }

    public void setWalletID(String walletID) {
        this.walletID = walletID;
    }

    public Bitmap getWalletPicture() {
        return walletPicture;
    }

    public void setWalletPicture(Bitmap walletPicture) {
        this.walletPicture = walletPicture;
    }

}
