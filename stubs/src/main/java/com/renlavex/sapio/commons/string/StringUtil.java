/* Stand-in of the LIMS plug-in SDK (stubs/): text for the client's message boxes. */
package com.renlavex.sapio.commons.string;

import org.apache.commons.text.WordUtils;

public class StringUtil {

	/**
	 * @return the message broken into lines of at most width characters
	 */
	public static String formatDisplayMessage(String message, int width) {
		return WordUtils.wrap(message, width, "\n", true);
	}
}
