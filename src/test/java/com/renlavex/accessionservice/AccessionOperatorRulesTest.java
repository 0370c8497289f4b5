/*
 * Checks the ID rules of the operators directly, with no plug-in run: how a request ID steps its
 * number and letters, what happens when an ID outgrows its width, and which constructor arguments
 * are refused. Operators that are not strict widen an ID that has run out of digits, while strict
 * ones throw a RuntimeException whose message assertOutOfDigits checks. The context from
 * HostTestBase is set only in the strict cases and on the request-ID operator that widens.
 */
package com.renlavex.accessionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renlavex.accessionservice.operators.AccessionWithPrefixSuffix;
import com.renlavex.accessionservice.operators.definitions.AccessionOperator;
import com.renlavex.accessionservice.operators.sapio.AccessionGlobalPrefixSuffix;
import com.renlavex.accessionservice.operators.sapio.AccessionRequestId;

import org.junit.Test;

public class AccessionOperatorRulesTest extends HostTestBase {

	/**
	 * Passes only if getNext throws with the strict out-of-digits message; a normal return reaches
	 * fail(), whose AssertionError is not a RuntimeException and so is not caught here.
	 */
	private static void assertOutOfDigits(AccessionOperator op, String current) {
		try {
			op.getNext(current);
			fail();
		} catch (RuntimeException e) {
			assertEquals(true, e.getMessage().startsWith("(Accessioning Under Strict Mode) Out of digits"));
		}
	}

	@Test
	public void requestIdLettersRollOverSkippingIAndO() {
		AccessionRequestId op = new AccessionRequestId(4, "ids");
		assertEquals("A010", op.getNext("A009"));
		assertEquals("B001", op.getNext("A999"));
		assertEquals("J001", op.getNext("H999"));
		assertEquals("P001", op.getNext("N999"));
		assertEquals("AA01", op.getNext("Z999"));
		assertEquals("AB01", op.getNext("AA99"));
		assertEquals("BA01", op.getNext("AZ99"));
		// A lowercase value of three characters is refused with the corruption message instead of
		// being stepped.
		try {
			op.getNext("a12");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Catch Corruption for AccessioningRequestId", e.getMessage());
		}
	}

	@Test
	public void requestIdWidensUnlessStrict() {
		AccessionRequestId op = new AccessionRequestId(4, "ids");
		op.setContext(context);
		assertEquals("AAAA1", op.getNext("ZZZ9"));
		assertEquals("AAAA2", op.getNext("AAAA1"));
		op = new AccessionRequestId(4, "ids");
		op.setContext(context);
		op.setStrictMode(true);
		assertOutOfDigits(op, "ZZZ9");
	}

	@Test
	public void prefixSuffixPaddingOverflow() {
		AccessionWithPrefixSuffix local = new AccessionWithPrefixSuffix("P", "s", 2);
		assertEquals("P0s", local.getZero());
		assertEquals("P100s", local.getNext("P99s"));
		assertEquals("P101s", local.getNext("P100s"));
		AccessionGlobalPrefixSuffix global = new AccessionGlobalPrefixSuffix("G", "", 2);
		assertEquals("G100", global.getNext("G99"));
		assertEquals("G101", global.getNext("G100"));

		// In strict mode P99s can still be reached with two digits but nothing after it can, and
		// the global operator behaves the same.
		local = new AccessionWithPrefixSuffix("P", "s", 2);
		local.setStrictMode(true);
		local.setContext(context);
		assertEquals("P99s", local.getNext("P98s"));
		assertOutOfDigits(local, "P99s");
		global = new AccessionGlobalPrefixSuffix("G", "", 2);
		global.setStrictMode(true);
		global.setContext(context);
		assertOutOfDigits(global, "G99");
	}

	@Test
	public void prefixSuffixArguments() {
		try {
			new AccessionWithPrefixSuffix("P", "", 0);
			fail();
		} catch (RuntimeException e) {
			assertEquals(true, e.getMessage().contains("cannot take <= 0 as numberOfDigits"));
		}
		try {
			new AccessionGlobalPrefixSuffix("G", "", -2);
			fail();
		} catch (RuntimeException e) {
			assertEquals(true, e.getMessage().contains("cannot take <= 0 as numberOfDigits"));
		}
	}
}
