/* Stand-in of the LIMS plug-in SDK (stubs/): the context of a user's work on the server, with one instance of each class asked for. */
package com.renlavex.sapio.commons.exemplar.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.sapio.commons.exemplar.context.singleton.IgnoreAccessRestriction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExemplarContext {

	private final User user;
	private final DataMgmtServer dataMgmtServer;
	private final ClientCallback clientCallback;
	private final Logger logger = LoggerFactory.getLogger(ExemplarContext.class);
	private final Map<Class<?>, Object> instances = new HashMap<>();

	protected ExemplarContext(User user, DataMgmtServer dataMgmtServer, ClientCallbackRMI clientCallbackRMI) {
		this.user = user;
		this.dataMgmtServer = dataMgmtServer;
		this.clientCallback = clientCallbackRMI == null ? null : new ClientCallback(clientCallbackRMI);
	}

	public User getUser() {
		return user;
	}

	public DataMgmtServer getDataMgmtServer() {
		return dataMgmtServer;
	}

	/**
	 * @return the client's callback, or null when no client is attached
	 */
	public ClientCallback getClientCallback() {
		return clientCallback;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The context keeps its singletons itself.
	 */
	public ExemplarContext getSingletonManager() {
		return this;
	}

	/**
	 * @return this context's one instance of the class: the server's manager for DataTypeManager
	 *         and DataFieldDefinitionManager, else one built through the class's (ExemplarContext)
	 *         constructor, which must be public or carry @IgnoreAccessRestriction
	 */
	public synchronized <T> T getInstance(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			try {
				if (type == DataTypeManager.class) {
					instance = dataMgmtServer.getDataTypeManager(user);
				} else if (type == DataFieldDefinitionManager.class) {
					instance = dataMgmtServer.getDataFieldDefManager(user);
				} else {
					Constructor<T> constructor = type.getDeclaredConstructor(ExemplarContext.class);
					if (!Modifier.isPublic(constructor.getModifiers())
							&& !constructor.isAnnotationPresent(IgnoreAccessRestriction.class)) {
						throw new IllegalStateException(type.getName() + " has no public (ExemplarContext) constructor");
					}
					constructor.setAccessible(true);
					instance = constructor.newInstance(this);
				}
			} catch (Exception e) {
				throw new IllegalStateException("Unable to get an instance of " + type.getName(), e);
			}
			instances.put(type, instance);
		}
		return type.cast(instance);
	}

	public static class ClientCallback {
		private final ClientCallbackRMI clientCallbackRMI;

		ClientCallback(ClientCallbackRMI clientCallbackRMI) {
			this.clientCallbackRMI = clientCallbackRMI;
		}

		public ClientCallbackRMI getClientCallbackRMI() {
			return clientCallbackRMI;
		}
	}
}
