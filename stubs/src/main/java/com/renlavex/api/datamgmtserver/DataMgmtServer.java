/* Stand-in of the LIMS server (stubs/): one server in memory over an app folder, whose plugins/ holds the deployed plug-in jars. */
package com.renlavex.api.datamgmtserver;

import com.renlavex.api.plugin.ServerPluginManager;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;

import java.nio.file.Path;
import java.rmi.RemoteException;

public class DataMgmtServer {

	private final DataTypeManager dataTypeManager = new DataTypeManager();
	private final SystemManager systemManager = new SystemManager();
	private final ServerPluginManager serverPluginManager;

	public DataMgmtServer(Path appDir) {
		serverPluginManager = new ServerPluginManager(this, appDir.resolve("plugins"));
	}

	public ServerPluginManager getServerPluginManager(User user) throws RemoteException, ServerException {
		return serverPluginManager;
	}

	public DataTypeManager getDataTypeManager(User user) throws RemoteException, ServerException {
		return dataTypeManager;
	}

	public DataFieldDefinitionManager getDataFieldDefManager(User user) throws RemoteException, ServerException {
		return new DataFieldDefinitionManager(dataTypeManager);
	}

	public CustomReportManager getCustomReportManager(User user) throws RemoteException, ServerException {
		return new CustomReportManager(dataTypeManager);
	}

	public SystemManager getSystemManager(User user) throws RemoteException, ServerException {
		return systemManager;
	}
}
