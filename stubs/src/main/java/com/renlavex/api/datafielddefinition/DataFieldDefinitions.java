/* Stand-in of the LIMS server API (stubs/): the fields of one data type. */
package com.renlavex.api.datafielddefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DataFieldDefinitions {

	private final List<DataFieldDefinition> definitions;

	public DataFieldDefinitions(List<DataFieldDefinition> definitions) {
		this.definitions = definitions;
	}

	public List<String> getDataFieldNameList() {
		return definitions.stream().map(d -> d.dataFieldName).collect(Collectors.toList());
	}

	public List<DataFieldDefinition> getDataFieldDefinitionList() {
		return new ArrayList<>(definitions);
	}
}
