/* Stand-in of the LIMS server API (stubs/): stack traces as text. */
package com.renlavex.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThrowableHelper {

	public static String printStackTraceAsString(Throwable t) {
		return ExceptionUtils.getStackTrace(t);
	}
}
