/* Stand-in of the LIMS server API (stubs/): the client's screen, which prints and keeps the messages shown. */
package com.renlavex.api.util;

import java.util.ArrayList;
import java.util.List;

public class ClientCallbackRMI {

	private final List<String> shown = new ArrayList<>();

	public void displayInfo(String message) {
		show("INFO", message);
	}

	public void displayWarning(String message) {
		show("WARNING", message);
	}

	public void displayError(String message) {
		show("ERROR", message);
	}

	/**
	 * @return the messages shown so far, each as "KIND: message"
	 */
	public synchronized List<String> getShown() {
		return new ArrayList<>(shown);
	}

	private synchronized void show(String kind, String message) {
		shown.add(kind + ": " + message);
		System.out.println("[client " + kind + "] " + message);
	}
}
