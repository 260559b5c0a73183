/*
 * Receives a list of wallet statistics, with a success flag.
 */
package com.dordatix.Model;

import java.util.ArrayList;

public interface LoadWalletStatisticCallback {
	public void loadWalletStatisticDone(ArrayList<WalletStatistic> statistics , boolean status);
}
