/*
 * Service object under the fixed GUID "DALCommandManager" whose handler methods serve command-line
 * and JVM-registration requests. createCommand, registerJVMStub and getJVMStubs first require the
 * system parameter StartCommand to be "yes" (any case) or "1". When it is not set, they reply with
 * a disabled message. Command creation goes to AsyncCommandUtil, and JVM registration and listing
 * go to the async command agent from AsyncCommandManager. getCommandCtrls lists controller command
 * names from package stubs. getDALIOMResults drains per-JVM results stored in memcached. Caught
 * exceptions become JResponseObject("EXCEPTION", -1, e).
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.JVMStub;
import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.danga.MemCached.MemCachedClient;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.eai.service.command.AsyncCommandManager;
import com.jaltatec.eai.service.command.AsyncCommandUtil;
import com.jaltatec.eai.service.command.ctrl.CommandDALInvoke;
import com.jaltatec.sql.JConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 命令行及JVM注册相关的服务
 */
public class DALCommandManager extends JActiveObject {
	// 命令服务类
	private static final String GUID = "DALCommandManager";
	/** 创建对象的时候，也能创建GUID */
	public DALCommandManager() {
		// Every instance carries the same GUID.
		this.setObjectGUID(GUID);
	}
	/**
	 * Fetches the connection through the DAL call DBManagerObject.GetDBConnection, then switches
	 * it to the DBO schema user taken from PO.
	 */
	public JConnection getConnection(JParamObject PO) throws Exception {
		// 得到服务器数据库链接
		JConnection conn = null;
		// 一般获取链接都是使用GetDBConnection
		conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection",
				PO, this);
		// 设置当前连接的SCHEMA
		DBTools.ChangeSchema(conn, DBTools.getDBOSchemaUser(PO));
		return conn;
	}
	/**
	 * 创建带有结果返回的命令
	 * 
	 * @param Data 命令参数Map
	 * @return
	 * @throws Exception
	 */
    public Object createCommand(Object Param, Object Data, Object CustomObject,
			Object AdditiveObject) throws Exception {
		try{
   	 	String start = ParameterManager.getDefault().getSystemParam("StartCommand");
		// A null parameter fails both tests, so the feature is off unless it is explicitly set.
		if (!"yes".equalsIgnoreCase(start) && !"1".equals(start) ) {
			return new JResponseObject("服务器未启用命令行功能.");
		}
		
    	// Data must be a Map; anything else throws ClassCastException, which the catch turns into
    	// an EXCEPTION response.
    	Map param = (Map)Data;
    	Object result = com.jaltatec.eai.service.command.AsyncCommandUtil.createCommand(param);
    	// Only a List counts as success and is attached under "ExecuteCommandServer"; any other
    	// value, including null (shown as "null"), goes into the failure message.
    	if ( result!=null && result instanceof List )
    	{
    		JResponseObject RO = new JResponseObject("命令添加成功");
        	RO.setResponseObject("ExecuteCommandServer", result);
        	return RO;
    	}else{
    		return  new JResponseObject("命令添加失败！描述："+String.valueOf(result));
    	}

		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject("EXCEPTION", -1, e);
		}
	}
    /**
     * 注册JVM信息
     */
    public Object registerJVMStub(Object Param, Object Data, Object CustomObject,
			Object AdditiveObject) throws Exception {
		// The finally block's return supersedes the returns in try and catch, so the caller
		// receives an empty JResponseObject in every case.
		try{
   	 	String start = ParameterManager.getDefault().getSystemParam("StartCommand");
		if (!"yes".equalsIgnoreCase(start) && !"1".equals(start) ) {
			return new JResponseObject("服务器未启用命令行功能.");
		}
		 //获得JVM信息
		JVMStub jvmStub = (JVMStub)EAI.getEnv("JVMStub", null);
		Object mess = AsyncCommandManager.getDefault().getAsyncCommandAgent().registerJVM(jvmStub);
    	// A null reply from registerJVM is taken as successful registration.
    	if(mess == null)
    		System.out.println("- |||| register JVM["+jvmStub.getGUID()+"] success too.");
    	
        // 清除相同HOST上已失效的JVM
    	List jvmStubs = AsyncCommandManager.getDefault().getAsyncCommandAgent().getJVMs();
    	for (int i = 0; jvmStubs!=null && i < jvmStubs.size(); i++) {
    		JVMStub jvmStubTmp = (JVMStub)jvmStubs.get(i);
    		// A stub is removed only if it has another GUID, is on the same host as this JVM, and
    		// has a host other than 127.0.0.1. It must also fail isValidJVMStub. Loopback entries
    		// are never cleaned up.
    		if(!jvmStub.getGUID().equals(jvmStubTmp.getGUID())  && !jvmStubTmp.getHOST().equals("127.0.0.1")  && jvmStubTmp.getHOST().equals(jvmStub.getHOST())  )
    			if(!AsyncCommandUtil.isValidJVMStub(jvmStubTmp))
    				AsyncCommandManager.getDefault().getAsyncCommandAgent().unregisterJVM(jvmStubTmp);
		}

		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject("EXCEPTION", -1, e);
		} finally {
			// 无论结果如何都返回空响应
			return new JResponseObject();
		}
	}
    /* 获得通信Agent中所有注册的JVM
     */
    public Object getJVMStubs(Object Param, Object Data, Object CustomObject,
			Object AdditiveObject) throws Exception {
		try{
	   	 	String start = ParameterManager.getDefault().getSystemParam("StartCommand");
			if (!"yes".equalsIgnoreCase(start) && !"1".equals(start) ) {
				return new JResponseObject("服务器未启用命令行功能.");
			}
			// The agent's JVM list is returned as the response payload.
			Object mess = AsyncCommandManager.getDefault().getAsyncCommandAgent().getJVMs();
	    	return new JResponseObject(mess);
		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject("EXCEPTION", -1, e);
		}
	}
    //获得所有命令控制器的命令名
    public Object getCommandCtrls(Object Param, Object Data, Object CustomObject,
			Object AdditiveObject) throws Exception {
		// Unlike the methods above, this one is not gated by StartCommand.
		try{

			// Each controller stub is copied into a new StubObject that carries only "command",
			// defaulting to "", so other stub attributes are not exposed.
			Vector v = PackageStub.getContentVector("com.jaltatec.eai.service.command.IAsyncCommandCtrl");
			List list = new ArrayList();
			for (int i = 0; v!=null && i < v.size(); i++) {
				StubObject so =(StubObject)v.get(i);
				StubObject ss = new StubObject();
				ss.setString("command",so.getString("command",""));
				list.add(ss);
			}

			return new JResponseObject(list);
		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject("EXCEPTION", -1, e);
		}
	}
    /* 获得所有JVM上 CommandDALInvoke.RESULT_KEY 对应的IOM方法执行结果
     *  查询所有的服务器实例的远程调用结果
     */
    public Object getDALIOMResults(JParamObject PO, Object Data, Object CustomObject,
			Object AdditiveObject) throws Exception {
    	// No StartCommand check and no try block, so memcached or agent errors reach the caller.
    	String res = "";
		MemCachedClient mc = MemCachedManager.getDefault().getMemCached();
		List ds = AsyncCommandManager.getDefault().getAsyncCommandAgent().getJVMs();
		for (int i = 0; ds!=null && i < ds.size(); i++) {
			JVMStub jvm = (JVMStub)ds.get(i);
			// The result key is the JVM's GUID joined to CommandDALInvoke.RESULT_KEY with "_".
			String key = jvm.getGUID()+"_"+CommandDALInvoke.RESULT_KEY;
			// Values are expected to be StringBuffers. The key is deleted even when missing, so
			// each result is read at most once.
			StringBuffer sb = (StringBuffer)mc.get(key);
			if(sb!=null)
				res +=sb.toString();
			//一次性获取，删除
			mc.delete(key);
		}
		// Results are concatenated in JVM list order; the value is "" when there are no JVMs or no
		// stored results.
		return res;
    }
}
