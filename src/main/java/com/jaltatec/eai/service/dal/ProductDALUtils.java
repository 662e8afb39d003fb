package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.security.SecurityContext;
import com.jaltatec.sql.JConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * What a login hands the client: the user (BSUSER), its unit, its responsibility centre, the
 * system parameters (BSCONF), the product's settings (SYS_PRODUCT_ENV) and its functions, and the
 * sessions of mobile clients (SYS_LOGINSESSION).
 */
public class ProductDALUtils {

	/**
	 * The first row of the query as a stub of its columns; null when there is none.
	 */
	protected static StubObject row(JConnection conn, String sql, String... values) throws Exception {
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			// Values bind as strings to ?1, ?2, … in order. Table names come from getDBAObject and
			// are joined into the text because identifiers cannot be bound.
			for (int i = 0; i < values.length; i++) pst.setString(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				// Only the first row is read; any further rows are ignored.
				if (!rs.next()) return null;
				StubObject stub = new StubObject();
				DBTools.ResultSetToStubObject(rs, stub);
				return stub;
			}
		}
	}

	/**
	 * The values F_VAL by key F_VKEY of the rows of the query.
	 */
	protected static StubObject keyValues(JConnection conn, String sql, String... values) throws Exception {
		StubObject stub = new StubObject();
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) pst.setString(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					// Rows with a null key are skipped. An empty result gives an empty stub, never
					// null.
					if (rs.getString("F_VKEY") != null) stub.setString(rs.getString("F_VKEY"), rs.getString("F_VAL"));
				}
			}
		}
		return stub;
	}

	/**
	 * The BSUSER row of the user env UserName.
	 */
	public static StubObject getUserMap(JConnection conn, JParamObject PO) throws Exception {
		// Without UserName the lookup binds "", so it matches only a user whose F_ZGBH is empty.
		return row(conn, "select * from " + DBTools.getDBAObject(PO, "BSUSER") + " where F_ZGBH = ?", PO.GetValueByEnvName("UserName", ""));
	}

	/**
	 * The unit of the user (its UNIT_ID) in the unit table of the parameter UNITZD (SYS_UNITS).
	 */
	public static StubObject getSYS_UNIT(JConnection conn, StubObject userMap, JParamObject PO) throws Exception {
		String unitId = userMap.getString("UNIT_ID", null);
		// A user without UNIT_ID gets null without a query; userMap itself must not be null.
		if (unitId == null) return null;
		return row(conn, "select * from " + DBTools.getDBAObject(PO, PO.GetValueByParamName("UNITZD", "SYS_UNITS")) + " where UNIT_ID = ?", unitId);
	}

	/**
	 * The responsibility centre of code (F_CODE) in the table of the parameter ZZJGZD (ACZRZX).
	 */
	public static StubObject getACZRZX(JConnection conn, JParamObject PO, String code) throws Exception {
		// A null code binds SQL NULL, which "=" never matches, so the result is then null.
		return row(conn, "select * from " + DBTools.getDBAObject(PO, PO.GetValueByParamName("ZZJGZD", "ACZRZX")) + " where F_CODE = ?", code);
	}

	/**
	 * Every BSCONF row, unfiltered, as key to value.
	 */
	public static StubObject getBSCONF(JParamObject PO, JConnection conn) throws Exception {
		return keyValues(conn, "select F_VKEY, F_VAL from " + DBTools.getDBAObject(PO, "BSCONF"));
	}

	/**
	 * The settings of the product env Product.
	 */
	public static StubObject getSYS_PRODUCT_ENV(JParamObject PO, JConnection conn) throws Exception {
		return keyValues(conn, "select F_VKEY, F_VAL from " + DBTools.getDBAObject(PO, "SYS_PRODUCT_ENV") + " where F_PRODUCT = ?",
				PO.GetValueByEnvName("Product", ""));
	}

	/**
	 * The user's context: the codes of its functions.
	 */
	public static SecurityContext getSecurityContext(JConnection conn, JParamObject PO) throws Exception {
		SecurityContext context = new SecurityContext();
		context.setUserFunctionList(PO.GetValueByEnvName("UserName", ""), SecurityUtils.getSecurityContextMap(conn, PO));
		return context;
	}

	/**
	 * The codes of the functions of the product env Product (BSGNZD.F_XTBH = SYS_LIST.SYS_ID).
	 */
	public static List getProductServerFunctionList(JConnection conn, JParamObject PO) throws Exception {
		List codes = new ArrayList();
		// One code per joined row, ordered by F_GNBH; a product with no rows gives an empty list.
		try (PreparedStatement pst = conn.prepareStatement("select G.F_GNBH from " + DBTools.getDBAObject(PO, "BSGNZD") + " G, "
				+ DBTools.getDBAObject(PO, "SYS_LIST") + " L where G.F_XTBH = L.SYS_ID and L.SYS_PRODUCT = ? order by G.F_GNBH")) {
			pst.setString(1, PO.GetValueByEnvName("Product", ""));
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) codes.add(rs.getString(1));
			}
		}
		return codes;
	}

	/**
	 * Records the mobile session of the user: session id (parameter sessionID), address, time and
	 * its lifetime in seconds (parameter IntervalTime).
	 */
	public static void processMobileLogin(JParamObject PO, JConnection conn) throws Exception {
		// The user's earlier sessions are deleted first so that only the new one remains.
		processMobileLogoff(PO, conn);
		try (PreparedStatement pst = conn.prepareStatement("insert into " + DBTools.getDBAObject(PO, "SYS_LOGINSESSION")
				+ " (F_YHID, F_DLSJ, F_HHID, F_YHIP, F_YXSJ) values (?,?,?,?,?)")) {
			pst.setString(1, PO.GetValueByEnvName("UserName", ""));
			pst.setString(2, String.valueOf(System.currentTimeMillis()));
			pst.setString(3, PO.GetValueByParamName("sessionID", ""));
			pst.setString(4, PO.GetValueByParamName("sessionIP", ""));
			// Without IntervalTime the lifetime is stored as "0".
			pst.setString(5, PO.GetValueByParamName("IntervalTime", "0"));
			pst.executeUpdate();
		}
	}

	/**
	 * Removes every session row of the user, whatever its session id.
	 */
	public static void processMobileLogoff(JParamObject PO, JConnection conn) throws Exception {
		try (PreparedStatement pst = conn.prepareStatement("delete from " + DBTools.getDBAObject(PO, "SYS_LOGINSESSION") + " where F_YHID = ?")) {
			pst.setString(1, PO.GetValueByEnvName("UserName", ""));
			pst.executeUpdate();
		}
	}
}
