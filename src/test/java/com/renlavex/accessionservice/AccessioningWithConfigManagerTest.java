/*
 * Checks AccessioningWithConfigManager, which picks the AccessionConfig record for a type and
 * field and issues IDs from its prefix, suffix, width and start. Most tests import
 * AccessionServiceBundle to get the AccessionConfig type, then add config records through
 * addConfig. The tests cover the config model's reads and staged writes, matching a config to both
 * type and field, the defaults when no config is usable, and writing the IDs into records and
 * record models.
 */
package com.renlavex.accessionservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renlavex.accessionservice.bundles.AccessionServiceBundle;
import com.renlavex.accessionservice.configmanager.AccessionConfigModel;
import com.renlavex.accessionservice.configmanager.AccessioningWithConfigManager;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AccessioningWithConfigManagerTest extends HostTestBase {

	/**
	 * Puts all six fields even when they are null, so a test can leave out prefix, suffix, width
	 * or start; the AccessionConfig type must already exist.
	 */
	private DataRecord addConfig(String type, String field, String prefix, String suffix, Integer digits, Integer start)
			throws Exception {
		Map<String, Object> config = new HashMap<>();
		config.put("DataTypeField", type);
		config.put("DataFieldName", field);
		config.put("PrefixField", prefix);
		config.put("SuffixField", suffix);
		config.put("NumberOfDigits", digits);
		config.put("StartNumber", start);
		return server.getDataTypeManager(null).getDataTypeDefinition("AccessionConfig").addRecord(config);
	}

	@Test
	public void importingTheBundleDefinesAccessionConfig() throws Throwable {
		// The field names come back in the bundle's order.
		new AccessionServiceBundle().importInto(server);
		assertEquals(asList("DataTypeField", "DataFieldName", "PrefixField", "SuffixField", "StartNumber",
				"NumberOfDigits", "AccessionOnCreate", "CustomPluginClassPath", "IsGlobal"),
				server.getDataFieldDefManager(null).getDataFieldDefinitions("AccessionConfig").getDataFieldNameList());
	}

	@Test
	public void configModelReadsSetsAndStoresItsFields() throws Throwable {
		new AccessionServiceBundle().importInto(server);
		// Prefix C-, width 3, no suffix and no start.
		DataRecord record = addConfig("Sample", "SampleId", "C-", null, 3, null);
		RecordModelManager recMan = context.getInstance(RecordModelManager.class);
		RecordModel model = recMan.getInstanceManager().addExistingRecords(asList(record)).get(0);
		AccessionConfigModel config = recMan.getInstanceManager().wrap(model, AccessionConfigModel.class);
		assertEquals("C-", config.getPrefixField());
		assertEquals(Integer.valueOf(3), config.getNumberOfDigits());
		// An unset StartNumber reads as null; the model fills in no default start.
		assertNull(config.getStartNumber());
		// Setters change only the model: the record keeps C- until storeChanges writes the model
		// back.
		config.setPrefixField("N-");
		config.setIsGlobal(true);
		assertEquals("C-", record.getField("PrefixField"));
		recMan.storeChanges();
		assertEquals("N-", record.getField("PrefixField"));
		assertEquals(true, record.getField("IsGlobal"));
	}

	@Test
	public void matchingConfigSetsTheIds() throws Throwable {
		new AccessionServiceBundle().importInto(server);
		// Plate also has a SampleId field and a config with prefix WRONG, so the expected IDs show
		// that the type has to match as well as the field.
		server.getDataTypeManager(null).defineDataType("Plate", new DataFieldDefinition("SampleId", true));
		addConfig("Plate", "SampleId", "WRONG", null, 2, 1);
		addConfig("Sample", "SampleId", "S-", "-b", 4, 100);
		// Width 4 from 100 gives S-0100-b and S-0101-b. The field-map call goes on in the same
		// sequence with S-0102-b and S-0103-b, each in a map keyed by the field name.
		assertEquals(asList("S-0100-b", "S-0101-b"),
				AccessioningWithConfigManager.getAccessionList(context, "Sample", "SampleId", 2));
		assertEquals(asList(Collections.singletonMap("SampleId", "S-0102-b"), Collections.singletonMap("SampleId", "S-0103-b")),
				AccessioningWithConfigManager.getAccessionedIdsFieldsList(context, "Sample", "SampleId", 2));
	}

	/**
	 * With no usable config the IDs are six digits with no affixes, counting from 0, so the first
	 * call gives 000000 and 000001.
	 */
	@Test
	public void defaultsWithoutAUsableConfig() throws Throwable {
		// no AccessionConfig type at all
		assertEquals(asList("000000", "000001"), AccessioningWithConfigManager.getAccessionList(context, "Sample", "SampleId", 2));
		// an AccessionConfig type that lacks NumberOfDigits: its records are not read
		server.getDataTypeManager(null).defineDataType("AccessionConfig", new DataFieldDefinition("DataTypeField", false),
				new DataFieldDefinition("DataFieldName", false), new DataFieldDefinition("PrefixField", false),
				new DataFieldDefinition("SuffixField", false), new DataFieldDefinition("StartNumber", false));
		// This config would give S-005, yet 000002 comes out, continuing the default sequence,
		// because the type lacks NumberOfDigits.
		addConfig("Sample", "SampleId", "S-", "", 3, 5);
		assertEquals(asList("000002"), AccessioningWithConfigManager.getAccessionList(context, "Sample", "SampleId", 1));
		// A null type or field gives an empty list, not null.
		assertEquals(Collections.emptyList(), AccessioningWithConfigManager.getAccessionList(context, null, "SampleId", 1));
		assertEquals(Collections.emptyList(), AccessioningWithConfigManager.getAccessionList(context, "Sample", null, 1));
	}

	@Test
	public void configWithoutAffixesOrNumbersUsesTheirDefaults() throws Throwable {
		new AccessionServiceBundle().importInto(server);
		addConfig("Sample", "SampleId", null, null, null, null);
		assertEquals(asList("000000"), AccessioningWithConfigManager.getAccessionList(context, "Sample", "SampleId", 1));
	}

	@Test
	public void eachRecordGetsItsOwnStoredId() throws Throwable {
		new AccessionServiceBundle().importInto(server);
		addConfig("Sample", "SampleId", "S-", "", 3, 1);
		DataTypeDefinition sample = server.getDataTypeManager(null).getDataTypeDefinition("Sample");
		List<DataRecord> records = new ArrayList<>();
		for (String name : asList("blood", "serum")) {
			records.add(sample.addRecord(Collections.singletonMap("Name", name)));
		}
		assertSame(records, AccessioningWithConfigManager.setDataRecordsDataFieldToAccessionedIds(context, "SampleId", records));
		assertEquals("S-001", records.get(0).getField("SampleId"));
		assertEquals("S-002", records.get(1).getField("SampleId"));

		// The record-model variant continues the same sequence with S-003, which the test reads
		// from the record with no storeChanges call; for an empty list the call returns null.
		DataRecord third = sample.addRecord(Collections.singletonMap("Name", "tissue"));
		List<RecordModel> models = context.getInstance(RecordModelManager.class).getInstanceManager().addExistingRecords(asList(third));
		assertSame(models, AccessioningWithConfigManager.setRecordModelsDataFieldToAccessionedIds(context, "SampleId", models));
		assertEquals("S-003", third.getField("SampleId"));
		assertNull(AccessioningWithConfigManager.setRecordModelsDataFieldToAccessionedIds(context, "SampleId", new ArrayList<>()));
	}
}
