/* Stand-in of the LIMS plug-in SDK (stubs/): sets fields on many record models at once. */
package com.renlavex.sapio.commons.exemplar.recordmodel.util;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.List;
import java.util.Map;

public class RecordModelUtil {

	/**
	 * Sets the fields of map i on model i.
	 */
	public static void setFieldsList(List<RecordModel> models, List<Map<String, Object>> fieldsList) {
		for (int i = 0; i < models.size(); i++) {
			fieldsList.get(i).forEach(models.get(i)::setField);
		}
	}
}
