/*
 * Supplies the current time in milliseconds, aligned with a server clock. The first successful
 * server query records the difference between server and local time in static state. From then on,
 * both getSystemTimestamp variants return local time plus that offset without calling the server
 * again. The server used is the one set on the parameter object, unless a server registered as
 * "TimeServer" exists, which takes priority.
 */
package com.landalin.pub.util;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * @function 提供系统的当前时间<br>
 * 
 */

public class ESPTimeUtil {
  //定义专门的时间服务器
  /**
   * 专门的时间服务器在EAI服务器配置中的ID
   *
   */
  public  static final String ESPTIMESERVER="TimeServer";
  
  /**
   * Set after the first successful server reply. It is never cleared.
   */
  private static boolean isTimeSynchronized=false;
  /**
   * Server time minus local time at synchronization. It is 0 until then, so the no-argument getter
   * returns plain local time.
   */
  private static long timeOffset=0;
  /**
   * getSystemTimestamp 获取系统当前时戳，用它来加上 当前时戳与服务器时戳的偏移量
   *
   */
  public static long getSystemTimestamp()
  {
	  return System.currentTimeMillis()+timeOffset;
  }
  /**
   * getSystemTimestamp 从服务器上获取当前时戳，需要传递一个JParamObject
   *
   */
  public static long getSystemTimestamp(JParamObject PO) throws Exception
  {
	  if(isTimeSynchronized)
		  return getSystemTimestamp();
	  JParamObject PO1=PO.clone();
	  if(PO.getEAIServer(null)!=null&&PO.getEAIServer(null).trim().length()>0)
		  PO1.setEAIServer(PO.getEAIServer(null));
	  String  timeServer=ESPTimeUtil.getTimeServer();
	  if(timeServer!=null&&timeServer.trim().length()>0)
	  {
		  //如注册的有专门的时间服务器，则以其为优先
		  PO1.setEAIServer(timeServer);
	  }
	  // With no server available, local time is returned and nothing is recorded, so the next call
	  // tries again.
	  if(PO1.getEAIServer(null)==null||PO1.getEAIServer(null).trim().length()==0)
	  {
		  return System.currentTimeMillis();
	  }
	  JResponseObject RO=(JResponseObject)EAI.DAL.IOM("SecurityService", "getSystemTimestamp", PO1);
	  if(RO!=null&&RO.getErrorCode()==0)
	  {
		  //服务器返回字符串时间
		  String time=(String)RO.getResponseObject();
		  // The service is expected to return the time as a numeric string. Other text throws
		  // NumberFormatException.
		  long l=Long.parseLong(time);
		  isTimeSynchronized=true;
		  //计算本地和服务器的时戳偏移量
		  timeOffset=l-System.currentTimeMillis();
		  System.out.println("- ++++ LocalServer:"+System.currentTimeMillis());
		  System.out.println("- ++++ TimerServer:"+l);
		  return l;
	  }else
	  {
		  throw new Exception("获取标准时间出错！");
	  }
  }
  public static void main(String[] args)
  {
	  Calendar c=Calendar.getInstance();
	  // Prints a fixed millisecond value in the JVM's default time zone.
	  c.setTimeInMillis(1294884595000L);
	  System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
  }
	/**
	 * 获取专门的时间服务器
	 * @return 时间服务器的ID，未配置时返回null
	 */
	public static String getTimeServer()
	{
		// The server registry is initialized on every lookup before "TimeServer" is queried.
		EAIServer.initEAIServer();
		StubObject so=EAIServer.getEAIServer(ESPTIMESERVER);
		if(so!=null)
			return (String)so.getID();
		return null;
	}
}
