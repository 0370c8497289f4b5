/* Stand-in of the LIMS server API (stubs/): the server's checked error. */
package com.renlavex.api.util;

public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(String message) {
		super(message);
	}

	public ServerException(Throwable cause) {
		super(cause);
	}
}
