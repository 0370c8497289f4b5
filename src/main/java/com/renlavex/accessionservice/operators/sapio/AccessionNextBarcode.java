/*
 * Issues barcode IDs: getZero fetches the next barcode from the system manager and returns one
 * less, and getNext adds one to a decimal string. setContext must run before getZero, which reads
 * dataMgmtServer, user and context.
 */
package com.renlavex.accessionservice.operators.sapio;

import com.renlavex.accessionservice.operators.definitions.AccessionOperatorGlobal;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;

public class AccessionNextBarcode extends AccessionOperatorGlobal {

	private static final long serialVersionUID = 6271235224830797784L;

	@Override
	public String getSystemPreferenceName() {
		return "Barcode";
	}

	@Override
	public String getZero() {
		long barcode;
		try {
			barcode = dataMgmtServer.getSystemManager(user).getNextBarcode(user);
			context.getLogger().info("AccessionNextBarcode initialized from DB barcode sequence. " +
					"Next value will be: " + barcode);
			// Subtracting one lets the first getNext produce the fetched barcode: a fetched 500
			// returns "499", and getNext("499") gives "500".
			return "" + (barcode - 1);
		} catch (RemoteException | ServerException e) {
			throw new RuntimeException("Accession Service: Unable to get barcode.");
		}
	}

	@Override
	public String getNext(String current) {
		// A non-numeric current value makes Long.parseLong throw NumberFormatException.
		return "" + (Long.parseLong(current) + 1);
	}

}
