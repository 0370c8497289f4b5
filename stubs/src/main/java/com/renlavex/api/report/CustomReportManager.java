/* Stand-in of the LIMS server API (stubs/): runs custom reports over the stored records. */
package com.renlavex.api.report;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.stream.Collectors;

public class CustomReportManager {

	private final DataTypeManager dataTypeManager;

	public CustomReportManager(DataTypeManager dataTypeManager) {
		this.dataTypeManager = dataTypeManager;
	}

	/**
	 * @return the records of the report's data type that match its terms
	 */
	public List<DataRecord> runCustomReportForRecords(CustomReport report, User user) throws RemoteException, ServerException {
		DataTypeDefinition definition = dataTypeManager.getDataTypeDefinition(report.getDataTypeName());
		if (definition == null) {
			throw new ServerException("No data type " + report.getDataTypeName());
		}
		return definition.getRecords().stream().filter(report::matches).collect(Collectors.toList());
	}
}
