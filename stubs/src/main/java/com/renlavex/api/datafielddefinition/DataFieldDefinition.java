/* Stand-in of the LIMS server API (stubs/): a named field of a data type. */
package com.renlavex.api.datafielddefinition;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

public class DataFieldDefinition extends VeloxFieldDefinition<Object> {

	public String dataFieldName;

	public DataFieldDefinition(String dataFieldName, boolean uniqueValue) {
		super(uniqueValue);
		this.dataFieldName = dataFieldName;
	}
}
