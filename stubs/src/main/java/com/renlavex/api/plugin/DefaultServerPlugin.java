/* Stand-in of the LIMS server API (stubs/): the base of a server plug-in, with what the server hands it. */
package com.renlavex.api.plugin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultServerPlugin {

	protected Object userObject;
	protected User user;
	protected DataMgmtServer dataMgmtServer;
	protected ClientCallbackRMI clientCallback;
	protected ServerPluginContext serverPluginContext;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public void setServerPluginContext(ServerPluginContext serverPluginContext) {
		this.serverPluginContext = serverPluginContext;
		this.user = serverPluginContext.getUser();
		this.dataMgmtServer = serverPluginContext.getDataMgmtServer();
		this.clientCallback = serverPluginContext.getClientCallback();
	}

	public ServerPluginContext getServerPluginContext() {
		return serverPluginContext;
	}

	public abstract PluginResult runPlugin();

	public void logInfo(String message) {
		logger.info(message);
	}

	public void logError(String message) {
		logger.error(message);
	}

	public void logError(Throwable t) {
		logger.error(t.toString(), t);
	}
}
