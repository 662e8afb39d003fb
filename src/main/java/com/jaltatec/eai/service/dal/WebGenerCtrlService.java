/*
 * Routes a web request either to a named service or to an object and method, and writes the
 * returned object as JSON. getDefaultPO prepares PO only when no DataBaseName env value is set
 * yet: it attaches the request, sets DataBaseName and DBNO from an EAIServer entry or from request
 * parameters, then applies the EnvRoot and ParamRoot strings. doCtrlService then adds the Params
 * pairs and calls EAI.DAL.IOM, either through BZServiceComponentManager.syncRunService with
 * ServiceKey set or directly on ObjectName and MethodName. It serializes the result in the form
 * chosen by selfJson.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.json.JSONUtil;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebGenerCtrlService extends CtrlServiceAdapter {

  private static final String CONTENT_TYPE = "text/xml; charset=utf8";

  public Object doCtrlService(StubObject context, JParamObject PO,
                  HttpServletRequest request, HttpServletResponse response) throws Exception{

      PO = getDefaultPO(PO,request);
      String serviceName = request.getParameter("ServiceName");
      String objectName = request.getParameter("ObjectName");
      String methodName = request.getParameter("MethodName");
      String params = request.getParameter("Params");
      // Params is a semicolon-separated list of name:value pairs split at the first colon, so
      // "a:1;b:x:y" sets a to "1" and b to "x:y". A segment with no colon makes indexOf return -1,
      // and substring then throws StringIndexOutOfBoundsException. These pairs are applied after
      // getDefaultPO, so they come after any ParamRoot values.
      if (params != null && !"".equals(params)) {
          String[] param = params.split(";");
          for (int i = 0;i < param.length; i++) {
              PO.SetValueByParamName(param[i].substring(0,param[i].indexOf(":")),param[i].substring(param[i].indexOf(":")+1));
          }
      }

      response.setContentType("text/html;charset=utf-8");
      PrintWriter out = response.getWriter();
      //构建返回json字符串
      JResponseObject responseObject = null;
      // ServiceName takes precedence. ObjectName and MethodName are used only when it is absent
      // and both are present; with neither, responseObject stays null and no body is written.
      if (serviceName != null) {
          PO.SetValueByParamName("ServiceKey", serviceName);
          responseObject =   (JResponseObject) EAI.DAL.IOM("BZServiceComponentManager","syncRunService",PO,null);

      } else if (objectName != null && methodName != null) {
          responseObject =  (JResponseObject)EAI.DAL.IOM(objectName,methodName,PO);
      }

      if (responseObject != null) {
          String str = "";
          Object o = responseObject.getResponseObject();
          Map mo = responseObject.getResponseMap();
          // With selfJson 0, Gson serializes only the response object. With 1, JSONUtil serializes
          // the whole JResponseObject. With 2, a converter is chosen by type. Any other value, or
          // a type with no branch under 2, leaves str empty, so an empty body is sent.
          if ("0".equals(request.getParameter("selfJson"))) {
              Gson gson = new Gson();
              str = gson.toJson(o);
          } else if ("1".equals(request.getParameter("selfJson"))) {
              str = JSONUtil.bean2JSON(responseObject);
          } else if ("2".equals(request.getParameter("selfJson"))) {
              if (o instanceof EFRowSet) {
                  str = JSONUtil.RowSet2JSON((EFRowSet)o);
              }else if (o instanceof EFDataSet){
                  str = JSONUtil.DataSet2JSON((EFDataSet)o,false);
              } else if (o == null || o instanceof Map) {
                  if (o != null) {
                      mo.putAll((Map)o);
                  }
                  str = JSONUtil.Map2JSON(mo);
              }
          }
          out.print(str);
          out.flush();
          out.close();
      }


      return null;
  }

  public JParamObject getDefaultPO(JParamObject PO,HttpServletRequest request) {
      //加载前台参数

      if(PO == null)
          PO = JParamObject.Create();

      // A non-empty DataBaseName env value marks PO as already prepared, so the HTTP objects,
      // database settings, EnvRoot and ParamRoot are not applied again.
      String dataBaseName = PO.GetValueByEnvName("DataBaseName", "");
      //能拿到数据库的设置时，默认已经初始过了
      if(!"".equals(dataBaseName)){
          return PO;
      }		
      // Only the request is attached here; the servlet and response fields are set to null.
      convertParamObject(PO,request,null,null);

      //-- 获取EAIServer配置
      String serverId = request.getParameter("EAIServer");
      //!!!此为EAI服务器名称，不是连接的数据库名称
      if(serverId != null){
          // initEAIServer runs before every lookup. When serverId names no entry, DataBaseName and
          // DBNO stay unset, and blank values in a found entry are skipped.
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
          // Without EAIServer the raw request values are stored, which is null for an absent
          // parameter.
          PO.SetValueByEnvName("DataBaseName", request.getParameter("DataBaseName"));
          PO.SetValueByEnvName("DBNO", request.getParameter("DBNO"));
      }
      //-- 设置环境参数
      buildeEnvRootObject(PO,request);
      //-- 设置页面参数
      buildeParamRootObject(PO,request);

      return PO;
  }


  protected static void convertParamObject(JParamObject paramObject, HttpServletRequest request, HttpServletResponse response, HttpServlet httpServlet){
      //直接设置HTTP对象
      paramObject.httpServlet = httpServlet;
      paramObject.httpServletRequest = request;
      paramObject.httpServletResponse = response;
  }
  //功能说明：封装环境参数对像
  protected JParamObject buildeEnvRootObject(JParamObject PO, HttpServletRequest request){
      String po = request.getParameter("EnvRoot");
      if(po == null)
          return null;

      //以分号分隔的 name=value 串
      String args[] = StringFunction.convertFromStringToStringArrayBySymbolNO(po, ";");
      if(args == null)
          return null;

      for(int i = 0;i<args.length;i++){
          String tmp = args[i];
          int index = tmp.indexOf("=");
          if(index > 0){
              String name = tmp.substring(0,index);
              String value = tmp.substring(index + 1);

              PO.SetValueByEnvName(name,value);
          }
      }
      return PO;
  }

  //功能说明：封装参数对像
  protected JParamObject buildeParamRootObject(JParamObject PO,HttpServletRequest request){
      String po = request.getParameter("ParamRoot");
      if(po == null)
          return null;

      //以分号分隔的 name=value 串
      String args[] = StringFunction.convertFromStringToStringArrayBySymbolNO(po, ";");
      if(args == null)
          return null;

      for(int i = 0;i<args.length;i++){
          String tmp = args[i];
          int index = tmp.indexOf("=");
          if(index > 0){
              String name = tmp.substring(0,index);
              String value = tmp.substring(index + 1);

              PO.SetValueByParamName(name,value);
          }
      }
      return PO;
  }
}
