/* Stand-in of the LIMS plug-in SDK (stubs/): the base of a typed wrapper around a record model. */
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

public abstract class AbstractRecordModelWrapper {

	private final RecordModel backingModel;

	protected AbstractRecordModelWrapper(RecordModel backingModel) {
		this.backingModel = backingModel;
	}

	protected Object getField(String dataFieldName) {
		return backingModel.getField(dataFieldName);
	}

	protected void setField(String dataFieldName, Object value) {
		backingModel.setField(dataFieldName, value);
	}
}
