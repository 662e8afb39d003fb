/*
 * Handles web login, logout and user-existence checks, answering each with a JSON object built by
 * Gson. doCtrlService prepares PO with getDefaultPO, attaches the request, response and session
 * data, and looks up the user's F_NAME through getUserName before branching. ExitWeb=1 removes the
 * LoginWeb session attribute, and CheckUserExist=1 reports "1" or "0". Otherwise the credentials
 * go to SecurityObject.loginProduct through EAI.DAL.IOM. On success the reply carries user data,
 * an optional function list and BSCONF, and a menu built by loadFileApp, xml2JSON and
 * iterateElement, which keep only items whose GNBH is empty or in the user's function list.
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.InitBootObject;
import com.core.xml.JDOMXMLBaseObject;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.json.JSONUtil;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.util.SessionUtil;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;
import com.jaltatec.service.security.SecurityContext;
import com.jaltatec.sql.JConnection;
import com.google.gson.Gson;

import java.io.File;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Attribute;
import org.jdom.Element;

public class WebLoginService extends CtrlServiceAdapter {

    private static final String CONTENT_TYPE = "text/xml; charset=utf8";

    public Object doCtrlService(StubObject context, JParamObject PO,
                                HttpServletRequest request, HttpServletResponse response) throws Exception {
        //重构PO
        PO = getDefaultPO(PO,request);
        PO.setHttpServletRequest(request);
        PO.setHttpServletResponse(response);
        //加载session对象
        SessionUtil.loginStub2Param(request, PO);

        // getSession(false) never creates a session, so logout and the LoginWeb attribute only
        // affect a session that already exists.
        HttpSession httpSession = request.getSession(false);

        String User = request.getParameter("UserName");
        String Pass = request.getParameter("Password");
        String LoginCheckType = request.getParameter("LoginCheckType");
        String CheckUserExist = request.getParameter("CheckUserExist");
        String ExitWeb = request.getParameter("ExitWeb");
        String GNQX = request.getParameter("GNQX_LOAD");
        String BSCONF = request.getParameter("BSCONF_LOAD");
        // The BSUSER lookup runs before any branch, so every request runs the query, logout
        // included.
        String name = getUserName(PO,User,CheckUserExist);

        response.setContentType("text/html;charset=utf-8");
        PrintWriter out = response.getWriter();
        Map map = new HashMap();
        //退出登录
        if ("1".equals(ExitWeb)) {
            if (httpSession != null) {
                httpSession.removeAttribute("LoginWeb");
            }
            map.put("result","OK");
            //构建返回json字符串
            Gson gson = new Gson();
            String str = gson.toJson(map);
            out.print(str);
            out.flush();
            out.close();
            return null;
        }
        //检验用户是否存在 1 存在 0 不存在
        if ("1".equals(CheckUserExist)) {
            map.put("result", name);
            //构建返回json字符串
            Gson gson = new Gson();
            String str = gson.toJson(map);
            out.print(str);
            out.flush();
            out.close();
            return null;
        }


        PO.SetValueByParamName("UserName", User);
        PO.SetValueByParamName("UserPass", Pass);
        PO.SetValueByParamName("LoginCheckType", LoginCheckType);

        JResponseObject responseObject = (JResponseObject) EAI.DAL.IOM("SecurityObject", "loginProduct", PO);
        // funcList comes from the SecurityContext in the login response; without one it stays
        // null, and menu filtering then depends on xml2JSON's exception handling.
        SecurityContext sc = (SecurityContext)responseObject.getResponseObject("SecurityContext");
        ArrayList funcList = null;
        if (sc != null) {
            funcList = (ArrayList) sc.getUserFunctionList(User);
        }
        // tag becomes "1" only when ErrorCode is 0, and it decides both the reply contents and
        // whether the session is marked with LoginWeb.
        String tag = "0";
        if (responseObject != null) {
            if (responseObject.ErrorCode == 0)
                tag = "1";
        }
        if (tag.equals("1")) {
            map.put("tag", tag);
            map.put("UserName", User);
            map.put("UserCaption", name);
            // funcList always filters the menu but is only included in the reply when GNQX_LOAD is
            // 1.
            if ("1".equals(GNQX)) {
                map.put("funcList", funcList);

            }
            map.put("UserInfo", responseObject.getResponseObject("UserInfo"));
            Object BSCONFObject = responseObject.getResponseObject("BSCONF");
            // XBRL_TAXON_ID is copied whenever BSCONF is a Map, while the BSCONF object itself is
            // sent only when BSCONF_LOAD is 1.
            if (BSCONFObject instanceof Map) {
                Map bsconf = (Map)responseObject.getResponseObject("BSCONF");
                map.put("XBRL_TAXON_ID", bsconf.get("XBRL_TAXON_ID"));
            }
            if ("1".equals(BSCONF)) {
                map.put("BSCONF", BSCONFObject);
            }
            // MenuJson holds a JSON string, so Gson writes it as a quoted string value inside the
            // reply rather than as a nested object.
            map.put("MenuJson", loadFileApp(request,funcList));
        } else {
            map.put("tag", tag);
            map.put("UserName", User);
            map.put("UserCaption", name);
        }
        // _sessionID_ is read from PO with "" as default, while _sessionID2_ is the servlet
        // session id. The session is fetched again after login so that any session existing by now
        // is reported and flagged.
        map.put("_sessionID_", PO.getValue("_sessionID_", ""));
        httpSession = request.getSession(false);
        if (httpSession != null) {
            map.put("_sessionID2_", httpSession.getId());
            if (tag.equals("1")) httpSession.setAttribute("LoginWeb","1");
        }
        //构建返回json字符串
        Gson gson = new Gson();
        String str = gson.toJson(map);
        out.print(str);
        out.flush();
        out.close();

        return null;
    }

    /**
     * Returns F_NAME for the row whose F_ZGBH equals User, or "" when there is none. With
     * CheckUserExist=1 it returns "1" or "0" instead. A query exception is printed and the value
     * set so far is returned. The statement and connection are closed in finally.
     */
    private String getUserName(JParamObject PO,String User, String CheckUserExist) throws Exception{
        String name = "";
        JConnection conn = JConnection.getInstance(PO);
        String sql = "SELECT F_NAME FROM BSUSER WHERE F_ZGBH = ?";
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = conn.prepareStatement(sql);
            st.setString(1, User);
            rs = st.executeQuery();
            if (rs.next()) {
                name = rs.getString("F_NAME");
                //检查用户是否存在
                if ("1".equals(CheckUserExist)) {
                    name = "1";
                }
            } else {
                if ("1".equals(CheckUserExist)) {
                    name = "0";
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (st != null) {
                st.close();
            }
            conn.close();
        }
        return name;
    }

    /**
     * Sets DataBaseName and DBNO the same way as WebGenerCtrlService.getDefaultPO, but without
     * attaching HTTP objects or applying EnvRoot and ParamRoot. doCtrlService attaches the request
     * and response itself.
     */
    public JParamObject getDefaultPO(JParamObject PO,HttpServletRequest request){

        //加载前台参数

        if(PO == null)
            PO = JParamObject.Create();

        String po = PO.GetValueByEnvName("DataBaseName", "");
        //能拿到数据库的设置时，默认已经初始过了
        if(!"".equals(po)){
            return PO;
        }

        //-- 获取EAIServer配置
        String serverId = request.getParameter("EAIServer");
        //!!!此为EAI服务器名称，不是连接的数据库名称
        if(serverId != null){
            EAIServer.initEAIServer();
            StubObject stansvr = EAIServer.getEAIServer(serverId);
            if(stansvr != null){
                String dbset = stansvr.getString("DataBaseName",null);
                if(dbset != null && dbset.trim().length() > 0)
                    PO.SetValueByEnvName("DataBaseName", dbset);
                dbset = stansvr.getString("DBNO",null);
                if(dbset != null && dbset.trim().length() > 0)
                    PO.SetValueByEnvName("DBNO", dbset);
            }
        }else{
            PO.SetValueByEnvName("DataBaseName", request.getParameter("DataBaseName"));
            PO.SetValueByEnvName("DBNO", request.getParameter("DBNO"));
        }

        return PO;

    }

    /**
     * Builds the path and checks that it stays under LocalUserHome as
     * WebAppMenuCtrlService.loadFileApp does, then hands funcList on so that the menu is filtered.
     */
    private String loadFileApp(HttpServletRequest request, ArrayList funcList) throws Exception{
        String Separator = System.getProperty("file.separator");
        String filepath=request.getParameter("FilePath");
        if(filepath==null||"".equals(filepath)){
            return null;
        }
        String fileName=request.getParameter("FileName");
        String[] filepathDirs=new String(filepath.getBytes("UTF-8")).split("\\.");
        fileName=new String(fileName.getBytes("UTF-8"));

        filepath=InitBootObject.LocalUserHome;
        for(int i=0;i<filepathDirs.length;i++){
            filepath+=filepathDirs[i]+Separator;
        }
        filepath+=fileName;
        File fileMenu=new File(filepath).getCanonicalFile();
        if(!fileMenu.toPath().startsWith(new File(InitBootObject.LocalUserHome).getCanonicalFile().toPath())){
            return null;
        }
        return xml2JSON(fileMenu,funcList);
    }

    /**
     * Any exception gives null. This includes a null funcList, which makes contains throw as soon
     * as an item carries a non-empty GNBH.
     */
    public String xml2JSON(File file, ArrayList funcList) {
        try {
            JDOMXMLBaseObject XML = new JDOMXMLBaseObject(file); // 获得xml转换后的Document对象
            Element root = XML.Root; // 获取根节点
            Map menuMap=new HashMap();
            iterateElement(funcList,root,"RootNode",menuMap,false);
            return JSONUtil.bean2JSON(menuMap);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 使用递归将xml转换成json
     * **/
    @SuppressWarnings("unchecked")
    private Object iterateElement_bak(ArrayList funcList,Element element, boolean isChild) {

        // Recursive converter with the same output shape as the unfiltered version. Children whose
        // GNBH is non-empty and absent from funcList are left out together with their subtrees.
        List jiedian = element.getChildren();// 获取子节点
        Element et = null;
        Map obj = new HashMap();
        List listSelf= new LinkedList();

        String selfId;
        if(element.getAttribute("id")==null){
            //id 未定义
            selfId= element.getName(); // 节点的name作为id
        }else{
            //id 已定义
            selfId= String.valueOf(element.getAttribute("id"));

        }
        for (int i = 0; i < jiedian.size(); i++) {
            List list = new LinkedList();
            Map objSelf = new HashMap();//加入所有当前节点的属性
            et = (Element) jiedian.get(i);
            String id;
            if(et.getAttribute("id")==null){
                id= et.getName();//id 未定义
            }else{
                id=et.getAttributeValue("id");//id 已定义

            }
            //判断权限 GNBH 凡是有权限的 就显示
            String GNBH = et.getAttributeValue("GNBH");
            // An item is shown when it has no GNBH, an empty GNBH, or one that appears in
            // funcList.
            if (GNBH == null || "".equals(GNBH) || funcList.contains(GNBH)) {
                List AttributeList = et.getAttributes();
                for (int j = 0; j < AttributeList.size(); j++) {
                    objSelf.put(((Attribute)AttributeList.get(j)).getName(),((Attribute)AttributeList.get(j)).getValue());
                }
                if (et.getChildren().size() == 0) { // 追加当前节点的属性
                    listSelf.add(objSelf);
                } else { // 加入子节点对象
                    if(obj.containsKey(id)){
                        list=(List)obj.get(id);
                    }
                    list.add(iterateElement_bak(funcList, et,true));
                    objSelf.put(id,list);
                    listSelf.add(objSelf);
                }
            }

        }

        obj.put(selfId, listSelf);
        if(isChild){
            return listSelf;
        }else{
            return obj;
        }
    }
    /**
     * Filtering happens before the submenu lookup, so the submenu of a hidden item is never
     * visited. A visible item whose submenu items are all hidden still gets an empty children
     * list. Example: with funcList ["A"] and items with GNBH "A", GNBH "B" and no GNBH, the first
     * and third are kept and "B" is dropped.
     */
    private Map iterateElement(ArrayList funcList, Element parentElement,String childId, Map menuMap,boolean isChild){
        //遍历Element取子节点
        Element element=parentElement.getChild(childId);
        List jiedian = element.getChildren();// 获取子节点
        Element et = null;
        List listSelf= new LinkedList();
        //父节点名称
        String rootId = parentElement.getName();
        for (int i = 0; i < jiedian.size(); i++) {
            Map objSelf = new HashMap();//加入所有当前节点的属性
            et = (Element) jiedian.get(i);
            String id;
            if(et.getAttribute("id")==null){
                id= et.getName();//id 未定义
            }else{
                id=et.getAttributeValue("id");//id 已定义
            }

            String GNBH = et.getAttributeValue("GNBH");
            if (GNBH == null || "".equals(GNBH) || funcList.contains(GNBH)) {
                //加入当前节点属性
                List AttributeList = et.getAttributes();
                for (int j = 0; j < AttributeList.size(); j++){
                    objSelf.put(((Attribute)AttributeList.get(j)).getName(),((Attribute)AttributeList.get(j)).getValue());
                }
                //解析子menu 嵌套
                if(parentElement.getChild(id)!=null){
                    iterateElement(funcList,parentElement, id, objSelf,true);
                }

                listSelf.add(objSelf);
            }

        }

        // Nested calls store the filtered list under "children"; only the top-level call wraps it
        // as {rootId: {childId: list}}.
        if(isChild){
            menuMap.put("children", listSelf);
        }else{
            Map mp= new HashMap();
            mp.put(childId, listSelf);
            menuMap.put(rootId, mp);
        }
        return menuMap;
    }

}
