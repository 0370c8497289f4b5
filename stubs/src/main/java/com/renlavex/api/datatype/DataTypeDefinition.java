/* Stand-in of the LIMS server API (stubs/): a data type with its fields and its stored records. */
package com.renlavex.api.datatype;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataTypeDefinition {

	private final String dataTypeName;
	private final List<DataFieldDefinition> fields;
	private final List<DataRecord> records = new ArrayList<>();

	public DataTypeDefinition(String dataTypeName, DataFieldDefinition... fields) {
		this.dataTypeName = dataTypeName;
		this.fields = Arrays.asList(fields);
	}

	/**
	 * @return the field of that name, or null when the type has none
	 */
	public DataFieldDefinition getVeloxFieldDefinition(String dataFieldName, User user) {
		return fields.stream().filter(f -> f.dataFieldName.equals(dataFieldName)).findFirst().orElse(null);
	}

	public List<DataFieldDefinition> getFields() {
		return fields;
	}

	public synchronized DataRecord addRecord(Map<String, Object> fieldValues) {
		DataRecord record = new DataRecord(dataTypeName, new HashMap<>(fieldValues));
		records.add(record);
		return record;
	}

	public synchronized List<DataRecord> getRecords() {
		return new ArrayList<>(records);
	}
}
