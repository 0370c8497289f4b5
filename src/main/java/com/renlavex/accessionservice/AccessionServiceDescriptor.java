/*
 * Carries everything a single accessioning run needs: the operator, its class name, the target
 * data type and field, an accessor name and the number of IDs to produce. AccessionService
 * serializes the whole object to send it to the server helper plugin. Constructors that take an
 * AccessionOperatorGlobal set both names to empty strings, while the others take explicit names.
 * equals, hashCode and getCacheDescriptor use only the data type, data field and accessor name, so
 * they ignore the operator and the count.
 */
package com.renlavex.accessionservice;

import com.renlavex.accessionservice.operators.definitions.AccessionOperator;
import com.renlavex.accessionservice.operators.definitions.AccessionOperatorGlobal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * For basic accession services, each descriptor is also cache-able.
 */
public class AccessionServiceDescriptor implements Serializable{
	/**
	 * The writing and reading sides must agree on this value; otherwise deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2333917287844984372L;


	String opClassName;
	// needed data fields (just accessor framework)
	String dataTypeName = "";
	String dataFieldName = "";
	String accessorName;
	AccessionOperator operator;
	/**
	 * numIds defaults to 1 in the constructors that take no count. It is package-private, so
	 * AccessionService.accessionNextId can overwrite it directly.
	 */
	Integer numIds = 1;



	/**
	 * This constructor leaves numIds at 1; getNextLocalBarcode uses it.
	 */
	public AccessionServiceDescriptor(String dataTypeName, String dataFieldName, String accessorName,
			String opClassName, AccessionOperator operator) {
		this.dataTypeName = dataTypeName;
		this.dataFieldName = dataFieldName;
		this.accessorName = accessorName;

		this.opClassName = opClassName;
		this.operator = operator;
	}

	public AccessionServiceDescriptor(String dataTypeName, String dataFieldName, String accessorName,
			int numIds, String opClassName, AccessionOperator operator) {
		this.dataTypeName = dataTypeName;
		this.dataFieldName = dataFieldName;
		this.accessorName = accessorName;

		this.opClassName = opClassName;
		this.operator = operator;

		this.numIds = numIds;
	}


	public AccessionServiceDescriptor(String accessorName, String opClassName,
			AccessionOperatorGlobal globalOperator) {

		this.dataTypeName = "";
		this.dataFieldName = "";
		this.accessorName = accessorName;

		this.opClassName = opClassName;
		this.operator = globalOperator;
	}

	/**
	 * The global constructors set both names to empty strings, which passes the blank-type check
	 * in accessionInBatch.
	 */
	public AccessionServiceDescriptor(String accessorName, int numIds, String opClassName,
			AccessionOperatorGlobal globalOperator) {

		this.dataTypeName = "";
		this.dataFieldName = "";
		this.accessorName = accessorName;

		this.opClassName = opClassName;
		this.operator = globalOperator;

		this.numIds = numIds;
	}


	public AccessionOperator getOperator() {
		return operator;
	}
	public String getOpClassName() {
		return opClassName;
	}
	public String getDataTypeName() {
		return dataTypeName;
	}
	public String getDataFieldName() {
		return dataFieldName;
	}
	public String getAccessorName() {
		return accessorName;
	}
	public Integer getNumIds() {
		return numIds;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same three fields as equals, counting null as 0, so equal descriptors
		// hash alike; two descriptors that differ only in operator or numIds compare equal.
		result = prime * result + ((accessorName == null) ? 0 : accessorName.hashCode());
		result = prime * result + ((dataFieldName == null) ? 0 : dataFieldName.hashCode());
		result = prime * result + ((dataTypeName == null) ? 0 : dataTypeName.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccessionServiceDescriptor other = (AccessionServiceDescriptor) obj;
		if (accessorName == null) {
			if (other.accessorName != null)
				return false;
		} else if (!accessorName.equals(other.accessorName))
			return false;
		if (dataFieldName == null) {
			if (other.dataFieldName != null)
				return false;
		} else if (!dataFieldName.equals(other.dataFieldName))
			return false;
		if (dataTypeName == null) {
			if (other.dataTypeName != null)
				return false;
		} else if (!dataTypeName.equals(other.dataTypeName))
			return false;
		return true;
	}


	/**
	 * The list is ordered type, field, accessor; a global descriptor yields ["", "",
	 * accessorName].
	 */
	public List<String> getCacheDescriptor() {
		List<String> ret = new ArrayList<String>();
		ret.add(dataTypeName);
		ret.add(dataFieldName);
		ret.add(accessorName);
		return ret;
	}



}
