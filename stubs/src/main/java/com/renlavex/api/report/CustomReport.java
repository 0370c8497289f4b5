/* Stand-in of the LIMS server API (stubs/): a report over the records of one data type, filtered by its last term. */
package com.renlavex.api.report;

import com.renlavex.api.datarecord.DataRecord;

import java.util.ArrayList;
import java.util.List;

public class CustomReport {

	private final List<ReportColumn> columns = new ArrayList<>();
	private ReportTerm term;

	public void addColumn(ReportColumn column) {
		columns.add(column);
	}

	/**
	 * @param operator 2: the field is equal to the value
	 */
	public ReportTerm addTerm(String dataTypeName, String dataFieldName, int operator, String value) {
		term = new ReportTerm(dataFieldName, operator, value);
		return term;
	}

	/**
	 * @param operator 4: both terms hold
	 */
	public ReportTerm combineTerms(ReportTerm left, int operator, ReportTerm right) {
		term = new ReportTerm(left, operator, right);
		return term;
	}

	String getDataTypeName() {
		return columns.get(0).getDataTypeName();
	}

	boolean matches(DataRecord record) {
		return term == null || term.matches(record);
	}
}
