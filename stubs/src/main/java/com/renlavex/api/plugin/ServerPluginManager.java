/* Stand-in of the LIMS server API (stubs/): the plug-ins deployed as jars in the app folder's plugins/, and their runs. */
package com.renlavex.api.plugin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.api.util.ServerException;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public class ServerPluginManager {

	private final DataMgmtServer dataMgmtServer;
	private final Path pluginDir;
	private final Map<String, Class<?>> pluginClasses = new HashMap<>();

	public ServerPluginManager(DataMgmtServer dataMgmtServer, Path pluginDir) {
		this.dataMgmtServer = dataMgmtServer;
		this.pluginDir = pluginDir;
	}

	/**
	 * Copies a plug-in jar into the app folder's plugins/.
	 */
	public void deploy(Path jar) throws IOException {
		Files.createDirectories(pluginDir);
		Files.copy(jar, pluginDir.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
	}

	public ServerPluginDescriptor getPluginDescriptor(String className) throws RemoteException, ServerException {
		String entry = className.replace('.', '/') + ".class";
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(pluginDir, "*.jar")) {
			for (Path jar : jars) {
				try (ZipFile zip = new ZipFile(jar.toFile())) {
					if (zip.getEntry(entry) != null) {
						return new ServerPluginDescriptor(className, jar.toUri().toURL());
					}
				}
			}
		} catch (IOException e) {
			throw new ServerException(e);
		}
		throw new ServerException("No plug-in " + className + " is deployed in " + pluginDir);
	}

	/**
	 * Makes an instance of the plug-in, hands it the descriptor's user object and this run's
	 * context, and runs it.
	 */
	public PluginResult runPlugin(User user, CustomReport report, ClientCallbackRMI clientCallback,
			ServerPluginDescriptor descriptor) throws RemoteException, ServerException {
		try {
			DefaultServerPlugin plugin = (DefaultServerPlugin) pluginClass(descriptor).getConstructor().newInstance();
			plugin.setUserObject(descriptor.getUserObject());
			plugin.setServerPluginContext(new ServerPluginContext(user, dataMgmtServer, clientCallback));
			return plugin.runPlugin();
		} catch (ReflectiveOperationException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * A plug-in's class is loaded once, from its own jar before the host's classes, and kept: its
	 * classes and their static state belong to the server that deployed it.
	 */
	private synchronized Class<?> pluginClass(ServerPluginDescriptor descriptor) throws ClassNotFoundException {
		Class<?> pluginClass = pluginClasses.get(descriptor.getClassName());
		if (pluginClass == null) {
			pluginClass = new PluginClassLoader(descriptor.getJarUrl()).loadClass(descriptor.getClassName());
			pluginClasses.put(descriptor.getClassName(), pluginClass);
		}
		return pluginClass;
	}

	private static class PluginClassLoader extends URLClassLoader {

		PluginClassLoader(URL jar) {
			super(new URL[] {jar}, ServerPluginManager.class.getClassLoader());
		}

		@Override
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) {
				return loaded;
			}
			try {
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}
}
