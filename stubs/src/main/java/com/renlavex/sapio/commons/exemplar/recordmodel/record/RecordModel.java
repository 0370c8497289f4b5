/* Stand-in of the LIMS plug-in SDK (stubs/): a record's model, which keeps its changed fields until they are stored. */
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

import com.renlavex.api.datarecord.DataRecord;

import java.util.HashMap;
import java.util.Map;

public class RecordModel {

	private final DataRecord record;
	private final Map<String, Object> changes = new HashMap<>();

	RecordModel(DataRecord record) {
		this.record = record;
	}

	public String getDataTypeName() {
		return record.getDataTypeName();
	}

	public synchronized Object getField(String dataFieldName) {
		return changes.containsKey(dataFieldName) ? changes.get(dataFieldName) : record.getField(dataFieldName);
	}

	public synchronized void setField(String dataFieldName, Object value) {
		changes.put(dataFieldName, value);
	}

	synchronized void storeChanges() {
		changes.forEach(record::setField);
		changes.clear();
	}
}
