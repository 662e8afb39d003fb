package com.jaltatec.eai.service.dal;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.sql.JConnection;
import com.landalin.security.jdal.dbo.DBOSecurityObject;

/**
 * The object "SecurityService": the security object's data rights and server time, and the data
 * right of flat dictionaries, whose grants name codes exactly.
 */
public class DALSecurityService extends JDALSecurityObject {

	/**
	 * The SQL condition restricting the column pscol to the codes the user pszgbh holds the right
	 * psqxbh (F_G&lt;pibzw&gt;) for.
	 */
	public JResponseObject CheckDataLimit4(Object Param, Object Data, Object CustomObject, Object AdditiveObject) throws Exception {
		JParamObject PO = (JParamObject) Param;
		// This method's own connection, closed below even when building the condition throws.
		JConnection conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
		try {
			// The column is the parameter pscol, or F_SJBH when unset.
			return new JResponseObject(DBOSecurityObject.condition(conn, PO, PO.GetValueByParamName("pscol", "F_SJBH"), true), 0, null);
		} finally {
			conn.close();
		}
	}
}
