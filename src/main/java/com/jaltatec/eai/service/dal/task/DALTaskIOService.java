package com.jaltatec.eai.service.dal.task;

import com.core.xml.PackageStub;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.bz.task.timer.TimerManager;
import com.jaltatec.bz.task.timer.TimerStubConstant;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.sql.JConnection;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The object "TaskIOService" that TimerUtil calls: the servers, the control of one timer of this
 * server's TimerManager, and the saving of a timer task into SYS_TIMER_TASK.
 */
public class DALTaskIOService extends JActiveObject {

	/**
	 * The EAI servers of the package block "com.jaltatec.eai.EAIServer".
	 */
	public Object getTimerServers(JParamObject PO, Object data, Object custom, Object additive) {
		List servers = PackageStub.getContentVector(EAIServer.class.getName());
		// A missing block gives an empty list. The response holds a new list, not the package's
		// own.
		return new JResponseObject(servers == null ? new ArrayList() : new ArrayList(servers));
	}

	/**
	 * Runs the operation of PO parameter operate (TimerStubConstant) on the timer timerID; the
	 * response holds the manager's answer, null when done.
	 */
	public Object handleTimerStub(JParamObject PO, Object data, Object custom, Object additive) {
		TimerManager manager = TimerManager.getDefault();
		String timerID = PO.GetValueByParamName("timerID", "");
		String operate = PO.GetValueByParamName("operate", "");
		Object result;
		// operate must match exactly; any other value returns code -1 naming it. An empty timerID
		// is passed on as is.
		if (TimerStubConstant._OPER_RUN_.equals(operate)) result = manager.runTimerStub(timerID);
		else if (TimerStubConstant._OPER_RUNOW_.equals(operate)) result = manager.runTimerStubNow(timerID);
		else if (TimerStubConstant._OPER_STOP_.equals(operate)) result = manager.stopTimerStub(timerID);
		else if (TimerStubConstant._OPER_SUSPEND_.equals(operate)) result = manager.suspendTimerStub(timerID);
		else if (TimerStubConstant._OPER_CANCEL_.equals(operate)) result = manager.cancelTimerStub(timerID);
		else if (TimerStubConstant._OPER_MESSAGE_.equals(operate)) result = manager.getTimerStubMessage(timerID);
		else return new JResponseObject(null, -1, "未知的操作: " + operate);
		return new JResponseObject(result);
	}

	/**
	 * Writes the row (columns of SYS_TIMER_TASK) in place of the task of the same TASK_BH.
	 */
	public Object saveSYS_TIMER_TASK(JParamObject PO, Object data, Object custom, Object additive) {
		// The cast is outside the try, so data that is not an EFRowSet throws to the caller
		// instead of becoming a -1 response.
		EFRowSet row = (EFRowSet) data;
		try {
			JConnection conn = JConnection.getInstance(PO);
			try {
				String table = DBTools.getDBAObject(PO, "SYS_TIMER_TASK");
				// Deleting first makes the save replace the task. A row without TASK_BH deletes
				// and stores under "".
				PreparedStatement delete = conn.prepareStatement(DBTools.deleteSql(table, "TASK_BH = ?"));
				delete.setString(1, row.getString("TASK_BH", ""));
				delete.executeUpdate();
				JConnection.BackStatement(delete, null);
				Map values = row.getDataMap();
				// One placeholder per column: three columns give "?,?,?".
				String marks = String.join(",", java.util.Collections.nCopies(values.size(), "?"));
				PreparedStatement insert = conn.prepareStatement(DBTools.insertSql(table, String.join(",", values.keySet()), marks));
				// keySet and values of the same unchanged map iterate in the same order, so each
				// value lands in its column.
				DBTools.setPreparedValue(insert, new ArrayList(values.values()));
				insert.executeUpdate();
				JConnection.BackStatement(insert, null);
			} finally {
				conn.close();
			}
			return new JResponseObject(null, 0, null);
		} catch (Exception e) {
			// A failure returns the message, code -1 and the exception.
			return new JResponseObject(e.getLocalizedMessage(), -1, e);
		}
	}
}
