/* Stand-in of the LIMS plug-in SDK (stubs/): the record models of a context, one per record. */
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;

import java.lang.reflect.Constructor;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RecordModelInstanceManager {

	private final Map<DataRecord, RecordModel> models = new IdentityHashMap<>();

	/**
	 * @return the model of each record, in order
	 */
	public synchronized List<RecordModel> addExistingRecords(List<DataRecord> records) {
		return records.stream().map(r -> models.computeIfAbsent(r, RecordModel::new)).collect(Collectors.toList());
	}

	/**
	 * Wraps a record model in the class marked with @ExemplarDataTypeModel for its data type,
	 * through that class's (RecordModel) constructor.
	 */
	public <W extends AbstractRecordModelWrapper> W wrap(RecordModel model, Class<W> wrapperType) {
		ExemplarDataTypeModel dataTypeModel = wrapperType.getAnnotation(ExemplarDataTypeModel.class);
		if (dataTypeModel == null || !dataTypeModel.dataTypeName().equals(model.getDataTypeName())) {
			throw new IllegalArgumentException(wrapperType.getName() + " does not wrap " + model.getDataTypeName());
		}
		try {
			Constructor<W> constructor = wrapperType.getDeclaredConstructor(RecordModel.class);
			constructor.setAccessible(true);
			return constructor.newInstance(model);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void storeChanges() {
		models.values().forEach(RecordModel::storeChanges);
	}
}
