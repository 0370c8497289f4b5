/*
 * Builds accession operators and descriptors for common kinds of ID and hands them to
 * AccessionService, which runs the accessioning on the server. Request IDs and system barcodes use
 * global operators keyed by a map name or a system preference name. Local affixed IDs and local
 * barcodes are tied to a data type and a unique data field, while global affixed IDs use a global
 * prefix/suffix operator. Most single-ID methods call a batch method with a count of 1 and take
 * the first element. The batch methods return an empty list for a count below 1, and the local
 * affixed path returns null after displaying an error when the type or field is missing or the
 * field is not unique.
 */
package com.renlavex.accessionservice;

import com.renlavex.accessionservice.operators.AccessionWithPrefixSuffix;
import com.renlavex.accessionservice.operators.definitions.AccessionOperator;
import com.renlavex.accessionservice.operators.sapio.AccessionGlobalPrefixSuffix;
import com.renlavex.accessionservice.operators.sapio.AccessionNextBarcode;
import com.renlavex.accessionservice.operators.sapio.AccessionRequestId;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.context.singleton.IgnoreAccessRestriction;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AccessionServiceBasicManager extends ManagerBase {

	/**
	 * The constructor is private, so other classes cannot create instances with new; it only
	 * stores the context that later calls pass on to AccessionService.
	 */
	@IgnoreAccessRestriction
	private AccessionServiceBasicManager(ExemplarContext context) {
		setExemplarContext(context);
	}


	/**
	 * @return 4 character long accession request ID, starting with 'A1'
	 */
	public String getNextRequestId() throws Exception {
		return getNextRequestId(4);
	}

	/**
	 * @param numberOfCharacters, accession request ID total allocation for the total number of characters given.
	 * @return ID that is numberOfCharacters long, starting with 'A1'
	 * @throws Exception if bad params
	 */
	public String getNextRequestId(int numberOfCharacters) throws Exception {
		// get(0) needs a non-empty list; a run that does not pass makes accessionInBatch return
		// null, and get then throws NullPointerException.
		return getNextRequestIdList(numberOfCharacters, 1).get(0);
	}


	/**
	 * @param numberOfCharacters, accession request ID total allocation for the total number of characters given.
	 * @param numberOfIds, number of IDs to accession.
	 * @return IDs that are numberOfCharacters long, starting with 'A1'
	 * @throws RuntimeException if numberOfCharacters is less than 2
	 */
	public List<String> getNextRequestIdList(int numberOfCharacters, int numberOfIds) throws URISyntaxException, ServerException,
	IOException {
		if (numberOfIds < 1) {
			return new ArrayList<String>();
		}
		// The count is checked first, so numberOfIds = 0 returns an empty list even when
		// numberOfCharacters = 1.
		if (numberOfCharacters < 2) {
			throw new RuntimeException("numberOfCharacters for getNextRequestId calls cannot be less than 2. (ID starts at A1 minimum.)");
		}

		// The map name is used twice: as the operator's argument and as the accessor name of a
		// global descriptor that has no data type or field.
		String requestIdMapName = AccessionRequestId.SAPIO_NEXT_REQUEST_ID_MAP;
		AccessionRequestId op = new AccessionRequestId(numberOfCharacters, requestIdMapName);

		AccessionServiceDescriptor desc = new AccessionServiceDescriptor(requestIdMapName, numberOfIds, op.getClass().getName(), op);
		return AccessionService.accessionInBatch(exemplarContext, desc);
	}

	/**
	 * @return Current system default global barcode format.
	 */
	public String getNextBarcode() throws URISyntaxException, ServerException,
	IOException {
		return getBarcodes(1).iterator().next();
	}


	/**
	 * @return Current system default global barcode format.
	 */
	public List<String> getBarcodes(int numberOfIds) throws URISyntaxException, ServerException, IOException {
		if (numberOfIds < 1) {
			return new ArrayList<String>();
		}
		AccessionNextBarcode op = new AccessionNextBarcode();

		// The barcode operator's system preference name becomes the accessor name of this global
		// descriptor.
		AccessionServiceDescriptor desc = new AccessionServiceDescriptor(
				op.getSystemPreferenceName(),
				numberOfIds, op.getClass().getName(), op);
		return AccessionService.accessionInBatch(exemplarContext, desc);
	}



	/**
	 * @param dataTypeName, referencing the name of the data type to accession against.
	 * @param dataFieldName, referencing the data field with isUniqueValue() == true.
	 * @return next barcode
	 */
	public String getNextLocalBarcode(String dataTypeName, String dataFieldName)
			throws URISyntaxException, ServerException, IOException {
		// Empty prefix and suffix give unaffixed IDs. This path goes straight to accessionNextId
		// without the type, field and uniqueness checks that getAffixedIDsInBatch makes. A failed
		// run therefore surfaces as a ServerException rather than null.
		AccessionOperator op = new AccessionWithPrefixSuffix("", "");
		String accessorName = AccessionWithPrefixSuffix.getDefaultAccessorName("", "");
		AccessionServiceDescriptor desc = new AccessionServiceDescriptor(dataTypeName, dataFieldName, accessorName, op.getClass().getName(), op);
		return AccessionService.accessionNextId(exemplarContext, desc);
	}



	public String getNextLocalAffixedID(String dataTypeName, String dataFieldName, String prefix, String suffix, Integer numberOfDigits)
			throws URISyntaxException, ServerException, IOException {
		// If the batch call returns null because the type or field is missing or not unique, or
		// because the run failed, calling iterator() on it throws NullPointerException.
		return getAffixedIDsInBatch(dataTypeName, dataFieldName, 1, prefix, suffix, numberOfDigits).iterator().next();
	}

	/**
	 * @param dataTypeName, referencing the name of the data type to accession against.
	 * @param dataFieldName, referencing the data field with isUniqueValue() == true.
	 * @return the accessioned IDs, or null if the data type or field does not exist or the field is not unique
	 */
	public List<String> getAffixedIDsInBatch(String dataTypeName, String dataFieldName, int numberOfIds, String prefix, String suffix, Integer numberOfDigits)
			throws URISyntaxException, ServerException, IOException {

		// Passing startNum = null leaves the operator's starting number as its constructor set it.
		return getAffixedIDsInBatch(dataTypeName, dataFieldName, numberOfIds, prefix, suffix, numberOfDigits, null);
	}

	public String getNextGlobalAffixedID(String prefix, String suffix, Integer numberOfDigits)
			throws URISyntaxException, ServerException, IOException {
		return getGlobalAffixedIDsInBatch(1, prefix, suffix, numberOfDigits).iterator().next();
	}


	public List<String> getGlobalAffixedIDsInBatch(int numberOfIds, String prefix, String suffix, Integer numberOfDigits)
			throws URISyntaxException, ServerException, IOException {

		return getGlobalAffixedIDsInBatch(numberOfIds, prefix, suffix, numberOfDigits, null);
	}


	public List<String> getAffixedIDsInBatch(String dataTypeName, String dataFieldName, int numberOfIds,
			String prefix, String suffix, Integer numberOfDigits, Integer startNum)
					throws URISyntaxException, ServerException, IOException {


		// Each of the three checks displays an error and returns null instead of throwing, so a
		// caller cannot tell a missing type, a missing field and a non-unique field apart from the
		// result.
		DataTypeDefinition dtDef = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataTypeName);
		if (dtDef == null) {
			displayError("Attempting to accession a data type that do not exist: " + dataTypeName);
			return null;
		}
		VeloxFieldDefinition<?> dfDef = dtDef.getVeloxFieldDefinition(dataFieldName, user);
		if (dfDef == null) {
			displayError("Attempting to accession a data field that do not exist: " + dataFieldName);
			return null;
		}
		if (!dfDef.isUniqueValue()) {
			displayError("Data Field is Not Unique: " + dataTypeName + "." + dataFieldName);
			return null;
		}

		// The digit check runs after the field checks but before the count check, so
		// numberOfDigits = 0 throws even when numberOfIds = 0.
		if (numberOfDigits != null && numberOfDigits <= 0) {
			throw new RuntimeException("AccessionGlobalPrefixSuffix(prefix, suffix, numberOfDigits) cannot take "
					+ "<= 0 as numberOfDigits. \nTo accession with no leading zeros, following instructions in "
					+ "AccessionServiceBasicManager.getGlobalAffixedIDsInBatch(numberOfIds, prefix, suffix, null).");
		}
		if (numberOfIds < 1) {
			return new ArrayList<String>();
		}


		// A null numberOfDigits selects the two-argument constructor; any other value, for example
		// 5, is unboxed and passed as the digit count.
		AccessionWithPrefixSuffix op = null;
		if (numberOfDigits  == null) {
			op = new AccessionWithPrefixSuffix(prefix, suffix);
		} else {
			op = new AccessionWithPrefixSuffix(prefix, suffix, numberOfDigits.intValue());
		}
		// startNum is written straight to the operator's field, and only when it is given, which
		// overrides whatever the constructor set.
		if (startNum != null) {
			op.startNum = startNum;
		}


		// The accessor name comes from the prefix and suffix alone. Calls with the same pair, type
		// and field therefore build descriptors that compare equal, whatever numberOfDigits or
		// startNum are.
		String accessorName = AccessionWithPrefixSuffix.getDefaultAccessorName(prefix, suffix);

		AccessionServiceDescriptor desc = new AccessionServiceDescriptor(dataTypeName, dataFieldName, accessorName, numberOfIds, op.getClass().getName(), op);

		return AccessionService.accessionInBatch(exemplarContext, desc);
	}



	public List<String> getGlobalAffixedIDsInBatch(int numberOfIds, String prefix, String suffix, Integer numberOfDigits, Integer startNum)
			throws URISyntaxException, ServerException, IOException {
		// Sanity Checking.

		if (numberOfDigits != null && numberOfDigits <= 0) {
			throw new RuntimeException("AccessionGlobalPrefixSuffix(prefix, suffix, numberOfDigits) cannot take "
					+ "<= 0 as numberOfDigits. \nTo accession with no leading zeros, following instructions in "
					+ "AccessionServiceBasicManager.getGlobalAffixedIDsInBatch(numberOfIds, prefix, suffix, null).");
		}
		if (numberOfIds < 1) {
			return new ArrayList<String>();
		}

		// When prefix and suffix are both null, empty or whitespace, the system barcode sequence
		// is used instead, and startNum is not applied.
		if (StringUtils.isBlank(prefix) && StringUtils.isBlank(suffix)) { // defaulting to global barcode


			List<String> barcodes = getBarcodes(numberOfIds);

			if (numberOfDigits == null) {
				return barcodes;
			} else {
				// Each barcode is parsed as a long and zero-padded to numberOfDigits; for example
				// "42" with 5 digits becomes "00042". A barcode longer than the width is left as
				// it is, and a non-numeric one throws NumberFormatException. Collecting the
				// ordered stream to a list keeps the barcode order.
				return barcodes
						.parallelStream()
						.map(s -> String.format("%0" + numberOfDigits + "d", Long.parseLong(s)))
						.collect(Collectors.toList());
			}
		}


		// ACTUAL WORK
		AccessionGlobalPrefixSuffix op = null;
		if (numberOfDigits  == null) {
			op = new AccessionGlobalPrefixSuffix(prefix, suffix);
		} else {
			op = new AccessionGlobalPrefixSuffix(prefix, suffix, numberOfDigits.intValue());
		}
		if (startNum != null) {
			op.startNum = startNum;
		}


		// As on the local path, the accessor name depends only on the prefix and suffix.
		String accessorName = AccessionGlobalPrefixSuffix.getDefaultAccessorName(prefix, suffix);

		// The global constructor leaves the data type and field empty, which is what
		// accessionInBatch requires for a global operator.
		AccessionServiceDescriptor desc = new AccessionServiceDescriptor(accessorName, numberOfIds, op.getClass().getName(), op);

		return AccessionService.accessionInBatch(exemplarContext, desc);
	}






}
