/* Stand-in of the LIMS server API (stubs/): what the server hands a plug-in for one run. */
package com.renlavex.api.plugin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

public class ServerPluginContext {

	private final User user;
	private final DataMgmtServer dataMgmtServer;
	private final ClientCallbackRMI clientCallback;

	public ServerPluginContext(User user, DataMgmtServer dataMgmtServer, ClientCallbackRMI clientCallback) {
		this.user = user;
		this.dataMgmtServer = dataMgmtServer;
		this.clientCallback = clientCallback;
	}

	public User getUser() {
		return user;
	}

	public DataMgmtServer getDataMgmtServer() {
		return dataMgmtServer;
	}

	public ClientCallbackRMI getClientCallback() {
		return clientCallback;
	}
}
