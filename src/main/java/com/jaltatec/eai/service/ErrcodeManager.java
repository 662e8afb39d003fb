/*
 * Holds four static tables of error descriptors (codes, modules, levels and types), filled from
 * package content vectors. It resolves a code to its message, module, level or type and their
 * captions by looking the code up in errMap and then using the field found there as a key into the
 * other table. isBreak uses the level to decide whether later processing is skipped. Map getters
 * hand out HashMap copies, so editing them leaves the tables unchanged.
 */
package com.jaltatec.eai.service;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.landalin.pub.util.StringFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** 错误编码，错误模块，错误类型管理
 * <p>Description: 
 * 错误编码，错误模块，错误类型管理
 * </p> 
 */
public class ErrcodeManager {
	protected static ErrcodeManager em = null;
	/**
	 * Creates the shared instance and fills the tables on the first call only; later calls return
	 * the same instance without reloading.
	 */
	public static ErrcodeManager getDefault() {
		if (em == null) {
			em = new ErrcodeManager();
			if (!em.initParameterManager())
				return null;

		}
		return em;
	}
	
	/** 错误编码描述 
	 * <ErrcodeManager errcode="0" message="成功"  module="0" level="0" errtype="0"/>
	 * */
	protected static Map errMap = null;
	/**
	 * Valid only after initParameterManager has run, since putAll on a still-null table throws
	 * NullPointerException.
	 */
	public Map getErrMap(){
		Map map = new HashMap();
		map.putAll(this.errMap);
		return map;
	}
	
	
	/** 错误编码模块定义 <br>
	 * <ErrcodeModules id="0" caption="全区" classname=""/>*/
	protected static Map errModuleMap = null;
	public Map getErrModuleMap(){
		Map map = new HashMap();
		map.putAll(this.errModuleMap);
		return map;
	}
	
	/** 错误编码级别定义 <br>
	 * <ErrcodeLevel level="-1" caption="请求异常，后序处理语句将被跳过"/>*/
	protected static Map errLevelMap = null;
	public Map getErrLevelMap(){
		Map map = new HashMap();
		map.putAll(this.errLevelMap);
		return map;
	}
	
	/** 错误编码类型定义<br>
	 * <ErrcodeType type="0" caption="成功"/>*/
	protected static Map errTypeMap = null;
	public Map getErrTypeMap(){
		Map map = new HashMap();
		map.putAll(this.errTypeMap);
		return map;
	}
	
	
	/**
	 * Tables are created only when null, so calling this again overwrites entries with equal keys
	 * but keeps entries no longer in the content.
	 */
	public boolean initParameterManager(){
		if(errMap == null){
			errMap = new HashMap();
		}
		Vector v = PackageStub.getContentVector("ErrcodeManager");
		for(int i=0; v!=null && i<v.size(); i++){
			StubObject so = (StubObject)v.get(i);
			// A stub without errcode is stored under "0"; for duplicate codes the last stub wins.
			setErrStub(so.getString("errcode","0"), so);
		}
		
		
		if(errModuleMap == null){
			errModuleMap = new HashMap();
		}
		v = PackageStub.getContentVector("ErrcodeModules");
		for(int i=0; v!=null && i<v.size(); i++){
			StubObject so = (StubObject)v.get(i);
			// Modules are keyed by stub ID, while levels and types use their attribute, which
			// defaults to "".
			setErrModuleStub((String)so.getID(), so);
		}
		
		if(errLevelMap == null){
			errLevelMap = new HashMap();
		}
		v = PackageStub.getContentVector("ErrcodeLevel");
		for(int i=0; v!=null && i<v.size(); i++){
			StubObject so = (StubObject)v.get(i);
			setErrLevelStub(so.getString("level",""), so);
		}
		
		if(errTypeMap == null){
			errTypeMap = new HashMap();
		}
		v = PackageStub.getContentVector("ErrcodeType");
		for(int i=0; v!=null && i<v.size(); i++){
			StubObject so = (StubObject)v.get(i);
			setErrTypeStub(so.getString("type",""), so);
		}
		return true;
	}
	
	/**
	 * A null value removes the key instead of storing null.
	 */
	public void setErrStub(String key,StubObject val){
		if(val==null){
			errMap.remove(key);
		}else{
			errMap.put(key, val);
		}
	}
	
	
	public void setErrModuleStub(String key,StubObject val){
		if(val==null){
			errModuleMap.remove(key);
		}else{
			errModuleMap.put(key, val);
		}
	}
	
	public void setErrLevelStub(String key,StubObject val){
		if(val==null){
			errLevelMap.remove(key);
		}else{
			errLevelMap.put(key, val);
		}
	}
	
	public void setErrTypeStub(String key,StubObject val){
		if(val==null){
			errTypeMap.remove(key);
		}else{
			errTypeMap.put(key, val);
		}
	}

	/**
	 * Returns null both before the tables exist and for unknown keys.
	 */
	public StubObject getErrStub(String key){
		if(errMap == null){
			return null;
		}
		return (StubObject)errMap.get(key);
	}
	
	public StubObject getErrModuleStub(String key){
		if(errModuleMap == null){
			return null;
		}
		return (StubObject)errModuleMap.get(key);
	}
	
	public StubObject getErrLevelStub(String key){
		if(errLevelMap == null){
			return null;
		}
		return (StubObject)errLevelMap.get(key);
	}
	
	public StubObject getErrTypeStub(String key){
		if(errTypeMap == null){
			return null;
		}
		return (StubObject)errTypeMap.get(key);
	}
	
	
	/** 错误编码描述 
	 * <ErrcodeManager errcode="0" message="成功"  module="0" level="0" errtype="0"/>
	 * */
	public String getErrMessage(String key){
		StubObject so = getErrStub(key);
		return so == null? "":so.getString("message", "");
	}
	public String getErrModule(String key){
		StubObject so = getErrStub(key);
		return so == null? "":so.getString("module", "");
	}
	/**
	 * An unknown code gives module "", which is then looked up as a key; if that also misses, the
	 * caption is "".
	 */
	public String getErrModuleCaption(String key){
		String module = this.getErrModule(key);
		StubObject so = this.getErrModuleStub(module);
		return so == null? "":so.getCaption();
	}
	
	public String getErrLevel(String key){
		StubObject so = getErrStub(key);
		return so == null? "":so.getString("level", "");
	}
	public String getErrLevelCaption(String key){
		String level = this.getErrLevel(key);
		StubObject so = this.getErrLevelStub(level);
		return so == null? "":so.getCaption();
	}
	
	public String getErrType(String key){
		StubObject so = getErrStub(key);
		return so == null? "":so.getString("errtype", "");
	}
	public String getErrtypeCaption(String key){
		String level = this.getErrType(key);
		StubObject so = this.getErrTypeStub(level);
		return so == null? "":so.getCaption();
	}
	
	/** 结合 ErrcodeLevel 来验证是否需要跳过后续的处理<br>
	 * * <p>规定：如果错误编码描述的错误级别为-1：注意将跳过后续处理语句，</p>
	 * * <p>即：有此错误编码时，意味着异常，将不继续后序的处理流程语句。
	 * @param esc
	 * @return true 跳过，false 不跳过
	 */
	public boolean isBreak(ESPServerContext esc){
		// The level is first looked up under the decimal code, for example "255".
		int errCode = esc.getResponseObject().getErrorCode();
		String level = getErrLevel(String.valueOf(errCode));
		if("".equals(level)){
			// On a miss it retries with "0x" plus the hex digits filled by FillZeroForBM to width
			// "4"; 255 gives "ff" before filling, while a negative code such as -1 gives the eight
			// digits "ffffffff".
			String ecKey = Integer.toHexString(errCode);
			ecKey = "0x"+StringFunction.FillZeroForBM(ecKey, "4");
			level = getErrLevel(String.valueOf(ecKey));
		}
		// Only level "-1" skips later processing; a code unknown in both forms yields "" and
		// returns false.
		if("-1".equals(level.trim())){
			return true;
		}
		return false;
	}
}
