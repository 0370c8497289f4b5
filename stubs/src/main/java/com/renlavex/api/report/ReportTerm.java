/* Stand-in of the LIMS server API (stubs/): a report condition, a field compared with a value or two terms combined. */
package com.renlavex.api.report;

import com.renlavex.api.datarecord.DataRecord;

public class ReportTerm {

	static final int EQUAL_TO = 2;
	static final int AND = 4;

	private final int operator;
	private final String dataFieldName;
	private final String value;
	private final ReportTerm left;
	private final ReportTerm right;

	ReportTerm(String dataFieldName, int operator, String value) {
		this(operator, dataFieldName, value, null, null);
	}

	ReportTerm(ReportTerm left, int operator, ReportTerm right) {
		this(operator, null, null, left, right);
	}

	private ReportTerm(int operator, String dataFieldName, String value, ReportTerm left, ReportTerm right) {
		this.operator = operator;
		this.dataFieldName = dataFieldName;
		this.value = value;
		this.left = left;
		this.right = right;
	}

	boolean matches(DataRecord record) {
		if (left == null && operator == EQUAL_TO) {
			Object fieldValue = record.getField(dataFieldName);
			return fieldValue != null && fieldValue.toString().equals(value);
		}
		if (left != null && operator == AND) {
			return left.matches(record) && right.matches(record);
		}
		throw new UnsupportedOperationException("Report operator " + operator + " is not in this stand-in");
	}
}
