/*
 * Tests the data access layer against a local MariaDB schema named eai, using the connection
 * settings that TestServer.dbPO() supplies. Each test opens its own JConnection from a parameter
 * object and closes it in a finally block, so a failed assertion still releases the connection.
 * The query helper turns a single-value select into a string and is shared by most checks. The
 * tests seed or create the rows and tables they assert on, inside the shared eai schema and the
 * server's WEB-INF configuration files.
 */
package com.jaltatec.eai.service.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.meta.ProductDBManager;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.ConfigStub;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.eai.service.dal.DALDBManagerObject.mysql.JDALMysqlDBObject;
import com.jaltatec.sql.JConnection;
import com.jaltatec.sql.JSQLToolkit;
import com.jaltatec.test.TestServer;

import callevo.sql.classes.ConvertSQL;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The database layer on the local MariaDB.
 */
public class DatabaseTest {

	/**
	 * Returns column 1 of the first row as a string, or null when the select yields no row. The
	 * statement and result set are handed back through JConnection.BackStatement before returning,
	 * so callers only have to close the connection.
	 */
	private static String query(JConnection conn, String sql) throws Exception {
		Statement st = conn.createStatement();
		ResultSet rs = conn.executeQuery(st, sql);
		String value = rs.next() ? rs.getString(1) : null;
		JConnection.BackStatement(st, rs);
		return value;
	}

	/**
	 * Checks that the PO's account resolves to the MySQL-dialect connection in schema eai, that a
	 * connection built from bare stubs also works, and that an unknown DBNO fails with a message
	 * naming it.
	 */
	@Test
	public void connectionByAccountOfThePO() throws Exception {
		JParamObject PO = TestServer.dbPO();
		JConnection conn = JConnection.getInstance(PO);
		try {
			assertTrue(conn instanceof JDALMysqlDBObject);
			assertEquals("MYSQL", conn.getDataBaseType());
			assertEquals("eai", query(conn, "select database()"));
			// The dbOwner value eai is the prefix DBTools puts before object names, so SYS_OPLOG
			// is expected as eai.SYS_OPLOG.
			assertEquals("eai", PO.GetValueByEnvName("dbOwner"));
			assertEquals("eai.SYS_OPLOG", com.jaltatec.db.DBTools.getDBAObject(PO, "SYS_OPLOG"));
			com.jaltatec.dbservice.data.AccountStub account = new com.jaltatec.dbservice.data.AccountStub();
			account.setString("UserId", "root");
			account.setString("DBURL", "jdbc:mysql://${host}:${port}/${database}");
			com.jaltatec.dbservice.data.DataStorageStub storage = new com.jaltatec.dbservice.data.DataStorageStub();
			storage.setDBType("mysql");
			storage.setDBHost("127.0.0.1");
			storage.setDBPort("3306");
			storage.setDataBaseName("eai");
			// createConnection only builds the connection object from the data source stub.
			// InitConnection must follow with the account and storage stubs before the first query
			// is run.
			JConnection plain = JDALDBManagerObject.createConnection(JDALDBManagerObject.getDataSourceStub(storage));
			plain.InitConnection(JParamObject.Create(), JDALDBManagerObject.getDataSourceStub(storage), account, storage);
			assertEquals("eai", query(plain, "select database()"), "a URL without a query");
			plain.close();
			// This stub is keyed by the same placeholder names the URL template uses. The only
			// assertion is that DatabaseManager hands back a database object for it.
			StubObject edb = new StubObject();
			for (String[] kv : new String[][] { { "${type}", "mysql" }, { "${host}", "h" }, { "${port}", "1" }, { "${database}", "d" } }) edb.setString(kv[0], kv[1]);
			assertNotNull(com.jaltatec.service.edb.DatabaseManager.getDefault().getDatabase(edb));
		} finally {
			conn.close();
		}
		// The PO is changed only after the first connection is closed. With DBNO 99, getInstance
		// must throw, and its message must contain DBNO=99 so the failing account can be
		// identified.
		PO.SetValueByEnvName("DBNO", "99");
		Exception e = assertThrows(Exception.class, () -> JConnection.getInstance(PO));
		assertTrue(e.getMessage().contains("DBNO=99"), e.getMessage());
	}

	/**
	 * Runs the toolkit against a scratch table T_TOOLKIT holding IDs 1 to 5 with names n1 to n5.
	 * It then checks, in turn, table copying, paging, metadata, blob access, column alteration,
	 * server time and schema switching.
	 */
	@Test
	public void mysqlToolkitOnMariaDB() throws Exception {
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		JSQLToolkit toolkit = conn.getSQLToolkit();
		try {
			// Dropping first lets a table left behind by an earlier interrupted run not break the
			// create.
			conn.ExecuteSQL("drop table if exists T_TOOLKIT");
			conn.ExecuteSQL("create table T_TOOLKIT (ID int primary key, NAME varchar(20), PIC blob, D_AT datetime)");
			for (int i = 1; i <= 5; i++) conn.ExecuteSQL("insert into T_TOOLKIT (ID, NAME) values (" + i + ", 'n" + i + "')");
			// The copy is normally absent at this point, so DropTable has to tolerate a missing
			// table for the test to proceed.
			toolkit.DropTable(conn, "T_TOOLKIT_COPY");
			// The count check right after expects zero rows although the source holds five, so
			// CreateTempTable copies structure only.
			toolkit.CreateTempTable(conn, "T_TOOLKIT", "T_TOOLKIT_COPY");
			assertEquals("0", query(conn, "select count(*) from T_TOOLKIT_COPY"));
			toolkit.DropTable(conn, "T_TOOLKIT_COPY");
			// After the drop, metadata lookup of the vanished table must return an empty list
			// rather than throw.
			assertEquals(0, toolkit.getTableMetaData(conn, "T_TOOLKIT_COPY", null).size());

			// The filter ID > 1 leaves IDs 2, 3, 4 and 5. The expected [4, 5] is the second pair
			// of these, so the trailing arguments 2 and 1 select a two-row page after the first
			// one.
			ResultSet rs = toolkit.queryResultSetByPage(conn, "select ID from T_TOOLKIT where ID > ? order by ID",
					new ArrayList(Arrays.asList(1)), 2, 1);
			List ids = new ArrayList();
			while (rs.next()) ids.add(rs.getInt(1));
			rs.close();
			assertEquals("[4, 5]", ids.toString());
			// The range 3 to 4 over IDs 1 to 5 must begin at ID 3, so the start bound counts rows
			// from one.
			assertEquals("3", query(conn, toolkit.getRangeSql("select ID from T_TOOLKIT order by ID", 3, 4)));

			assertEquals("T_TOOLKIT", ((StubObject) toolkit.getObjectMetaData(conn, "T_TOOLKIT", null).get(0)).getString("TABLE_NAME", null));
			// Column metadata is mapped onto generic names: the int ID reports DATA_TYPE NUMBER
			// and NULLABLE N as a primary key. Columns come back in table order, which is why
			// index 2 is PIC.
			List columns = toolkit.getColumnMetaData(conn, "T_TOOLKIT", "eai");
			StubObject id = (StubObject) columns.get(0);
			assertEquals("ID NUMBER N", id.getString("COLUMN_NAME", "") + " " + id.getString("DATA_TYPE", "") + " " + id.getString("NULLABLE", ""));
			assertEquals("BLOB", ((StubObject) columns.get(2)).getString("DATA_TYPE", null));
			// MySQL names the primary key index PRIMARY. The stub adds UNIQUENESS UNIQUE and a
			// COLUMN list of the key's columns.
			StubObject index = (StubObject) toolkit.getIndexMetaData(conn, "T_TOOLKIT", "eai").get(0);
			assertEquals("PRIMARY UNIQUE [ID]", index.getString("INDEX_NAME", "") + " " + index.getString("UNIQUENESS", "") + " " + index.getObject("COLUMN", null));

			// A write followed by a read on row 1 must return the same three bytes.
			toolkit.updateBlobData(conn, "T_TOOLKIT", "PIC", "ID=1", new byte[] { 1, 2, 3 });
			assertEquals("[1, 2, 3]", Arrays.toString((byte[]) toolkit.selectBlobData(conn, "T_TOOLKIT", "PIC", "ID=1")));
			// The plain columns and their values are given as SQL text. The blob column goes
			// separately by name with its value, and the where clause ID=2 locates the new row for
			// the blob write.
			toolkit.insertBlobData(conn, "T_TOOLKIT", "ID,NAME", new String[] { "PIC" }, "2,'x'", "ID=2", new Object[] { new byte[] { 9 } });
			assertEquals("x", query(conn, "select NAME from T_TOOLKIT where ID=2"));
			// Row 3 never had PIC written, so its SQL NULL must read back as null.
			assertNull(toolkit.selectBlobData(conn, "T_TOOLKIT", "PIC", "ID=3"));
			// An empty array must be stored as a zero-length blob, not as NULL. Both
			// selectBlobData and getBlogData, which reads from an open result set, must then give
			// length 0.
			toolkit.updateBlobData(conn, "T_TOOLKIT", "PIC", "ID=4", new byte[0]);
			ResultSet blob = conn.createStatement().executeQuery("select PIC from T_TOOLKIT where ID=4");
			blob.next();
			assertEquals("0 0", ((byte[]) toolkit.selectBlobData(conn, "T_TOOLKIT", "PIC", "ID=4")).length + " " + ((byte[]) toolkit.getBlogData(blob, "PIC")).length, "an empty blob");
			// The fragment is appended directly after the table name, so getAlterSql has to supply
			// its own leading space. The information_schema count confirms that D_AT now has a
			// default.
			conn.ExecuteSQL("alter table T_TOOLKIT" + toolkit.getAlterSql("D_AT", 0, 0, "CURRENT_TIMESTAMP", "D", "1"));
			assertEquals("1", query(conn, "select count(*) from information_schema.columns where table_name = 'T_TOOLKIT' and column_name = 'D_AT' and column_default is not null"));
			// Allows up to one minute between the database clock and the JVM clock.
			assertTrue(Math.abs(toolkit.getSystemTimestamp(conn).getTime() - System.currentTimeMillis()) < 60000);
			// SetUser changes the session's current schema, as the next select shows. It runs last
			// because any later statement on this connection would run in information_schema.
			toolkit.SetUser(conn, "information_schema");
			assertEquals("information_schema", query(conn, "select database()"));
		} finally {
			conn.close();
		}
	}

	/**
	 * For oracle, ConvertSQL turns isnull into nvl, getdate() into sysdate and len into length. It
	 * also drops a leading -- comment line and the # temp marker. For SYBASE the same text must
	 * pass through unchanged.
	 */
	@Test
	public void sqlConversionAndTempTables() throws Exception {
		assertEquals("select nvl(A,0), sysdate, length(B) from T",
				ConvertSQL.convertSQL("db", "oracle", "--comment\nselect isnull(A,0), getdate(), len(B) from #T"));
		assertEquals("select isnull(A,0) from #T", ConvertSQL.convertSQL("db", "SYBASE", "select isnull(A,0) from #T"));
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		// JConvertSql reads the dialect from the connection, so on MySQL isnull becomes ifnull and
		// getdate() becomes now(). The owner form eai..T collapses to eai.T.
		assertEquals("select ifnull(A,0), now() from eai.T", com.jaltatec.eai.service.JConvertSql.convertSql(conn, "select isnull(A,0), getdate() from eai..T"));
		// Text marked by setSQLNoConvert must come back from convertSQL exactly as written,
		// without the marker.
		assertEquals("DROP INDEX I on T", conn.convertSQL(JConnection.setSQLNoConvert("DROP INDEX I on T")));
		try {
			JParamObject PO = TestServer.dbPO();
			// The returned name has the leading # removed, and later SQL must use this returned
			// name, TMP_A.
			String table = TempTableManager.createTmpTable(conn, PO, "#TMP_A", "(ID int, NAME varchar(10))", "", "ID");
			assertEquals("TMP_A", table);
			conn.ExecuteSQL("insert into TMP_A values (1,'a')");
			assertEquals("1", query(conn, "select count(*) from TMP_A"));
			// The com.landalin variant takes a callevo parameter object built from the same PO.
			// Here it is given unique instead of an empty string as the fourth argument.
			table = com.landalin.pub.util.TempTableManager.createTmpTable(conn, callevo.dataobject.classes.JParamObject.getParamObject(PO), "#TMP_B", "(ID int)", "unique", "ID");
			assertEquals("TMP_B", table);
			// dropTable accepts a comma-separated list, which removes both tables in one call.
			TempTableManager.dropTable(conn, PO, "TMP_A,TMP_B");
			// With auto-commit switched off, a create that fails on an unknown column type must
			// throw from both variants. It must also leave auto-commit off, as the caller set it.
			conn.setAutoCommit(false);
			assertThrows(Exception.class, () -> TempTableManager.createTmpTable(conn, PO, "#TMP_C", "(ID nosuchtype)", "", ""));
			assertThrows(Exception.class, () -> com.landalin.pub.util.TempTableManager.createTmpTable(conn, callevo.dataobject.classes.JParamObject.getParamObject(PO), "#TMP_C", "(ID nosuchtype)", "", ""));
			assertTrue(!conn.getAutoCommit(), "auto-commit given back after a failed create");
			conn.setAutoCommit(true);
			// The pattern TMP_% must find nothing, which shows that the failed creates left no
			// table and that both earlier tables were dropped.
			assertEquals(0, conn.getSQLToolkit().getTableMetaData(conn, "TMP_%", null).size());
		} finally {
			conn.close();
		}
	}

	/**
	 * Loads, tests, saves and restores the database configuration through DALConfigObject, then
	 * covers driver listing, generic config files, system parameters and storage items.
	 */
	@Test
	public void configObjectOnTheRunningServer() throws Exception {
		JParamObject PO = TestServer.dbPO();
		// The gener action invokes the named object and method over HTTP. The JSON reply must
		// carry the DBNO 01 row for the eai MySQL database.
		String json = TestServer.get("/CtrlService?action=gener&ObjectName=DALConfigObject&MethodName=loadDBConfigDataSet&selfJson=2");
		assertTrue(json.contains("\"DBNO\":\"01\"") && json.contains("\"DataBase\":\"eai\"") && json.contains("\"DBType\":\"mysql\""), json);

		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("DALConfigObject", "loadDBConfigDataSet", PO);
		EFDataSet set = (EFDataSet) RO.getResponseObject();
		EFRowSet row = set.getRowSet(0);
		// testDBConnection answers through its error code and string: 0 and connect successful
		// with the loaded row. After the port is set to 1 it gives -1 and connect fail.
		RO = (JResponseObject) EAI.DAL.IOM("DALConfigObject", "testDBConnection", PO, row);
		assertEquals("0 connect successful", RO.getErrorCode() + " " + RO.getErrorString());
		row.putString("DBPort", "1");
		RO = (JResponseObject) EAI.DAL.IOM("DALConfigObject", "testDBConnection", PO, row);
		assertEquals("-1 connect fail", RO.getErrorCode() + " " + RO.getErrorString());

		// Both XML files are read before saving so the finally block can write back their exact
		// bytes whatever the assertions do.
		File accounts = new File(TestServer.webInf(), "config/AccountSet.xml");
		File storages = new File(TestServer.webInf(), "config/StorageService.xml");
		byte[] accountText = Files.readAllBytes(accounts.toPath());
		byte[] storageText = Files.readAllBytes(storages.toPath());
		try {
			// The row still holds port 1 from the failing check, so it is set back to 3306 before
			// saving. Otherwise the stored configuration could not connect.
			row.putString("DBPort", "3306");
			row.putString("DBCaption", "改名");
			EAI.DAL.IOM("DALConfigObject", "saveDBConfigDataSet", PO, set);
			set = (EFDataSet) ((JResponseObject) EAI.DAL.IOM("DALConfigObject", "loadDBConfigDataSet", PO)).getResponseObject();
			// Reloading must show the new caption and port and keep the user root that the row
			// already had.
			assertEquals("改名 3306 root", set.getRowSet(0).getString("DBCaption", "") + " " + set.getRowSet(0).getString("DBPort", "")
					+ " " + set.getRowSet(0).getString("DBUser", ""));
			assertNotNull(JConnection.getInstance(PO), "the saved configuration still connects");
		} finally {
			Files.write(accounts.toPath(), accountText);
			Files.write(storages.toPath(), storageText);
		}

		// The mysql driver stub comes first in the list. It becomes the driver of a target
		// description made of host, port, database id and system user.
		List types = (List) ((JResponseObject) EAI.DAL.IOM("DALConfigObject", "initDatabaseTypeListNew", PO)).getResponseObject();
		assertEquals("mysql", ((StubObject) types.get(0)).getString("driverType", null));
		StubObject target = new StubObject();
		target.setObject("dbHost", "127.0.0.1");
		target.setObject("dbPort", "3306");
		target.setObject("dbSid", "eai");
		target.setObject("sysUser", "root");
		target.setObject("driver", types.get(0));
		// Unlike testDBConnection, testDataBaseConnect signals success with error code 1. It hands
		// back the opened java.sql.Connection, which the caller must close.
		RO = (JResponseObject) EAI.DAL.IOM("DALConfigObject", "testDataBaseConnect", PO, target);
		assertEquals(1, RO.getErrorCode());
		((java.sql.Connection) RO.getResponseObject()).close();

		// saveConfig and saveSysVariableConfig create these two files. The finally block deletes
		// them, and the Package/config folder as well when it ends up empty, since File.delete
		// removes only empty folders.
		File params = new File(TestServer.webInf(), "config/SystemParameter.xml");
		File saved = new File(TestServer.webInf(), "classes/Package/config/TestCfg.xml");
		try {
			StubObject item = new StubObject();
			item.setString("id", "a");
			EAI.DAL.IOM("DALConfigObject", "saveConfig", PO, "TestCfg", Arrays.asList(item));
			List back = (List) ((JResponseObject) EAI.DAL.IOM("DALConfigObject", "loadConfig", PO, "TestCfg")).getResponseObject();
			// loadConfig returns the stubs saved under the name TestCfg, with the id key read back
			// through getID.
			assertEquals("a", ((StubObject) back.get(0)).getID());
			Map map = new HashMap();
			map.put("TestParam", "42");
			// One save must be visible in three places: ParameterManager in memory, the map from
			// loadSysVariableConfig, and a value attribute in SystemParameter.xml.
			EAI.DAL.IOM("DALConfigObject", "saveSysVariableConfig", PO, map);
			assertEquals("42", ParameterManager.getDefault().getSystemParam("TestParam"));
			Map loaded = (Map) ((JResponseObject) EAI.DAL.IOM("DALConfigObject", "loadSysVariableConfig", PO)).getResponseObject();
			assertEquals("42", loaded.get("TestParam"));
			assertTrue(Files.readString(params.toPath()).contains("value=\"42\""));
			// An unknown parameter reads as an empty string, not null.
			assertEquals("", ParameterManager.getDefault().getSystemParam("NoSuchParam"));
		} finally {
			params.delete();
			saved.delete();
			saved.getParentFile().delete();
		}
		// Storage items come back as DataStorageStub objects, and the first one names the eai
		// database.
		List storagesLoaded = (List) ((JResponseObject) EAI.DAL.IOM("DALConfigObject", "loadStorageItems", PO)).getResponseObject();
		assertEquals("eai", ((com.jaltatec.dbservice.data.DataStorageStub) storagesLoaded.get(0)).getDataBaseName());
	}

	/**
	 * Checks that BSCONF rows are read into a config data set and copied into a PO, then checks
	 * the database that a product maps to.
	 */
	@Test
	public void configTablesAndProductDatabase() throws Exception {
		JParamObject PO = TestServer.dbPO();
		JConnection conn = JConnection.getInstance(PO);
		try {
			// BSCONF is emptied so the one inserted row is the only config value.
			conn.ExecuteSQL("delete from BSCONF");
			conn.ExecuteSQL("insert into BSCONF (F_VKEY, F_VAL, F_NOTE, F_TYPE) values ('SYS_NAME', ' 测试 ', 'n', 'C')");
			ConfigStub.removeAllConfigData();
			// The stored value has spaces around it, and getConfigValue is expected to return it
			// trimmed. A third argument selects another column, here F_NOTE.
			EFDataSet config = ConfigStub.getConfigData(conn, "BSCONF");
			assertEquals("测试", ConfigStub.getConfigValue(config, "SYS_NAME"));
			assertEquals("n", ConfigStub.getConfigValue(config, "SYS_NAME", "F_NOTE"));
			ConfigStub.configData2ParamObject(PO, conn, "BSCONF");
			assertEquals("测试", PO.GetValueByEnvName("SYS_NAME"));
		} finally {
			conn.close();
		}
		// For product TESTPRODUCT the test expects DataBaseName EAI and DBNO 01 after
		// resetToProductDB.
		JParamObject product = JParamObject.Create();
		product.SetValueByEnvName("Product", "TESTPRODUCT");
		ProductDBManager.resetToProductDB(product);
		assertEquals("EAI/01", product.GetValueByEnvName("DataBaseName") + "/" + ProductDBManager.getDBNOByProduct(product));
	}

	/**
	 * Writes one operation log row through OperationLogService and reads it back by the session
	 * id.
	 */
	@Test
	public void operationLogRows() throws Exception {
		JParamObject PO = TestServer.dbPO();
		PO.SetValueByEnvName("UserName", "admin");
		PO.SetValueByEnvName("Product", "EAI");
		// The session id set here becomes the row's LOG_ID, which the select below uses to find
		// it.
		PO.setValue("_sessionID_", "S-OPLOG");
		StubObject log = new StubObject();
		log.setString("F_GNBH", "0101");
		log.setString("F_GNMC", "用户'管理");
		log.setString("F_STR01", "x");
		// User and product come from the PO's environment values, and F_CLIENT is expected to be
		// web. The quote inside the function name must be stored unchanged.
		JResponseObject RO = (JResponseObject) EAI.DAL.IOM("OperationLogService", "writeOperationLog", PO, Arrays.asList(log));
		assertEquals(0, RO.getErrorCode());
		JConnection conn = JConnection.getInstance(PO);
		try {
			assertEquals("0101|用户'管理|admin|EAI|web|x", query(conn,
					"select concat_ws('|',F_GNBH,F_GNMC,F_USER,F_PRODUCT,F_CLIENT,F_STR01) from SYS_OPLOG where LOG_ID='S-OPLOG'"));
		} finally {
			conn.close();
		}
		// An empty list produces the message have no log to write instead of an insert.
		RO = (JResponseObject) EAI.DAL.IOM("OperationLogService", "writeOperationLog", PO, new ArrayList());
		assertEquals("have no log to write", RO.getErrorString());
	}

	/**
	 * Builds a menu from SYS_VERITY_TREE rows and checks that only functions the user holds
	 * appear.
	 */
	@Test
	public void menuTreeFromTheDatabase() throws Exception {
		JParamObject PO = TestServer.dbPO();
		JConnection conn = JConnection.getInstance(PO);
		try {
			conn.ExecuteSQL("delete from SYS_VERITY_TREE where MODULE_ID='M'");
			// Each row holds module, code, level, order, function code and caption. 0101 and 0102
			// sit under 01, and 010101 sits under 0101; only 0101 and 0102 carry function codes,
			// F1 and F2.
			String[] rows = { "'M','01',0,1,'','系统'", "'M','0101',1,1,'F1','用户'", "'M','0102',1,2,'F2','角色'",
					"'M','010101',2,1,'','新增'" };
			for (String row : rows) {
				conn.ExecuteSQL("insert into SYS_VERITY_TREE (MODULE_ID,VTREE_BH,VTREE_JS,VTREE_ORDER,VTREE_GNBH,VTREE_MC) values (" + row + ")");
			}
			// VTREE_ATTR holds semicolon-separated key=value pairs, and the url entry reappears as
			// the node's url.
			conn.ExecuteSQL("update SYS_VERITY_TREE set VTREE_ATTR='url=a.html;target=main' where VTREE_BH='0101'");
			// Only F1 is granted, so 0102 with F2 must be absent. The first RootNode entry is
			// expected to be 0101 with its child 010101.
			Map menu = LoadMenuFromDataBase.loadMenu(conn, PO, "M", Arrays.asList("F1"));
			List top = (List) ((Map) menu.get("package")).get("RootNode");
			assertTrue(top.toString().indexOf("角色") < 0, "only the functions the user holds");
			Map user = (Map) top.get(0);
			assertEquals("0101 用户 a.html", user.get("id") + " " + user.get("caption") + " " + user.get("url"));
			assertEquals("新增", ((Map) ((List) user.get("children")).get(0)).get("caption"));
		} finally {
			conn.close();
		}
	}
}
