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

import org.junit.Test;

public class AccessionServiceTest extends HostTestBase {

	private AccessionServiceDescriptor sampleIds(String accessor, int numIds, AccessionOperator op) {
		return new AccessionServiceDescriptor("Sample", "SampleId", accessor, numIds, op.getClass().getName(), op);
	}

	@Test
	public void callersOwnDescriptorGoesOnAcrossRunsAndWidens() throws Exception {
		AccessionWithPrefixSuffix op = new AccessionWithPrefixSuffix("P", "", 1);
		op.startNum = 8;
		assertEquals(asList("P8", "P9"), AccessionService.accessionInBatch(context, sampleIds("mine", 2, op)));
		assertEquals("P10", AccessionService.accessionNextId(context, sampleIds("mine", 5, op)));
		assertEquals(asList("P11"), AccessionService.accessionInBatch(context, sampleIds("mine", 1, op)));
	}

	@Test
	public void strictOperatorOutOfDigitsGivesNull() throws Exception {
		AccessionWithPrefixSuffix op = new AccessionWithPrefixSuffix("P", "", 1);
		op.startNum = 9;
		op.setStrictMode(true);
		assertNull(AccessionService.accessionInBatch(context, sampleIds("strict", 2, op)));
	}

	public static class OutsideOperator extends AccessionNextBarcode {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void operatorInNoJarOfTheAppIsReported() throws Exception {
		OutsideOperator op = new OutsideOperator();
		assertNull(AccessionService.accessionInBatch(context,
				new AccessionServiceDescriptor("outside", 1, op.getClass().getName(), op)));
		assertEquals(1, client.getShown().size());
		assertTrue(client.getShown().get(0).contains("URL Not found in server app. Provided classnames are "
				+ AccessionServiceTest.class.getName()));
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
