/*
 * Receives a list of saved locations, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadSavedLocationCallback {
    public void loadWalletDone(ArrayList<SavedLocation> wallets , boolean status);
}
