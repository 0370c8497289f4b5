package com.renlavex.accessionservice;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.plugin.DefaultServerPlugin;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.ServerPluginContext;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContextRoot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A fresh stand-in server per test, on an app folder whose plugins/ holds the project's classes as
 * a jar, with a Sample type (unique SampleId, plain Name) and the context of a running plug-in.
 */
public abstract class HostTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected DataMgmtServer server;
	/**
	 * JUnit makes a new instance per test, so each test gets one client, shared by every context
	 * and plug-in it makes; getShown therefore sees all of their messages.
	 */
	protected ClientCallbackRMI client = new ClientCallbackRMI();
	protected ExemplarContext context;
	protected AccessionServiceBasicManager manager;

	@Before
	public void startHost() throws Exception {
		// The jar is built in the temp root, beside app/, and then handed to deploy.
		server = new DataMgmtServer(folder.newFolder("app").toPath());
		Path jar = folder.getRoot().toPath().resolve("accessionservice.jar");
		// target/classes is resolved against the working directory, so the tests expect to run
		// from the project root after compiling.
		jar(Paths.get("target/classes"), jar);
		server.getServerPluginManager(null).deploy(jar);
		server.getDataTypeManager(null).defineDataType("Sample",
				new DataFieldDefinition("SampleId", true), new DataFieldDefinition("Name", false));
		context = open(new User("Lab"));
		// The manager comes from the Lab user's context, so tests that use it act as that user.
		manager = context.getInstance(AccessionServiceBasicManager.class);
	}

	protected static void jar(Path classes, Path jar) throws IOException {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Iterator<Path> it = files.filter(Files::isRegularFile).iterator(); it.hasNext();) {
				Path file = it.next();
				// Entry names are made relative to the class folder, with backslashes turned into
				// the / that jar entries use; no manifest is written.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, out);
			}
		}
	}

	/**
	 * @return the context of a plug-in that the user runs from the client
	 */
	protected ExemplarContext open(User user) {
		// runPlugin is never called; the plug-in only carries the ServerPluginContext that
		// ExemplarPluginContextRoot is built from.
		DefaultServerPlugin plugin = new DefaultServerPlugin() {
			@Override
			public PluginResult runPlugin() {
				return null;
			}
		};
		plugin.setServerPluginContext(new ServerPluginContext(user, server, client));
		return new ExemplarPluginContextRoot(plugin);
	}
}
