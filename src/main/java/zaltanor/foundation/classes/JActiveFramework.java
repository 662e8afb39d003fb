/*
 * Implements a framework component that keeps a list of JFwkActiveObjectStub entries and routes
 * calls to the objects they describe. Initialize fills the list in two steps: LoadAcitveObjects
 * reads this framework's object GUIDs from the XML registry and resolves them through
 * JManagerActiveObject, then loadActiveObjectOthers appends stubs from the shared otherStubList
 * whose type matches CLSID_Type. CallObjectMethod, which every synchronous invoke overload
 * reaches, finds a target by id and then by GUID, creates and initialises its object on first use,
 * and hands unmatched names to the subclass's callESPObjectMethod. CLSID_Type should be set before
 * Initialize, since both loaders filter by it.
 */
package zaltanor.foundation.classes;

import com.jaltatec.eai.registry.IRegistry;

import java.util.List;
import java.util.Vector;

import quaravik.foundation.classes.QuaraVikObject;

import org.jdom.Element;

/**
 * <p>Title: JActiveFramework </p>
 * <p>Description: 核心框架中框架组件方法的实现。 此接口提供的方法供核心框架管理组件对象时使用，定义了核心框架组件的如下功能：</p>
 * <p>          1.  初始化框架组件； </p>
 * <p>          2.  销毁框架组件；</p>
 * <p>          3.  调用框架自有的功能等；</p>
 */
public abstract class JActiveFramework extends QuaraVikObject implements IActiveFramework {
    static final String FRAMEWORKS = "FRAMEWORKS"; //表示组件框架项目的成员名信息
    static final String Objects = "Objects"; //"FRAMEWORKS"下另一级目录子节点，用组件下定义的组件的guid
    static final String GUID = "guid"; //表示组件框架项目的成员guid,FRAMEWORKS或objects的成员下的字段id
    static final String NAME = "name"; //表"frameworks"下组件定义的name，区别于组件的id,id是组件的guid，name是组件的名称name
    /**
     * Type tag that both loaders filter stubs by; a stub is taken only when its type equals this
     * value.
     */
    public String CLSID_Type;
    public ClassLoader FrameworkClassLoader = null;
    /**
     * Entries in load order; the finders return the first match, so a later entry with the same id
     * or guid is never reached.
     */
    protected Vector ActiveObjectStubList = new Vector();
    protected String Company;
    protected String Product;
    protected String Tier;

    public void setCompany(String Value) {
        Company = Value;
    }

    public String getCompany() {
        return Company;
    }

    public void setProduct(String Value) {
        Product = Value;
    }

    public String getProduct() {
        return Product;
    }

    public void setTier(String Value) {
        Tier = Value;
    }

    public String getTier() {
        return Tier;
    }

    public void setCLSID_Type(String Value) {
        CLSID_Type = Value;
    }

    public String getCLSID_Type() {
        return CLSID_Type;
    }

    /**
     *添加激活对象根
     */
    @Override
    public void addActiveObjectStub(JFwkActiveObjectStub ActiveObjectStub) {
        // Appends without checking for an existing entry with the same id or guid.
        ActiveObjectStubList.add(ActiveObjectStub);
    }

    /**
     *删除激活对象根
     */
    @Override
    public void delActiveObjectStub(JFwkActiveObjectStub ActiveObjectStub) {
        // Vector.remove drops only the first matching occurrence.
        ActiveObjectStubList.remove(ActiveObjectStub);
    }

    /**
     *根据名字找出激活对象根
     */
    @Override
    public JFwkActiveObjectStub findActiveObjectStubByName(String ActiveObjectName) {
        // Linear scan on the stub's id field, not its name; the match is exact and case-sensitive,
        // and a null argument makes compareTo throw NullPointerException.
        int Count = ActiveObjectStubList.size();
        JFwkActiveObjectStub FwkAOS;

        for (int i = 0; i < Count; i++) {
            FwkAOS = (JFwkActiveObjectStub) ActiveObjectStubList.get(i);
            if (FwkAOS.ActiveObjectStub.id.compareTo(ActiveObjectName) == 0)
                return FwkAOS;
        }
        return null;
    }

    /**
     *根据guid找出激活对象根
     */
    @Override
    public JFwkActiveObjectStub findActiveObjectStubByGUID(String ActiveObjectGUID) {
        // Same scan matched on guid; CallObjectMethod uses it only after the id lookup fails.
        int Count = ActiveObjectStubList.size();
        JFwkActiveObjectStub FwkAOS;

        for (int i = 0; i < Count; i++) {
            FwkAOS = (JFwkActiveObjectStub) ActiveObjectStubList.get(i);
            //guid是guid ,id是组件名称
            if (FwkAOS.ActiveObjectStub.guid.compareTo(ActiveObjectGUID) == 0)
                return FwkAOS;
        }
        return null;
    }

    /**
     *实现调用框架对象定义的方法
     */
    @Override
    public Object InvokeFrameworkMethod(String ActiveFrameworkMethodName,
                                        Object Param,
                                        Object Data,
                                        Object CustomObject,
                                        Object AdditiveObject) {
        Object Res = null;
        try {
            // The four arguments are packed in this order into one array for the inherited
            // InvokeMethod; if it throws, the trace is printed and null is returned, the same
            // value a method with a null result gives.
            Object[] argsArray = {Param, Data, CustomObject, AdditiveObject};
            Res = InvokeMethod(ActiveFrameworkMethodName, argsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Res;
    }

    /**
     * 异步调用框架代理对象(DCom或ESP自定义)提供的远程功能
     */
    public Object MInvokeObjectMethod(String ActiveObjectName,
                                      String ActiveObjectMethodName,
                                      Object Param,
                                      Object Data,
                                      Object CustomObject,
                                      Object AdditiveObject) {
        // The call goes to a new CallThread, and this method returns null without passing back any
        // result.
        CallThread CT = new CallThread();
        CT.CallOperateItem(this, ActiveObjectName, ActiveObjectMethodName,
                           Param, Data, CustomObject, AdditiveObject);
        return null;
    }

    /**
     * 实现同步和异步调用激活对象的方法
     */
    public Object CallObjectMethod(String ActiveObjectName,
                                   String ActiveObjectMethodName,
                                   Object Param,
                                   Object Data,
                                   Object CustomObject,
                                   Object AdditiveObject) {
        JFwkActiveObjectStub AOStub = null;
        Object Res = null;

        // The string is tried first as an id and then as a guid, so a value that is one stub's id
        // and another's guid reaches the id match.
        AOStub = findActiveObjectStubByName(ActiveObjectName);
        if (AOStub == null)
            AOStub = findActiveObjectStubByGUID(ActiveObjectName);

        if (AOStub != null) {
            // On the first call the class named in objectclass is loaded, built with its
            // no-argument constructor, linked to this framework and its stubs, and initialised;
            // later calls reuse iActiveObject.
            if (AOStub.iActiveObject == null) {
                try {
                    AOStub.ActiveObjectStub.ActiveObjectClass = Class.forName(
                            AOStub.ActiveObjectStub.objectclass);

                    // A class that is not a JActiveObject fails this cast and lands in the catch,
                    // so the stub stays without an instance.
                    AOStub.oActiveObject = (JActiveObject) AOStub.
                                           ActiveObjectStub.
                                           ActiveObjectClass.newInstance();

                    AOStub.oActiveObject.oIActiveFramework = this;
                    AOStub.oActiveObject.ActiveObjectStub = AOStub.
                            ActiveObjectStub;
                    AOStub.oActiveObject.FwkActiveObjectStub = AOStub;

                    // iActiveObject is set before InitObject runs, so the catch resets it to null;
                    // without that reset, an object whose init threw would serve the next call,
                    // which instead tries creation again. oActiveObject is not reset.
                    AOStub.iActiveObject = AOStub.oActiveObject;
                    AOStub.oActiveObject.InitObject(this, AOStub,
                                                    AOStub.ActiveObjectStub,
                                                    null);

                } catch (Exception e) {
                    AOStub.iActiveObject = null;
                    e.printStackTrace();
                }
            }

            // Reached both on reuse and just after a successful creation; an exception from the
            // target is printed and Res stays null.
            if (AOStub.iActiveObject != null) {
                try {

                    Res = AOStub.iActiveObject.InvokeObjectMethod(
                            ActiveObjectMethodName,
                            Param,
                            Data,
                            CustomObject,
                            AdditiveObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Names that match no stub by id or guid go to the subclass, which decides how objects
            // outside this list are reached.
            Res = callESPObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject,
                    AdditiveObject);
        }

        return Res;
    }

    /**
     * 调用框架中未找到的激活对象的方法，由子类实现
     */
    public abstract Object callESPObjectMethod(String activeObjectName, String activeObjectMethodName, Object Param, Object Data,
                                               Object CustomObject, Object AdditiveObject);

    /**
     * 调用框架对象中方法
     */
    public Object TInvokeObjectMethod(String ActiveObjectName,
                                      String ActiveObjectMethodName,
                                      Object Param,
                                      Object Data,
                                      Object CustomObject,
                                      Object AdditiveObject) {
        // Same as the six-argument InvokeObjectMethod: both call CallObjectMethod directly on the
        // caller's thread.
        return CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param,
                                Data,
                                CustomObject, AdditiveObject);
    }

    /**
     * 同步调用框架对象及代理对象(DCom或ESP自定义)提供的功能
     */
    @Override
    public Object InvokeObjectMethod(String ActiveObjectName,
                                     String ActiveObjectMethodName,
                                     Object Param,
                                     Object Data,
                                     Object CustomObject,
                                     Object AdditiveObject) {
        return CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param,
                                Data,
                                CustomObject, AdditiveObject);
    }

    /**
     * 同步调用框架对象及代理对象(DCom或ESP自定义)提供的功能
     */
    @Override
    public Object InvokeObjectMethod(String ActiveObjectName,
                                     String ActiveMethodName) {
        // The short overloads chain to the six-argument form with null for each argument left out;
        // InvokeObjectMethod("x", "m", p) becomes CallObjectMethod("x", "m", p, null, null, null).
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, null,
                                  null,
                                  null, null);
    }

    /**
     * 同步调用框架对象及代理对象(DCom或ESP自定义)提供的功能
     * @param ActiveObjectName
     * @param ActiveMethodName
     * @param Param
     * @return
     */
    @Override
    public Object InvokeObjectMethod(String ActiveObjectName,
                                     String ActiveMethodName, Object Param) {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  null,
                                  null, null);
    }

    /**
     * 同步调用框架对象及代理对象(DCom或ESP自定义)提供的功能
     */
    @Override
    public Object InvokeObjectMethod(String ActiveObjectName,
                                     String ActiveMethodName, Object Param,
                                     Object Data) {
        return InvokeObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                  Data,
                                  null, null);
    }

    @Override
    public IActiveObject QueryActiveObject(String Name) {
        return null;
    }

    /**
     * 实现框架对象自定义的初始化方法。通过初始化方法对当前激活框架对象包含的组件对象信息进行初始化配置管理
     */
    @Override
    public Object Initialize(String Param, String Data, Object CustomObject,
                             Object AdditiveObject) {
        //装载根级激活对象
        LoadAcitveObjects();

        //装载其余组件对象
        loadActiveObjectOthers();

        return null;
    }

    /**
     * 加载其余组件对象
     */
    public void loadActiveObjectOthers() {
        // Must run after LoadAcitveObjects, which empties ActiveObjectStubList before filling it;
        // in the other order these entries would be thrown away.
        JActiveObjectStub aos;
        JFwkActiveObjectStub FwkAOS;
        // Reads the shared static list in JManagerActiveObject; a stub with a null type throws
        // NullPointerException at the equals call, and running this again without a reload appends
        // the same stubs twice.
        List list = JManagerActiveObject.otherStubList;
        for (int i = 0; i < list.size(); i++) {
            aos = (JActiveObjectStub) list.get(i);
            if (aos.type.equals(CLSID_Type)) {
                FwkAOS = new JFwkActiveObjectStub();
                FwkAOS.ActiveObjectStub = aos;
                FwkAOS.iActiveObject = null;
                FwkAOS.oActiveObject = null;
                // These entries have no per-framework registry element, unlike those from
                // LoadAcitveObjects, whose PrivateAttrib is the object's own node.
                FwkAOS.PrivateAttrib = null;
                ActiveObjectStubList.add(FwkAOS);
            }
        }
    }

    /**
     * 装载激活对象
     */
    public void LoadAcitveObjects() {
        int Index = 0;
        JActiveObjectStub AOS = null;
        JFwkActiveObjectStub FwkAOS;

        List nodelist;
        Element node;
        Element ClassElement;
        Element ClassesRoot;
        String FwkGUID;
        String AOGuid;

        // Clearing first makes a repeated load start fresh, and also drops entries added earlier
        // by addActiveObjectStub or loadActiveObjectOthers.
        ActiveObjectStubList.removeAllElements();

        // Opens the FRAMEWORKS key under the classes root and walks its child elements by index
        // until Enumerate returns null.
        ClassesRoot = JActiveDComDM.XMLRegistry.RegOpenKey(IRegistry.HKEY_CLASSES_ROOT, FRAMEWORKS);
        nodelist = JActiveDComDM.XMLRegistry.BeginEnumerate(ClassesRoot);

        while (true) {
            if (nodelist == null)
                break;

            node = JActiveDComDM.XMLRegistry.Enumerate(nodelist, Index++);

            if (node == null)
                break;

            ClassElement = node;

            FwkGUID = ClassElement.getAttribute(GUID).getValue();

            // The inherited ObjectGUID picks this framework's own node out of all registered
            // frameworks.
            if (FwkGUID.equals(ObjectGUID)) {
                //对于框架对象就用框架对象的名字设成名字
                FwkGUID = ClassElement.getAttribute(NAME).getValue();
                this.setObjectName(FwkGUID);

                //根据guid装载激活对象
                ClassesRoot = JActiveDComDM.XMLRegistry.RegOpenKey(ClassElement,
                        Objects);
                // nodelist and Index are reassigned for the inner walk over this framework's
                // Objects children; the outer walk does not resume, because of the break after it.
                nodelist = JActiveDComDM.XMLRegistry.BeginEnumerate(
                        ClassesRoot);
                Index = 0;

                while (true) {
                    if (nodelist == null)
                        break;

                    node = JActiveDComDM.XMLRegistry.Enumerate(nodelist, Index++);

                    if (node == null)
                        break;

                    ClassElement = node;
                    AOGuid = ClassElement.getAttribute(GUID).
                             getValue();

                    // Each guid is resolved against the shared stub catalogue for this type; a
                    // guid with no match is skipped, so the list can hold fewer entries than the
                    // registry.
                    AOS = JManagerActiveObject.FindActiveObjectStub(AOGuid,
                            CLSID_Type);
                    if (AOS != null) {
                        FwkAOS = new JFwkActiveObjectStub();
                        FwkAOS.ActiveObjectStub = AOS;
                        FwkAOS.iActiveObject = null;
                        FwkAOS.oActiveObject = null;
                        // Keeps the object's own registry element, so per-framework settings stay
                        // available beside the shared stub.
                        FwkAOS.PrivateAttrib = ClassElement;

                        ActiveObjectStubList.add(FwkAOS);
                    }
                }
                // Only the first framework node whose guid equals ObjectGUID is used; if none
                // matches, the list stays empty.
                break;
            }
        }
    }

    /**
     * 销毁激活框架对象
     */
    @Override
    public Object Destroy() {
        return null;
    }


    @Override
    public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                           String ActiveObjectMethodName,
                                           Object Param,
                                           Object Data,
                                           Object CustomObject,
                                           Object AdditiveObject) {
        return null;

    }

    @Override
    public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                           String ActiveMethodName) {

        // The remote overloads fill the missing arguments with null and end in the six-argument
        // form above.
        return InvokeRemoteObjectMethod(ActiveObjectName, ActiveMethodName, null,
                                        null, null, null);
    }

    @Override
    public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                           String ActiveMethodName,
                                           Object Param) {
        return InvokeRemoteObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                        null, null, null);
    }

    @Override
    public Object InvokeRemoteObjectMethod(String ActiveObjectName,
                                           String ActiveMethodName,
                                           Object Param,
                                           Object Data) {
        return InvokeRemoteObjectMethod(ActiveObjectName, ActiveMethodName, Param,
                                        Data, null, null);
    }
}
