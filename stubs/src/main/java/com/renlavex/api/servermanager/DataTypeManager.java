/* Stand-in of the LIMS server API (stubs/): the server's data types. */
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataTypeManager {

	private final Map<String, DataTypeDefinition> dataTypes = new ConcurrentHashMap<>();

	public List<String> getDataTypeNameList() throws RemoteException, ServerException {
		return new ArrayList<>(dataTypes.keySet());
	}

	/**
	 * @return the data type of that name, or null when there is none
	 */
	public DataTypeDefinition getDataTypeDefinition(String dataTypeName) throws RemoteException, ServerException {
		return dataTypeName == null ? null : dataTypes.get(dataTypeName);
	}

	public DataTypeDefinition defineDataType(String dataTypeName, DataFieldDefinition... fields) {
		DataTypeDefinition definition = new DataTypeDefinition(dataTypeName, fields);
		dataTypes.put(dataTypeName, definition);
		return definition;
	}
}
