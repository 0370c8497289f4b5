/* Stand-in of the LIMS server API (stubs/): a field of a data type, unique or not. */
package com.renlavex.api.datatype.fielddefinition;

public class VeloxFieldDefinition<T> {

	private final boolean uniqueValue;

	public VeloxFieldDefinition(boolean uniqueValue) {
		this.uniqueValue = uniqueValue;
	}

	public boolean isUniqueValue() {
		return uniqueValue;
	}
}
