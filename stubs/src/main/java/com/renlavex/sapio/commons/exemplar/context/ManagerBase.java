/* Stand-in of the LIMS plug-in SDK (stubs/): the base of a manager bound to a context. */
package com.renlavex.sapio.commons.exemplar.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;

public abstract class ManagerBase {

	protected ExemplarContext exemplarContext;
	protected DataMgmtServer dataMgmtServer;
	protected User user;

	public void setExemplarContext(ExemplarContext exemplarContext) {
		this.exemplarContext = exemplarContext;
		this.dataMgmtServer = exemplarContext.getDataMgmtServer();
		this.user = exemplarContext.getUser();
	}

	/**
	 * Logs the error and shows it to the client, when one is attached.
	 */
	public void displayError(String message) {
		exemplarContext.getLogger().error(message);
		if (exemplarContext.getClientCallback() != null) {
			exemplarContext.getClientCallback().getClientCallbackRMI().displayError(message);
		}
	}
}
