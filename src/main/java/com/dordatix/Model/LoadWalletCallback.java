/*
 * Receives a list of wallet items, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadWalletCallback {
	public void loadWalletDone(ArrayList<WalletModel> wallets , boolean status);
}
