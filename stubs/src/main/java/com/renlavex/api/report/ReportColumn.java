/* Stand-in of the LIMS server API (stubs/): a report column, naming the data type a report returns. */
package com.renlavex.api.report;

public class ReportColumn {

	private String dataTypeName;

	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}
}
