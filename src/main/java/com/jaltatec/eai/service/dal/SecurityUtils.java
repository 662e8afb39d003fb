package com.jaltatec.eai.service.dal;

import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.service.security.SecurityContext;
import com.jaltatec.sql.JConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function rights. The functions (BSGNZD, key F_GNBH) a user holds are granted to it or to one of
 * its roles (BSUSERROLE) in BSUSGN; with the system parameter UseLimitAudit only audited grants
 * (F_SH = '1') count. The user is env UserName.
 */
public class SecurityUtils {

	/**
	 * Condition text that starts with a space and holds two placeholders, both the user, so
	 * callers bind the user twice at this point. The audit parameter is read on each call. F_SH is
	 * checked on the grant row for both direct and role grants.
	 */
	protected static String heldBy(JParamObject PO) {
		String sql = " exists (select 1 from " + DBTools.getDBAObject(PO, "BSUSGN") + " U where U.F_GNBH = G.F_GNBH and (U.F_ZGBH = ?"
				+ " or exists (select 1 from " + DBTools.getDBAObject(PO, "BSUSERROLE") + " R where R.F_ROLECODE = U.F_ZGBH and R.F_ZGBH = ?))";
		if (ParameterManager.getDefault().isUseLimitAudit()) sql += " and U.F_SH = '1'";
		return sql + ")";
	}

	/**
	 * The data set is keyed by F_GNBH; values bind as strings in order.
	 */
	protected static EFDataSet query(JConnection conn, String sql, String... values) throws Exception {
		EFDataSet dataSet = EFDataSet.getInstance("BSGNZD");
		dataSet.setPrimeKey(new String[] { "F_GNBH" });
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) pst.setString(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				DataSetUtils.resultSet2DataSet(rs, dataSet);
			}
		}
		return dataSet;
	}

	/**
	 * The functions the user holds (rows of BSGNZD).
	 */
	public static EFDataSet getUserFunctionList(JConnection conn, JParamObject PO) throws Exception {
		String user = PO.GetValueByEnvName("UserName", "");
		// EXISTS yields each function once, even when it is granted directly and through several
		// roles.
		return query(conn, "select G.* from " + DBTools.getDBAObject(PO, "BSGNZD") + " G where" + heldBy(PO) + " order by G.F_GNBH", user, user);
	}

	/**
	 * Every function, whatever the grants.
	 */
	public static EFDataSet getAllFunctionList(JConnection conn, JParamObject PO) throws Exception {
		return query(conn, "select G.* from " + DBTools.getDBAObject(PO, "BSGNZD") + " G order by G.F_GNBH");
	}

	/**
	 * Whether the user holds the function of the parameter F_GNBH.
	 */
	public static boolean checkUserFunctionLimit(JConnection conn, JParamObject PO) throws Exception {
		String user = PO.GetValueByEnvName("UserName", "");
		// Binding follows placeholder order: the code, then the user twice. Without F_GNBH the
		// code is "".
		return query(conn, "select G.* from " + DBTools.getDBAObject(PO, "BSGNZD") + " G where G.F_GNBH = ? and" + heldBy(PO),
				PO.GetValueByParamName("F_GNBH", ""), user, user).getRowCount() > 0;
	}

	/**
	 * The codes (F_GNBH) of the functions the user holds.
	 */
	public static List getSecurityContextMap(JConnection conn, JParamObject PO) throws Exception {
		EFDataSet functions = getUserFunctionList(conn, PO);
		List codes = new ArrayList();
		for (int i = 0; i < functions.getRowCount(); i++) codes.add(functions.getRowSet(i).getString("F_GNBH", ""));
		return codes;
	}

	/**
	 * The user's functions as a list of codes and a map of code to name (F_GNMC).
	 */
	public static SecurityContext getUserFunctionLimitMap(JConnection conn, JParamObject PO) throws Exception {
		String user = PO.GetValueByEnvName("UserName", "");
		EFDataSet functions = getUserFunctionList(conn, PO);
		List codes = new ArrayList();
		Map names = new HashMap();
		for (int i = 0; i < functions.getRowCount(); i++) {
			EFRowSet row = functions.getRowSet(i);
			codes.add(row.getString("F_GNBH", ""));
			names.put(row.getString("F_GNBH", ""), row.getString("F_GNMC", ""));
		}
		SecurityContext context = new SecurityContext();
		context.setUserFunctionList(user, codes);
		context.setUserFunctionMap(user, names);
		return context;
	}

	/**
	 * The portal of a unit: its id and the functions of funcs it shows (rows of BSGNZD).
	 */
	public static EFRowSet getPortalDataSet(JConnection conn, JParamObject PO, String unitId, List funcs) throws Exception {
		EFDataSet all = getAllFunctionList(conn, PO);
		EFDataSet shown = EFDataSet.getInstance("BSGNZD");
		for (int i = 0; i < all.getRowCount(); i++) {
			// A null funcs shows every function and an empty list shows none. Rows keep the F_GNBH
			// order of all.
			if (funcs == null || funcs.contains(all.getRowSet(i).getString("F_GNBH", ""))) shown.insertRowSet(all.getRowSet(i));
		}
		EFRowSet portal = EFRowSet.getInstance();
		portal.putString("UNIT_ID", unitId);
		portal.setDataSet("BSGNZD", shown);
		return portal;
	}

	/**
	 * The portal without a login: every function, for the unit of the parameter UNIT_ID.
	 */
	public static EFRowSet getPortalDataSet(JConnection conn, JParamObject PO) throws Exception {
		return getPortalDataSet(conn, PO, PO.GetValueByParamName("UNIT_ID", ""), null);
	}
}
