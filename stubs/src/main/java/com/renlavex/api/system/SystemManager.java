/* Stand-in of the LIMS server API (stubs/): the server's barcode sequence and system preferences. */
package com.renlavex.api.system;

import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class SystemManager {

	private long nextBarcode = 1;
	private final Map<String, Map<String, String>> preferences = new HashMap<>();

	/**
	 * @return the next value of the barcode sequence, which then advances
	 */
	public synchronized long getNextBarcode(User user) throws RemoteException, ServerException {
		return nextBarcode++;
	}

	/**
	 * @return the preferences of that type under that key, by name
	 */
	public synchronized Map<String, String> getPreferences(int type, String key) throws RemoteException, ServerException {
		return new HashMap<>(preferences.getOrDefault(type + "/" + key, new HashMap<>()));
	}

	public synchronized void setNextBarcode(long nextBarcode) {
		this.nextBarcode = nextBarcode;
	}

	public synchronized void setPreference(int type, String key, String name, String value) {
		preferences.computeIfAbsent(type + "/" + key, k -> new HashMap<>()).put(name, value);
	}
}
