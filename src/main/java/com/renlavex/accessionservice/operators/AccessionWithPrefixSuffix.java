package com.renlavex.accessionservice.operators;

import com.renlavex.accessionservice.operators.definitions.AccessionOperator;

import org.apache.commons.lang3.StringUtils;

/**
 * Accession Plans using this class in the the operator will generate ids that use prefix and suffix
 * around increasing numbers per field value context
 * EG, example-1, example-2, etc
 *
 */
public class AccessionWithPrefixSuffix extends AccessionOperator {

	
	private static final long serialVersionUID = -5602677202166239180L;
	
	public String suffix;
	public String prefix;
	public Integer numberOfDigits = null;
	public int startNum = 1;
	private Boolean strictMode = false;

	/**
	 * Using constructor with prefix and suffix taken as single parameter will auto generate IDs with
	 * no leading zeros.
	 * ie, example1, example2, etc.
	 * If strictMode is set on (to throw an exception if the rules of number of digits is changed),
	 * then use constructor with numberOfDigits instead.
	 * @param prefix Prefix string for accession
	 * @param suffix Suffix string for accession
	 */
	public AccessionWithPrefixSuffix(String prefix, String suffix) {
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
	 * Using constructor with prefix, suffix and numberOfDigits will auto generate IDs with the amount
	 * of leading zeros that is setup by this constructor.
	 * ie, for numberOfDigit = 5, example00001, example00002, etc
	 * If this constructor is used, strictMode should be used to prevent overflow of id digits
	 *
	 * @param prefix Prefix to be used for accessioning
	 * @param suffix Suffix to be used for accessioning
	 * @param numberOfDigits Number of digits the numeric part is zero-padded to
	 */
	public AccessionWithPrefixSuffix(String prefix, String suffix, int numberOfDigits) {
		if (numberOfDigits <= 0) {
			throw new RuntimeException("AccessionWithPrefixSuffix(prefix, suffix, numberOfDigits)" +
					" cannot take <= 0 as numberOfDigits. " +
					"\nTo accession with no leading zeros, following instructions in " +
					"AccessionServiceBasicManager.getAffixedIDsInBatch" +
					" or use constructor AccessionWithPrefix(prefix, suffix) constructor.");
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
	 * Default name to be used to reference the operator, so to determine its previous operator
	 * @param prefix
	 * @param suffix
	 * @return Default Accessor Name
	 */
	public static String getDefaultAccessorName(String prefix, String suffix) {
		return "PREFIX_AND_SUFFIX(" + prefix + "," + suffix + ")";
	}

	@Override
	public String getZero() {
		// The zero value is never padded. With the default startNum of 1 it is prefix + "0" +
		// suffix, so the first getNext gives number 1.
		int zeroNum = startNum - 1;
		return prefix + zeroNum + suffix;
	}
	
	@Override
	public String getNext(String current) {
		// The suffix is removed before the prefix, and each is removed only if present, so any
		// other leftover non-digit text makes Long.parseLong throw NumberFormatException.
		String numStr = StringUtils.removeEnd(current, suffix);
		numStr = StringUtils.removeStart(numStr, prefix);
		Long value = Long.parseLong(numStr);
		value++;
		// The width is checked on the incremented value. For example, with numberOfDigits 3,
		// "ex999" becomes 1000, which needs 4 digits.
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
			// Outside strict mode, padding is dropped for this and every later call on this
			// instance, so IDs continue as "ex1000", "ex1001".
			numberOfDigits = null;
		}
		if (null == numberOfDigits) {
			return prefix + value + suffix;
		}
		return prefix + String.format("%0"+numberOfDigits+"d", value) + suffix;
	}

	@Override
	public String convertServerIdToAccessionedString(Long serverId) {
		// No width check happens here. %0Nd only sets a minimum width, so a serverId longer than
		// numberOfDigits is printed in full.
		if (null == numberOfDigits) {
			return prefix + serverId + suffix;
		}
		return prefix + String.format("%0"+numberOfDigits+"d", serverId) + suffix;
	}

	@Override
	public Long convertAccessionedStringToServerId(String accessionString) {
		return Long.parseLong(StringUtils.removeEnd(StringUtils.removeStart(accessionString, prefix),
				suffix));
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	/**
	 * When strict mode is set on, accessioning will throw an exception whenever the number of digits
	 * would have to grow beyond numberOfDigits, instead of silently dropping the zero padding and
	 * changing the ID format.
	 * @param strictMode On or off for Strict Mode
	 */
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}
}
