/*
 * Relays request lifecycle events to the plugins registered under "EAIService". InitObject loads
 * the plugin list once and initializes each plugin with its own registration stub.
 * doStartEAIService, doEndEAIService and doErrorEAIService then walk that shared list in order and
 * call the matching phase on each plugin that canRun accepts for the request. Before InitObject
 * has run, the list is null and all three phase methods return null without doing anything.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JRequestObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.plugin.PluginManager;
import com.jaltatec.service.eai.EAIService;

import java.util.List;

public class EAIDOService extends JActiveObject {
    /**
     * Same GUID value that EAIWebService sets.
     */
    private static final String GUID ="00000000-0002-0001-0000000000000001";    
    public EAIDOService() {
        this.setObjectGUID(GUID);
    }

    /**
     * The null check makes this a one-time load. Later calls neither reload the plugins nor
     * initialize them again.
     */
    public Object InitObject(Object Param, Object Data, Object CustomObject, Object AdditiveObject) {
        if(this.eaiServiceList==null){
            eaiServiceList = PluginManager.loadPlugins("EAIService");
            this.execInitEAIService();
        }
        return null;
    }

    /**
     * Each plugin instance is fetched from its stub and handed that same stub, so it can read its
     * own registration settings.
     */
    protected Object execInitEAIService() {
        StubObject stubObject = null;
        EAIService eaiService = null;
        for(int i=0;i<eaiServiceList.size();i++){
            stubObject =(StubObject)eaiServiceList.get(i);
            eaiService = (EAIService)PluginManager.getPluginObject(stubObject);
            eaiService.initEAIService(stubObject);
        }
        return null;
    }


    /**
     * Stays null until InitObject runs. The phase methods test it to decide whether any plugins
     * exist.
     */
    private List eaiServiceList = null;

    /**
     * The plugins receive the fields of RO, not the CustomObject and AdditiveObject arguments.
     * There is no catch, so an exception from one plugin stops the loop and reaches the caller.
     */
    public Object doStartEAIService(StubObject context, JRequestObject RO,
            Object CustomObject, Object AdditiveObject) throws Exception {
        if(eaiServiceList == null){            
            return null;
        }
        
        StubObject stubObject = null;
        EAIService eaiService = null;
        for(int i=0;i<eaiServiceList.size();i++){
            stubObject =(StubObject)eaiServiceList.get(i);
            eaiService = (EAIService)PluginManager.getPluginObject(stubObject);
            if(this.canRun(stubObject,RO)){
            eaiService.startEAIService(context,RO.ActiveObjectName,RO.ActiveObjectMethodName,RO.ParamObject,
                    RO.DataObject,RO.CustomObject,RO.AdditiveObject);
            }
        }
        return null;
    }
    /**
     * Matches the stub's activeObjectName and activeObjectMethodName against the request. For
     * example, a stub with "Order" and "" accepts RO "Order"/"save", and a stub with "" and ""
     * accepts every request. A stub with "Order" and "save" accepts only that exact pair. The
     * exact-pair test compares untrimmed strings, while the blank tests trim.
     */
    protected boolean canRun(StubObject stubObject, JRequestObject RO){
        String activeObjectName = stubObject.getString("activeObjectName","");
        String activeObjectMethodName = stubObject.getString("activeObjectMethodName","");
        
        if(RO.ActiveObjectName.equals(activeObjectName) && RO.ActiveObjectMethodName.equals(activeObjectMethodName)){
            return true;
        }
        if("".equals(activeObjectName.trim()) && "".equals(activeObjectMethodName.trim())){
            return true;
        }
        if(RO.ActiveObjectName.equals(activeObjectName) && "".equals(activeObjectMethodName.trim())){
            return true;
        }
        return false;
    }

    /**
     * Same filtering and order as doStartEAIService, but each accepted plugin gets endEAIService.
     */
    public Object doEndEAIService(StubObject context, JRequestObject RO,
            Object CustomObject, Object AdditiveObject) throws Exception {
        if(eaiServiceList == null){            
            return null;
        }
        
        StubObject stubObject = null;
        EAIService eaiService = null;
        for(int i=0;i<eaiServiceList.size();i++){
            stubObject =(StubObject)eaiServiceList.get(i);
            eaiService = (EAIService)PluginManager.getPluginObject(stubObject);
            if(this.canRun(stubObject,RO)){
                eaiService.endEAIService(context,RO.ActiveObjectName,RO.ActiveObjectMethodName,RO.ParamObject,
                    RO.DataObject,RO.CustomObject,RO.AdditiveObject);
            }
        }
        return null;
    }

    /**
     * Same filtering and order as doStartEAIService, but each accepted plugin gets
     * errorEAIService.
     */
    public Object doErrorEAIService(StubObject context, JRequestObject RO,
            Object CustomObject, Object AdditiveObject) throws Exception {
        if (eaiServiceList == null) {
            return null;
        }

        StubObject stubObject = null;
        EAIService eaiService = null;
        for (int i = 0; i < eaiServiceList.size(); i++) {
            stubObject = (StubObject) eaiServiceList.get(i);
            eaiService = (EAIService) PluginManager
                    .getPluginObject(stubObject);
            if (this.canRun(stubObject, RO)) {
                eaiService.errorEAIService(context, RO.ActiveObjectName,
                        RO.ActiveObjectMethodName, RO.ParamObject,
                        RO.DataObject, RO.CustomObject, RO.AdditiveObject);
            }
        }
        return null;
    }
}
