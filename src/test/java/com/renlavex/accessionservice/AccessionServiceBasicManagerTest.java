package com.renlavex.accessionservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.system.SystemManager;

import java.util.Collections;

import org.junit.Test;

public class AccessionServiceBasicManagerTest extends HostTestBase {

	@Test
	public void requestIdsStartAtA001AndGoOnAcrossCalls() throws Exception {
		assertEquals("A001", manager.getNextRequestId());
		assertEquals(asList("A002", "A003"), manager.getNextRequestIdList(4, 2));
		assertEquals("A004", manager.getNextRequestId(4));
	}

	@Test
	public void requestIdArguments() throws Exception {
		assertEquals(Collections.emptyList(), manager.getNextRequestIdList(1, 0));
		try {
			manager.getNextRequestIdList(1, 1);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("cannot be less than 2"));
		}
	}

	/**
	 * Writes the pair of legacy preferences under the given key; the tests use the key 0 and the
	 * accessor key SapioNextRequestIdMap.
	 */
	private void setLegacy(String key, String letter, String number) throws Exception {
		SystemManager system = server.getSystemManager(null);
		system.setPreference(2, key, "_SAPIO_REQUEST_NEXT_REQUEST_LETTER", letter);
		system.setPreference(2, key, "_SAPIO_REQUEST_NEXT_REQUEST_NUMBER", number);
	}

	@Test
	public void legacyPreferencesSetWhereRequestIdsContinue() throws Exception {
		// the accessor's own entry wins over "0"
		setLegacy("0", "Q", "7");
		setLegacy("SapioNextRequestIdMap", "H", "999");
		assertEquals(asList("H999", "J001"), manager.getNextRequestIdList(4, 2));
	}

	@Test
	public void legacyNumberOneStepsBackALetter() throws Exception {
		// Letter AA with number 1 is issued as AA01, its digits padded to the two places that
		// width 4 leaves after two letters.
		setLegacy("0", "AA", "1");
		assertEquals(asList("AA01", "AA02"), manager.getNextRequestIdList(4, 2));
	}

	@Test
	public void corruptLegacyNumberStartsFromZero() throws Exception {
		// A number that does not parse leaves the stored letter unused as well, and the sequence
		// starts over at A001.
		setLegacy("0", "C", "12x");
		assertEquals("A001", manager.getNextRequestId());
	}

	@Test
	public void barcodesComeFromTheServerSequence() throws Exception {
		// The barcode calls return the server's counter as plain strings, 500 first, and a count
		// of zero returns an empty list.
		server.getSystemManager(null).setNextBarcode(500);
		assertEquals("500", manager.getNextBarcode());
		assertEquals(asList("501", "502"), manager.getBarcodes(2));
		assertEquals(Collections.emptyList(), manager.getBarcodes(0));
	}

	@Test
	public void localBarcodesKeepASequencePerTypeAndField() throws Exception {
		// Plate gets its own counter, so it starts at 1 while Sample.SampleId has already issued
		// 2.
		server.getDataTypeManager(null).defineDataType("Plate", new DataFieldDefinition("PlateId", true));
		assertEquals("1", manager.getNextLocalBarcode("Sample", "SampleId"));
		assertEquals("2", manager.getNextLocalBarcode("Sample", "SampleId"));
		assertEquals("1", manager.getNextLocalBarcode("Plate", "PlateId"));
	}

	@Test
	public void affixedIdsArePaddedPerTypeAndField() throws Exception {
		// S-, three digits and x give S-001x; with start 50 and width 4 the same Sample.SampleId
		// sequence then issues T0050 and T0051.
		assertEquals(asList("S-001x", "S-002x"), manager.getAffixedIDsInBatch("Sample", "SampleId", 2, "S-", "x", 3));
		assertEquals("S-003x", manager.getNextLocalAffixedID("Sample", "SampleId", "S-", "x", 3));
		assertEquals(asList("T0050", "T0051"), manager.getAffixedIDsInBatch("Sample", "SampleId", 2, "T", "", 4, 50));
		// the kept sequence goes on whatever start a later call gives, in the width that call asks
		assertEquals(asList("T000052"), manager.getAffixedIDsInBatch("Sample", "SampleId", 1, "T", "", 6, 1));
	}

	@Test
	public void affixedIdsRefuseAMissingOrNonUniqueTarget() throws Exception {
		// A missing type, a missing field and a field that is not unique each give null and one
		// error message to the client, in that order; a bad width throws instead, and a count of
		// zero returns an empty list.
		assertNull(manager.getAffixedIDsInBatch("Nothing", "SampleId", 1, "S", "", 3));
		assertNull(manager.getAffixedIDsInBatch("Sample", "Nothing", 1, "S", "", 3));
		assertNull(manager.getAffixedIDsInBatch("Sample", "Name", 1, "S", "", 3));
		assertEquals(asList(
				"ERROR: Attempting to accession a data type that do not exist: Nothing",
				"ERROR: Attempting to accession a data field that do not exist: Nothing",
				"ERROR: Data Field is Not Unique: Sample.Name"), client.getShown());
		try {
			manager.getAffixedIDsInBatch("Sample", "SampleId", 1, "S", "", 0);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("<= 0 as numberOfDigits"));
		}
		assertEquals(Collections.emptyList(), manager.getAffixedIDsInBatch("Sample", "SampleId", 0, "S", "", 3));
	}

	@Test
	public void globalAffixedIds() throws Exception {
		assertEquals(asList("G001-z", "G002-z"), manager.getGlobalAffixedIDsInBatch(2, "G", "-z", 3));
		assertEquals("G003-z", manager.getNextGlobalAffixedID("G", "-z", 3));
		// The global sequence gives G001-z to G003-z; with no width, start 10 gives the unpadded
		// G10 and G11.
		assertEquals(asList("G10", "G11"), manager.getGlobalAffixedIDsInBatch(2, "G", "", null, 10));
	}

	@Test
	public void blankGlobalAffixesFallBackToBarcodes() throws Exception {
		// Blank prefix and suffix switch to the barcode counter: width 6 pads 42 to 000042, null
		// or whitespace affixes with no width give 44 unpadded, and a negative width still throws.
		server.getSystemManager(null).setNextBarcode(42);
		assertEquals(asList("000042", "000043"), manager.getGlobalAffixedIDsInBatch(2, "", "", 6));
		assertEquals("44", manager.getNextGlobalAffixedID(null, " ", null));
		try {
			manager.getGlobalAffixedIDsInBatch(1, "", "", -1);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("<= 0 as numberOfDigits"));
		}
	}
}
