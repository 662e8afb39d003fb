/*
 * Holds one framework's list of active object stubs and routes named calls to the objects behind
 * them. Initialize first reads the framework guid from the registry. LoadAcitveObjects then fills
 * ActiveObjectStubList from the registry entry with that guid and from package classes of type
 * CLSID_Type, and creates the objects flagged init. IOM, InvokeObjectMethod, TInvokeObjectMethod,
 * SVR and webInvoke all end in CallObjectMethod. It finds a stub by id or guid, creates the stub's
 * object on first use and calls the named method; names without a stub go to the subclass's
 * callOldFwkObject.
 */
package com.jaltatec.eai.framework;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.registry.IRegistry;
import com.jaltatec.object.QuaraVikObject;
import com.landalin.pub.util.Debug;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public abstract class JActiveFramework extends QuaraVikObject implements IActiveFramework
{
    /**
     * Registry names used during loading: SOFTWARE and JActiveFrameworkApplications start the key
     * path in GetFrameworkGUID, FRAMEWORKS and Objects are keys opened by LoadAcitveObjects, and
     * GUID and NAME are attributes read from framework entries.
     */
    static final String SOFTWARE = "SOFTWARE";
    static final String JActiveFrameworkApplications = "JActiveFrameworkApplications";
    /**
     * Last segment of the key path built in GetFrameworkGUID, so a subclass that changes it reads
     * its guid from a different registry key.
     */
    protected String AcitveFrameworkName = "BusinessAcitveFramework";
    static final String GUID = "guid";
    static final String FRAMEWORKS = "FRAMEWORKS";
    static final String Objects = "Objects";
    static final String NAME = "name";
    /**
     * Type tag that loaded stubs must carry; it filters FindActiveObjectStub lookups and package
     * classes, and it must be non-null before loading because initPackageObject calls equals on
     * it.
     */
    public String CLSID_Type;
    public ClassLoader FrameworkClassLoader = null;

    protected String Company;
    protected String Product;
    /**
     * Path segment in GetFrameworkGUID; if it is still null there, string concatenation puts the
     * text null into the key.
     */
    protected String Tier;

    public void setCompany(String Value)
    {
        Company = Value;
    }

    public String getCompany()
    {
        return Company;
    }

    public void setProduct(String Value)
    {
        Product = Value;
    }

    public String getProduct()
    {
        return Product;
    }

    public void setTier(String Value)
    {
        Tier = Value;
    }

    public String getTier()
    {
        return Tier;
    }

    public void setCLSID_Type(String Value)
    {
        CLSID_Type = Value;
    }

    public String getCLSID_Type()
    {
        return CLSID_Type;
    }

    public JActiveFramework()
    {
    }

    /**
     * LoadAcitveObjects clears and refills this list; the find methods cast each element to
     * JFwkActiveObjectStub, so addActiveObjectStub must only be given that type.
     */
    protected Vector ActiveObjectStubList = new Vector();

    public void addActiveObjectStub(Object ActiveObjectStub)
    {
        ActiveObjectStubList.add(ActiveObjectStub);
    }

    public void delActiveObjectStub(Object ActiveObjectStub)
    {
        ActiveObjectStubList.remove(ActiveObjectStub);
    }

    /**
     * Linear scan that returns the first stub whose id equals the name exactly, or null when none
     * matches; a null name makes compareTo throw NullPointerException once the list is non-empty.
     */
    public JFwkActiveObjectStub findActiveObjectStubByName(String ActiveObjectName)
    {
        int Count = ActiveObjectStubList.size();
        for (int i = 0; i < Count; i++)
        {
            JFwkActiveObjectStub FwkAOS = (JFwkActiveObjectStub)ActiveObjectStubList.get(i);
            if (FwkAOS.ActiveObjectStub.id.compareTo(ActiveObjectName) == 0)
                return FwkAOS;
        }
        return null;
    }

    /**
     * Same scan as findActiveObjectStubByName but on the stub guid; CallObjectMethod tries it only
     * after the id search fails.
     */
    public JFwkActiveObjectStub findActiveObjectStubByGUID(String ActiveObjectGUID)
    {
        int Count = ActiveObjectStubList.size();
        for (int i = 0; i < Count; i++)
        {
            JFwkActiveObjectStub FwkAOS = (JFwkActiveObjectStub)ActiveObjectStubList.get(i);
            if (FwkAOS.ActiveObjectStub.guid.compareTo(ActiveObjectGUID) == 0)
                return FwkAOS;
        }
        return null;
    }

    /**
     * 调用激活框架的方法
     *
     * @param ActiveFrameworkMethodName String
     * @param Param                Object
     * @param Data                 Object
     * @param CustomObject         Object
     * @param AdditiveObject       Object
     * @return Object
     */
    public Object InvokeFrameworkMethod(String ActiveFrameworkMethodName, Object Param, Object Data, Object CustomObject, Object AdditiveObject) throws Exception
    {
        // Packs the four arguments, in this fixed order, into one array for the inherited
        // InvokeMethod.
        Object argsArray[] =
                {Param, Data, CustomObject, AdditiveObject};
        return InvokeMethod(ActiveFrameworkMethodName, argsArray);
    }

    public Object MInvokeObjectMethod(String ActiveObjectName, String ActiveObjectMethodName, Object Param, Object Data, Object CustomObject, Object AdditiveObject) throws Exception
    {
        // Hands the whole call to a new CallThread; whatever the target returns is not passed
        // back, so this method always returns null.
        CallThread CT = new CallThread();
        CT.CallOperateItem(this, ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject, AdditiveObject);

        return null;
    }

    /**
     * 异步调用
     * @param ActiveObjectName String
     * @param ActiveObjectMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @throws Exception
     * @return Object
     */
    public Object MIOM(String ActiveObjectName, String ActiveObjectMethodName, Object Param, Object Data,
                       Object CustomObject, Object AdditiveObject) throws Exception 
    {
        return MInvokeObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject,
                                   AdditiveObject);
    }
    /**
     * 同步调用
     * @param ActiveObjectName String
     * @param ActiveObjectMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @throws Exception
     * @return Object
     */
    public Object CallObjectMethod(String ActiveObjectName,
                                                 String ActiveObjectMethodName,
                                                 Object Param, Object Data,
                                                 Object CustomObject,
                                                 Object AdditiveObject) throws
            Exception {
        //找出对应的对象
        JFwkActiveObjectStub AOStub = null;
        Object Res = null;

        // Resolution order is stub id first and then stub guid; only when both miss does the call
        // go to callOldFwkObject.
        AOStub = findActiveObjectStubByName(ActiveObjectName);
        //如果注册表中找不到objectid,即参数1和id的值对,那么则认为第一个参数是ObjectGUid
        if (AOStub == null) {
            AOStub = findActiveObjectStubByGUID(ActiveObjectName);
        }
        if (AOStub != null)
        {
            // License values are filled only for JParamObject parameters, and only before calls to
            // a loaded stub, not before callOldFwkObject.
            if(Param instanceof JParamObject){
                setLicense((JParamObject)Param);
            }
            //处理要调用的Item
            Res = invokeMethod(ActiveObjectMethodName,
                               Param, Data,
                               CustomObject,
                               AdditiveObject, AOStub);
        }
        else {
            Res = callOldFwkObject(ActiveObjectName, ActiveObjectMethodName, Param, Data,
                    CustomObject, AdditiveObject);
        }
        // Example: IOM("X", ...) returning a JResponseObject gets osplicense set to TRUE, while
        // SVR calls, which always target BZServiceComponentManager, come back without this flag
        // being set here.
        if(Res instanceof JResponseObject){
            JResponseObject responseObject = (JResponseObject) Res;
            //除服务组件管理器外的调用结果，设置TRUE
            if(!"BZServiceComponentManager".equals(ActiveObjectName)){
                 responseObject.setResponseObject("osplicense","TRUE");
            }
        }
        return Res;
    }
    /**
     * 设置许可参数
     * lic、productPath 
     * @param po
     * @throws Exception
     */
    private static void setLicense(JParamObject po)
    		throws Exception{
    	// A non-blank licenseID already in the environment is kept; otherwise both values come
    	// from request headers, and a missing header yields null from getHeader, which is stored
    	// as is.
    	String licID = po.GetValueByEnvName("licenseID",null);
    	if(licID==null||licID.trim().length()==0){
    		HttpServletRequest hsr = (HttpServletRequest)po.getHttpServletRequest();
    		// Without a servlet request there is nothing to copy, so the parameter object is left
    		// unchanged.
    		if(hsr==null){
    			return;
    		}
    		String ospguid = hsr.getHeader("ospguid");
    		String ospath = hsr.getHeader("ospath");
    		po.SetValueByEnvName("licenseID", ospguid);
    		po.SetValueByEnvName("productPath", ospath);
    	}
    }

    /**
     * 首次调用时创建并初始化对象实例，方法名非空时再调用对象的方法
     * @param ActiveObjectMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @param AOStub JFwkActiveObjectStub
     * @throws Exception
     * @return Object
     */
    private Object invokeMethod(String ActiveObjectMethodName,
                                Object Param, Object Data,
                                Object CustomObject,
                                Object AdditiveObject,
                                JFwkActiveObjectStub AOStub) throws Exception
    {
        Object Res = null;
        // Locking on the stub makes first-use creation happen once per stub even under concurrent
        // calls; a thread that waited finds iActiveObject already set and skips creation.
        synchronized (AOStub)
        {
        if (AOStub.iActiveObject == null)
        {
            // The class named in the stub is loaded with Class.forName and needs a public
            // no-argument constructor; if loading or construction throws, iActiveObject stays null
            // and the next call tries again.
            AOStub.ActiveObjectStub.ActiveObjectClass = Class.forName(AOStub.ActiveObjectStub.objectclass);
            AOStub.oActiveObject = (zaltanor.foundation.classes.JActiveObject)
                    AOStub.ActiveObjectStub.ActiveObjectClass.newInstance();
            AOStub.oActiveObject.ActiveFramework = this;
            AOStub.oActiveObject.ActiveObjectStub = AOStub.ActiveObjectStub;
            AOStub.oActiveObject.FwkActiveObjectStub = AOStub;
            // iActiveObject is set before InitObject runs, so if InitObject throws, the object
            // stays in the stub and later calls use it without another init.
            AOStub.iActiveObject = AOStub.oActiveObject;
            AOStub.oActiveObject.InitObject(this, AOStub, AOStub.ActiveObjectStub, null);
        }
        }
        // The method call runs outside the lock, so calls on one object are not serialized here; a
        // null method name, as InitObject passes, only creates the object and returns null.
        if (AOStub.iActiveObject != null && ActiveObjectMethodName != null)
        {
            Res = AOStub.iActiveObject.InvokeObjectMethod(ActiveObjectMethodName,
                    Param, Data, CustomObject, AdditiveObject);
        }
        return Res;
    }

    /**
     * 调用原OSP构建 JActiveObject方式的serverObject
     * @param ActiveObjectName String
     * @param ActiveObjectMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @throws Exception
     * @return Object
     */
    abstract public Object callOldFwkObject(String ActiveObjectName,
                                                          String ActiveObjectMethodName,
                                                          Object Param,
                                                          Object Data,
                                                          Object CustomObject,
                                                          Object AdditiveObject
                                                          ) throws Exception;
    /**
     * 与 CallObjectMethod() 相同
     * @param ActiveObjectName String
     * @param ActiveObjectMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @throws Exception
     * @return Object
     */
    public Object TInvokeObjectMethod(String ActiveObjectName,
                                            String ActiveObjectMethodName,
                                            Object Param, Object Data,
                                            Object CustomObject,
                                            Object AdditiveObject) throws
            Exception {
        return CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject, AdditiveObject);
    }
    /**
     * 同步的方式调用对象的方法
     * @param ActiveObjectName     String,ActiveObject name 或 guid
     * @param ActiveObjectMethodName     String,ActiveObject Method Name
     * @param Param        Object
     * @param Data         Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @return Object
     */
    public Object InvokeObjectMethod(String ActiveObjectName,
                                               String ActiveObjectMethodName,
                                               Object Param,
                                               Object Data,
                                               Object CustomObject,
                                               Object AdditiveObject) throws Exception {
        return CallObjectMethod(ActiveObjectName,ActiveObjectMethodName,Param,Data,CustomObject,AdditiveObject);
    }

    /**
     * 同 {@link #InvokeObjectMethod}
     * @param ActiveObjectName String
     * @param ActiveObjectMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @param AdditiveObject Object
     * @throws Exception
     * @return Object
     */
    public Object IOM(String ActiveObjectName, String ActiveObjectMethodName,
                      Object Param, Object Data, Object CustomObject,
                      Object AdditiveObject) throws Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param,
                                  Data, CustomObject, AdditiveObject);
    }

    /**
     * 同步的方式调用对象的方法
     * @param ActiveObjectName     String,ActiveObject ActiveObjectName
     * @param ActiveMethodName     String,ActiveObject Method Name
     * @return Object
     */
    public Object InvokeObjectMethod(String ActiveObjectName,
                                               String ActiveMethodName) throws
            Exception {
        // The shorter overloads pad the missing trailing arguments with null before reaching the
        // six-argument form.
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName,
                                  null, null, null, null);
    }

    /**
     * 同 {@link #InvokeObjectMethod}
     * @param ActiveObjectName String
     * @param ActiveMethodName String
     * @throws Exception
     * @return Object
     */
    public Object IOM(String ActiveObjectName, String ActiveMethodName) throws
            Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName);
    }

    /**
     * 同步的方式调用对象的方法
     * @param ActiveObjectName     String,ActiveObjectName
     * @param ActiveMethodName     String,ActiveObject Method Name
     * @param Param                Object,参数
     * @return Object
     */
    public Object InvokeObjectMethod(String ActiveObjectName,
                                               String ActiveMethodName,
                                               Object Param) throws Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  null, null, null);
    }

    /**
     * 同 {@link #InvokeObjectMethod}
     * @param ActiveObjectName String
     * @param ActiveMethodName String
     * @param Param Object
     * @throws Exception
     * @return Object
     */
    public Object IOM(String ActiveObjectName, String ActiveMethodName,
                      Object Param) throws Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param);
    }

    /**
     * Each shorter SVR overload passes null for the missing trailing arguments.
     */
    public Object SVR(String serviceKey, Object param) throws Exception {
        return this.SVR(serviceKey, param, null);
    }

    public Object SVR(String serviceKey, Object param, Object Data) throws
            Exception {
        return this.SVR(serviceKey, param, Data, null);
    }
    public Object SVR(String serviceKey, Object param, Object Data, Object CustomObject) throws
    Exception {
    	return SVR(serviceKey,param, Data,CustomObject,null);
    }
    public Object SVR(String serviceKey, Object param, Object Data, Object CustomObject, Object AdditiveObject)
    throws Exception{
    	// For a JParamObject, the service key is written both as a parameter value and as an
    	// environment value; other parameter types pass on unchanged without it.
    	if (param != null && param instanceof JParamObject) {
    		JParamObject paramObject = (JParamObject) param;
    		paramObject.SetValueByParamName("ServiceKey",serviceKey);
    		paramObject.SetValueByEnvName("ServiceKey",serviceKey);
    	}
    	// Every service call goes to syncRunService on BZServiceComponentManager, which
    	// CallObjectMethod exempts from the osplicense flag.
    	return this.IOM("BZServiceComponentManager","syncRunService",param,Data,CustomObject,AdditiveObject);
    }


    /**
     * 同步的方式调用对象的方法
     * @param ActiveObjectName     String,ActiveObjectName
     * @param ActiveMethodName     String,ActiveObject Method Name
     * @param Param                Object,参数
     * @param Data                 Object,参数
     * @return Object
     */
    public Object InvokeObjectMethod(String ActiveObjectName,
                                               String ActiveMethodName,
                                               Object Param,
                                               Object Data) throws
            Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  Data, null, null);
    }

    /**
     * 同 {@link #InvokeObjectMethod}
     * @param ActiveObjectName String
     * @param ActiveMethodName String
     * @param Param Object
     * @param Data Object
     * @throws Exception
     * @return Object
     */
    public Object IOM(String ActiveObjectName, String ActiveMethodName,
                      Object Param, Object Data) throws Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  Data);
    }

    /**
     * 同步的方式调用对象的方法
     * @param ActiveObjectName     String,ActiveObjectName
     * @param ActiveMethodName     String,ActiveObject Method Name
     * @param Param                Object,参数
     * @param Data                 Object,参数
     * @param CustomObject         Object
     * @return Object
     */
    public Object InvokeObjectMethod(String ActiveObjectName,
                                               String ActiveMethodName,
                                               Object Param,
                                               Object Data,
                                               Object CustomObject) throws
            Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  Data, CustomObject, null);
    }

    /**
     * 同 {@link #InvokeObjectMethod}
     * @param ActiveObjectName String
     * @param ActiveMethodName String
     * @param Param Object
     * @param Data Object
     * @param CustomObject Object
     * @throws Exception
     * @return Object
     */
    public Object IOM(String ActiveObjectName, String ActiveMethodName,
                      Object Param, Object Data, Object CustomObject) throws
            Exception {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  Data, CustomObject);
    }

    /**
     * 提供web的接口
     * @param ActiveObjectName String
     * @param ActiveMethodName String
     * @param Param Object
     * @param requestHeader Map httpServletRequest header info
     * @throws Exception
     * @return Object
     */
    public Object webInvoke(String ActiveObjectName, String ActiveMethodName,
                            Object Param, Map requestHeader) throws Exception {
        // The header map travels in the Data position, so the target method receives it as its
        // second argument.
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  requestHeader);
    }
    /**
     * 请不要使用该方法调用框架对象
     */
    public IActiveObject QueryActiveObject(String Name)
    {
        return null;
    }

    public Object Initialize(String Param, String Data, Object CustomObject, Object AdditiveObject)
    {
        // Order matters because LoadAcitveObjects matches registry entries against the guid
        // obtained here; the string arguments are ignored and the result is always null.
        GetFrameworkGUID();
        LoadAcitveObjects();
        return null;
    }

    /**
     * 从注册表重新加载本框架下的Objects及包中声明的对象,
     * 并初始化其中init为1的对象.
     */
    public void LoadAcitveObjects()
    {
        // Index and nodelist are reused for the inner enumeration, so the outer loop never resumes
        // after a match.
        int Index = 0;
        JActiveObjectStub AOS = null;
        String INIT = null;
        Vector InitList = new Vector();

        // Clearing first makes a reload replace the stub list rather than extend it; objects
        // created earlier are dropped along with their stubs.
        ActiveObjectStubList.removeAllElements();
        Element ClassesRoot;
        Element node;
        ClassesRoot = EAI.Registry.RegOpenKey(IRegistry.HKEY_CLASSES_ROOT, FRAMEWORKS);
        List nodelist = EAI.Registry.BeginEnumerate(ClassesRoot);
        while (nodelist != null)
        {
            // Enumerate returning null past the last child is what ends the loop.
            node = EAI.Registry.Enumerate(nodelist, Index++);
            if (node == null)
                break;
            Element ClassElement = node;
            String FwkGUID = ClassElement.getAttribute(GUID).getValue();
            // Selects the framework entry whose guid matches this framework's, and its name
            // attribute then becomes the object name; a child without a guid attribute gets null
            // from getAttribute and throws NullPointerException.
            if (FwkGUID.equals(ObjectGUID))
            {
                FwkGUID = ClassElement.getAttribute(NAME).getValue();
                setObjectName(FwkGUID);
                // The Objects key under the matched entry lists this framework's objects, each
                // with an id attribute and an optional init value that defaults to 0.
                ClassesRoot = EAI.Registry.RegOpenKey(ClassElement, Objects);

                nodelist = EAI.Registry.BeginEnumerate(ClassesRoot);
                Index = 0;
                while (nodelist != null)
                {
                    node = EAI.Registry.Enumerate(nodelist, Index++);
                    if (node == null)
                        break;
                    ClassElement = node;
                    String AOGuid = ClassElement.getAttribute("id").getValue();
                    INIT = EAI.Registry.GetElementValue(ClassElement, "init",
                            "0");

                    // Ids without a stub of type CLSID_Type are skipped without any message.
                    AOS = JManagerActiveObject.FindActiveObjectStub(AOGuid,
                            CLSID_Type);
                    if (AOS != null)
                    {
                        JFwkActiveObjectStub FwkAOS = new
                                JFwkActiveObjectStub();

                        // Only the exact text 1 marks an object for creation at load time.
                        if (INIT.equals("1"))
                        {
                            FwkAOS.Init = true;
                            InitList.add(FwkAOS);
                        }
                        else
                            FwkAOS.Init = false;
                        FwkAOS.ActiveObjectStub = AOS;

                        FwkAOS.iActiveObject = null;
                        FwkAOS.oActiveObject = null;
                        // Keeps the registry element reachable from the stub; package-declared
                        // stubs get null here instead.
                        FwkAOS.PrivateAttrib = ClassElement;

                        ActiveObjectStubList.add(FwkAOS);
                    }
                }
                // Package classes are added after registry objects, so an id declared in both gets
                // two entries and lookups return the registry one; creation runs only after both
                // sources are loaded.
                initPackageObject(InitList);
                InitObject(InitList);
                // Returns after the first matching entry, so any later entry with the same guid is
                // ignored.
                return;
            }
        }
        //注册表中没有本框架时,仍加载包中声明的对象
        initPackageObject(InitList);
        InitObject(InitList);
    }

    public void initPackageObject(Vector InitList){
    	// Takes the classes declared in the package and keeps those whose type equals CLSID_Type;
    	// a missing list means nothing is added.
    	Vector ClassList = PackageStub.getContentVector("classes");
    	if(ClassList==null){
    		return;
    	}
    	StubObject SO = null;
    	JActiveObjectStub AOS = null;
    	JFwkActiveObjectStub FwkAOS = null;
    	for(int i=0;i<ClassList.size();i++){
    		SO = (StubObject) ClassList.get(i);
    		String CLS_Type = (String) SO.getObject("type", null);
    		if(CLSID_Type.equals(CLS_Type)){
    			String AOGuid = (String) SO.getObject("id", null);
                String INIT = (String) SO.getObject("init", null);
                AOS = JManagerActiveObject.FindActiveObjectStub(AOGuid,
                        CLSID_Type);
                if (AOS != null)
                {
                    FwkAOS = new JFwkActiveObjectStub();

                    // Unlike the registry path, init has no default here; null or any value other
                    // than 1 leaves the object to be created on its first call.
                    if ("1".equals(INIT))
                    {
                        FwkAOS.Init = true;
                        InitList.add(FwkAOS);
                    }
                    else
                        FwkAOS.Init = false;
                    FwkAOS.ActiveObjectStub = AOS;

                    FwkAOS.iActiveObject = null;
                    FwkAOS.oActiveObject = null;
                    FwkAOS.PrivateAttrib = null;

                    ActiveObjectStubList.add(FwkAOS);
                }
    		}
    	}
    }

    /**
     * 调用初始化对象方法
     * @param InitList Vector
     */
    void InitObject(Vector InitList)
    {
        JFwkActiveObjectStub FwkAOS = null;
        for (int i = 0; i < InitList.size(); i++)
        {
            FwkAOS = (JFwkActiveObjectStub) InitList.get(i);
            try
            {
                // A null method name makes invokeMethod only create and initialize the object;
                // each failure is printed and the loop continues, so one failing object does not
                // block the rest.
                InvokeObjectMethod(FwkAOS.ActiveObjectStub.id, null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public Object Destroy()
    {
        return null;
    }

    public void GetFrameworkGUID()
    {
        int Index = 0;
        Element ClassesRoot;
        Element node;
        // Example: Tier "Server" with the default name gives
        // SOFTWARE\JActiveFrameworkApplications\Framework\Server\BusinessAcitveFramework under
        // HKEY_LOCAL_MACHINE.
        String KeyName = SOFTWARE + "\\" + JActiveFrameworkApplications + "\\" +
                         "Framework" + "\\" + Tier + "\\" + AcitveFrameworkName;
        ClassesRoot = EAI.Registry.RegOpenKey(IRegistry.HKEY_LOCAL_MACHINE,
                KeyName);
        List nodelist = EAI.Registry.BeginEnumerate(ClassesRoot);
        // Only the first child of that key is read; if there is none, the guid is left as it was,
        // and LoadAcitveObjects matches against that earlier value.
        if (nodelist != null)
        {
            node = EAI.Registry.Enumerate(nodelist, Index++);
            if (node != null)
            {
                Element ClassElement = node;
                String FwkGUID = ClassElement.getAttribute(GUID).getValue();
                setObjectGUID(FwkGUID);
            }
        }
    }

}
