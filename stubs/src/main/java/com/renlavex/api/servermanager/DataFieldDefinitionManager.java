/* Stand-in of the LIMS server API (stubs/): the field definitions of the server's data types. */
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;

public class DataFieldDefinitionManager {

	private final DataTypeManager dataTypeManager;

	public DataFieldDefinitionManager(DataTypeManager dataTypeManager) {
		this.dataTypeManager = dataTypeManager;
	}

	public DataFieldDefinitions getDataFieldDefinitions(String dataTypeName) throws RemoteException, ServerException {
		DataTypeDefinition definition = dataTypeManager.getDataTypeDefinition(dataTypeName);
		if (definition == null) {
			throw new ServerException("No data type " + dataTypeName);
		}
		return new DataFieldDefinitions(definition.getFields());
	}
}
