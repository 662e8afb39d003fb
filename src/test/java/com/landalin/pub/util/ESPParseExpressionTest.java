/*
 * Pins the results of ESPParseExpression for arithmetic, comparisons, logic, conditionals, like
 * and a few functions. It also checks that ESPTimeUtil, asked through the LOOP server pointed at
 * the embedded server, returns a time within five seconds of the local clock.
 */
package com.landalin.pub.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.test.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Expressions and the server time.
 */
public class ESPParseExpressionTest {

	static String result(String expression) throws Exception {
		return ESPParseExpression.getResult(expression);
	}

	@Test
	public void arithmeticKeepsTheDecimalsOfItsOperands() throws Exception {
		// Sums of whole numbers print without a decimal point, and 10/4 keeps its fraction.
		// 0.1+0.2 must give exactly 0.3, not the binary floating point 0.30000000000000004.
		assertEquals("3|-1|2.5|6|3.75|7|9|2.5|0.3", result("1+2") + "|" + result("2-3") + "|" + result("1.5+1") + "|" + result("1 + 2 + 3") + "|"
				+ result("1.25+2.5") + "|" + result("2*3+1") + "|" + result("(1+2)*3") + "|" + result("10/4") + "|" + result("0.1+0.2"));
		assertEquals("ab", result("a+b"), "text joined by +");
	}

	@Test
	public void comparisonsLogicAndConditions() throws Exception {
		assertEquals("true|true|false|true|true", result("3>=3") + "|" + result("\"x\"==\"x\"") + "|" + result("10<9") + "|" + result("\"b\">\"a\"")
				+ "|" + result("2!=3"));
		assertEquals("false|true|true|true", result("1>2&&2>1") + "|" + result("1<2||2<1") + "|" + result("(1<2)||(2<1)") + "|"
				+ result("2>1&&(1>2||3>2)"));
		// These read as (1>2&&2>1)||1>2, which is false, and 1>2||(2>1&&3>2), which is true.
		assertEquals("false|true", result("1>2&&2>1||1>2") + "|" + result("1>2||2>1&&3>2"), "&& before ||");
		// A text result keeps its quotes, so the first gives "a" with the quote marks, while the
		// nested condition picks 5.
		assertEquals("\"a\"|5", result("2>1?\"a\":\"b\"") + "|" + result("1>2?1:(2>1?5:6)"));
		assertEquals("1>2?1", result("1>2?1"), "an incomplete condition comes back as given");
	}

	@Test
	public void likeAndFunctions() throws Exception {
		// % matches any run of characters. So "he%" means "starts with he" and is true for hello,
		// "lo%" is false, and "%%ll" is true because ll occurs inside.
		assertEquals("true|false|true|false", result("like(\"hello\",\"he%\")") + "|" + result("like(\"hello\",\"lo%\")") + "|"
				+ result("like(\"hello\",\"%%ll\")") + "|" + result("like(\"hello\",\"%%x\")"));
		// A substring end past the text, (0,9), gives the whole text instead of an error.
		assertEquals("ab|bc|abc|3.5", result("\"abc\".substring(0,2)") + "|" + result("\"abc\".substring(1)") + "|" + result("\"abc\".substring(0,9)")
				+ "|" + result("abs(-3.5)"));
		// abs(-3)+1 gives 4.0, a decimal, even though the operand was whole. The second case
		// checks that text containing abs is not taken as a call.
		assertEquals("4.0|true", result("abs(-3)+1") + "|" + result("\"absent\"==\"absent\""), "abs among other operators, and text with abs in it");
		assertEquals("x=100000", ESPParseExpression.formatString("x=1.0E+5"));
	}

	@Test
	public void serverTimeThroughTheSecurityService() throws Exception {
		JParamObject PO = TestServer.dbPO();
		// Setting LOOP's port to the embedded server's and its path to RemoteObject sends the
		// timestamp request over HTTP back into this same JVM.
		PO.setEAIServer("LOOP");
		EAIServer.getEAIServer("LOOP").setString("port", TestServer.url().substring(TestServer.url().lastIndexOf(':') + 1));
		EAIServer.getEAIServer("LOOP").setString("path", "RemoteObject");
		long before = System.currentTimeMillis();
		long server = ESPTimeUtil.getSystemTimestamp(PO);
		assertTrue(Math.abs(server - before) < 5000, server + " " + before);
		assertTrue(Math.abs(ESPTimeUtil.getSystemTimestamp() - System.currentTimeMillis()) < 5000);
		// With no time server set, the expected answer is null.
		assertEquals(null, ESPTimeUtil.getTimeServer());
	}
}
