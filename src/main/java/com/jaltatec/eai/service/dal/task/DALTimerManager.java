/*
 * Keeps the server's timers: loadDatabase fills the manager from the SYS_TIMER_TASK rows of every
 * configured account, and executeOneTimerSerivce runs one timer. A run builds a fresh parameter
 * object from the timer stub, so the timer acts under its own user and database and sees its
 * properties as parameters.
 */
package com.jaltatec.eai.service.dal.task;

import com.core.xml.StubObject;
import com.jaltatec.bz.task.timer.TimerManager;
import com.jaltatec.bz.task.timer.TimerStub;
import com.jaltatec.bz.task.timer.TimerUtil;
import com.jaltatec.db.DBTools;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.config.ConfigManager;
import com.jaltatec.sql.JConnection;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The timer manager of the server (Lookup TimerManager): timers of the package block
 * "timerServiceList" and of the table SYS_TIMER_TASK of each account; a timer runs its service
 * (serviceKey) or else the method iom of the object fwk, as the timer's user and database, with
 * its properties as parameters.
 */
public class DALTimerManager extends TimerManager {

	/**
	 * Accounts come from the config entry AccountSet, an empty list when absent, and each gets its
	 * own parameter object and connection. An error in one account is printed and the loop goes on
	 * to the next, but stubs already inserted from that account stay in the manager.
	 */
	protected void loadDatabase() {
		List accounts = (List) ConfigManager.getDefault().getCfgData("AccountSet", new ArrayList());
		for (int i = 0; i < accounts.size(); i++) {
			AccountStub account = (AccountStub) accounts.get(i);
			JParamObject PO = JParamObject.Create();
			PO.SetValueByEnvName("DataBaseName", account.getDataStorageId());
			PO.SetValueByEnvName("DBNO", account.getAccountId());
			try {
				JConnection conn = JConnection.getInstance(PO);
				try {
					Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery(DBTools.selectAllSql(DBTools.getDBAObject(PO, "SYS_TIMER_TASK"), "1=1"));
					while (rs.next()) {
						StubObject stub = new StubObject();
						DBTools.ResultSetToStubObject(rs, stub);
						insertTimerStub(TimerUtil.DBSoToTimeStub(stub));
					}
					// Skipped when a row fails; the finally block still closes the connection.
					JConnection.BackStatement(st, rs);
				} finally {
					conn.close();
				}
			} catch (Exception e) {
				System.out.println("- |||| timer tasks of " + account.getDataStorageId() + " not loaded: " + e.getLocalizedMessage());
			}
		}
	}

	public void executeOneTimerSerivce(TimerStub timerStub) throws Exception {
		JParamObject PO = JParamObject.Create();
		PO.SetValueByEnvName("DataBaseName", timerStub.getDataBaseName());
		PO.SetValueByEnvName("DBNO", timerStub.getDBNO());
		PO.SetValueByEnvName("UserName", timerStub.getUserName());
		PO.SetValueByEnvName("UserPass", timerStub.getUserPass());
		PO.SetValueByEnvName("UserCaption", timerStub.getUserCaption());
		// A null or blank EAIServer leaves the parameter object's default server in place.
		if (timerStub.getEAIServer() != null && timerStub.getEAIServer().trim().length() > 0) PO.setEAIServer(timerStub.getEAIServer());
		Map<String, String> property = timerStub.getTimerProperty();
		if (property != null)
			for (Map.Entry<String, String> entry : property.entrySet()) PO.SetValueByParamName(entry.getKey(), entry.getValue());
		// Set after the properties, so a property named timerID is overwritten by the stub's own
		// id.
		PO.SetValueByParamName("timerID", timerStub.getTimerID());
		// A non-blank service key wins; otherwise fwk and iom name the object and the method that
		// is called.
		if (timerStub.getServiceKey() != null && timerStub.getServiceKey().trim().length() > 0)
			EAI.DAL.SVR(timerStub.getServiceKey(), PO, null);
		else
			EAI.DAL.IOM(timerStub.getFWK(), timerStub.getIOM(), PO);
	}
}
