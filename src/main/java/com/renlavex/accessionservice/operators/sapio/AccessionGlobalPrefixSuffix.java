package com.renlavex.accessionservice.operators.sapio;

import com.renlavex.accessionservice.operators.definitions.AccessionOperatorGlobal;

import org.apache.commons.lang3.StringUtils;

/**
 * Accession Plans using this class in the the operator will generate ids that use prefix and suffix
 * around increasing numbers.
 * eg: request1, request2, etc
 *
 */
public class AccessionGlobalPrefixSuffix extends AccessionOperatorGlobal {

	private static final long serialVersionUID = 3741062489161882454L;
	
	public int startNum = 1;
	private String suffix;
	private String prefix;
	private Integer numberOfDigits = null;
	private Boolean strictMode = false;

	/**
	 * Using constructor with prefix, suffix and numberOfDigits will auto generate IDs with the amount
	 * of leading zeros that is setup by this constructor.
	 * ie, for numberOfDigit = 5, example00001, example00002, etc
	 * If this constructor is used, strictMode should be used to prevent overflow of id digits
	 *
	 * @param prefix Prefix to be used for accessioning
	 * @param suffix Suffix to be used for accessioning
	 * @param numberOfDigits Number of digits the numeric part is zero-padded to
	 */
	public AccessionGlobalPrefixSuffix(String prefix, String suffix, int numberOfDigits) {
		if (numberOfDigits <= 0) {
			throw new RuntimeException("AccessionGlobalPrefixSuffix(prefix, suffix, numberOfDigits)" +
					" cannot take <= 0 as numberOfDigits. " +
					"\nTo accession with no leading zeros, following instructions in " +
					"AccessionServiceBasicManager.getGlobalAffixedIDsInBatch" +
					" or use constructor AccessionGlobalPrefixSuffix(prefix, suffix) constructor.");
		}
		if (prefix == null) {
			prefix = "";
		}
		if (suffix == null) {
			suffix = "";
		}
		this.prefix = prefix;
		this.suffix = suffix;
		this.numberOfDigits = numberOfDigits;
	}

	/**
	 * Using constructor with prefix and suffix taken as single parameter will auto generate IDs with
	 * no leading zeros.
	 * ie, example1, example2, etc.
	 * If strict mode is set on (to throw an exception if the rules of number of digits is changed),
	 * then use constructor with numberOfDigits.
	 * @param prefix Prefix string for accession
	 * @param suffix Suffix string for accession
	 */
	public AccessionGlobalPrefixSuffix(String prefix, String suffix) {
		if (prefix == null) {
			prefix = "";
		}
		if (suffix == null) {
			suffix = "";
		}
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/**
	 * Default name to be used to reference the operator, so to determine its previous operator.
	 * @param prefix
	 * @param suffix
	 * @return Default Accessor Name
	 */
	public static String getDefaultAccessorName(String prefix, String suffix){
		return "PREFIX_AND_SUFFIX(" + prefix + "," + suffix + ")";
	}

	@Override
	public String getSystemPreferenceName() {
		return "AffixedGlobalID";
	}

	@Override
	public String getNext(String current) {
		// The suffix is stripped first, then the prefix, each only if present. Any other non-digit
		// text left over makes Long.parseLong throw NumberFormatException.
		String numStr = StringUtils.removeEnd(current, suffix);
		numStr = StringUtils.removeStart(numStr, prefix);
		Long value = Long.parseLong(numStr);
		value++;
		// For example, with numberOfDigits 3, "req999" increments to 1000, which needs 4 digits
		// and triggers the check below.
		int digitsRequired = String.valueOf(value).length();
		if (null != numberOfDigits && numberOfDigits < digitsRequired) {
			if (strictMode) {
				String errMsg = "(Accessioning Under Strict Mode) Out of digits to accession. " +
						"A new accessioning format is needed to continue this operation.\n" +
						"Next ID to accession by this logic is " + prefix + value + suffix +
						" but number of digits is set to " + numberOfDigits;
				context.getLogger().error(errMsg);
				throw new RuntimeException(errMsg);
			}
			// Without strict mode, padding is abandoned for the rest of this instance's life, so
			// later IDs come out unpadded, e.g. "req1000", "req1001".
			numberOfDigits = null;
		}
		if (null == numberOfDigits) {
			return prefix + value + suffix;
		}
		return prefix + String.format("%0"+numberOfDigits+"d", value) + suffix;
	}

	@Override
	public String getZero() {
		// This is unpadded. With startNum 1 it yields prefix + "0" + suffix, which getNext parses
		// and turns into 1.
		int zeroNum = startNum - 1;
		return prefix + zeroNum + suffix;
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	/**
	 * When strict mode is set on, accessioning will throw an exception whenever the number of digits
	 * would have to grow beyond numberOfDigits, instead of silently dropping the zero padding and
	 * changing the ID format.
	 *
	 * @param strictMode True or False for Strict Mode
	 */
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}
}
