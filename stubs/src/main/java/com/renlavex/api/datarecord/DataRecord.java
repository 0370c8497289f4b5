/* Stand-in of the LIMS server API (stubs/): a stored record of a data type with its field values. */
package com.renlavex.api.datarecord;

import java.util.Map;

public class DataRecord {

	private final String dataTypeName;
	private final Map<String, Object> fields;

	public DataRecord(String dataTypeName, Map<String, Object> fields) {
		this.dataTypeName = dataTypeName;
		this.fields = fields;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public synchronized Object getField(String dataFieldName) {
		return fields.get(dataFieldName);
	}

	public synchronized void setField(String dataFieldName, Object value) {
		fields.put(dataFieldName, value);
	}
}
