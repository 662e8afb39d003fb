/*
 * Checks, for each database type, which connection class JDALDBManagerObject creates, the URL,
 * properties and setup SQL it hands to JDBC, and SQL built by each type's toolkit. RecordingDriver
 * keeps the URL, connection properties and executed statements in static fields and answers
 * queries from rows queued in ROWS, so no database is contacted. connect() resets it first, so
 * those fields describe only the latest connection.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.core.xml.StubObject;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.dal.DALDBManagerObject.db2.JDALDB2DBObject;
import com.jaltatec.eai.service.dal.JDALDBManagerObject;
import com.jaltatec.pub.util.JCommonFunction;
import com.jaltatec.sql.JConnection;
import com.jaltatec.test.RecordingDriver;
import com.jaltatec.test.TestServer;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The connection objects DBManagerObject picks for each database type, up to the JDBC call, and
 * the SQL of their toolkits.
 */
public class DialectTest {

	@BeforeAll
	public static void recordOnly() throws Exception {
		TestServer.url();
		RecordingDriver.reset();
		// Real SQL Server and Oracle drivers are deregistered so DriverManager offers these URLs
		// to RecordingDriver; a registered real driver could claim them first.
		for (Driver driver : Collections.list(DriverManager.getDrivers()))
			if (!(driver instanceof RecordingDriver) && (driver.acceptsURL("jdbc:sqlserver://h") || driver.acceptsURL("jdbc:oracle:thin:@h:1:d")))
				DriverManager.deregisterDriver(driver);
	}

	static AccountStub account(String schema) {
		AccountStub account = new AccountStub();
		account.setString("UserId", "sa");
		account.setString("Userpass", "pw");
		// A null schema leaves the account without one, for the fallback cases tested below.
		if (schema != null) account.setString("schema", schema);
		return account;
	}

	static DataStorageStub storage(String type, String port) {
		DataStorageStub storage = new DataStorageStub();
		storage.setDBType(type);
		storage.setDBHost("dbhost");
		storage.setDBPort(port);
		storage.setDataBaseName("erp");
		return storage;
	}

	static JConnection connect(JParamObject PO, AccountStub account, DataStorageStub storage) throws Exception {
		RecordingDriver.reset();
		// The data-source stub is chosen from the storage's database type and decides the
		// connection class.
		JDataSourceStub type = JDALDBManagerObject.getDataSourceStub(storage);
		JConnection conn = JDALDBManagerObject.createConnection(type);
		// InitConnection builds the URL, opens the connection and runs the type's setup
		// statements, all recorded by the driver.
		conn.InitConnection(PO, type, account, storage);
		return conn;
	}

	static Map<String, Object> column(String name, String type) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("COLUMN_NAME", name);
		row.put("DATA_TYPE", type);
		return row;
	}

	@Test
	public void sqlServerUrlSchemaAndRangeSql() throws Exception {
		JParamObject PO = JParamObject.Create();
		JConnection conn = connect(PO, account(null), storage("sqlserver", "1433"));
		assertEquals("JDALSqlServerDBObject", conn.getClass().getSimpleName());
		// The SQL Server URL puts the database after "; DatabaseName=", and the account's UserId
		// becomes user.
		assertEquals("jdbc:sqlserver://dbhost:1433; DatabaseName=erp sa", RecordingDriver.url + " " + RecordingDriver.info.get("user"));
		// With no schema anywhere, setuser falls back to dbo, and dbo is also written to the env
		// dbOwner.
		assertEquals("[setuser 'dbo', set quoted_identifier off] dbo", RecordingDriver.SQL + " " + PO.GetValueByEnvName("dbOwner"));
		// For rows 10 to 20 the toolkit takes TOP 20 numbered by the query's own ORDER BY and
		// keeps ROWNUM>=10, so both bounds are inclusive.
		assertEquals("SELECT * FROM (SELECT TOP 20 row_number() OVER ( ORDER BY a) ROWNUM,  a FROM t ORDER BY a) TABLE_ALIAS WHERE TABLE_ALIAS.ROWNUM>=10",
				conn.getSQLToolkit().getRangeSql("SELECT a FROM t ORDER BY a", 10, 20));

		// The account's schema and the storage's schema are each used when set alone; env DBO wins
		// over both.
		connect(PO, account("acc"), storage("sqlserver", "1433"));
		assertEquals("setuser 'acc'", RecordingDriver.SQL.get(0), "the account's schema");
		DataStorageStub storage = storage("sqlserver", "1433");
		storage.setString("schema", "sto");
		connect(PO, account(null), storage);
		assertEquals("setuser 'sto'", RecordingDriver.SQL.get(0), "else the storage's");
		PO.SetValueByEnvName("DBO", "x");
		connect(PO, account("acc"), storage);
		assertEquals("setuser 'x'", RecordingDriver.SQL.get(0), "env DBO first");
	}

	@Test
	public void numericTypesFoldToNumber() throws Exception {
		for (String type : new String[] { "sqlserver", "sybase" }) {
			JConnection conn = connect(JParamObject.Create(), account(null), storage(type, "5000"));
			// The queued rows answer the metadata query; numeric, decimal, float and int all fold
			// to NUMBER, datetime becomes TIMESTAMP and names come back upper-case.
			RecordingDriver.ROWS.add(Arrays.asList(column("A", "numeric"), column("B", "DECIMAL"), column("C", "float"), column("D", "int"),
					column("E", "datetime"), column("F", "varchar")));
			List columns = conn.getSQLToolkit().getColumnMetaData(conn, "T", "dbo");
			List types = new ArrayList();
			for (Object column : columns) types.add(((StubObject) column).getString("DATA_TYPE", null));
			assertEquals("[NUMBER, NUMBER, NUMBER, NUMBER, TIMESTAMP, VARCHAR]", types.toString(), type);
		}
	}

	@Test
	public void emptyBlobsReadAsEmpty() throws Exception {
		JConnection mssql = connect(JParamObject.Create(), account(null), storage("sqlserver", "1433"));
		JConnection sybase = connect(JParamObject.Create(), account(null), storage("sybase", "5000"));
		// Each pair is a connection and a toolkit; the extra SQL Server toolkit class shares the
		// SQL Server connection.
		Object[][] toolkits = { { mssql, mssql.getSQLToolkit() }, { mssql, new com.jaltatec.eai.service.dal.DALDBManagerObject.sqlserver.JSqlServerSQLToolkit_bak() }, { sybase, sybase.getSQLToolkit() } };
		for (Object[] toolkit : toolkits) {
			Map<String, Object> row = new HashMap<String, Object>();
			// A zero-length stream must come back as a zero-length array, not null.
			row.put("PIC", new java.io.ByteArrayInputStream(new byte[0]));
			RecordingDriver.ROWS.add(Arrays.asList(row));
			byte[] data = (byte[]) ((com.jaltatec.sql.JSQLToolkit) toolkit[1]).selectBlobData((JConnection) toolkit[0], "T", "PIC", "ID=1");
			assertEquals(0, data.length, toolkit[1].getClass().getSimpleName());
		}
	}

	@Test
	public void sybaseConnectionAndPagedQueryWithItsParameters() throws Exception {
		JConnection conn = connect(JParamObject.Create(), account(null), storage("sybase", "5000"));
		// The Sybase URL takes the form jdbc:sybase:Tds:host:port/db, with CHARSET and
		// JCONNECT_VERSION passed as properties.
		assertEquals("jdbc:sybase:Tds:dbhost:5000/erp cp936 5", RecordingDriver.url + " " + RecordingDriver.info.get("CHARSET") + " "
				+ RecordingDriver.info.get("JCONNECT_VERSION"));
		RecordingDriver.SQL.clear();
		conn.getSQLToolkit().queryResultSetByRange(conn, "select F_BH, F_MC from T where F_BH like ? order by F_BH", new ArrayList(Arrays.asList("01%")), 11, 20);
		// Strips the no-convert tag and collapses any suffix on the temp table name so the
		// statement log compares against fixed text.
		String log = String.join("|", RecordingDriver.SQL).replace(JConnection.NO_CONVERT_TAG, "").replaceAll("#TEMP\\w+", "#TEMP");
		// For rows 11 to 20: set rowcount 20 caps the insert into a temp table numbered by
		// identity, the bound parameter is logged as ?1=01%, the cap is lifted, and the select
		// keeps ROWNUM >=11.
		assertEquals("set rowcount 20|select ROWNUM = identity(10), F_BH, F_MC into #TEMP from T where F_BH like ? order by F_BH|?1=01%"
				+ "|set rowcount 0|SELECT * FROM #TEMP where ROWNUM >=11", log);
	}

	@Test
	public void oracleUrlsClusterAndToolkit() throws Exception {
		JParamObject PO = JParamObject.Create();
		JConnection conn = connect(PO, account(null), storage("oracle", "1521"));
		assertEquals("jdbc:oracle:thin:@dbhost:1521:erp", RecordingDriver.url);
		StubObject driver = new StubObject();
		driver.setString("driverType", "oracle");
		StubObject target = new StubObject();
		target.setObject("dbHost", "dbhost");
		target.setObject("dbPort", "1521");
		target.setObject("dbSid", "erp");
		target.setObject("driver", driver);
		RecordingDriver.reset();
		// The connection test builds its URL from the driver type and the target's host, port and
		// sid.
		EAI.DAL.IOM("DALConfigObject", "testDataBaseConnect", PO, target);
		assertEquals("jdbc:oracle:thin:@dbhost:1521:erp", RecordingDriver.url, "the connection test fills the template");
		DataStorageStub cluster = storage("oracle", "1521");
		cluster.setString("DBCluster", "1");
		// Each host:port in the comma list becomes one address entry, with load_balance on and the
		// database name as service_name.
		cluster.setString("DBAddressList", "node1:1521,node2:1522");
		connect(PO, account(null), cluster);
		assertTrue(RecordingDriver.url.startsWith("jdbc:oracle:thin:@(description= (address_list =(address=(protocol=tcp)(host=node1)(port=1521))"
				+ "(address=(protocol=tcp)(host=node2)(port=1522))(load_balance=on))(connect_data =(server = dedicated)(service_name=erp)"), RecordingDriver.url);
		PO.SetValueByEnvName("ESP_DBParam", "1");
		PO.SetValueByEnvName("DBCluster", "1");
		PO.SetValueByEnvName("DataBaseName", "orcl");
		// With ESP_DBParam and DBCluster set in the environment, the URL switches to
		// //host:port/name and takes the name from env DataBaseName, orcl, instead of the
		// storage's erp.
		connect(PO, account(null), storage("oracle", "1521"));
		assertEquals("jdbc:oracle:thin:@//dbhost:1521/orcl", RecordingDriver.url);

		// The inner cut keeps ROWNUM <= 20 and the outer one ROWNUM_ >= 11, so both bounds are
		// inclusive.
		assertEquals("SELECT * FROM (SELECT TABLE_ALIAS.*, ROWNUM ROWNUM_ FROM (select a from t order by a) TABLE_ALIAS WHERE ROWNUM <= 20) TABLE_ALIAS "
				+ "WHERE TABLE_ALIAS.ROWNUM_ >= 11", conn.getSQLToolkit().getRangeSql("select a from t order by a", 11, 20));
		RecordingDriver.SQL.clear();
		conn.getSQLToolkit().SetUser(conn, "ERP");
		conn.getSQLToolkit().changePassword(conn, "u1", "p2");
		// Both statements double-quote the schema, user and password.
		assertEquals("[alter session set current_schema = \"ERP\", alter user \"u1\" identified by \"p2\"]", RecordingDriver.SQL.toString());
	}

	@Test
	public void sqlAnywhereAndDb2() throws Exception {
		JParamObject PO = JParamObject.Create();
		PO.SetValueByEnvName("UserName", "u1");
		PO.SetValueByEnvName("UserPass", "p1");
		PO.SetValueByEnvName("DataBaseName", "erp");
		PO.SetValueByEnvName("host", "dbhost");
		PO.SetValueByEnvName("port", "2638");
		connect(PO, account(null), storage("sqlanywhere", "2638"));
		// The SQL Anywhere user is the database name, an underscore and the env UserName, so erp
		// and u1 give erp_u1; the URL uses the Sybase Tds form.
		assertEquals("jdbc:sybase:Tds:dbhost:2638/erp erp_u1", RecordingDriver.url + " " + RecordingDriver.info.get("user"));
		// The password sent is the value JCommonFunction derives from the env user name and
		// password, not p1 itself.
		assertEquals(JCommonFunction.makeCNPCDarkPass("u1", "p1"), RecordingDriver.info.get("password"));
		// Unlike SQL Server, setuser quotes dbo with double quotes.
		assertEquals("[setuser \"dbo\", set quoted_identifier off]", RecordingDriver.SQL.toString());

		// DB2 is checked only for the connection class, without connecting.
		assertTrue(JDALDBManagerObject.createConnection(JDALDBManagerObject.getDataSourceStub(storage("db2", "50000"))) instanceof JDALDB2DBObject);
	}
}
