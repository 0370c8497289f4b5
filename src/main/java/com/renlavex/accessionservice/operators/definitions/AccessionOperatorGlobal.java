package com.renlavex.accessionservice.operators.definitions;

/**
 * Operations that do not need a node ID to be used.
 * 
 *
 */
public abstract class AccessionOperatorGlobal extends AccessionOperator {
	
	private static final long serialVersionUID = -8262987711023672700L;

	/**
	 * @return Name of corresponding Sapio Preference to be replaced by accession id string.
	 */
	abstract public String getSystemPreferenceName();

	@Override
	public abstract String getZero();

	@Override
	public abstract String getNext(String current);

	/**
	 * Global operators have no server ID mapping, so both conversions always return null.
	 */
	@Override
	public String convertServerIdToAccessionedString(Long serverId) {
		return null;
	}

	@Override
	public Long convertAccessionedStringToServerId(String accessionString) {
		return null;
	}
}
