/*
 * Reads a menu XML file named by request parameters, turns its RootNode subtree into nested maps
 * and lists, and writes that structure to the response as JSON. doCtrlService first copies request
 * parameters into PO with buildeParamObject. It then calls loadFileApp, which builds a path under
 * InitBootObject.LocalUserHome from FilePath and FileName and passes the file to xml2JSON.
 * xml2JSON walks the XML with iterateElement, which links menu items to submenus by id rather than
 * by XML nesting.
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.InitBootObject;
import com.core.xml.JDOMXMLBaseObject;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.json.JSONUtil;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;

import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


import org.jdom.Attribute;
import org.jdom.Element;

public class WebAppMenuCtrlService extends CtrlServiceAdapter{
	private static final String CONTENT_TYPE = "text/xml; charset=utf8";
	/**
	 * service接口 
	 * 读取xml 返回json 加载后台功能菜单
	 * */
	public Object doCtrlService(StubObject context, JParamObject PO,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Creates PO when it is null and copies each request parameter into it before the menu is
		// built.
		PO=buildeParamObject(PO,request);
		//获取文件导航菜单 json串
		String sonMeun=loadFileApp(request);
		// The body is labelled text/html although it carries JSON; when loadFileApp returns null,
		// PrintWriter.print writes the text "null".
		response.setContentType("text/html;charset=utf-8");
		PrintWriter out=response.getWriter();
		out.print(sonMeun);
		 out.flush();
		 out.close();		
		return null;
	}

	//功能说明： 读取文件 根据path
	private String loadFileApp(HttpServletRequest request) throws Exception{
		String Separator = System.getProperty("file.separator");
		// FilePath is a dot-separated list of directories under LocalUserHome, and an empty or
		// absent value ends here with null. Example: FilePath "menu.admin" and FileName "app.xml"
		// give LocalUserHome followed by menu/admin/app.xml on a system whose separator is '/'.
		String filepath=request.getParameter("FilePath");
		if(filepath==null||"".equals(filepath)){
			return null;
		}
		String fileName=request.getParameter("FileName");
		// The UTF-8 bytes are decoded again with the platform default charset. FileName gets the
		// same treatment, so it must be present when FilePath is set, or getBytes throws
		// NullPointerException.
		String[] filepathDirs=new String(filepath.getBytes("UTF-8")).split("\\.");
		fileName=new String(fileName.getBytes("UTF-8"));

		filepath=InitBootObject.LocalUserHome;
        for(int i=0;i<filepathDirs.length;i++){
        	filepath+=filepathDirs[i]+Separator;
        }
        filepath+=fileName;
        // The canonical form resolves ".." segments, so the startsWith test compares real
        // locations; a file outside LocalUserHome gives null and is never read.
        File fileMenu=new File(filepath).getCanonicalFile();
        if(!fileMenu.toPath().startsWith(new File(InitBootObject.LocalUserHome).getCanonicalFile().toPath())){
            return null;
        }
        return xml2JSON(fileMenu);
	}

    /**
     * Any exception, such as a missing file, unparsable XML or a root without a RootNode child
     * (getChild then returns null), makes this return null.
     */
    public String xml2JSON(File file) {
        try {
            JDOMXMLBaseObject XML = new JDOMXMLBaseObject(file); // 获得xml转换后的Document对象  
            Element root = XML.Root; // 获取根节点  
            Map menuMap=new HashMap();
            // The resulting map has the form {rootName: {RootNode: [item maps]}}.
            iterateElement(root,"RootNode",menuMap,false);
            return JSONUtil.bean2JSON(menuMap);
        } catch (Exception e) {
            return null;
        }
    }
    /**
 	 * 使用递归将xml转换成json
 	 * **/
 	@SuppressWarnings("unchecked")
 	private Object iterateElementbak(Element element, boolean isChild) {

 		// Recursive converter: each child becomes a map of its attributes, and a child that has
 		// children also gets its id mapped to a one-element list holding the recursive result. A
 		// top-level call returns {selfId: list}; nested calls return the list alone.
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
 				id=String.valueOf(et.getAttribute("id"));//id 已定义
 			}
 			List AttributeList = et.getAttributes();
 			for (int j = 0; j < AttributeList.size(); j++){
 				objSelf.put(((Attribute)AttributeList.get(j)).getName(),((Attribute)AttributeList.get(j)).getValue());
 			}
 			if (et.getChildren().size() == 0) { // 追加当前节点的属性
 				listSelf.add(objSelf);  
 			} else { // 加入子节点对象  
					if(obj.containsKey(id)){
					list=(List)obj.get(id);
				}
				list.add(iterateElementbak(et,true));
				objSelf.put(id,list);
				listSelf.add(objSelf);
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
     * Menu structure comes from references, not XML nesting: the children of parentElement's
     * childId element are the items. An item whose id (or element name when it has no id
     * attribute) names another child of parentElement gets that element's items under "children".
     * Example: an item id="sys" under RootNode, plus a sibling element sys holding two items,
     * gives the sys map a children list of two maps. These references must not form a loop,
     * because each match recurses again.
     */
    private Map iterateElement(Element parentElement,String childId, Map menuMap,boolean isChild){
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
            //加入当前节点属性		              
 			List AttributeList = et.getAttributes();
 			for (int j = 0; j < AttributeList.size(); j++){
 				objSelf.put(((Attribute)AttributeList.get(j)).getName(),((Attribute)AttributeList.get(j)).getValue());
 			}
 			 
	//解析子menu 嵌套
			if(parentElement.getChild(id)!=null){
				// The nested call writes its list into objSelf under "children".
				iterateElement(parentElement, id, objSelf,true);
			}

			listSelf.add(objSelf); 

		}

		// Nested calls attach their list to the caller's item map; only the top-level call wraps
		// it as {rootId: {childId: list}}.
		if(isChild){
			menuMap.put("children", listSelf);
		}else{
			Map mp= new HashMap();
			mp.put(childId, listSelf);
			menuMap.put(rootId, mp);
		}
		return menuMap;
	}
	/**
	 * Copies every request parameter except action and PO into PO by name, with values decoded
	 * again as in loadFileApp.
	 */
	private JParamObject buildeParamObject(JParamObject PO,HttpServletRequest request){
			//加载前台参数
			if (PO == null) 
				PO = JParamObject.Create();

		Enumeration enumer = request.getParameterNames() ; 
		while (enumer.hasMoreElements()){
			String key = enumer.nextElement().toString();
			//去除程序使用的私有
			if( "action".equals(key))continue;
			if( "PO".equals(key))continue;
			//设置参数
			String value = request.getParameter(key);
			//转编码
			try {
				value = new String(value.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset that every JVM must support, so this catch only logs.
				e.printStackTrace();
			}
			PO.SetValueByParamName(key,value);		
		}
		return PO;	
	}	
}
