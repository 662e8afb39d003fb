package com.jaltatec.eai.service.dal;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.eai.service.dal.DALDBManagerObject.JDataSourceStub;
import com.jaltatec.service.config.ConfigManager;
import com.jaltatec.sql.JConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

/**
 * The object "DBManagerObject": opens connections to the application databases. An account of
 * the WEB-INF configuration "AccountSet" (matched by env DataBaseName and DBNO) names its data
 * storage ("StorageService"), whose database type picks the connection object class from the
 * package block "databases" (item id = type, dbclass = class).
 */
public class JDALDBManagerObject extends JActiveObject {

	/**
	 * Built once from the package block; null until initDBList first runs.
	 */
	protected static List dataSourceStubList = null;

	public static synchronized void initDBList() {
		// Once built, the list is never reloaded.
		if (dataSourceStubList != null) return;
		List list = new ArrayList();
		Vector items = PackageStub.getContentVector("databases");
		for (int i = 0; items != null && i < items.size(); i++) {
			StubObject item = (StubObject) items.get(i);
			JDataSourceStub stub = new JDataSourceStub();
			stub.DataBaseType = item.getString("id", null);
			stub.dbclass = item.getString("dbclass", null);
			stub.classname = item.getString("class", null);
			try {
				stub.DBClass = Class.forName(stub.dbclass);
			} catch (Exception e) {
				// An entry whose connection class cannot be loaded is skipped, so its type counts
				// as unsupported.
				continue;
			}
			list.add(stub);
		}
		// Published only when complete, under the class lock.
		dataSourceStubList = list;
	}

	/**
	 * The connection class of the storage's database type; null for a type not configured.
	 */
	public static JDataSourceStub getDataSourceStub(DataStorageStub dataStorageStub) {
		initDBList();
		for (int i = 0; i < dataSourceStubList.size(); i++) {
			JDataSourceStub stub = (JDataSourceStub) dataSourceStubList.get(i);
			// The type match ignores case, and the first configured entry of a type wins.
			if (stub.DataBaseType.equalsIgnoreCase(dataStorageStub.getDBType())) return stub;
		}
		return null;
	}

	public static JConnection createConnection(JDataSourceStub dataSourceStub) throws Exception {
		// Every call makes a new connection object that is not yet opened. The class needs a
		// no-argument constructor.
		JConnection conn = (JConnection) dataSourceStub.DBClass.getDeclaredConstructor().newInstance();
		conn.setDataBaseType(dataSourceStub.DataBaseType);
		return conn;
	}

	public static AccountStub getAccountStub(JParamObject PO) {
		List accounts = (List) ConfigManager.getDefault().getCfgData("AccountSet", new ArrayList());
		String dataBaseName = PO.GetValueByEnvName("DataBaseName", "");
		String DBNO = PO.GetValueByEnvName("DBNO", "");
		for (int i = 0; i < accounts.size(); i++) {
			AccountStub account = (AccountStub) accounts.get(i);
			// Both env values must match exactly, and the first matching account wins.
			if (dataBaseName.equals(account.getDataStorageId()) && DBNO.equals(account.getAccountId())) return account;
		}
		return null;
	}

	public static DataStorageStub getDataStorageStub(AccountStub accountStub) {
		List storages = (List) ConfigManager.getDefault().getCfgData("StorageService", new ArrayList());
		for (int i = 0; i < storages.size(); i++) {
			DataStorageStub storage = (DataStorageStub) storages.get(i);
			// Storages without an id never match.
			if (storage.getDataStorageId() != null && storage.getDataStorageId().equals(accountStub.getDataStorageId()))
				return storage;
		}
		return null;
	}

	/**
	 * The client's address: the first of X-Forwarded-For, else the remote address; "" without a
	 * request.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		if (request == null) return "";
		String ip = request.getHeader("X-Forwarded-For");
		// A header of "unknown" is treated like a missing one.
		if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			// For "client, proxy1, proxy2" this returns "client".
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * A new connection to the database of the PO's account.
	 */
	public Object GetDBConnection(Object Param, Object Data, Object Custom, Object Additive) throws Exception {
		JParamObject PO = (JParamObject) Param;
		AccountStub account = getAccountStub(PO);
		// Each missing link (account, storage, supported type) fails with its own message, naming
		// the value that was looked up.
		if (account == null) {
			throw new Exception("没有找到帐套: DataBaseName=" + PO.GetValueByEnvName("DataBaseName", "")
					+ ", DBNO=" + PO.GetValueByEnvName("DBNO", ""));
		}
		DataStorageStub storage = getDataStorageStub(account);
		if (storage == null) throw new Exception("没有找到数据存储: " + account.getDataStorageId());
		JDataSourceStub dataSourceStub = getDataSourceStub(storage);
		if (dataSourceStub == null) throw new Exception("不支持的数据库类型: " + storage.getDBType());
		JConnection conn = createConnection(dataSourceStub);
		// The database name is set before InitConnection, which also receives the account and
		// storage.
		conn.setDataBaseName(storage.getDataBaseName());
		conn.InitConnection(PO, dataSourceStub, account, storage);
		return conn;
	}

	/**
	 * A connection from the JNDI data source named by env DataSource, for the database type of
	 * env DataBaseType; null when there is no such data source.
	 */
	public Object CheckDBDataSource(Object Param, Object Data, Object Custom, Object Additive) throws Exception {
		JParamObject PO = (JParamObject) Param;
		DataStorageStub storage = new DataStorageStub();
		// A storage object made only to carry the type into getDataSourceStub.
		storage.setDBType(PO.GetValueByEnvName("DataBaseType", ""));
		JDataSourceStub dataSourceStub = getDataSourceStub(storage);
		if (dataSourceStub == null) return null;
		DataSource ds;
		try {
			ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + PO.GetValueByEnvName("DataSource", ""));
		} catch (NamingException e) {
			return null;
		}
		JConnection conn = createConnection(dataSourceStub);
		// The connection comes straight from the data source without InitConnection. Only the
		// database type has been set, by createConnection.
		conn.connection = ds.getConnection();
		return conn;
	}
}
