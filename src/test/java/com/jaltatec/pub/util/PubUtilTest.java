/*
 * Checks four utility classes by their visible results: password scrambling that round-trips,
 * regex whole-match versus find, decimal rounding, and result set getters that tolerate NULL and
 * unknown columns.
 */
package com.jaltatec.pub.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.sql.JConnection;
import com.jaltatec.test.TestServer;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * Password scrambling, patterns, rounding and result set getters.
 */
public class PubUtilTest {

	@Test
	public void passwordsScrambleAndComeBack() {
		for (String pass : new String[] { "abc123", "Zz9", "p" }) {
			String dark = Encrypt.makeDarkPass(pass);
			// The scrambled form must not contain the clear text, and getClearPass must give back
			// exactly the input.
			assertFalse(dark.contains(pass), dark);
			assertEquals(pass, Encrypt.getClearPass(dark));
		}
		assertEquals("a-b", Encrypt.makeDarkPass("a-b"), "only letters and digits are scrambled");
	}

	@Test
	public void patternsMatchWholeOrFindAPart() {
		assertTrue(RegexUtil.isMatch("\\d{4}", "1234"));
		assertFalse(RegexUtil.isMatch("\\d{4}", "12345"));
		assertTrue(RegexUtil.isFind("\\d{4}", "ab12345"));
		assertFalse(RegexUtil.isFind("[", "["), "a bad pattern matches nothing");
		// Two nulls are expected to count as a match.
		assertTrue(RegexUtil.isMatch(null, null));
	}

	@Test
	public void roundingToDecimals() {
		// All four results are joined so one assertion shows them together. The printed forms such
		// as 2.0 and 3.0 show that round returns a double, and 1.95 rounded to 0 places goes up to
		// 2.
		assertEquals("2.35 2.0 -1.5 3.0", JFNumber.round(2.346, 2) + " " + JFNumber.round(1.95, 0) + " " + JFNumber.round(-1.46, 1) + " " + JFNumber.round(3, 3));
	}

	@Test
	public void resultSetValuesWithoutErrors() throws Exception {
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			ResultSet rs = conn.createStatement().executeQuery("select 'a' as S, null as N, 7 as I");
			rs.next();
			// A NULL column reads as empty text, and a label missing from the row reads as 0 or
			// empty text rather than throwing.
			assertEquals("a||7|0|", RSFunction.getString(rs, "S") + "|" + RSFunction.getString(rs, "N") + "|" + RSFunction.getInt(rs, "I") + "|"
					+ RSFunction.getInt(rs, "MISSING") + "|" + RSFunction.getString(rs, "MISSING"));
			rs.close();
		} finally {
			conn.close();
		}
	}
}
