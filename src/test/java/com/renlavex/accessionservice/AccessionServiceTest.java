package com.renlavex.accessionservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlavex.accessionservice.impl.AccessionServiceHelperPlugin;
import com.renlavex.accessionservice.operators.AccessionWithPrefixSuffix;
import com.renlavex.accessionservice.operators.definitions.AccessionOperator;
import com.renlavex.accessionservice.operators.sapio.AccessionNextBarcode;
import com.renlavex.api.plugin.ServerPluginContext;
import com.renlavex.api.user.User;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.Test;

public class AccessionServiceTest extends HostTestBase {

	/**
	 * Every descriptor built here targets Sample.SampleId and names the operator's own class.
	 */
	private AccessionServiceDescriptor sampleIds(String accessor, int numIds, AccessionOperator op) {
		return new AccessionServiceDescriptor("Sample", "SampleId", accessor, numIds, op.getClass().getName(), op);
	}

	@Test
	public void callersOwnDescriptorGoesOnAcrossRunsAndWidens() throws Exception {
		// Start 8 with width 1 gives P8 and P9, and the next run widens to P10. The descriptors
		// differ only in their count, yet each run goes on from the last: after accessionNextId
		// with a count of 5 returns P10, the next batch still starts at P11.
		AccessionWithPrefixSuffix op = new AccessionWithPrefixSuffix("P", "", 1);
		op.startNum = 8;
		assertEquals(asList("P8", "P9"), AccessionService.accessionInBatch(context, sampleIds("mine", 2, op)));
		assertEquals("P10", AccessionService.accessionNextId(context, sampleIds("mine", 5, op)));
		assertEquals(asList("P11"), AccessionService.accessionInBatch(context, sampleIds("mine", 1, op)));
	}

	@Test
	public void strictOperatorOutOfDigitsGivesNull() throws Exception {
		// P9 is still valid, but the second ID would need two digits, so the whole batch is null
		// instead of a list of one.
		AccessionWithPrefixSuffix op = new AccessionWithPrefixSuffix("P", "", 1);
		op.startNum = 9;
		op.setStrictMode(true);
		assertNull(AccessionService.accessionInBatch(context, sampleIds("strict", 2, op)));
	}

	public static class OutsideOperator extends AccessionNextBarcode {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * OutsideOperator is a test class, and only target/classes is jarred into the app, so the run
	 * finds no jar for it; the one client message names the enclosing test class.
	 */
	@Test
	public void operatorInNoJarOfTheAppIsReported() throws Exception {
		OutsideOperator op = new OutsideOperator();
		assertNull(AccessionService.accessionInBatch(context,
				new AccessionServiceDescriptor("outside", 1, op.getClass().getName(), op)));
		assertEquals(1, client.getShown().size());
		assertTrue(client.getShown().get(0).contains("URL Not found in server app. Provided classnames are "
				+ AccessionServiceTest.class.getName()));
	}

	/**
	 * An operator nested in a class that is none, in a jar of the app's lib/ that no class path of
	 * the host holds. From its second ID on, getNext needs a second class of that jar.
	 */
	private AccessionOperator operatorInAppJar() throws Exception {
		// The source is written into the test's temp folder and compiled against the test class
		// path.
		Path source = folder.newFolder("ops").toPath().resolve("Ops.java");
		Files.write(source, Arrays.asList("package ops;",
				"public class Ops {",
				"	public static class Nested extends com.renlavex.accessionservice.operators.AccessionWithPrefixSuffix {",
				"		private static final long serialVersionUID = 1L;",
				"		public Nested() { super(\"J\", \"\"); }",
				"		public String getNext(String current) { return current.equals(getZero()) ? \"J1\" : Step.after(current); }",
				"	}",
				"	static class Step { static String after(String id) { return \"J\" + (Long.parseLong(id.substring(1)) + 1); } }",
				"}"));
		Path classes = folder.newFolder("opsClasses").toPath();
		// The compiler's run returns 0 only on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", classes.toString(), source.toString()));
		// The jar goes to app/lib beside the app's plugins/ folder, while the instance is loaded
		// from the class folder by a separate loader whose parent is the test's loader.
		jar(classes, Files.createDirectories(folder.getRoot().toPath().resolve("app/lib")).resolve("ops.jar"));
		return (AccessionOperator) new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader())
				.loadClass("ops.Ops$Nested").newInstance();
	}

	@Test
	public void nestedOperatorOfAnAppJarRunsAlsoAfterTheHostFinalizesAPlugin() throws Exception {
		AccessionServiceDescriptor desc = sampleIds("jar", 1, operatorInAppJar());
		assertEquals("J1", AccessionService.accessionNextId(context, desc));
		System.gc();
		System.runFinalization();
		assertEquals("J2", AccessionService.accessionNextId(context, desc));
	}

	@Test
	public void globalAndLocalOperatorsNeedTheirOwnDescriptors() throws Exception {
		AccessionNextBarcode global = new AccessionNextBarcode();
		try {
			AccessionService.accessionInBatch(context, new AccessionServiceDescriptor("Sample", "SampleId", "b",
					global.getClass().getName(), global));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Operator is Global"));
		}
		AccessionWithPrefixSuffix local = new AccessionWithPrefixSuffix("P", "");
		try {
			AccessionService.accessionInBatch(context, new AccessionServiceDescriptor("Sample", "", "p",
					local.getClass().getName(), local));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Operator is Not Global"));
		}
	}

	private AccessionServiceHelperPlugin pluginFor(User user) {
		// The plug-in shares the test's client, so getShown sees what it displays.
		AccessionServiceHelperPlugin plugin = new AccessionServiceHelperPlugin();
		plugin.setServerPluginContext(new ServerPluginContext(user, server, client));
		return plugin;
	}

	@Test
	public void messagesReachTheClientWrappedAt75() {
		String message = "The accession service could not find a configuration for this data type, so the defaults are used.";
		AccessionServiceHelperPlugin plugin = pluginFor(new User("Lab"));
		plugin.displayFormattedInfo(message);
		plugin.displayFormattedWarning(message);
		plugin.displayFormattedError(message);
		assertEquals(3, client.getShown().size());
		for (String shown : client.getShown()) {
			String text = shown.substring(shown.indexOf(": ") + 2);
			assertEquals(message, text.replace('\n', ' '));
			for (String line : text.split("\n")) {
				assertTrue(line, line.length() <= 75);
			}
		}
	}

	@Test
	public void onlySapioAdminsAreInformed() {
		pluginFor(new User("Lab")).informSapioAdmin("rebuilt");
		pluginFor(new User(null)).informSapioAdmin("no group");
		pluginFor(new User("sapio admin")).informSapioAdmin("rebuilt");
		assertEquals(asList("INFO: [SapioAdmin] rebuilt"), client.getShown());
	}
}
