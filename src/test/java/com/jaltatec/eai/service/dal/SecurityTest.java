/*
 * Covers login, passwords, function and data rights, user lookups, tickets, LDAP checks, server
 * routing and sessions through SecurityObject and related services, over HTTP and by direct IOM
 * calls. All tests share the one fixture that the @BeforeAll step builds. Some tests change the
 * fixture along the way: u1's password, the extra user o'k, the frozen flag and system parameters.
 * They put back what other checks rely on, mostly in finally blocks.
 */
package com.jaltatec.eai.service.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.CodeServer;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.eai.service.UnitServer;
import com.jaltatec.eai.service.security.DataAccessUtils;
import com.jaltatec.eai.service.util.SessionUtil;
import com.jaltatec.pub.util.JCommonFunction;
import com.jaltatec.service.message.UserManager;
import com.jaltatec.service.session.EAISessionManager;
import com.jaltatec.sql.JConnection;
import com.jaltatec.test.TestServer;
import com.landalin.pub.util.ESPTimeUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Login and security on the running server and MariaDB.
 */
public class SecurityTest {

	/**
	 * Runs in order: the deletes empty every table the fixture uses, then the inserts rebuild it.
	 * u1 holds function 0101 directly and 01 through role R1. The DEPT grant reads SYS_DWZD codes,
	 * with u1 holding 01 on flag F_G0 and R1 holding 02 on F_G1. BSCONF is not emptied here, hence
	 * the on duplicate key update.
	 */
	static String[] sql = {
			"delete from BSUSER", "delete from BSUSERROLE", "delete from BSUSGN", "delete from BSGNZD", "delete from BSGRAN",
			"delete from BSUSSJ", "delete from SYS_LOGINLOG", "delete from SYS_LOGINSESSION", "delete from SYS_LIST",
			"delete from SYS_UNITS", "delete from SYS_DOMAINS", "delete from UNIT_DOMAIN_RLGL", "delete from SYS_PROJECTS",
			"delete from SYS_DWZD", "delete from ACZRZX", "delete from SYS_PRODUCT_ENV",
			"insert into BSUSER (F_ZGBH, F_NAME, F_ISROLE, F_MANA) values ('R1', '角色一', '1', '0')",
			"insert into BSUSERROLE (F_ZGBH, F_ROLECODE) values ('u1', 'R1')",
			"insert into BSGNZD (F_GNBH, F_GNMC, F_XTBH) values ('01', '系统管理', 'S1'), ('0101', '用户管理', 'S1'), ('0102', '日志', 'S1'), ('02', '查询', 'S2')",
			"insert into BSUSGN (F_ZGBH, F_GNBH) values ('u1', '0101'), ('R1', '01')",
			"insert into BSGRAN (F_QXBH, F_QXB, F_TABN, F_BHZD) values ('DEPT', 'BSUSSJ', 'SYS_DWZD', 'F_DWBM')",
			"insert into BSUSSJ (F_ZGBH, F_QXBH, F_SJBH, F_G0, F_G1) values ('u1', 'DEPT', '01', '1', '0'), ('R1', 'DEPT', '02', '0', '1')",
			"insert into SYS_LIST (SYS_ID, SYS_MC, SYS_PRODUCT, F_IPFW, F_PROJECT) values ('S1', '系统一', 'P1', '127.0.0.1-127.0.0.9', 'X1')",
			"insert into SYS_UNITS (UNIT_ID, UNIT_MC, F_URL) values ('U01', '总部', 'UNITSVR:host=127.0.0.3,port=8082,DBNO=03')",
			"insert into SYS_DOMAINS (SYS_YBH, SYS_YMC) values ('D1', '域一')",
			"insert into UNIT_DOMAIN_RLGL (RLGL_ID, UNIT_ID, SYS_YBH) values ('UNIT_DOMAIN_RLGL', 'U01', 'D1')",
			"insert into SYS_PROJECTS (XMBH, XMMC, SSY) values ('X1', '项目一', 'D1')",
			"insert into SYS_DWZD (F_DWBM, F_DWMC) values ('0101', '一部'), ('0201', '二部'), ('0301', '三部')",
			"insert into ACZRZX (F_CODE, F_STMC) values ('C1', '中心一')",
			"insert into BSCONF (F_VKEY, F_VAL) values ('XBRL_TAXON_ID', 'T1') on duplicate key update F_VAL='T1'",
			"insert into SYS_PRODUCT_ENV (F_PRODUCT, F_VKEY, F_VAL) values ('P1', 'HOME', 'index.html')" };

	/**
	 * Seeds the tables, then creates u1 through addNewUser. F_DWBH 0101 and F_CODE C1 tie u1 to
	 * the unit name and ACZRZX row that later replies return. A second call with the same code
	 * must fail with -1.
	 */
	@BeforeAll
	public static void data() throws Exception {
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			for (String s : sql) conn.ExecuteSQL(s);
		} finally {
			conn.close();
		}
		JParamObject PO = TestServer.dbPO();
		String[][] user = { { "F_ZGBH", "u1" }, { "F_PASS", "Secret01" }, { "F_NAME", "用户一" }, { "F_ISROLE", "0" }, { "F_MANA", "0" },
				{ "UNIT_ID", "U01" }, { "F_DWBH", "0101" }, { "ADD_FIELDS", "F_CODE" }, { "F_CODE", "C1" } };
		for (String[] kv : user) PO.SetValueByParamName(kv[0], kv[1]);
		assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "addNewUser", PO)).getErrorCode());
		assertEquals(-1, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "addNewUser", PO)).getErrorCode(), "a user exists once");
	}

	/**
	 * Builds a PO for the given user in product P1, the product of system S1 in SYS_LIST.
	 */
	private static JParamObject userPO(String user) throws Exception {
		JParamObject PO = TestServer.dbPO();
		PO.SetValueByEnvName("UserName", user);
		PO.SetValueByEnvName("Product", "P1");
		return PO;
	}

	/**
	 * EnvRoot carries Product=P1 URL-encoded. GNQX_LOAD with FilePath and FileName makes the login
	 * reply include the menu file, filtered by the user's functions as the test below checks.
	 */
	private static String loginUrl(String user, String pass) {
		return "/CtrlService?action=login&DataBaseName=EAI&DBNO=01&EnvRoot=Product%3DP1&UserName=" + user + "&Password=" + pass
				+ "&GNQX_LOAD=1&FilePath=menu&FileName=menu.xml";
	}

	@Test
	public void webLoginLogoutAndUserCheck() throws Exception {
		// A cookie manager set as the JVM default lets HTTP clients that consult it carry the
		// session cookie between requests. It is cleared in finally so other tests run without it.
		CookieHandler.setDefault(new CookieManager());
		try {
			String body = TestServer.get(loginUrl("u1", "Secret01"));
			assertTrue(body.contains("\"tag\":\"1\"") && body.contains("\"UserCaption\":\"用户一\""), body);
			// funcList is the union of the direct grant 0101 and the role grant 01. Menu entries
			// for 0102 and 02 must therefore be missing.
			assertTrue(body.contains("\"funcList\":[\"01\",\"0101\"]"), body);
			assertTrue(body.contains("用户管理") && !body.contains("日志") && !body.contains("查询"), "the menu holds only the user's functions: " + body);
			assertTrue(body.contains("\"_sessionID2_\""), body);
			// A regex cuts the session id out of the JSON, and that id is the LOG_ID of the
			// SYS_LOGINLOG row.
			String session = body.replaceAll(".*\"_sessionID_\":\"([^\"]+)\".*", "$1");
			JConnection conn = JConnection.getInstance(TestServer.dbPO());
			try {
				java.sql.ResultSet rs = conn.createStatement().executeQuery("select F_ZGBH, F_XTBH, F_ETIME from SYS_LOGINLOG where LOG_ID = '" + session + "'");
				assertTrue(rs.next(), "login logged");
				assertEquals("u1 P1", rs.getString(1) + " " + rs.getString(2));
				// F_ETIME stays null until logoff fills it, which the count after LogoffProduct
				// checks.
				assertNull(rs.getString(3));
			} finally {
				conn.close();
			}
			assertTrue(((Map) UserManager.getDefault().getUserInfoMap()).containsKey("u1"), "online after login");
			TestServer.get("/CtrlService?action=gener&ObjectName=SecurityObject&MethodName=LogoffProduct&DataBaseName=EAI&DBNO=01&EnvRoot=UserName%3Du1");
			assertEquals("[1]", rows("select count(*) from SYS_LOGINLOG where F_ETIME is not null and LOG_ID = '" + session + "'"), "logoff time");
			assertFalse(((Map) UserManager.getDefault().getUserInfoMap()).containsKey("u1"), "offline after logoff");
			// ExitWeb answers OK, and CheckUserExist answers 1 for u1 and 0 for an unknown name.
			assertEquals("200 {\"result\":\"OK\"}", TestServer.get("/CtrlService?action=login&ExitWeb=1&DataBaseName=EAI&DBNO=01"));
			assertEquals("200 {\"result\":\"1\"}", TestServer.get("/CtrlService?action=login&CheckUserExist=1&UserName=u1&DataBaseName=EAI&DBNO=01"));
			assertEquals("200 {\"result\":\"0\"}", TestServer.get("/CtrlService?action=login&CheckUserExist=1&UserName=nobody&DataBaseName=EAI&DBNO=01"));
			// A wrong password still gets status 200, but the reply carries tag 0.
			String wrong = TestServer.get(loginUrl("u1", "wrong"));
			assertTrue(wrong.contains("\"tag\":\"0\""), wrong);
			// The menu is copied outside the web folder and then addressed with ../. Login must
			// still succeed, but the reply must hold no MenuJson.
			java.nio.file.Files.copy(new File("src/main/webapp/menu/menu.xml").toPath(), new File("target/menu-outside.xml").toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			String outside = TestServer.get(loginUrl("u1", "Secret01").replace("FileName=menu.xml", "FileName=../../../../target/menu-outside.xml"));
			assertTrue(outside.contains("\"tag\":\"1\"") && !outside.contains("MenuJson"), "no menu from outside the web folder: " + outside);
		} finally {
			CookieHandler.setDefault(null);
		}
	}

	@Test
	public void loginRulesAndLogoff() throws Exception {
		JParamObject PO = userPO("u1");
		// The login reply carries named objects: the unit row for U01, the ACZRZX row matched
		// through F_CODE, the BSCONF values and P1's SYS_PRODUCT_ENV values.
		PO.SetValueByParamName("UserPass", "Secret01");
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "loginProduct", PO);
		assertEquals(0, RO.getErrorCode(), RO.getErrorString());
		assertEquals("总部", ((StubObject) RO.getResponseObject("SYS_UNITS")).getString("UNIT_MC", null));
		assertEquals("中心一", ((StubObject) RO.getResponseObject("ACZRZX")).getString("F_STMC", null));
		assertEquals("T1", ((StubObject) RO.getResponseObject("BSCONF")).getString("XBRL_TAXON_ID", null));
		assertEquals("index.html", ((StubObject) RO.getResponseObject("ProductEnv")).getString("HOME", null));

		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			// F_YHZT 1 freezes u1, and the frozen message comes back as the response object. The
			// finally block resets the flag before closing because every later login of u1 needs
			// it.
			conn.ExecuteSQL("update BSUSER set F_YHZT = '1' where F_ZGBH = 'u1'");
			PO = userPO("u1");
			PO.SetValueByParamName("UserPass", "Secret01");
			RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "loginProduct", PO);
			assertEquals("-1 该用户被冻结/停用,不能登录系统.", RO.getErrorCode() + " " + RO.getResponseObject());
		} finally {
			conn.ExecuteSQL("update BSUSER set F_YHZT = '0' where F_ZGBH = 'u1'");
			conn.close();
		}
		PO = userPO("u1");
		PO.SetValueByParamName("UserPass", "Secret01");
		// With checkLoginTime on, a window from 00:00 to 00:00 is expected to leave the current
		// time outside, so the login is refused.
		PO.SetValueByParamName("checkLoginTime", "1");
		PO.SetValueByParamName("startTime", "00:00");
		PO.SetValueByParamName("endTime", "00:00");
		RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "loginProduct", PO);
		assertTrue(RO.getErrorCode() == -1 && RO.getResponseObject().toString().startsWith("不在允许登录的时间段内"), "outside the login hours");

		JParamObject quoted = TestServer.dbPO();
		// Adds a user whose code contains a single quote, with password 0, to check that login and
		// its log row cope with the quote.
		for (String name : new String[] { "F_ZGBH", "F_PASS", "F_ISROLE", "F_MANA" }) quoted.SetValueByParamName(name, name.equals("F_ZGBH") ? "o'k" : "0");
		assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "addNewUser", quoted)).getErrorCode());
		PO = userPO("o'k");
		PO.SetValueByParamName("UserPass", "0");
		PO.setValue("_sessionID_", "Q-1");
		assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "loginProduct", PO)).getErrorCode());
		assertEquals("[o'k]", rows("select F_ZGBH from SYS_LOGINLOG where LOG_ID = 'Q-1'"), "a name with a quote is logged");

		// Login gives 0 for the configured database and -1 when DBNO points at 99.
		assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "Login", TestServer.dbPO())).getErrorCode());
		JParamObject bad = TestServer.dbPO();
		bad.SetValueByEnvName("DBNO", "99");
		assertEquals(-1, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "Login", bad)).getErrorCode());

		// initApplication with an empty user lists the databases, EAI first. With
		// LoadPackageStub=1 it also returns the package stub map, which has a classes entry.
		JParamObject app = userPO("");
		app.SetValueByParamName("LoadPackageStub", "1");
		RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "initApplication", app);
		assertEquals("EAI", ((StubObject) ((List) RO.getResponseObject("DatabaseList")).get(0)).getString("dataStorageId", null));
		assertNotNull(((Map) RO.getResponseObject("PackageStub")).get("classes"));
	}

	@Test
	public void passwordsAndUsers() throws Exception {
		// changeUserPass needs the right old password. A wrong one gives the wrong-old-password
		// message, and the right one changes it to Other02, stored as makeCNPCDarkPass of user
		// code and password.
		JParamObject PO = userPO("u1");
		PO.SetValueByParamName("ZGBH", "u1");
		PO.SetValueByParamName("OLDPASS", "bad");
		PO.SetValueByParamName("NEWPASS", "Other02");
		assertEquals("源密码不正确或用户不存在", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "changeUserPass", PO)).getErrorString());
		PO.SetValueByParamName("OLDPASS", "Secret01");
		assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "changeUserPass", PO)).getErrorCode());
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			java.sql.ResultSet rs = conn.createStatement().executeQuery("select F_PASS from BSUSER where F_ZGBH = 'u1'");
			rs.next();
			assertEquals(JCommonFunction.makeCNPCDarkPass("u1", "Other02"), rs.getString(1));
		} finally {
			conn.close();
		}
		// reSetUserPass sets F_PASS without the old password and puts back Secret01, which the
		// other tests log in with.
		PO.SetValueByParamName("F_ZGBH", "u1");
		PO.SetValueByParamName("F_PASS", "Secret01");
		assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "reSetUserPass", PO)).getErrorCode());
		// checkUserPassword reads the password from the environment value UserPass, not from the
		// parameter of that name.
		PO.SetValueByEnvName("UserPass", "Secret01");
		assertEquals(Boolean.TRUE, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkUserPassword", PO)).getResponseObject());
	}

	@Test
	public void functionRights() throws Exception {
		// u1's own list is 01 through R1 plus 0101 direct. The all list holds every BSGNZD code.
		// getProductFunction keeps the functions of systems in product P1, so 02 of S2 drops out.
		JParamObject PO = userPO("u1");
		assertEquals("[01, 0101]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUserFunctionLimitList", PO)).getResponseObject().toString());
		assertEquals("[01, 0101]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUserFunctionLimit", PO)).getResponseObject().toString());
		assertEquals("[01, 0101, 0102, 02]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getAllFunctionLimitList", PO)).getResponseObject().toString());
		assertEquals("[01, 0101, 0102]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getProductFunction", PO)).getResponseObject().toString());
		PO.SetValueByParamName("F_GNBH", "0101");
		assertEquals(Boolean.TRUE, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkUserFunctionLimit", PO)).getResponseObject());
		PO.SetValueByParamName("F_GNBH", "02");
		assertEquals(Boolean.FALSE, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkUserFunctionLimit", PO)).getResponseObject(),
				"a user without the function");
		// This method returns XML text directly rather than a JResponseObject, with RS elements
		// carrying the BSGNZD columns.
		String xml = (String) EAI.DAL.IOM("SecurityObject", "getUserFunctionLimitDetail", PO);
		assertTrue(xml.contains("<RS F_GNBH=\"0101\" F_GNMC=\"用户管理\" F_XTBH=\"S1\" />"), xml);
		// The SecurityContext maps each user to function code and function name.
		Map names = ((com.jaltatec.service.security.SecurityContext) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUserFunctionLimitMap", PO))
				.getResponseObject()).getUserFunctionMap("u1");
		assertEquals("系统管理", names.get("01"));
	}

	@Test
	public void dataRights() throws Exception {
		JParamObject PO = userPO("u1");
		// A grant covers longer codes that begin with it, so 0105 falls under u1's grant 01 at
		// flag position 0. Error code 1 means access is granted.
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "getAccessController1", PO, "DEPT", "0105", Integer.valueOf(0));
		assertEquals(1, RO.getErrorCode(), "code 0105 is under the grant 01");
		// 0201 lies under R1's grant 02, but that grant sets F_G1 and not F_G0, so flag 0 is
		// denied.
		RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "getAccessController1", PO, "DEPT", "0201", Integer.valueOf(0));
		assertEquals(0, RO.getErrorCode(), "the role's grant 02 has right 1, not 0");
		// User and role grants are merged into one ten-character string per code, with position n
		// standing for F_Gn. So 01 has a 1 first, and 02 has a 1 second.
		assertEquals("{01=1000000000, 02=0100000000}", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUserDataLimit", PO, "DEPT")).getResponseObject().toString());
		// The result is a SQL condition. For flag 1 only codes under 02 qualify, leaving 0201 in
		// SYS_DWZD.
		String condition = (String) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getAccessController3", PO, "DEPT", null, Integer.valueOf(1))).getResponseObject();
		assertEquals("[0201]", rows("select F_DWBM from SYS_DWZD where " + condition));
		// CheckDataLimit3 reads grant type, user, column and flag from these parameters. With flag
		// 0 only 0101, under grant 01, matches.
		PO.SetValueByParamName("psqxbh", "DEPT");
		PO.SetValueByParamName("pszgbh", "u1");
		PO.SetValueByParamName("pscol", "F_DWBM");
		PO.SetValueByParamName("pibzw", "0");
		assertEquals("[0101]", rows("select F_DWBM from SYS_DWZD where " + ((JResponseObject) EAI.DAL.IOM("SecurityService", "CheckDataLimit3", PO)).getResponseObject()));
		// CheckDataLimit4 compares exact codes. Given the literal '01' in place of a column, it
		// equals u1's grant on every row, so all three SYS_DWZD codes pass.
		PO.SetValueByParamName("pscol", "'01'");
		assertEquals("[0101, 0201, 0301]", rows("select F_DWBM from SYS_DWZD where " + ((JResponseObject) EAI.DAL.IOM("SecurityService", "CheckDataLimit4", PO)).getResponseObject()),
				"a flat dictionary needs the exact code");
		// u1 gets two DEPT grants, its own and R1's. The quoted code o'k must return an empty list
		// rather than break the query.
		List qx = (List) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkDataLimitList", PO, "u1", "DEPT", Integer.valueOf(0))).getResponseObject("qxList");
		assertEquals(2, qx.size());
		qx = (List) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkDataLimitList", PO, "o'k", "DEPT", Integer.valueOf(0))).getResponseObject("qxList");
		assertEquals(0, qx.size(), "a user code with a quote");
		// u1 is found for function 01 through role R1. With the extra where clause F_G0='1', one
		// user covers data code 0102: u1, through 01.
		EFDataSet users = (EFDataSet) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getOperUserByGNBH", setParam(PO, "F_GNBH", "01"))).getResponseObject();
		assertEquals("u1", users.getRowSet(0).getString("F_ZGBH", null), "the role's user");
		users = (EFDataSet) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getOperUserBySJBH", setParam(setParam(setParam(PO, "F_QXBH", "DEPT"), "F_SJBH", "0102"), "F_BZWWHERE", "F_G0='1'"))).getResponseObject();
		assertEquals(1, users.getRowCount());
	}

	/**
	 * Returns the same PO so several calls can be nested inside an argument.
	 */
	private static JParamObject setParam(JParamObject PO, String name, String value) {
		PO.SetValueByParamName(name, value);
		return PO;
	}

	/**
	 * Appends order by 1, so the query passed in must end where an order by may follow. The first
	 * column of every row is returned as a list string such as [0101, 0201].
	 */
	private static String rows(String query) throws Exception {
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			java.sql.ResultSet rs = conn.createStatement().executeQuery(query + " order by 1");
			List list = new java.util.ArrayList();
			while (rs.next()) list.add(rs.getString(1));
			return list.toString();
		} finally {
			conn.close();
		}
	}

	@Test
	public void userQueriesAndDomains() throws Exception {
		// CODE 0105 under DEPT with flag 0, GNBH 01 and ROLE R1 each lead to u1 alone.
		JParamObject PO = userPO("u1");
		PO.SetValueByParamName("CODE", "0105");
		PO.SetValueByParamName("psqxbh", "DEPT");
		PO.SetValueByParamName("pibzw", "0");
		assertEquals("[u1]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUsersByCode", PO)).getResponseObject().toString());
		PO.SetValueByParamName("GNBH", "01");
		assertEquals("[u1]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUsersByGnbh", PO)).getResponseObject().toString());
		PO.SetValueByParamName("ROLE", "R1");
		assertEquals("[u1]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUsersByRole", PO)).getResponseObject().toString());
		assertEquals("[u1]", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUsersByGnbhAndRoleAndCode", PO)).getResponseObject().toString());
		EFDataSet info = (EFDataSet) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "getUserInfo", PO)).getResponseObject();
		assertEquals("用户一", info.getRowSet(0).getString("F_NAME", null));
		// loginDomains nests data sets: unit U01's domain D1 contains project X1, and X1 contains
		// system S1.
		PO.SetValueByParamName("unitid", "U01");
		EFDataSet domains = (EFDataSet) ((JResponseObject) EAI.DAL.IOM("SecurityObject", "loginDomains", PO)).getResponseObject();
		assertEquals("域一 项目一 系统一", domains.getRowSet(0).getString("SYS_YMC", "") + " "
				+ domains.getRowSet(0).getDataSet("SYS_PROJECTS").getRowSet(0).getString("XMMC", "") + " "
				+ domains.getRowSet(0).getDataSet("SYS_PROJECTS").getRowSet(0).getDataSet("SYS_LIST").getRowSet(0).getString("SYS_MC", ""));
	}

	@Test
	public void unifiedAuthentication() throws Exception {
		// ESPCertServer is pointed at the test server's port so certificate checks come back to
		// this server over HTTP. The old port, SystemParameter.xml and LOGIN_CERT are restored in
		// finally.
		StubObject cert = EAIServer.getEAIServer("ESPCertServer");
		String port = cert.getString("port", null);
		cert.setString("port", TestServer.url().substring(TestServer.url().lastIndexOf(':') + 1));
		File params = new File(TestServer.webInf(), "config/SystemParameter.xml");
		try {
			JParamObject PO = userPO("u1");
			PO.SetValueByParamName("Product", "P1");
			PO.SetValueByParamName("UserName", "u1");
			PO.SetValueByParamName("UserPass", "Secret01");
			PO.SetValueByParamName("sessionIP", "127.0.0.5");
			PO.SetValueByParamName("sessionID", "T-1");
			PO.SetIntByParamName("IntervalTime", 30);
			JResponseObject RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "checkByUserAndPass", PO);
			assertEquals(0, RO.getErrorCode(), String.valueOf(RO.getResponseObject()));
			// The reply includes the name of u1's unit 0101 from SYS_DWZD.
			assertEquals("一部", ((Map) RO.getResponseObject()).get("F_DWMC"));
			assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkByUserAndPass", PO)).getErrorCode(), "again with the same session");
			RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "checkByTicket", PO);
			assertEquals(0, RO.getErrorCode(), String.valueOf(RO.getResponseObject()));
			// The ticket is bound to its IP: another address inside the range makes it invalid,
			// and an address outside the range gets the IP-range message.
			PO.SetValueByParamName("sessionIP", "127.0.0.6");
			assertEquals("令牌信息已失效！", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkByTicket", PO)).getResponseObject());
			PO.SetValueByParamName("sessionIP", "10.1.1.1");
			assertEquals("登录用户IP地址不在允许范围内！", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkByTicket", PO)).getResponseObject());
			JConnection conn = JConnection.getInstance(TestServer.dbPO());
			try {
				// After F_DLSJ of session T-1 is overwritten with 1000, the ticket must count as
				// expired even from its own IP.
				conn.ExecuteSQL("update SYS_LOGINSESSION set F_DLSJ = '1000' where F_HHID = 'T-1'");
			} finally {
				conn.close();
			}
			PO.SetValueByParamName("sessionIP", "127.0.0.5");
			assertEquals("令牌信息已失效！", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "checkByTicket", PO)).getResponseObject(), "an expired ticket");

			// With LOGIN_CERT 1, loginProduct also consults the cert server and returns its answer
			// as certMap.
			ParameterManager.getDefault().setSystemParam("LOGIN_CERT", "1");
			JParamObject login = userPO("u1");
			login.SetValueByParamName("UserPass", "Secret01");
			login.SetValueByParamName("sessionIP", "127.0.0.5");
			RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "loginProduct", login);
			assertEquals(0, RO.getErrorCode(), String.valueOf(RO.getResponseObject()));
			assertEquals("u1", ((Map) RO.getResponseObject("certMap")).get("UserName"), "checked by the cert server over HTTP");
		} finally {
			ParameterManager.getDefault().setSystemParam("LOGIN_CERT", "0");
			params.delete();
			cert.setString("port", port);
		}
	}

	@Test
	public void ldapDomainCheck() throws Exception {
		// An in-memory LDAP server listens on loopback port 0, so the system picks a free port,
		// read back through getListenPort. It holds admin and u1 under ou=people.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: cn=admin,ou=people,dc=example,dc=com", "objectClass: person", "cn: admin", "sn: a", "userPassword: adminpw");
		ldap.add("dn: cn=u1,ou=people,dc=example,dc=com", "objectClass: person", "cn: u1", "sn: u", "userPassword: ldappw");
		ldap.startListening();
		// The first LDAPServer stub is pointed at this server, and its url is restored in finally
		// before the server shuts down.
		StubObject server = (StubObject) PackageStub.getContentVector("LDAPServer").get(0);
		String url = server.getString("url", null);
		try {
			TestServer.url();
			server.setString("url", "ldap://127.0.0.1:" + ldap.getListenPort());
			server.setString("adminDN", "ou=people");
			server.setString("adminPass", "adminpw");
			JParamObject PO = userPO("u1");
			PO.SetValueByParamName("F_ZGBH", "u1");
			PO.SetValueByParamName("F_PASS", "ldappw");
			// u1's LDAP password ldappw differs from its database password. A wrong one gives the
			// username-or-password message.
			assertEquals(0, ((JResponseObject) EAI.DAL.IOM("SecurityObject", "VerifyUserADDomain", PO)).getErrorCode());
			PO.SetValueByParamName("F_PASS", "wrong");
			assertEquals("用户名或密码错误", ((JResponseObject) EAI.DAL.IOM("SecurityObject", "VerifyUserADDomain", PO)).getErrorString());
		} finally {
			server.setString("url", url);
			ldap.shutDown(true);
		}
	}

	@Test
	public void codeAndUnitServersAndTime() throws Exception {
		JParamObject PO = userPO("u1");
		CodeServer.setCodeEAIServer(PO, "UNITSVR", "0105");
		assertEquals("http://127.0.0.2:8081/eai/RemoteObject 02", PO.getServiceURL() + " " + PO.GetValueByEnvName("DBNO"));
		PO = userPO("u1");
		PO.SetValueByEnvName("UNIT_ID", "U01");
		UnitServer.setUnitEAIServer(PO, "UNITSVR");
		assertEquals("http://127.0.0.3:8082/eai/RemoteObject 03", PO.getServiceURL() + " " + PO.GetValueByEnvName("DBNO"));
		// The address lands in the PO only, and the registered UNITSVR entry keeps its own host.
		assertEquals("10.0.0.9", EAIServer.getEAIServer("UNITSVR").getString("host", null), "the registered server keeps its address");

		// The timestamp comes back as milliseconds in a string and must be within a minute of the
		// JVM clock.
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("SecurityObject", "getSystemTimestamp", userPO("u1"));
		assertTrue(Math.abs(Long.parseLong((String) RO.getResponseObject()) - System.currentTimeMillis()) < 60000);
		PO = userPO("u1");
		// LOOP is aimed at the test server's port and RemoteObject path, so ESPTimeUtil fetches
		// the server time over HTTP.
		PO.setEAIServer("LOOP");
		EAIServer.getEAIServer("LOOP").setString("port", TestServer.url().substring(TestServer.url().lastIndexOf(':') + 1));
		EAIServer.getEAIServer("LOOP").setString("path", "RemoteObject");
		long time = ESPTimeUtil.getSystemTimestamp(PO);
		assertTrue(Math.abs(time - System.currentTimeMillis()) < 60000, "the server's time over HTTP");
	}

	@Test
	public void mobileServerUrlBuiltFromItsItemWhenTheServerIsDown() throws Exception {
		callevo.bridge.classes.JResponseObject RO = (callevo.bridge.classes.JResponseObject) com.landalin.service.JRemoteInvokeService
				.RemoteObjectMethod(TestServer.url() + "/RemoteObject", "SecurityObject", "getMobileServerUrl",
						new callevo.dataobject.classes.JParamObject(), null);
		assertEquals(0, RO.ErrorCode, RO.ErrorString);
		assertEquals("http://127.0.0.1:1/eai/RemoteObject", RO.ResponseObject);
	}

	@Test
	public void sessionsAndOnlineUsers() throws Exception {
		// EAISessionManager stores plain key values. loginSession puts a LoginStub for u2 on the
		// PO and lists u2 as online, and logoutSession removes the listing. createLoginStub still
		// builds a stub from the PO afterwards.
		EAISessionManager sessions = EAISessionManager.getDefault();
		sessions.setObject("k", "v");
		assertEquals("v", sessions.getObject("k", null));
		JParamObject PO = userPO("u2");
		PO.SetValueByEnvName("UserCaption", "二");
		EAI.DAL.IOM("SessionManager", "loginSession", PO);
		assertEquals("u2", ((com.core.servlet.LoginStub) PO.getLoginStub()).getString("UserName", null));
		assertTrue(UserManager.getDefault().getUserInfoMap().containsKey("u2"));
		EAI.DAL.IOM("SessionManager", "logoutSession", PO);
		assertFalse(UserManager.getDefault().getUserInfoMap().containsKey("u2"));
		assertEquals("u2", SessionUtil.createLoginStub(PO).getString("UserName", null));
	}
}
