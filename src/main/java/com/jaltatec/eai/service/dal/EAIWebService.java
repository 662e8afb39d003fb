/*
 * Dispatches servlet requests to two plugin families, "CtrlService" and "WebService", each loaded
 * and initialized on its first request and then kept in a list on the instance. For every request
 * a JParamObject is built from the PO/EnvRoot and ParamRoot parameters, given the servlet objects,
 * and paired with a fresh StubObject context. Four phases then run in fixed order: start, doAny,
 * do, end. The start, do and end phases only reach plugins whose registered "action" equals the
 * request's action, while doAny reaches every plugin. The ctrl side takes the action from the
 * parameter or else the "action" header; the web side reads only the parameter.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.plugin.PluginManager;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.service.ctrl.CtrlService;
import com.jaltatec.service.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EAIWebService  extends JActiveObject {
    /**
     * Same GUID value that EAIDOService sets.
     */
    private static final String GUID ="00000000-0002-0001-0000000000000001";    
    public EAIWebService() {
        this.setObjectGUID(GUID);
    }
    
    /**
     * Null until the first doWebService call loads it.
     */
    private List webServiceList =null;
    
    /**
     * Null until the first doCtrlService call loads it.
     */
    private List ctrlServiceList = null;
    
    /**
     * The one context object is passed through all four phases, so data a plugin stores in an
     * earlier phase is visible to plugins in later ones. Each phase resolves the action again from
     * the request.
     */
    public Object doCtrlService(HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet,Object additiveObject) throws Exception{
        if(this.ctrlServiceList==null){
            ctrlServiceList = PluginManager.loadPlugins("CtrlService");
            this.execInitCtrlService();
        }
        // Checked again after loading, so a null result from loadPlugins ends the request with
        // null.
        if(this.ctrlServiceList==null){
            return null;
        }
        
        JParamObject PO = EAIWebService.buildeParamObject(request);
        EAIWebService.convertParamObject(PO,request,response,httpServlet);
        // A new context per request keeps state from leaking between requests.
        StubObject context = new StubObject();
        /*
         * 开始服务
         */
        this.execStartCtrlService(context,PO,request,response,httpServlet);
        this.execDoAnyCtrlService(context,PO,request,response,httpServlet);
        this.execDoCtrlService(context,PO,request,response,httpServlet);
        this.execEndCtrlService(context,PO,request,response,httpServlet);
        
        return null;
    }
    
    /**
     * Lets plugins that only receive the JParamObject still reach the servlet, request and
     * response.
     */
    protected static void convertParamObject(JParamObject paramObject,HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet){
        paramObject.httpServlet = httpServlet;
        paramObject.httpServletRequest = request;
        paramObject.httpServletResponse = response;
    }
    
    /**
     * Same phase sequence as doCtrlService, applied to the WebService plugins.
     */
    public Object doWebService(HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet,Object additiveObject) throws Exception{
        if(this.webServiceList==null){
            webServiceList = PluginManager.loadPlugins("WebService");
            this.execInitWebService();
        }
        if(this.webServiceList==null){
            return null;
        }
        
        JParamObject PO = EAIWebService.buildeParamObject(request);
        EAIWebService.convertParamObject(PO,request,response,httpServlet);
        StubObject context = new StubObject();
        /*
         * 开始服务
         */
        this.execStartWebService(context,PO,request,response,httpServlet);
        this.execDoAnyWebService(context,PO,request,response,httpServlet);
        this.execDoWebService(context,PO,request,response,httpServlet);
        this.execEndWebService(context,PO,request,response,httpServlet);
        
        return null;
    }
    
    /**
     * Each plugin is initialized with its own registration stub, once per list load.
     */
    protected Object execInitCtrlService() throws Exception{
        StubObject stubObject = null;
        CtrlService ctrlService = null;
        for(int i=0;i<ctrlServiceList.size();i++){
            stubObject =(StubObject)ctrlServiceList.get(i);
            ctrlService = (CtrlService)PluginManager.getPluginObject(stubObject);
            ctrlService.initCtrlService(stubObject);
        }
        return null;
    }
    
    /**
     * Each plugin is initialized with its own registration stub, once per list load.
     */
    protected Object execInitWebService() throws Exception{
        StubObject stubObject = null;
        WebService webService = null;
        for(int i=0;i<webServiceList.size();i++){
            stubObject =(StubObject)webServiceList.get(i);
            webService = (WebService)PluginManager.getPluginObject(stubObject);
            webService.initWebService(stubObject);
        }
        return null;
    }
    
    /**
     * The action comes from the "action" parameter, then the "action" header if the parameter is
     * missing or empty, else "". For example, with no parameter and header "login" the action is
     * "login". With neither present, only plugins registered without an action (default "") match.
     */
    protected Object execStartCtrlService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlets) throws Exception{
        StubObject stubObject = null;
        CtrlService ctrlService = null;
        String action = request.getParameter("action");
        if(action == null){
            action="";
        }
        if(action.equals("")){
            action = request.getHeader("action");
            if(action == null){
                action="";
            }
        }
        for(int i=0;i<ctrlServiceList.size();i++){
            stubObject =(StubObject)ctrlServiceList.get(i);
            String regaction = stubObject.getString("action","");
            ctrlService = (CtrlService)PluginManager.getPluginObject(stubObject);
            if(action.equals(regaction) ){
                ctrlService.startCtrlService(context,PO,request,response);
            }
        }
        return null;
    }    
    
    /**
     * Only the request parameter is read here, so a header alone leaves the action "" for web
     * plugins.
     */
    protected Object execStartWebService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        WebService webService = null;
        String action = request.getParameter("action");
        if(action == null){
            action="";
        }
        for(int i=0;i<webServiceList.size();i++){
            stubObject =(StubObject)webServiceList.get(i);
            String regaction = stubObject.getString("action","");
            webService = (WebService)PluginManager.getPluginObject(stubObject);
            if(action.equals(regaction)){
                webService.startWebService(context,PO,request,response);
            }
        }
        return null;
    } 
    
    /**
     * No action filter here: every ctrl plugin is called, between the start and do phases.
     */
    protected Object execDoAnyCtrlService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        CtrlService ctrlService = null;
        for(int i=0;i<ctrlServiceList.size();i++){
            stubObject =(StubObject)ctrlServiceList.get(i);
            ctrlService = (CtrlService)PluginManager.getPluginObject(stubObject);
            ctrlService.doAnyCtrlService(context,PO,request,response);
        }
        return null;
    } 
    
    /**
     * No action filter here: every web plugin is called, between the start and do phases.
     */
    protected Object execDoAnyWebService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        WebService webService = null;
        for(int i=0;i<webServiceList.size();i++){
            stubObject =(StubObject)webServiceList.get(i);
            webService = (WebService)PluginManager.getPluginObject(stubObject);
            webService.doAnyWebService(context,PO,request,response);
        }
        return null;
    } 
    
    /**
     * Resolves the action the same way as execStartCtrlService, so the same plugins are selected.
     */
    protected Object execDoCtrlService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        CtrlService ctrlService = null;
        String action = request.getParameter("action");
        if(action == null){
            action="";
        }
        if(action.equals("")){
            action = request.getHeader("action");
            if(action == null){
                action="";
            }
        }
        for(int i=0;i<ctrlServiceList.size();i++){
            stubObject =(StubObject)ctrlServiceList.get(i);
            String regaction = stubObject.getString("action","");
            ctrlService = (CtrlService)PluginManager.getPluginObject(stubObject);
            if(action.equals(regaction)){
                ctrlService.doCtrlService(context,PO,request,response);
            }            
        }
        return null;
    }
    
    /**
     * Resolves the action from the parameter only, matching execStartWebService.
     */
    protected Object execDoWebService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        WebService webService = null;
        String action = request.getParameter("action");
        if(action == null){
            action="";
        }
        for(int i=0;i<webServiceList.size();i++){
            stubObject =(StubObject)webServiceList.get(i);
            String regaction = stubObject.getString("action","");
            webService = (WebService)PluginManager.getPluginObject(stubObject);
            if(action.equals(regaction)){
                webService.doWebService(context,PO,request,response);
            }            
        }
        return null;
    }
    
    /**
     * Resolves the action the same way as execStartCtrlService, closing the phases for the same
     * plugins.
     */
    protected Object execEndCtrlService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        CtrlService ctrlService = null;
        String action = request.getParameter("action");
        if(action == null){
            action="";
        }
        if(action.equals("")){
            action = request.getHeader("action");
            if(action == null){
                action="";
            }
        }
        for(int i=0;i<ctrlServiceList.size();i++){
            stubObject =(StubObject)ctrlServiceList.get(i);
            String regaction = stubObject.getString("action","");
            ctrlService = (CtrlService)PluginManager.getPluginObject(stubObject);
            if(action.equals(regaction)){
                ctrlService.endCtrlService(context,PO,request,response);
            }            
        }
        return null;
    }
    
    /**
     * Resolves the action from the parameter only, closing the phases for the web plugins that
     * were started.
     */
    protected Object execEndWebService(StubObject context,JParamObject PO, HttpServletRequest request,HttpServletResponse response,HttpServlet httpServlet) throws Exception{
        StubObject stubObject = null;
        WebService webService = null;
        String action = request.getParameter("action");
        if(action == null){
            action="";
        }
        for(int i=0;i<webServiceList.size();i++){
            stubObject =(StubObject)webServiceList.get(i);
            String regaction = stubObject.getString("action","");
            webService = (WebService)PluginManager.getPluginObject(stubObject);
            if(action.equals(regaction)){
                webService.endWebService(context,PO,request,response);
            }            
        }
        return null;
    }    
    
    /**
     * "PO" takes precedence, and "EnvRoot" is used only when "PO" is missing or blank. The caller
     * always gets a JParamObject, and an empty one when both strings are blank.
     */
    public static JParamObject buildeParamObject(
            HttpServletRequest request)throws Exception {
        String evnRoot = request.getParameter("PO");
        if(evnRoot == null || evnRoot.trim().length()==0){
            evnRoot = request.getParameter("EnvRoot");
        }
        String paramRoot = request.getParameter("ParamRoot");
        JParamObject PO = buildeParamObject(evnRoot, paramRoot);
        if (PO == null)
            PO = JParamObject.Create();
        return PO;
    }
    
    /**
     * Returns null when both strings are blank. Environment pairs are applied first, then
     * parameter pairs. If the Product environment value is non-blank, for example "ERP",
     * EAI.DAL.IOM is called with "ERP_CustomPO", "convertPO" and the PO before it is returned.
     */
    public static JParamObject buildeParamObject(
            String envRoot , String paramRoot) throws Exception{
        if((envRoot==null || "".equals(envRoot.trim())) && (paramRoot==null || "".equals(paramRoot.trim()))) {
            return null;
        }
        JParamObject PO = JParamObject.Create();
        Map<String,String> evnMap = getPOMap(envRoot);
        if(evnMap !=null && evnMap.size()>0){
            for(String key : evnMap.keySet()){
                PO.SetValueByEnvName(key, evnMap.get(key));
            }
        }
        Map<String,String> paramMap = getPOMap(paramRoot);
        if(paramMap !=null && paramMap.size()>0){
            for(String key : paramMap.keySet()){
                PO.SetValueByParamName(key,paramMap.get(key));
            }
        }
        String product = PO.GetValueByEnvName("Product","");
        if(product!=null && product.trim().length()>0){
        EAI.DAL.IOM(product+"_CustomPO","convertPO", PO);
        }
        return PO;
    }
    
    /**
     * Each piece StringFunction yields for the ";" separator is split at its first "=". A piece
     * "b=x=y" gives name "b" and value "x=y". Pieces "=z" and "c" are skipped because index is 0
     * or -1. A repeated name keeps its last value, and HashMap order means keys reach the PO in no
     * set order.
     */
    private static Map<String,String> getPOMap(String paramStr){
        if (paramStr == null || paramStr.trim().length() == 0) {
            return null;
        }
        String[] args = StringFunction
                .convertFromStringToStringArrayBySymbolNO(paramStr, ";");
        Map<String,String> map = new HashMap<String,String>();
        for(int i=0;i<args.length;i++){
            String tmp = args[i];
            int index = tmp.indexOf("=");
            if(index>0){
                String name = tmp.substring(0,index);
                String value = tmp.substring(index+1);
                map.put(name, value);
            }
        }
        return map;
    }
}
