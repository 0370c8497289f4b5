package com.renlavex.accessionservice.operators.sapio;

import com.renlavex.accessionservice.operators.definitions.AccessionOperatorGlobal;
import com.renlavex.api.system.SystemManager;
import com.renlavex.util.ThrowableHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Accession Plans using this class in the the operator will generate ids made of upper case letters
 * followed by zero-padded increasing numbers.
 * eg: A001, A002, etc
 * The maximum number of characters defaults to 4. When the number no longer fits, the digits reset
 * to 1 and the letters are incremented.
 * If the next ID cannot fit in the number of characters and strict mode is off, the number of
 * characters is increased for following accessions with this strategy.
 *
 */
public class AccessionRequestId extends AccessionOperatorGlobal {

	private static final long serialVersionUID = 886912212671836530L;

	private Integer numberOfCharacters = 4;
	private Pattern VALID_PATTERN;
	private String accessorName;
	private Boolean strictMode = false;
	
	public static final String SAPIO_NEXT_REQUEST_ID_MAP="SapioNextRequestIdMap";

	public AccessionRequestId(String accessorName) {
		this.accessorName = accessorName;
		this.VALID_PATTERN = getValidPattern();
	}

	public AccessionRequestId(int numberOfCharacters, String accessorName) {
		this.accessorName = accessorName;
		this.numberOfCharacters = numberOfCharacters;
		this.VALID_PATTERN = getValidPattern();
	}

	private Pattern getValidPattern()
	{
		//valid pattern starts with at least 1 letter then is followed by numbers
		return Pattern.compile("([A-Z]+)([0-9]+)");
	}
	
	@Override
	public String getNext(String current) {

		// matches() requires the whole string to be one or more upper case letters followed by
		// digits. Anything else, including lower case, throws.
		Matcher matcher = VALID_PATTERN.matcher(current);
		if (!matcher.matches()) {
			throw new RuntimeException("Catch Corruption for AccessioningRequestId");
		}
		String prefix = matcher.group(1);
		Long numeric = Long.parseLong(matcher.group(2));
		numeric = numeric + 1L;
		// With 4 characters, "A999" gives 1000, which makes 5 characters, so it rolls over to
		// "B001".
		int nextLength = String.valueOf(numeric).length() + prefix.length();
		if (nextLength > numberOfCharacters)
		{
			numeric = 1L;
			//increment letters. Digits reset to 1 and letters increase by 1
			prefix = incrementLetters(prefix);
		}
		
		// A letter carry can lengthen the prefix. For example, "Z999" becomes "AA" with numeric 1,
		// which leaves 2 digits, giving "AA01".
		int numberOfDigits = numberOfCharacters - prefix.length();

		int digitsRequired = String.valueOf(numeric).length();
		// This is reached only when the prefix leaves no room. With 4 characters, "ZZZ9" becomes
		// "AAAA" with 0 digits available for 1.
		if (numberOfDigits < digitsRequired) {
			if (strictMode) {
				String errMsg = "(Accessioning Under Strict Mode) Out of digits to accession. " +
						"A new accessioning format is needed to continue this operation.\n" +
						"Next ID to accession by this logic is " + prefix + numeric +
						" but number of characters is set to " + numberOfCharacters;
				context.getLogger().error(errMsg);
				throw new RuntimeException(errMsg);
			}
			// The widened size stays on this instance, so every later ID uses it. For example,
			// "AAAA1" becomes 5 characters.
			numberOfCharacters = prefix.length() + digitsRequired;
			numberOfDigits = digitsRequired;
		}
		String numericStr = String.format("%0" + numberOfDigits + "d", numeric);
		return prefix + numericStr;
	}

	private String incrementLetters(String requestLetters)
	{
		// This gives one string per letter. Letters change right to left like a counter, with Z
		// wrapping to A and carrying left.
		String[] letters = requestLetters.split("");// I and O are skipped
		for (int j=letters.length - 1; j>=0; j--)
		{
			if (!"Z".equals(letters[j]))
			{
				int incrementAmount = 1;
				if ("H".equals(letters[j]) || "N".equals(letters[j]))
				{
					incrementAmount = 2;
				}
				letters[j] = Character.toString((char) (letters[j].charAt(0) + incrementAmount));
				return StringUtils.join(letters, null);
			}
			letters[j] = "A";
		}
		//every letter was Z and wrapped to A, so an extra letter is added
		return "A"+StringUtils.join(letters, null);
	}
	
	private String decrementLetters(String requestLetters)
	{
		String[] letters = requestLetters.split("");// I and O are skipped
		int indexLast = requestLetters.length() - 1;
		
		if (!"A".equals(letters[indexLast]))
		{
			int decrementAmount = 1;
			if ("J".equals(letters[indexLast]) || "P".equals(letters[indexLast]))
			{
				decrementAmount = 2;
			}
			letters[indexLast] = Character.toString((char) (letters[indexLast].charAt(0) - decrementAmount));
			return StringUtils.join(letters, null);
		}
		
		
		String front = requestLetters.substring(0, requestLetters.length() - 1);
		String[] subLetters = front.split("");
		boolean allA = true;
		for (String str : subLetters)
		{
			if (!"A".equals(str))
			{
				allA = false;
			}
		}
		// When everything left of the final A is A, the result is one letter shorter and all Z.
		// For example, "AAA" becomes "ZZ", the inverse of the letter added on increment.
		if (allA)
		{
			for (int i=0; i<subLetters.length; i++)
			{
				subLetters[i] = "Z";
			}
			return StringUtils.join(subLetters);
		}
		// For example, "BA" becomes decrementLetters("B") + "Z", which is "AZ".
		return decrementLetters(front) + "Z";
	}
	
	@Override
	public String getZero() {
		// A legacy value wins when present. Otherwise, with 4 characters this returns "A000", so
		// the first getNext gives "A001".
		String str = getFromLegacyRequestIdPref();
		if (!StringUtils.isBlank(str))
		{
			return str;
		}
		//there were no existing requests, generate A001 etc
		
		String prefix = "A";
		int numberOfDigits = numberOfCharacters - prefix.length();
		Integer numeric = 0;
		String numericStr = String.format("%0" + numberOfDigits + "d", numeric);
		return prefix + numericStr;
	}
	
	//get from the old pref variable, will decrement by 1
	private String getFromLegacyRequestIdPref()
	{

		try
		{
			String REQUEST_LETTER = "_SAPIO_REQUEST_NEXT_REQUEST_LETTER";
			String REQUEST_NUMBER = "_SAPIO_REQUEST_NEXT_REQUEST_NUMBER";

			SystemManager sysMgr = dataMgmtServer.getSystemManager(this.user);
			// Preferences are looked up under accessorName first. Any value still missing is then
			// taken from the "0" entry.
			Map<String, String> systemPrefs = sysMgr.getPreferences(2, accessorName);
			String requestNumber = systemPrefs.get(REQUEST_NUMBER);
			String requestLetters = systemPrefs.get(REQUEST_LETTER);

			if ((null == requestNumber || null == requestLetters)) {
				Map<String, String> fallbackPrefs = sysMgr.getPreferences(2, "0");

				if (null == requestNumber)
					requestNumber = fallbackPrefs.get(REQUEST_NUMBER);
				if (null == requestLetters)
					requestLetters = fallbackPrefs.get(REQUEST_LETTER);
			}
			// A blank number, a missing letter value or a non-digit number all return null, so
			// getZero falls back to its default start.
			if (StringUtils.isBlank(requestNumber) || null == requestLetters)
			{
				context.getLogger().info("AccessioningRequestId: no previous request id pref found. Accession from zero.");
				return null;
			}
			else if (!NumberUtils.isDigits(requestNumber))
			{
				context.getLogger().error("AccessioningRequestId: previous request id is corrupted. Accession from zero.");
				return null;
			}
			
			Integer requestInt = Integer.parseInt(requestNumber);
			
			int numberOfDigits = numberOfCharacters - requestLetters.length();
			// The stored values are the next ID to issue, so stepping back one lets getNext
			// reproduce it. With 4 characters, letters "B" and number 5 give "B004".
			if (requestInt > 1)
			{
				requestInt -= 1;
			}
			else
			{
				//end of the number range, i.e. 1 decrementing will have to reset it
				requestLetters = decrementLetters(requestLetters);
				numberOfDigits = numberOfCharacters - requestLetters.length();
				String numStr = "";
				for (int i=0; i<numberOfDigits; i++)
				{
					numStr += 9;
				}
				requestInt = Integer.parseInt(numStr);
			}
			return requestLetters + String.format("%0" + numberOfDigits + "d", requestInt);
		}
		catch (Throwable e)
		{
			// Any failure here, including the preference lookups, is rethrown as a
			// RuntimeException that carries the stack trace as text.
			throw new RuntimeException("AccessioningRequestId: Unable to get legacy request id. \nError: " + ThrowableHelper.printStackTraceAsString(e));
		}
	}

	

	@Override
	public String getSystemPreferenceName() {
		return "_Sapio_RequestId";
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	/**
	 * When strict mode is set on, accessioning will throw an exception whenever the next ID would
	 * not fit in the number of characters, instead of silently increasing the number of characters
	 * and changing the ID format.
	 * @param strictMode On or off for Strict Mode
	 */
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}
}
