/*
 * Parse-backed download counters for a wallet and a country. Each accessor reads or writes one
 * field of the Parse object, so values reach the server only when the object is saved. The int
 * getters return 0 for a field that was never set, so an unsaved counter reads as zero. The
 * setters overwrite the field, so raising a count means reading it, adding to it and setting it
 * again.
 */
package com.dordatix.Model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/*
*
*   WalletStatistic class "the class contain the download statistic of the wallet"
*
* */

@ParseClassName("WalletStatistic")
public class WalletStatistic extends ParseObject {


    // Wallet ID ..
    public String getWalletID(){
        return getString("walletID");
    }
    public void setWalletID(String walletID){
        put("walletID",walletID);
    }


    public String getCountryName(){
        return getString("countryName");
    }
    public void setCountryName(String countryName){
        put("countryName",countryName);
    }


    public int getEventDownload(){
        return getInt("eventDownload");
    }
    public void setEventDownload(int eventDownload) {
        put("eventDownload", eventDownload);
    }

    public int getTaskDownload(){
        return getInt("taskDownload");
    }
    public void setTaskDownload(int taskDownload) {
        put("taskDownload", taskDownload);
    }

    public int getWallPaperDownload(){
        return getInt("wallPaperDownload");
    }
    public void setWallPaperDownload(int taskDownload) {
        put("wallPaperDownload", taskDownload);
    }

}
