/*
 * Converts timer-task configuration between stored records, in-memory TimerStub objects and row
 * sets, and sends timer commands to a remote task service. Every remote call goes through
 * EAI.DAL.IOM with the service key "TaskIOService". Each command method builds a fresh parameter
 * object, can route it to a named server, and passes a timerID and an operate code to
 * "handleTimerStub". DBSoToTimeStub loads a stored record into a TimerStub, using paraseDate for
 * one-off dates, and timerStub2RowSet and getTimerStubList turn stubs back into row sets.
 * isTimeFit checks a stub's schedule against a given instant; the methods are static and share no
 * state.
 */
package com.jaltatec.bz.task.timer;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.bz.task.timer.state.TimerStubStateRUNNING;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.pub.util.StringFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.openide.ErrorManager;

public class TimerUtil {

	/**
	 * Lists the task servers the service reports. On an error code, a null response or an empty
	 * list, it falls back to a one-element list holding a caption-only StubObject with an empty
	 * ID, so callers get at least one entry unless an exception occurs, in which case it returns
	 * null.
	 */
	public static List getTimerServers()
	{
		JParamObject PO = JParamObject.Create();
		JResponseObject RO = null;
		List servers = null;
        try
        {
            RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "getTimerServers", PO);
            if(RO != null && RO.getErrorCode() == 0)
            {
            	servers = (List)RO.getResponseObject();
            }
            if(servers == null || servers.size() == 0)
            {
            	servers = new ArrayList();
            	StubObject so = new StubObject("");
            	so.setCaption("当前服务器");
            	servers.add(so);
            }
            return servers;
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        	ErrorManager.getDefault().notify(ex);
            return null;
        }
	}
	/**
	 * 将TimerStub转化
	 */
	public static EFRowSet timerStub2RowSet(TimerStub timerStub)
	{
		// A null stub yields an empty row set rather than null. Numbers are stored as decimal
		// strings and the database flag as "1" or "0", matching the column names that
		// DBSoToTimeStub reads back.
		EFRowSet rowSet = EFRowSet.getInstance();
		
		if(timerStub != null)
		{
			rowSet.putString("F_STAT", timerStub.getState().toString());
			rowSet.putString("TASK_BH", timerStub.getTimerID());
			rowSet.putString("TASK_MC", timerStub.getTimerCaption());
			rowSet.putString("TASK_TYPE", timerStub.getTimerType());
			rowSet.putString("F_TIME", timerStub.getFixedTime());
			rowSet.putString("F_VARTIME", timerStub.getVarTime());
			rowSet.putString("F_PERIOD", String.valueOf((timerStub.getLoopTimer())));
			rowSet.putString("F_LOOP", String.valueOf(timerStub.getLoopCount()));
			rowSet.putString("F_SERVER", timerStub.getEAIServer());
			rowSet.putString("F_SERVICE", timerStub.getServiceKey());
			rowSet.putString("F_OBJECT", timerStub.getFWK());
			rowSet.putString("F_METHOD", timerStub.getIOM());
			rowSet.putString("F_DBTASK", timerStub.isDBTask()?"1":"0");
			rowSet.putString("F_EXECOUNT", String.valueOf(timerStub.getExecuteCount()));
		}
		
		return rowSet;
	}
	
	public static EFDataSet getTimerStubList(List<TimerStub> timerStubs)
	{
		// A null list gives an empty data set named "SYS_TIMER_TASK". Each element adds one row,
		// in list order.
		EFDataSet ds = EFDataSet.getInstance("SYS_TIMER_TASK");
		for(int i=0; timerStubs != null && i< timerStubs.size(); i++)
		{
			TimerStub timerStub = timerStubs.get(i);
			ds.addRowSet(timerStub2RowSet(timerStub));
		}
		return ds;
	}

	/**
	 * 运行指定的定时任务
	 * @param serverName=null,当前服务器
	 * serverName,任务服务器名称
	 */
	public static Object runTimerTask(String timerID, String serverName) {
		JParamObject PO = JParamObject.Create();
		
        try
        {
        	// A null or blank server name leaves the parameter object's default server in place.
        	// The same check repeats in each command method below.
        	if(serverName != null && serverName.trim().length() > 0)
        	{
        		PO.setEAIServer(serverName);
        	}
        	
        	PO.SetValueByParamName("timerID", timerID);
        	// The operate code is the only difference between this method and the other command
        	// methods. The service uses it to choose which action to apply to the task.
        	PO.SetValueByParamName("operate", TimerStubConstant._OPER_RUN_);
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "handleTimerStub", PO);
        	
        	if(RO == null)
        		return null;
        	return RO.getResponseObject();
        	
        }catch(Exception e)
        {
        	// Exceptions are returned as their message text rather than thrown. The result may
        	// therefore be either the service response or an error string, and callers cannot tell
        	// them apart by type alone.
        	return e.getMessage();
        }
	}

	/**
	 * 立即运行指定的定时任务
	 * @param serverName=null,当前服务器
	 * serverName,任务服务器名称
	 */
	public static Object runTimerTaskNow(String timerID, String serverName) {
		JParamObject PO = JParamObject.Create();
		
        try
        {
        	if(serverName != null && serverName.trim().length() > 0)
        	{
        		PO.setEAIServer(serverName);
        	}
        	
        	PO.SetValueByParamName("timerID", timerID);
        	PO.SetValueByParamName("operate", TimerStubConstant._OPER_RUNOW_);
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "handleTimerStub", PO);
        	
        	if(RO == null)
        		return null;
        	return RO.getResponseObject();
        	
        }catch(Exception e)
        {
        	return e.getMessage();
        }
	}

	/**
	 * 暂停指定的定时任务
	 * @param serverName=null,当前服务器
	 * serverName,任务服务器名称
	 */
	public static Object suspendTimerTask(String timerID, String serverName) {
		JParamObject PO = JParamObject.Create();
		
        try
        {
        	if(serverName != null && serverName.trim().length() > 0)
        	{
        		PO.setEAIServer(serverName);
        	}
        	
        	PO.SetValueByParamName("timerID", timerID);
        	PO.SetValueByParamName("operate", TimerStubConstant._OPER_SUSPEND_);
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "handleTimerStub", PO);
        	
        	if(RO == null)
        		return null;
        	return RO.getResponseObject();
        	
        }catch(Exception e)
        {
        	return e.getMessage();
        }
	}
	
	/**
	 * 停止指定的定时任务
	 * @param serverName=null,当前服务器
	 * serverName,任务服务器名称
	 */
	public static Object stopTimerTask(String timerID, String serverName) {
		JParamObject PO = JParamObject.Create();
		
        try
        {
        	if(serverName != null && serverName.trim().length() > 0)
        	{
        		PO.setEAIServer(serverName);
        	}
        	
        	PO.SetValueByParamName("timerID", timerID);
        	PO.SetValueByParamName("operate", TimerStubConstant._OPER_STOP_);
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "handleTimerStub", PO);
        	
        	if(RO == null)
        		return null;
        	return RO.getResponseObject();
        	
        }catch(Exception e)
        {
        	return e.getMessage();
        }
	}
	
	/**
	 * 取消指定的定时任务
	 * @param serverName=null,当前服务器
	 * serverName,任务服务器名称
	 */
	public static Object cancelTimerTask(String timerID, String serverName) {
		JParamObject PO = JParamObject.Create();
		
        try
        {
        	if(serverName != null && serverName.trim().length() > 0)
        	{
        		PO.setEAIServer(serverName);
        	}
        	
        	PO.SetValueByParamName("timerID", timerID);
        	PO.SetValueByParamName("operate", TimerStubConstant._OPER_CANCEL_);
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "handleTimerStub", PO);
        	
        	if(RO == null)
        		return null;
        	return RO.getResponseObject();
        	
        }catch(Exception e)
        {
        	return e.getMessage();
        	
        }
	}

	/**
	 * 获取定时任务信息
	 * @param serverName=null,当前服务器
	 * serverName,任务服务器名称
	 */
	public static Object messageTimerTask(String timerID, String serverName) {
		JParamObject PO = JParamObject.Create();
		
        try
        {
        	if(serverName != null && serverName.trim().length() > 0)
        	{
        		PO.setEAIServer(serverName);
        	}
        	
        	PO.SetValueByParamName("timerID", timerID);
        	PO.SetValueByParamName("operate", TimerStubConstant._OPER_MESSAGE_);
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "handleTimerStub", PO);
        	
        	if(RO == null)
        		return null;
        	return RO.getResponseObject();
        	
        }catch(Exception e)
        {
        	return e.getMessage();
        }
	}
	
	public static Date paraseDate(String date)
	{
		// Strips the separators so only digits remain; for example "yyyy-MM-dd HH:mm:ss" becomes
		// 14 digits.
		date = StringFunction.replaceString(date, "-", "");
		date = StringFunction.replaceString(date, ":", "");
		date = StringFunction.replaceString(date, "/", "");
		date = StringFunction.replaceString(date, " ", "");
		
		// Starts from the current time, so any trailing field the digits do not reach keeps its
		// current value. A 12-digit input sets everything down to the minute and leaves seconds
		// and milliseconds from now.
		Calendar c = Calendar.getInstance();
		int length[] = {4,2, 2, 2, 2, 2};
		int key[] = {Calendar.YEAR,Calendar.MONTH,
					Calendar.DATE, Calendar.HOUR_OF_DAY,
					Calendar.MINUTE, Calendar.SECOND };
		for(int i=0; i<length.length; i++)
		{
			// Consumes fixed-width chunks from the front: 4 digits for the year, then 2 digits
			// each. A chunk shorter than its width is skipped, and non-digit text makes parseInt
			// throw.
			if(date.length() >= length[i])
			{
				String n = date.substring(0, length[i]);
				c.set(key[i], Integer.parseInt(n));
				// Calendar months count from 0, so the month is set again one lower; the digits
				// "05" end up as Calendar.MONTH 4.
				if(key[i] == Calendar.MONTH)
					c.set(key[i], Integer.parseInt(n)-1);
				date = date.substring(length[i]);
			}
		}
		return c.getTime();
	}
	/**
	 * 保存定时定时任务至数据库
	 * @param ers
	 */
	public static boolean saveDBTimerTask(EFRowSet ers)
	{
		JParamObject PO = JParamObject.Create();
        try
        {
        	JResponseObject RO = (JResponseObject)EAI.DAL.IOM("TaskIOService", "saveSYS_TIMER_TASK", PO, ers);
        	// Only an error code of -1 counts as failure; a null response also returns true. On
        	// failure, the response object is shown in a dialog and the method returns false, as
        	// it does after an exception.
        	if(RO == null || RO.getErrorCode()!= -1 )
        		return true;
        	JOptionPane.showMessageDialog(null, "错误：" +RO.getResponseObject());
        }catch(Exception e)
        {
        	ErrorManager.getDefault().notify(e);
        }
        return false;
	}

	/**
	 * 时间是否匹配
	 * @param calendar
	 */
	public static boolean isTimeFit(TimerStub timerStub, Calendar calendar)
	{
		String timerType = timerStub.getTimerType();
		
		//循环定时任务
		if(timerType.equals(TimerStub._TIMER_TYPE_LOOP_))
		{
			// Loop tasks fit when the stub's loop count equals its loop period value. No clock
			// fields are checked.
			return timerStub.getLoopCount() == timerStub.getLoopTimer();
		}
		
		// Every non-loop type reaches this parsing, so the fixed time needs at least four digits
		// once colons are removed. For example, "08:30" gives hour 8 and minute 30, which the week
		// and month checks use.
		String fixedTime = StringFunction.replaceString(timerStub.getFixedTime(), ":", "");
		
		int hour = Integer.parseInt(fixedTime.substring(0,2));
		int minute = Integer.parseInt(fixedTime.substring(2,4));
		
		String varTime = timerStub.getVarTime();
		
		//按设置的指定时间定时执行
		if(timerType.equals(TimerStub._TIMER_TYPE_DATE_))
		{
			 // Fires only within the 59 seconds after the fixed instant. A calendar 30 s past it
			 // gives t = 30000 and true; the exact instant gives t = 0 and false.
			 long t = calendar.getTimeInMillis() - timerStub.getFixedTimer().getTime();
			 return t <= 59000L && t > 0L;
		}
		
		//每天定时执行
		if(timerType.equals(TimerStub._TIMER_TYPE_EDAY_))
		{
			fixedTime = timerStub.getFixedTime();
			// The fixed time here holds a comma-separated list of "HH:mm" entries, such as
			// "08:00,17:30". Any entry matching the calendar's hour and minute fits; if none does,
			// control falls through to the later checks, which end in false.
			String[] times = fixedTime.split(",");
			for(int i=0; i<times.length; i++)
			{
				hour = Integer.parseInt(times[i].split(":")[0]);
				 minute = Integer.parseInt(times[i].split(":")[1]);
				 if(calendar.get(Calendar.HOUR_OF_DAY) == hour
						 && calendar.get(Calendar.MINUTE) == minute
						 )
				 {
					 System.out.println("执行时间："+hour+":"+minute);
					 return true;
				 }
			}
			
		}
		
		//每周定时执行
		if(timerType.equals(TimerStub._TIMER_TYPE_WEEK_))
		{
			String[] days = varTime.split(",");
			// DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 makes Sunday 0, and it is then
			// remapped to 7. This gives Monday = 1 through Sunday = 7, the numbering the comma
			// list in varTime must use: "1,7" means Monday and Sunday.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
			if(dayOfWeek == 0)
				dayOfWeek = 7;
			if(days != null && 
					Arrays.asList(days).contains(String.valueOf(dayOfWeek))
					&& calendar.get(Calendar.HOUR_OF_DAY) == hour
					 && calendar.get(Calendar.MINUTE) == minute
					 )
				return true;
		}
		
		//每月定时执行
		if(timerType.equals(TimerStub._TIMER_TYPE_MONTH_))
		{
			String[] days = varTime.split(",");
			// varTime lists days of the month as plain numbers without leading zeros, because they
			// are compared with String.valueOf of the day; "05" would never match day 5.
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			if(days != null && 
					Arrays.asList(days).contains(String.valueOf(dayOfMonth))
					&& calendar.get(Calendar.HOUR_OF_DAY) == hour
					 && calendar.get(Calendar.MINUTE) == minute
					 )
				return true;
		}
		
		return false;
	}

	/**
	 * 数据库转化为内存形式的定时任务配置对象
	 * @param stub
	 */
	public static TimerStub DBSoToTimeStub(StubObject stub)
	{
		// Writes ID and caption into the passed-in stub itself, so the caller's object is changed
		// as well as read.
		stub.setID(stub. getString("TASK_BH", ""));
		stub.setCaption(stub.getString("TASK_MC", ""));

		TimerStub ts = new TimerStub();
		ts.setDBTask(true);
		ts.setConfStub(stub);
		ts.setTimerID((String)stub.getID());
		ts.setTimerCaption(stub.getCaption());
		ts.setEAIServer(stub.getString("F_SERVER", ""));
		ts.setDataBaseName(stub.getString("F_DBNAME", ""));
		ts.setDBNO(stub.getString("F_DBNO", ""));
		ts.setServiceKey(stub.getString("F_SERVICE", ""));
		ts.setFWK(stub.getString("F_OBJECT", ""));
		ts.setIOM(stub.getString("F_METHOD", ""));
		ts.setUserName(stub.getString("F_USER", ""));
		ts.setUserPass(stub.getString("F_PASS", ""));
		ts.setUserCaption(stub.getString("F_USERNAME", ""));
		
		// A missing period defaults to 10, and every loaded task starts in the running state
		// whatever was stored.
		ts.setLoopTimer(stub.getInt("F_PERIOD", 10));
		
		ts.setState(new TimerStubStateRUNNING());
		
		String timerType = stub.getString("TASK_TYPE", "");
		// A blank or missing task type is treated as a loop task.
		if(timerType == null || timerType.trim().length() == 0)
			timerType = TimerStub._TIMER_TYPE_LOOP_;
		
		ts.setTimerType(timerType);
		ts.setFixedTime(stub.getString("F_TIME", ""));
		ts.setVarTime(stub.getString("F_VARTIME", ""));
		if(TimerStub._TIMER_TYPE_DATE_.equals(ts.getTimerType()))
		{
			
			// A one-off date task keeps its date part in F_VARTIME and its clock part in F_TIME.
			// They are joined with a space and parsed by paraseDate into the absolute instant that
			// isTimeFit compares against.
			String fixedTimer = ts.getVarTime() + " " + ts.getFixedTime();
			ts.setFixedTimer(paraseDate(fixedTimer));
		}
		
		String property = stub.getString("F_PROP", "");
		if(property == null || property.trim().length() <= 0)
			return ts;
		
		//参数字符串形式为 paramName1=paramValue1;paramName2=paramValue2
		//或 paramName1=paramValue1,paramName2=paramValue2
		String[] formParams = null;
		// A semicolon anywhere makes it the only separator. For example, "a=1;b=2,c=3" splits into
		// "a=1" and "b=2,c=3", so the second property's value is "2,c=3".
		if (property.indexOf(";") > -1) {
			formParams = property.split(";");
		} else {
			formParams = property.split(",");
		}
		if(formParams == null || formParams.length == 0)
			return ts;
		
		String[] params;
		for(int j=0; j<formParams.length; j++)
		{
			params = formParams[j].split("=");//{参数名，参数值}
			// Pieces without exactly one "=" are dropped silently; both "flag" and "x=1=2" are
			// ignored.
			if(params.length == 2)
				ts.putProperty(params[0], params[1]);
		}
		
		return ts;
	}
}
