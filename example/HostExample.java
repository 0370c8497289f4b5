/*
 * The host's part, played on the stand-in LIMS server of stubs/: a fresh app folder with the built
 * jar (args[0]) deployed under plugins/, AccessionServiceBundle imported, a Sample type with a few
 * records and one AccessionConfig record for it, and the context of a running plug-in for a
 * logged-in user. Then each job runs once and what came back is printed.
 */
import com.renlavex.accessionservice.AccessionServiceBasicManager;
import com.renlavex.accessionservice.bundles.AccessionServiceBundle;
import com.renlavex.accessionservice.configmanager.AccessioningWithConfigManager;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.DefaultServerPlugin;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.ServerPluginContext;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContextRoot;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostExample {

	public static void main(String[] args) throws Throwable {
		// The temp folder stands for the app folder, and the stub server keeps its plugins/ folder
		// under it; with no argument given, args[0] throws before anything is deployed.
		DataMgmtServer server = new DataMgmtServer(Files.createTempDirectory("accession-app"));
		server.getServerPluginManager(null).deploy(Paths.get(args[0]));
		// The bundle import has to come before the AccessionConfig type is looked up below, since
		// no other step in main defines that type.
		new AccessionServiceBundle().importInto(server);

		DataTypeManager types = server.getDataTypeManager(null);
		// SampleId is declared unique; the manager tests show that a field that is not unique,
		// such as Name, is refused for accessioning.
		DataTypeDefinition sample = types.defineDataType("Sample",
				new DataFieldDefinition("SampleId", true), new DataFieldDefinition("Name", false));
		List<DataRecord> records = new ArrayList<>();
		for (String name : new String[] {"blood", "serum", "tissue"}) {
			records.add(sample.addRecord(Collections.singletonMap("Name", name)));
		}
		// This record points the config-driven calls at Sample.SampleId, with IDs made of S-, four
		// padded digits counting from 100 and no suffix set, as in S-0100.
		Map<String, Object> config = new HashMap<>();
		config.put("DataTypeField", "Sample");
		config.put("DataFieldName", "SampleId");
		config.put("PrefixField", "S-");
		config.put("NumberOfDigits", 4);
		config.put("StartNumber", 100);
		types.getDataTypeDefinition("AccessionConfig").addRecord(config);

		// The anonymous plug-in only carries the user, server and client callback that
		// ExemplarPluginContextRoot is built from; its runPlugin is never called here.
		DefaultServerPlugin caller = new DefaultServerPlugin() {
			@Override
			public PluginResult runPlugin() {
				return null;
			}
		};
		caller.setServerPluginContext(new ServerPluginContext(new User("Lab"), server, new ClientCallbackRMI()));
		ExemplarContext context = new ExemplarPluginContextRoot(caller);

		// On this fresh server the request IDs start at A001, and the list call goes on from there
		// with width 4, so this prints A001 and then A002 to A004.
		AccessionServiceBasicManager ids = context.getInstance(AccessionServiceBasicManager.class);
		System.out.println("request IDs: " + ids.getNextRequestId() + " " + ids.getNextRequestIdList(4, 3));
		System.out.println("barcodes: " + ids.getNextBarcode() + " " + ids.getBarcodes(2));
		System.out.println("local barcode: " + ids.getNextLocalBarcode("Sample", "SampleId"));
		// Prefix, suffix and width 3 give IDs shaped like L-001-X, kept in the sequence of that
		// type and field.
		System.out.println("local prefix/suffix IDs: " + ids.getAffixedIDsInBatch("Sample", "SampleId", 2, "L-", "-X", 3)
				+ " " + ids.getNextLocalAffixedID("Sample", "SampleId", "L-", "-X", 3));
		// Global IDs are tied to no type or field; width 5 pads the number, as in G00001.
		System.out.println("global prefix/suffix IDs: " + ids.getGlobalAffixedIDsInBatch(2, "G", "", 5)
				+ " " + ids.getNextGlobalAffixedID("G", "", 5));
		System.out.println("getAccessionList: " + AccessioningWithConfigManager.getAccessionList(context, "Sample", "SampleId", 2));
		// The IDs are written into the same DataRecord objects, so the loop below reads them
		// straight back without fetching the records again.
		AccessioningWithConfigManager.setDataRecordsDataFieldToAccessionedIds(context, "SampleId", records);
		for (DataRecord record : records) {
			System.out.println("stored: " + record.getField("Name") + " SampleId=" + record.getField("SampleId"));
		}
	}
}
