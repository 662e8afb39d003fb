/*
 * Holds a flat map of named values, where environment entries use the key prefix "E_" and
 * parameters use "P_", and converts it to and from an XML document. In that document a
 * "paramstack" root holds "environments" and "params" elements, and each entry is a child element
 * named by its full key with a "value" attribute. Instances are parsed from an XML string (the
 * static default EnvString or a per-server string in mPOStringMap), or built by getParamObject
 * from an EAI parameter object plus account and storage config. Getters and setters touch only the
 * map, and the XML is rebuilt from it when GetRootXMLString serializes. Env entries starting
 * "E_XF_" bypass the map and go to the static backEnvMap, keyed by the value of "E__envMapKey_",
 * where GetValueByEnvName and getWholePO look them up later.
 */
package callevo.dataobject.classes;

import com.core.servlet.LoginStub;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.service.util.SessionUtil;
import com.jaltatec.service.config.ConfigManager;
import com.jaltatec.service.config.DBConfigManager;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jtoolkit.xml.classes.JDOMXMLBaseObject;

import org.jdom.Attribute;
import org.jdom.Element;

public class JParamObject extends JDOMXMLBaseObject
{
@Override
  public Object clone() {
    // Only the value map is copied, and shallowly: the copy gets a fresh empty document from the
    // no-arg constructor, while paramObject, loginStub, the servlet fields, __env_map_key__ and
    // conn stay null.
    JParamObject po = new JParamObject();
    po.mPOValues.putAll(mPOValues);
    return po;
  }

  /**
   * Builds the local object from an EAI parameter object. Sources are applied in order and later
   * puts overwrite earlier keys: DB config map, then the global EAI env map, then the object's own
   * env root (all with prefix "E_"), then its param root with "P_". The DB link keys from
   * setDBLinkParam are written last and win over all of these.
   */
  public static JParamObject getParamObject(com.jaltatec.eai.data.JParamObject EAIPO) {
    JParamObject po = new JParamObject();
    po.paramObject = EAIPO;
    Map map = DBConfigManager.getValueMap(EAIPO);
    if (map != null) {
      putMap2Param(po, map, "E_");
    }
    map = EAI.getEnvMap();
    if (map != null) {
      putMap2Param(po, map, "E_");
    }
    putMap2Param(po, EAIPO.getEnvRoot(), "E_");
    putMap2Param(po, EAIPO.getParamRoot(), "P_");
    setDBLinkParam(EAIPO, po);
    return po;
  }

  /**
   * Puts prefix in front of every key. A key "DBNO" with "E_" becomes "E_DBNO". A null map makes
   * keySet throw.
   */
  private static void putMap2Param(JParamObject po, Map map, String prefix) {
    Set keysSet = map.keySet();
    Iterator iterator = keysSet.iterator();
    while (iterator.hasNext()) {
      Object key = iterator.next();
      Object value = map.get(key);
      po.mPOValues.put(prefix + key, value);
    }
  }

  private static void setDBLinkParam(com.jaltatec.eai.data.JParamObject EAIPO,
                                     JParamObject PO) {

	// The password goes into the EAI object's env, not into the local map being filled.
	LoginStub loginStub = SessionUtil.getLoginStub(EAIPO);
    if (loginStub != null) {
      EAIPO.SetValueByEnvName("UserPass",
          loginStub.getString("UserPass", null));
    }
    AccountStub accountStub = null;
    DataStorageStub dataStorageStub = null;

    try {
      accountStub = getAccountStub(EAIPO);
      // Returning here leaves only the values copied in getParamObject; none of the E_Db* keys
      // below are added.
      if (accountStub==null) return;

      dataStorageStub=    getDataStorageStub(accountStub);
      if (dataStorageStub==null) return ;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    String dbuser = dataStorageStub.getDBUser();
    // A storage with no DB user falls back to the account's user id.
    if (dbuser==null && accountStub!=null) { dbuser =accountStub.getUserId(); }

    PO.getPoValuesMap().put("E_DbUser",dbuser);
    PO.getPoValuesMap().put("E_DBO",dbuser);
    PO.getPoValuesMap().put("E_DbPass",accountStub.getUserpass());
    PO.getPoValuesMap().put("E_DataSource",dataStorageStub.getDataSource());
    // A user containing "_9999" after its first character names the database by the part before
    // it, so "sales_9999" gives "sales". A match at index 0, or no match, uses the storage's
    // database name.
    if (dbuser.indexOf("_9999")>0) {
    PO.getPoValuesMap().put("E_DataBaseName", dbuser.substring(0,dbuser.indexOf("_9999")));
    }else{
    PO.getPoValuesMap().put("E_DataBaseName",dataStorageStub.getDataBaseName());
    }

    // E_SID is always the storage's database name, even when E_DataBaseName was cut from the user.
    PO.getPoValuesMap().put("E_SID",dataStorageStub.getDataBaseName());
    PO.getPoValuesMap().put("E_DataBaseType",dataStorageStub.getDBType().toUpperCase());
    PO.getPoValuesMap().put("E_ZTMC",accountStub.getAccountName());
    PO.getPoValuesMap().put("E_DataBaseZtbh",accountStub.getAccountId());
    PO.getPoValuesMap().put("E_host",dataStorageStub.getDBHost());
    PO.getPoValuesMap().put("E_dbcharset",dataStorageStub.getObject("${charset}",null));
    PO.getPoValuesMap().put("E_port",dataStorageStub.getDBPort());
  }

  protected static AccountStub getAccountStub(com.jaltatec.eai.data.JParamObject EAIPO) throws
      Exception {

    // AccountSet config is a list of AccountStub, and the first entry whose storage id equals env
    // DataBaseName and whose account id equals env DBNO is returned. A missing or empty list, or
    // no match, gives null.
    List accountSetList = (List)ConfigManager.getDefault().getCfgData("AccountSet", null);

    if (accountSetList == null || accountSetList.size() == 0) {
      return null;
    }
    AccountStub accountStub = null;
    for (int i = 0; i < accountSetList.size(); i++) {
      accountStub = (AccountStub) accountSetList.
          get(i);
      if (accountStub.getDataStorageId().equals(EAIPO.GetValueByEnvName(
          "DataBaseName", null)) && accountStub.getAccountId().equals(EAIPO.
          GetValueByEnvName("DBNO", null))) {
        return accountStub;
      }
    }
    return null;
  }

  protected static DataStorageStub getDataStorageStub(
      AccountStub accountStub) throws Exception {
    List dataStorageList = (List) ConfigManager.getDefault().
           getCfgData("StorageService", null);

    if (dataStorageList == null) {
      return null;
    }

    DataStorageStub dss=null;
    // The first storage whose id equals the account's is returned; a null list or no match gives
    // null.
    String dataStorageID = accountStub.getDataStorageId();

    for (int i = 0; i < dataStorageList.size(); i++) {
    	dss = (DataStorageStub) dataStorageList.get(i);
      if (dataStorageID.equals(dss.getDataStorageId())) {
        return dss;
      }
    }

    return null;
  }
  public com.jaltatec.eai.data.JParamObject getEAIParamObject(){
    return paramObject;
  }

  /**
   * Transient fields are left out if the object is serialized, so the EAI object, login stub,
   * servlet objects and connection come back null.
   */
  protected transient com.jaltatec.eai.data.JParamObject paramObject = null;
  protected transient Object loginStub = null;

public transient Object httpServletRequest=null;
public transient Object httpServletResponse=null;
public transient Object httpServlet=null;
public Object getLoginStub() {
	    return loginStub;
	 }
  public void setLoginStub(Object loginStub) {
	    this.loginStub = loginStub;
	  }

public Object getHttpServletRequest() {
    return httpServletRequest;
 }

public void setHttpServletRequest(Object httpServletRequest) {
    this.httpServletRequest = httpServletRequest;
  }

public Object getHttpServletResponse() {
    return httpServletResponse;
 }

public void setHttpServletResponse(Object httpServletResponse) {
    this.httpServletResponse = httpServletResponse;
  }

public Object getHttpServlet() {
    return httpServlet;
 }

  public void setHttpServlet(Object httpServlet) {
    this.httpServlet = httpServlet;
  }
  
  
	static final long serialVersionUID = 1L;
	/**
	 * Default XML text used by Create, getDefaultPO and setEnvString(String); null means no
	 * default is set.
	 */
	private static String EnvString =null;

	private Element EnvRoot=null;
	private Element ParamRoot=null;

	/**
	 * Every value keyed with its prefix. The getters, setters and UpdateXml all work on this map,
	 * and getPoValuesMap hands it out directly, so callers' changes land here.
	 */
	private HashMap mPOValues=new HashMap();

	/**
	 * XML strings keyed by server id, shared by all instances.
	 */
	private static Hashtable mPOStringMap = new Hashtable();

	protected transient Connection conn=null;
	
	public static final String __XF__="XF_";
	/**
	 * Env keys with this prefix go to backEnvMap instead of mPOValues; __ENV_MAP_KEY__ names the
	 * env entry whose value keys that map.
	 */
	public static final String __E_XF__="E_"+__XF__;
	public static final String __ENV_MAP_KEY__="_envMapKey_";
	
	public JParamObject(){
		super();
		// Failures while building the empty document are printed and swallowed, so construction
		// still completes.
		try{
			createEmptyPO();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	protected void createEmptyPO(){
		ROOT_NAME="paramstack";
		CreateXmlEmpty	();
		// The two section elements are created and attached under Root; the string constructor
		// instead finds them by name in the parsed text.
		EnvRoot=CreateElement("environments");
		ParamRoot=CreateElement("params");
		Root.addContent(EnvRoot);
		Root.addContent(ParamRoot);
	}

	public static String getPOByServer(String pSvrID){
		Object POBJ = mPOStringMap.get(pSvrID);
		// A server id with no stored string falls back to EnvString.
		if(POBJ!=null) return (String) POBJ;
		else return EnvString;
	}

	public static boolean isExistServerPO(String pSvrID){
		Object POBJ = mPOStringMap.get(pSvrID);
		return (POBJ!=null);
	}

	public static void setPOByServer(String pSvrID,String pPO){
		Object POBJ = mPOStringMap.get(pSvrID);
		if(POBJ!=null) mPOStringMap.remove(pSvrID);
		mPOStringMap.put(pSvrID,pPO);
	}
	
	public static void setDefaultEnvString(String pStr){
		 EnvString=pStr;
	}
	public static String getDefaultEnvString(){
		 return EnvString;
	}
	/**
	 * Each call parses EnvString into a new object; null when no default is set.
	 */
	public static JParamObject getDefaultPO(){
		if (EnvString==null) return null;
		return new JParamObject(EnvString);
	}

  public static JParamObject Create()
  {
     // pActiveSvr is always null here, so the text is always EnvString and the per-server branch
     // never runs.
     String pActiveSvr=null;

    String pEnvText=null;
    if(pActiveSvr==null)pEnvText=EnvString;
    else pEnvText=getPOByServer(pActiveSvr);

    if(EnvString==null)return new JParamObject();
    JParamObject pNewPO = new JParamObject(pEnvText);
    pNewPO.__env_map_key__=(String)pNewPO.mPOValues.get("E_"+__ENV_MAP_KEY__);
    return pNewPO;
  }
	
	/**
	 * A server with no stored string falls back to the default EnvString; with neither the result
	 * is empty.
	 */
	public static JParamObject Create(String pServerID){
		 String pActiveSvr=pServerID;

		String pEnvText=null;
		if(pActiveSvr==null)pEnvText=EnvString;
		else pEnvText=getPOByServer(pActiveSvr);

		if(pEnvText==null)return new JParamObject();
		JParamObject pNewPO = new JParamObject(pEnvText);
        pNewPO.__env_map_key__=(String)pNewPO.mPOValues.get("E_"+__ENV_MAP_KEY__);
		return pNewPO;
	}
	
	/**
	 * This constructor does not call createEmptyPO; both sections come from the parsed text.
	 */
	public JParamObject(String ParamString){initPO(ParamString);}
	
	public void initPO(String ParamString){
		try{
			InitXMLString(ParamString);
			EnvRoot=GetElementByName("environments");
			ParamRoot=GetElementByName("params");
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// Element names already carry their "E_" or "P_" prefix, as UpdateXml wrote them, so keys
		// enter the map unchanged.
		List pChildren = EnvRoot.getChildren();
		PickValues(pChildren);
		pChildren = ParamRoot.getChildren();
		PickValues(pChildren);
		 // Set after both sections are read so getXEnvValue and getWholePO can find the backEnvMap
		 // entry.
		 __env_map_key__=(String)mPOValues.get("E_"+__ENV_MAP_KEY__);
	}

	private void PickValues(List pChildren){

		int iSize = pChildren.size();

		String pName=null;
		String pValue=null;
		Map xPOValues=null;

		for (int i=0; i<iSize; i++){
			Element pEL = (Element)pChildren.get(i);
			pName=pEL.getName();

		    Attribute attr=pEL.getAttribute("value");
		    if (attr!=null){
		    	pValue=attr.getValue();
		    }
            // E_XF_ entries are collected in a local map and never enter mPOValues.
            if (checkXenv(pName)){
                 if(xPOValues==null) xPOValues=new HashMap();
                 putXEnvMap(xPOValues,pName,pValue);
            }else{
		     mPOValues.put(pName,pValue);
		    }
		    {
		        // Checked after every element, so the collected map is registered once the key
		        // entry has been read, whichever of the two comes first. setBackEnvMap merges into
		        // any map already stored under that key.
		        String mapKey=(String)mPOValues.get("E_"+__ENV_MAP_KEY__);
		        if(xPOValues!=null && mapKey!=null){
		            setBackEnvMap(mapKey,xPOValues);
		        }
		    }
		}
	}
	

	private void UpdateXml()
	{
	    // createEmptyPO gives EnvRoot and ParamRoot new empty elements, and every map entry is
	    // then written into them.
	    createEmptyPO();
		
		Set pValues = mPOValues.keySet();
		Object[] pKeys = pValues.toArray();

		String pKey=null;
		String pVal=null;
		Object object=null;

		for (int i=0; i<(pKeys.length); i++)
		{
			pKey=(String)pKeys[i];
			object=mPOValues.get(pKey);
			if (object!=null){
				pVal=object.toString();
			}else{
				// A null value is written as an empty attribute, so it reads back as "" after
				// parsing.
				pVal="";
			}
			// The first two characters choose the section: "E_" goes to environments and anything
			// else to params. A key shorter than two characters makes substring throw.
			String pType=pKey.substring(0,2);

			Element pParentEle;
			if (pType.equals("E_")){
			   pParentEle=EnvRoot;
			}else{
			   pParentEle=ParamRoot;
			}

			Element pElement=pParentEle.getChild(pKey);
			if(pElement!=null && checkXenv(pKey)){
			    pParentEle.removeChild(pKey);
			    continue;
			}
			if (pElement==null){
                pElement=new Element(pKey);
                pParentEle.addContent(pElement);

			}

			if (pVal==null){
				pVal="";
			}

			pElement.setAttribute("value",pVal);
		}
	}


	public void DeleteParam(){
		// Only "P_" keys leave the map, and the params element is replaced by an empty one; env
		// entries stay.
		for (Iterator it = mPOValues.keySet().iterator(); it.hasNext();) if (((String) it.next()).startsWith("P_")) it.remove();
		if (Root!=null){
		  if(ParamRoot!=null){
		    Root.removeContent(ParamRoot);
		    ParamRoot=CreateElement("params");
		    Root.addContent(ParamRoot);
		  }
		}
	}

	public String GetParamString()
	{
	    String ParamString=null;
	    // Null when no document exists; otherwise the XML is rebuilt from the map before
	    // serializing.
	    if (Doc!=null){
	    	ParamString=GetRootXMLString();
	    }
	    
	    return ParamString;
	}
	
	public String GetRootXMLString(){
		UpdateXml();
		return GetXMLString(Doc);
	}

	public String GetValueByParamName(String ParamName){
	  return 	GetValueByParamName		(ParamName			,""	);
	}
	public String GetValueByParamName(String ParamName,String Default){
		Object pVal=mPOValues.get("P_"+ParamName);		
		// Missing keys give Default. Present values go through toString, so non-string entries put
		// in via getPoValuesMap come back as text.
		return	(pVal!=null)?pVal.toString():Default;
	}

	public int GetIntByParamName(String ParamName){
		return GetIntByParamName(ParamName,-1);
	}

	public int GetIntByParamName(String ParamName,int Default)
	{
	  int Res=Default;
	  // Any parse failure, including the "" returned for a missing name, yields the default: "12"
	  // gives 12, "abc" gives -1 with the one-argument form.
	  try{ Res=Integer.valueOf(GetValueByParamName(ParamName));
	  }
	  catch( Exception e ){ 
	  }
	  return Res;
	}

	public String GetValueByEnvName(String EnvName)
	{
	  return GetValueByEnvName(EnvName,"");
	}
	
	public String GetValueByEnvName(String EnvName,String Default){
		Object pVal=mPOValues.get("E_"+EnvName);
		// The map's "E_" entry wins. Only when it is absent or null is backEnvMap tried, first
		// under "E_XF_" plus the name, then under the bare name.
		if(pVal==null)pVal=getXEnvValue(EnvName,Default);
		return	(pVal!=null)?pVal.toString():Default;
	}

	public HashMap getPoValuesMap()
	{
		return    mPOValues;
	}
	public int GetIntByEnvName(String EnvName)
	{
	  return GetIntByEnvName(EnvName,-1);
	}
	public int GetIntByEnvName(String EnvName,int Def)
	{
	  int Res=Def;
	  try{ Res=Integer.valueOf(GetValueByEnvName(EnvName));
	  }
	  catch(Exception e){}
	  return Res;
	}

  
	public void SetValueByParamName(String ParamName,String ParamValue)
	{
		String pName="P_"+ParamName;
		if(mPOValues.containsKey(pName) ){
			mPOValues.remove(pName);
		}
		mPOValues.put(pName,ParamValue);
	}

	public void SetIntByParamName(String ParamName,int ParamValue)
	{
	  SetValueByParamName(ParamName,String.valueOf(ParamValue));
	}


	public void SetValueByEnvName(String EnvName,String EnvValue)
	{
        String pName="E_"+EnvName;
        if(mPOValues.containsKey(pName) ){
          mPOValues.remove(pName);
        }
        // Storing null counts as absent for GetValueByEnvName, which then falls through to
        // backEnvMap and the default.
        mPOValues.put(pName,EnvValue);
	}

	public void SetIntByEnvName(String ParamName,int ParamValue)
	{
	  SetValueByEnvName(ParamName,String.valueOf(ParamValue));
	}
	
	public static void setEnvString(String xml) {
		 String pActiveSvr=null;
		    // pActiveSvr is always null here, so only EnvString is set.
		    if(pActiveSvr==null){
		    	EnvString=xml;
		    }
		    else{
		    	setPOByServer(pActiveSvr,xml);
		    }
	}
	public static void setEnvString(String pActiveSvr,String xml) {
		setPOByServer(pActiveSvr,xml);
	}
	public static void ClearServerEvn(){
		// Only the per-server strings are dropped; EnvString and backEnvMap are untouched.
		mPOStringMap.clear();
	}

	public Object getXEnvValue(String envName,Object def){
	  // With no map key from parsing, the default is returned as given.
	  if(__env_map_key__==null)return def;
	  Map envMap=JParamObject.getBackEnvMap(__env_map_key__);
	  Object res=def;
	  if (envMap!=null  ){
	    res=envMap.get(__E_XF__+envName);
	    if(res==null)res=envMap.get(envName);
	    if(res==null)res=def;
	  }
	  return res;
	}
	protected String __env_map_key__=null;
	protected void putXEnvMap(Map xPOValues,String pName,String pValue){
	    xPOValues.put(pName,pValue);
	}
	protected boolean checkXenv(String pName){
        return (pName.startsWith(__E_XF__) );
	}
	/**
	 * Shared by all instances and created on the first setBackEnvMap call; maps a key to its
	 * collected E_XF_ entries.
	 */
	protected static Map backEnvMap=null;
	public static Map getBackEnvMap(Object key){
	    if(backEnvMap==null)return null;
	    return (Map)backEnvMap.get(key);
	}
	public static void setBackEnvMap(Object key,Map xenvMap){
	    if(backEnvMap==null)backEnvMap=new HashMap();
	    Map xxMap=(Map)backEnvMap.get(key);
	    // The first map for a key is stored as is, so later changes to it show through. Later maps
	    // are merged in, with newer values winning.
	    if(xxMap==null)  backEnvMap.put(key,xenvMap);
	    else xxMap.putAll(xenvMap);
	}
	public JParamObject getWholePO(){
	    if(__env_map_key__==null) return this;
	    Map envMap=JParamObject.getBackEnvMap(__env_map_key__);
	    if(envMap==null)return this;
	    Set keySet=envMap.keySet();
	    Iterator it=keySet.iterator();
	    while(it.hasNext()){
	        String key=(String)it.next();
	        // Each "E_XF_" entry is copied into this object's map under its plain env key,
	        // overwriting any existing value: "E_XF_Lang" becomes "E_Lang". Other keys are
	        // skipped, and the method returns this object, not a copy.
	        if(key!=null && key.startsWith(__E_XF__)){
	              String value=(String)envMap.get(key);
	              key=key.substring(__E_XF__.length());
	              mPOValues.put("E_"+key,value);
	        }
	    }
		return this;
	}
	public void setConnection(Connection con){conn=con;}
	public Connection getConnection(){return conn;}
}
