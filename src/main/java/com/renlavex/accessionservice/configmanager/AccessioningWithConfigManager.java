package com.renlavex.accessionservice.configmanager;

import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.DATA_FIELD_NAME;
import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.DATA_TYPE_FIELD;
import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.DATA_TYPE_NAME;
import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.NUMBER_OF_DIGITS;
import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.PREFIX_FIELD;
import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.START_NUMBER;
import static com.renlavex.accessionservice.configmanager.AccessionConfigModel.SUFFIX_FIELD;

import com.renlavex.accessionservice.AccessionServiceBasicManager;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.report.ReportTerm;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.sapio.commons.collection.list.ListUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;

/**
 * <h1>AccessioningWithConfigManager</h1> Allows accessioning configurations to
 * be configured externally to the source code. This will retrieve the prefixes,
 * suffixes, number of digits, and more allowed configured with the
 * AccessionConfig data type.
 */

public class AccessioningWithConfigManager {
	
	ExemplarContext context; 

	/**
	 * This is a convenient method to map accessioned Ids to a data field on a
	 * list of data records. The objects are then stored in database.
	 * 
	 * @param context               Exemplar Context object
	 * @param dataFieldNameData     The field on the data type where the accessioned Ids
	 *                              should be
	 *                              stored.
	 * @param dataRecords           The list of records we want to update with accessioned Ids.
	 * @return                      The list of data record objects with accessioned Ids.
	 * @throws Exception
	 */
	public static List<DataRecord> setDataRecordsDataFieldToAccessionedIds(ExemplarContext context,
			String dataFieldNameData, List<DataRecord> dataRecords) throws Exception {
		// The records are registered as record models so that storeChanges can persist the new
		// IDs. The same input list is always returned. If no IDs were produced, its records are
		// left unchanged.
		RecordModelManager recMan = context.getInstance(RecordModelManager.class);
		RecordModelInstanceManager instMan = recMan.getInstanceManager();
		setRecordModelsDataFieldToAccessionedIds(context, dataFieldNameData, instMan.addExistingRecords(dataRecords));
		return dataRecords;
	}

	/**
	 * This is a convenient method to map accessioned Ids to a data field on a
	 * list of record models. The objects are then stored in database.
	 * 
	 * @param context              Exemplar Context object
	 * @param dataFieldNameData    The field on the data type where the accessioned
	 *                             Ids should be
	 *                             stored.
	 * @param records              The list of records we want to update with
	 *                             accessioned Ids.
	 * @return                     the list of record model objects with accessioned
	 *                             Ids, or null if there are no records or no Ids.
	 * @throws Exception
	 */
	public static List<RecordModel> setRecordModelsDataFieldToAccessionedIds(ExemplarContext context,
			String dataFieldNameData, List<RecordModel> records) throws Exception {

		RecordModelManager recMan = context.getInstance(RecordModelManager.class);

		// A null or empty list returns null, not an empty list, and nothing is stored.
		if (ListUtil.isBlank(records)) {
			return null;
		}

		// The data type is taken from the first record only, so every record in the list must
		// share that type. Otherwise all of them get IDs from that type's sequence.
		String dataTypeFieldData = records.get(0).getDataTypeName();


		/**
		 * When accessioning, we supply the manager with parameters it can use to construct the ids.
		 * 
		 */
		List<Map<String, Object>> fieldMapList = getAccessionedIdsFieldsList(context, dataTypeFieldData, dataFieldNameData,
				records.size());

		// An empty ID list happens when either name is null. The method then returns null and
		// stores nothing.
		if (ListUtil.isBlank(fieldMapList)) {
			return null;
		}

		/**
		 * Method to set the fields list for our data records.
		 */
		RecordModelUtil.setFieldsList(records, fieldMapList);

		
		// Persists the IDs just set. Without this call they exist only on the in-memory models.
		recMan.storeChanges();

		return records;

	}

	/**
	 * Used to get the string representation of the accessioned Ids based on a
	 * list of Ids that we pass
	 * 
	 * @param context                Exemplar Context object
	 * @param dataFieldNameData      The field on the data type where the accessioned
	 *                               Ids should be
	 *                               stored.
	 * @param fieldData              The accessioned Ids, one per field map.
	 * @return                       the list of accessioned Ids for the corrisponding
	 *                               data fields.
	 */
	private static List<Map<String, Object>> getAccessionedIdsFieldsList(ExemplarContext context, String dataFieldNameData,
			List<String> fieldData) {
		// There is one map per ID, in the same order, so the i-th record receives the i-th ID. For
		// example, three IDs produce three single-entry maps keyed by the target field name.
		List<Map<String, Object>> fieldMapList = new ArrayList<Map<String, Object>>();
		for (String data : fieldData) {
			Map<String, Object> fieldMap = new HashMap<String, Object>();
			fieldMap.put(dataFieldNameData, data);
			fieldMapList.add(fieldMap);
		}
		return fieldMapList;
	}

	/**
	 * Used to get the string representation of the accessioned Ids based on
	 * parameters passed in either plugin or through the AccessionConfig data type.
	 * 
	 * @param context               Exemplar Context object
	 * @param dataTypeFieldData     The name of the data type whose records are
	 *                              accessioned.
	 * @param dataFieldNameData     The string name of the data field that contains the
	 *                              Accession Ids.
	 * @param numberOfIds           The number of Ids that we want to generate.
	 * @return                      the list of accessioned Ids for the corresponding
	 *                              data fields.
	 * @throws Exception
	 */
	public static List<Map<String, Object>> getAccessionedIdsFieldsList(ExemplarContext context, String dataTypeFieldData,
			String dataFieldNameData, int numberOfIds) throws Exception {
		return getAccessionedIdsFieldsList(context, dataFieldNameData,
				getAccessionList(context, dataTypeFieldData, dataFieldNameData, numberOfIds));
	}

	/**
	 * Used to get a list of accessioned Ids based on the input count.
	 * 
	 * @param context               Exemplar Context object
	 * @param dataTypeFieldData     The name of the data type whose records are
	 *                              accessioned.
	 * @param dataFieldNameData     The string name of the data field that contains the
	 *                              Accession Ids.
	 * @param numberOfIds           The number of Ids that we want to generate.
	 * @return                      The list of accessioned Ids for the corrisponding
	 *                              data fields.
	 * @throws Exception
	 */
	public static List<String> getAccessionList(ExemplarContext context, String dataTypeFieldData,
			String dataFieldNameData, int numberOfIds) throws Exception {

		// A null name is logged and yields an empty list instead of an exception. Callers treat
		// the empty list as "nothing to accession".
		if (dataTypeFieldData == null) {
			context.getLogger().error("The Data Type Field parameter is empty");
			return new ArrayList<String>();
		}
		if (dataFieldNameData == null) {
			context.getLogger().error("The Data Field Name field parameter is empty");
			return new ArrayList<String>();
		}

		// These are the defaults: 6 digits, start 0, and no prefix or suffix. They apply when
		// checkSystem fails or when no AccessionConfig record matches.
		int numberOfDigits = 6;
		int startNum = 0;
		String dataTypeName = dataTypeFieldData;
		String dataFieldName = dataFieldNameData;
		String prefix = "";
		String suffix = "";
		

		// Even when validation fails, IDs are still generated below, using the defaults and the
		// caller's names.
		if (checkSystem(context, dataTypeFieldData, dataFieldNameData)) {
			CustomReport report = new CustomReport();
			ReportColumn column = new ReportColumn();

			// Only the first AccessionConfig record matching the data type and data
			// field is used, therefore you need to make sure that there is only one
			// configuration that matches these values, otherwise you will get the first
			// record of the many configurations that match.
			column.setDataTypeName(DATA_TYPE_NAME);

			report.addColumn(column);

			ReportTerm term1 = report.addTerm(DATA_TYPE_NAME, DATA_FIELD_NAME, 2, dataFieldNameData);
			ReportTerm term2 = report.addTerm(DATA_TYPE_NAME, DATA_TYPE_FIELD, 2, dataTypeFieldData);
			
			//Combines with and
			report.combineTerms(term1, 4, term2);

			// The config lookup runs with the current user's permissions.
			CustomReportManager reportManager = context.getDataMgmtServer().getCustomReportManager(context.getUser());
			List<DataRecord> configDataRecords = reportManager.runCustomReportForRecords(report, context.getUser());

			RecordModelManager recMan = context.getInstance(RecordModelManager.class);
			RecordModelInstanceManager instMan = recMan.getInstanceManager();
			List<RecordModel> configs = instMan.addExistingRecords(configDataRecords);

			if (!ListUtil.isBlank(configs)) {
				RecordModel config = IterableUtils.first(configs);
				Object numberOfDigitsObject = config.getField(NUMBER_OF_DIGITS);
				// A null field falls back to its default. A value that is not an Integer throws
				// ClassCastException when cast to int.
				numberOfDigits = numberOfDigitsObject == null ? 6 : (int) numberOfDigitsObject;
				Object startNumObject = config.getField(START_NUMBER);
				startNum = startNumObject == null ? 0 : (int) startNumObject;
				// From here on, the matched config's type and field names replace the caller's
				// parameters for the batch call.
				dataTypeName = (String) config.getField(DATA_TYPE_FIELD);
				dataFieldName = (String) config.getField(DATA_FIELD_NAME);
				prefix = (String) config.getField(PREFIX_FIELD);
				suffix = (String) config.getField(SUFFIX_FIELD);
			}
		}
		

		// Needed because a matched config overwrites prefix and suffix with null when those fields
		// are empty.
		prefix = prefix == null ? "" : prefix;
		suffix = suffix == null ? "" : suffix;

		return context.getInstance(AccessionServiceBasicManager.class).getAffixedIDsInBatch(dataTypeName, dataFieldName,
				numberOfIds, prefix, suffix, numberOfDigits, startNum);
	}

	/**
	 * This will check the system to make sure that we have proper tables,
	 * tools, and data.
	 * 
	 * @return a boolean true if all tables and configurations exist false if not.
	 * @throws Exception 
	 */
	private static boolean checkSystem(ExemplarContext context, String dataTypeFieldData, String dataFieldNameData) throws Exception {

		// Checks run in order: target data type, target field, AccessionConfig type, then its
		// required fields. The first failure is logged and returns false, and the later checks are
		// skipped.
		DataTypeManager dtm = context.getInstance(DataTypeManager.class);

		/**
		 * Checks that the data type name that is inputed as a parameter is a valid
		 * table.
		 */
		if (!dtm.getDataTypeNameList().contains(dataTypeFieldData)) {
			context.getLogger().error(
					"The Data Type: " + dataTypeFieldData + " in the Accession Configuration is an invalid data type.");
			return false;
		}

		/**
		 * Checks that the data field name that is inputed as a
		 * parameter is a valid field within the data type.
		 * 
		 */
		if (!context.getDataMgmtServer().getDataFieldDefManager(context.getUser())
				.getDataFieldDefinitions(dataTypeFieldData).getDataFieldNameList().contains(dataFieldNameData)) {
			context.getLogger().error("The Data Type " + dataFieldNameData + " does not exist in the LIMS");
			return false;
		}

		/**
		 * Checks that the AccessionConfig data type exists in the system, as well as
		 * contains all of the required data fields for the configurations.
		 * 
		 */
		if (!dtm.getDataTypeNameList().contains(DATA_TYPE_NAME)) {
			context.getLogger().error("The data type " + DATA_TYPE_NAME + " does not exist in the system.");
			return false;
		}

		DataFieldDefinitions configDataFieldDefinitions = context.getDataMgmtServer()
				.getDataFieldDefManager(context.getUser()).getDataFieldDefinitions(DATA_TYPE_NAME);

		List<DataFieldDefinition> dfds = configDataFieldDefinitions.getDataFieldDefinitionList();

		List<String> fields = new ArrayList<String>();
		for (DataFieldDefinition dfd : dfds) {
			fields.add(dfd.dataFieldName);
		}

		// Only these six fields are required. AccessionOnCreate, CustomPluginClassPath and
		// IsGlobal are not checked, and the lookup above does not read them.
		List<String> properFieldSet = Arrays.asList(DATA_TYPE_FIELD, DATA_FIELD_NAME, PREFIX_FIELD, SUFFIX_FIELD,
				START_NUMBER, NUMBER_OF_DIGITS);

		if (!fields.containsAll(properFieldSet)) {
			context.getLogger().error("The fields for the " + DATA_TYPE_NAME + " does not contain the needed fields: ");
			context.getLogger().error("Make sure that " + DATA_TYPE_NAME + " contains these fields: "
					+ properFieldSet.toString());
			return false;
		}
		return true;
	}

	

}
