package com.landalin.security.jdal.dbo;

import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.sql.JConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data rights. A right (BSGRAN.F_QXBH) keeps its grants in the table BSGRAN.F_QXB (BSUSSJ when
 * unset): a grant gives a user or role (F_ZGBH) the data whose code starts with F_SJBH, with the
 * rights F_G0..F_G9 ('1' = held). A user holds the grants of its roles (BSUSERROLE) too; with the
 * system parameter UseLimitAudit only audited grants (F_SH = '1') count. The PO parameters are
 * pszgbh (user), psqxbh (right), pssjbh (data code), pscol (the code column to restrict) and
 * pibzw (which right F_G&lt;n&gt;); env Suffixyear is appended to the table names.
 */
public class DBOSecurityObject {

	/**
	 * Doubles each quote so the value stays one SQL string literal: "O'K" gives 'O''K', and null
	 * gives ''.
	 */
	protected static String literal(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	/**
	 * The index is clamped to 0..9, and text that is not a number gives F_G0: "12" gives F_G9,
	 * "-1" gives F_G0.
	 */
	protected static String bitColumn(String index) {
		try {
			return "F_G" + Math.max(0, Math.min(9, Integer.parseInt(index.trim())));
		} catch (NumberFormatException e) {
			return "F_G0";
		}
	}

	protected static String table(JParamObject PO, String name) {
		// With Suffixyear "A", BSUSSJ becomes the DBA object of "BSUSSJA". With no suffix the name
		// is unchanged.
		return DBTools.getDBAObject(PO, name + PO.GetValueByEnvName("Suffixyear", ""));
	}

	/**
	 * The right's definition (BSGRAN row): F_QXB, F_TABN, F_BHZD...; empty when not defined.
	 */
	protected static Map getRight(Connection conn, JParamObject PO, String qxbh) throws SQLException {
		Map right = new LinkedHashMap();
		// BSGRAN takes no Suffixyear, unlike the grant and role tables.
		try (PreparedStatement pst = conn.prepareStatement("select * from " + DBTools.getDBAObject(PO, "BSGRAN") + " where F_QXBH = ?")) {
			pst.setString(1, qxbh);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// Labels are upper-cased so lookups of F_QXB, F_TABN and F_BHZD do not
						// depend on the driver's case. Only the first row is read.
						right.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getString(i));
					}
				}
			}
		}
		return right;
	}

	protected static String grantTable(Connection conn, JParamObject PO, String qxbh) throws SQLException {
		String table = (String) getRight(conn, PO, qxbh).get("F_QXB");
		// A blank or missing F_QXB falls back to BSUSSJ. Either table gets the Suffixyear.
		return table(PO, table == null || table.trim().length() == 0 ? "BSUSSJ" : table.trim());
	}

	/**
	 * The grants of alias that reach the user (userSql, a literal or ?): its own and its roles',
	 * audited when required.
	 */
	protected static String holder(JParamObject PO, String alias, String userSql) {
		// A grant counts when F_ZGBH is the user or one of the user's roles in BSUSERROLE. userSql
		// appears twice, so a ? here takes two parameters.
		String sql = "(" + alias + ".F_ZGBH = " + userSql + " or exists (select 1 from " + table(PO, "BSUSERROLE")
				+ " R where R.F_ROLECODE = " + alias + ".F_ZGBH and R.F_ZGBH = " + userSql + "))";
		// With audit on, unaudited grants count for no one, roles included.
		if (ParameterManager.getDefault().isUseLimitAudit()) sql += " and " + alias + ".F_SH = '1'";
		return sql;
	}

	/**
	 * With bind, the right code and then the user twice stand as ? parameters (see bindGrants).
	 */
	protected static String grants(Connection conn, JParamObject PO, String user, String qxbh, boolean bind) throws SQLException {
		// The order of the ? is fixed: the right, then the user for the direct match, then the
		// user for the role match. Further parameters start at 4.
		return grantTable(conn, PO, qxbh) + " Q where Q.F_QXBH = " + (bind ? "?" : literal(qxbh)) + " and "
				+ holder(PO, "Q", bind ? "?" : literal(user));
	}

	protected static void bindGrants(PreparedStatement pst, String user, String qxbh) throws SQLException {
		// A null right or user is bound as "".
		pst.setString(1, qxbh == null ? "" : qxbh);
		pst.setString(2, user == null ? "" : user);
		pst.setString(3, user == null ? "" : user);
	}

	/**
	 * The SQL condition that restricts column to the codes user may see with the right of PO:
	 * code prefixes (tree data), or equal codes when exact.
	 */
	public static String condition(Connection conn, JParamObject PO, String column, boolean exact) throws SQLException {
		// Without pszgbh the environment's UserName is used. CheckDataLimit2 and CheckDataLimit1
		// have no such fallback.
		String user = PO.GetValueByParamName("pszgbh", PO.GetValueByEnvName("UserName", ""));
		String qxbh = PO.GetValueByParamName("psqxbh", "");
		// A prefix match: a grant of "01" covers "0101" and "010203". exact needs the same code.
		String match = exact ? column + " = Q.F_SJBH" : column + " like concat(Q.F_SJBH, '%')";
		// The right and user go in as quoted literals, because the result is condition text for
		// the caller's SQL and cannot carry bound parameters.
		return "exists (select 1 from " + grants(conn, PO, user, qxbh, false) + " and Q." + bitColumn(PO.GetValueByParamName("pibzw", "0"))
				+ " = '1' and " + match + ")";
	}

	public static String CheckDataLimit3New(JConnection conn, JParamObject PO) throws Exception {
		return condition(conn, PO, PO.GetValueByParamName("pscol", "F_SJBH"), false);
	}

	/**
	 * As CheckDataLimit3New; without pscol the column is the right's code column (BSGRAN F_TABN.F_BHZD).
	 */
	public static String CheckDataLimit3(JConnection conn, JParamObject PO) throws Exception {
		String column = PO.GetValueByParamName("pscol", "");
		if (column.length() == 0) {
			Map right = getRight(conn, PO, PO.GetValueByParamName("psqxbh", ""));
			// The column is the right's F_TABN and F_BHZD joined as "table.column"; when the right
			// is not defined, both parts read "null".
			column = right.get("F_TABN") + "." + right.get("F_BHZD");
		}
		return condition(conn, PO, column, false);
	}

	/**
	 * A query of the codes the user holds the right for.
	 */
	public static String CheckDataLimit2(JConnection conn, JParamObject PO) throws Exception {
		String user = PO.GetValueByParamName("pszgbh", "");
		// Built with literals, so the text can stand as a subquery in other SQL.
		return "select Q.F_SJBH from " + grants(conn, PO, user, PO.GetValueByParamName("psqxbh", ""), false) + " and Q."
				+ bitColumn(PO.GetValueByParamName("pibzw", "0")) + " = '1'";
	}

	/**
	 * Whether the user holds the right for the data code pssjbh.
	 */
	public static boolean CheckDataLimit1(JConnection conn, JParamObject PO) throws Exception {
		String user = PO.GetValueByParamName("pszgbh", ""), qxbh = PO.GetValueByParamName("psqxbh", "");
		String sql = "select 1 from " + grants(conn, PO, user, qxbh, true)
				+ " and Q." + bitColumn(PO.GetValueByParamName("pibzw", "0")) + " = '1' and ? like concat(Q.F_SJBH, '%')";
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			bindGrants(pst, user, qxbh);
			pst.setString(4, PO.GetValueByParamName("pssjbh", ""));
			try (ResultSet rs = pst.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * The codes the user holds with the right F_G&lt;pibzw&gt;.
	 */
	public static List CheckDataLimit0(Statement st, JParamObject PO, String user, String qxbh) throws Exception {
		List codes = new ArrayList();
		String bit = bitColumn(PO.GetValueByParamName("pibzw", "0"));
		for (Object entry : CheckDataLimitNew(st, PO, user, qxbh).entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			// bit is "F_G<n>", so its fourth character is the digit n, which indexes the
			// ten-character rights string.
			if (((String) e.getValue()).charAt(bit.charAt(3) - '0') == '1') codes.add(e.getKey());
		}
		return codes;
	}

	/**
	 * Each code the user has grants for, with its rights F_G0..F_G9 as ten '0'/'1' characters,
	 * the grants of the user and its roles together.
	 */
	public static Map CheckDataLimitNew(Statement st, JParamObject PO, String user, String qxbh) throws Exception {
		Map rights = new LinkedHashMap();
		Connection conn = st.getConnection();
		// Ordered by code, so the map iterates in code order.
		try (PreparedStatement query = conn.prepareStatement("select * from " + grants(conn, PO, user, qxbh, true) + " order by Q.F_SJBH")) {
			bindGrants(query, user, qxbh);
			ResultSet rs = query.executeQuery();
			while (rs.next()) {
				String code = rs.getString("F_SJBH");
				// The rows of the user and its roles for one code are OR-ed bit by bit:
				// "1000000000" and "0100000000" give "1100000000".
				char[] bits = ((String) rights.getOrDefault(code, "0000000000")).toCharArray();
				for (int i = 0; i < 10; i++) {
					if ("1".equals(rs.getString("F_G" + i))) bits[i] = '1';
				}
				rights.put(code, new String(bits));
			}
		}
		return rights;
	}

	/**
	 * Grants the user every right for the data code pssjbh, unless a grant of the user for it
	 * exists; true when it granted.
	 */
	public static boolean RegDataLimit(JConnection conn, JParamObject PO) throws Exception {
		String user = PO.GetValueByParamName("pszgbh", "");
		String qxbh = PO.GetValueByParamName("psqxbh", "");
		String code = PO.GetValueByParamName("pssjbh", "");
		String table = grantTable(conn, PO, qxbh);
		// Only the user's own grant for this exact code stops the insert. Grants through roles or
		// code prefixes do not.
		try (PreparedStatement pst = conn.prepareStatement("select 1 from " + table + " where F_ZGBH = ? and F_QXBH = ? and F_SJBH = ?")) {
			pst.setString(1, user);
			pst.setString(2, qxbh);
			pst.setString(3, code);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) return false;
			}
		}
		// All ten rights and F_SH are '1', so the new grant counts even when UseLimitAudit is on.
		try (PreparedStatement pst = conn.prepareStatement("insert into " + table
				+ " (F_ZGBH,F_QXBH,F_SJBH,F_G0,F_G1,F_G2,F_G3,F_G4,F_G5,F_G6,F_G7,F_G8,F_G9,F_SH) values (?,?,?,'1','1','1','1','1','1','1','1','1','1','1')")) {
			pst.setString(1, user);
			pst.setString(2, qxbh);
			pst.setString(3, code);
			pst.executeUpdate();
		}
		return true;
	}
}
