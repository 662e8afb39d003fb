/*
 * Implements the server-side login and security service. Its methods are looked up by name through
 * EAI.DAL and take the (param, data, custom, additive) argument shape. Most public methods get a
 * JConnection from DBManagerObject or JConnection.getInstance, delegate to AccessController,
 * SecurityUtils, ProductDALUtils, DBOSecurityObject or DataAccessUtils, or run SQL on BSUSER and
 * the login tables, then wrap the result in a JResponseObject and close the connection.
 * loginProduct is the main path: it records session details on the param object, applies time and
 * IP limits, verifies the user through one of several channels, then builds the user, unit,
 * configuration, product and permission data and calls the product's hooks. The _ConvertRequest
 * and _ConvertResponse pairs turn XML strings into call arguments, and result maps into
 * comma-joined strings, around checkByTicket and checkByUserAndPass. Those two methods share the
 * private checkExists, checkIP, checkGNQX and checkTicket or checkPass steps.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.JBOFClass;
import com.core.xml.JXMLBaseObject;
import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.DataSetUtils;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.builder.base.xml.JDatasetToXml;
import com.jaltatec.builder.meta.MetaDataManager;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.builder.meta.domodel.DOMetaData;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.eai.service.CodeServer;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.eai.service.security.DataAccessUtils;
import com.jaltatec.pub.util.MD5Tool;
import com.jaltatec.service.config.DBConfigManager;
import com.jaltatec.service.security.AccessController;
import com.jaltatec.service.security.SecurityContext;
import com.jaltatec.sql.JConnection;
import com.jaltatec.util.GUID;
import com.landalin.pub.util.ClientMacAddrUtil;
import com.landalin.security.jdal.dbo.DBOSecurityObject;
import com.landalin.service.JRemoteInvokeService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jtoolkit.string.classes.JCommonFunction;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDALSecurityObject extends JActiveObject
{

  /**
   * Fixed identifier passed to setObjectGUID in the constructor, so every instance of this object
   * reports the same GUID.
   */
  private static final String GUID_2 = "00000000-0003-0001-0000000000000001";

  private static final Logger logger = LoggerFactory
          .getLogger(JDALSecurityObject.class);

  /**
   * Registers the fixed GUID with the JActiveObject base as soon as the object is built.
   */
  public JDALSecurityObject()
  {
    this.setObjectGUID(GUID_2);

  }

  /**
   * 校验能否获取数据库连接
   *
   * @param Param
   * @param Data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public Object Login(Object Param, Object Data, Object CustomObject,
                      Object AdditiveObject)
  {
    // Only tests whether a connection can be obtained. A connection that opens is closed at once
    // and the param object is echoed with code 0. A failure gives code -1 with the exception. If
    // the call returns null without throwing, the method returns null.
    JResponseObject RO = null;
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    try
    {
      // Forwards all four incoming arguments to GetDBConnection, so connection selection can
      // depend on any of them.
      conn = (JConnection) EAI.DAL.InvokeObjectMethod("DBManagerObject",
              "GetDBConnection", PO, Data, CustomObject, AdditiveObject);
    } catch (Exception ee)
    {
      ee.printStackTrace();
      RO = new JResponseObject(null, -1, ee);

    }
    if (conn != null)
    {
      conn.close();
      RO = new JResponseObject(PO, 0, null);
    }
    return RO;
  }

  /**
   * 登出方法
   */
  public Object Logout(JParamObject Param, Object Data, Object CustomObject,
                       Object AdditiveObject)
  {
    // Does nothing and returns null. Recording the logout time and ending the session is handled
    // by LogoffProduct.
    return null;
  }

  public Object getAccessController1(JParamObject PO, String Key, String Value,
                                     Integer Index) throws Exception
  {
    // Answers a yes/no access check: ErrorCode 1 means AccessController allowed Key/Value at
    // Index, and 0 means it did not. Returns null when no connection could be obtained, so callers
    // must tell null apart from a denial.
    JResponseObject RO = null;
    JConnection conn = null;
    try
    {
      conn = (JConnection) EAI.DAL.InvokeObjectMethod("DBManagerObject",
              "GetDBConnection", PO);
    } catch (Exception ee)
    {
      ee.printStackTrace();
      RO = null;
    }
    if (conn != null)
    {
      boolean b = AccessController.getDefault().getAccessController1(conn,
              null, PO, Key, Value, Index);
      conn.close();
      RO = new JResponseObject(null, b ? 1 : 0, null);
    }

    return RO;
  }

  public Object getAccessController2(JParamObject PO, String Key,
                                     Object CustomObject, Integer Index) throws Exception
  {
    // Returns the SQL fragment built by AccessController's second variant as the response object,
    // with code 0. Returns null if the connection could not be opened.
    JResponseObject RO = null;
    JConnection conn = null;
    try
    {
      conn = (JConnection) EAI.DAL.InvokeObjectMethod("DBManagerObject",
              "GetDBConnection", PO);
    } catch (Exception ee)
    {
      logger.error("创建数据库连接失败", ee);
      RO = null;
    }
    if (conn != null)
    {
      String sql = AccessController.getDefault().getAccessController2(conn,
              null, PO, Key, Index);
      conn.close();
      RO = new JResponseObject(sql, 0, null);
    }

    return RO;
  }

  public Object getAccessController3(JParamObject PO, String Key,
                                     Object CustomObject, Integer Index) throws Exception
  {
    // Same shape as getAccessController2 but asks for the third AccessController variant; the SQL
    // fragment comes back as the response object.
    JResponseObject RO = null;
    JConnection conn = null;
    try
    {
      conn = (JConnection) EAI.DAL.InvokeObjectMethod("DBManagerObject",
              "GetDBConnection", PO);
    } catch (Exception ee)
    {
      logger.error("创建数据库连接失败", ee);
      RO = null;
    }
    if (conn != null)
    {
      String sql = AccessController.getDefault().getAccessController3(conn,
              null, PO, Key, Index);
      conn.close();
      RO = new JResponseObject(sql, 0, null);
    }

    return RO;
  }

  /**
   * 初始化应用，返回客户端包、公共包、数据库列表等信息
   *
   * @param paramObject
   * @param extra2      data
   * @param extra3      custom
   * @param extra4      addin
   * @return
   */
  public JResponseObject initApplication(JParamObject paramObject,
                                         Object extra2, Object extra3, Object extra4) throws Exception
  {
    // The product id from the environment selects which product object receives the
    // startInitProduct and initApplication hooks.
    String product = paramObject.GetValueByEnvName("Product");
    paramObject.GetValueByEnvName("Encoding", "utf8");

    // Product hook runs before any response is built, so it can adjust the param object that the
    // package and database lookups below read.
    EAI.DAL.IOM(product, "startInitProduct", paramObject);

    JResponseObject response;
    response = new JResponseObject();
    // Each list is added only when InitEnv returns one, so a client must treat PackageClient,
    // PackagePublic and DatabaseList as optional keys.
    List packList = InitEnv.getClientPackage(product);
    if (packList != null)
    {
      response.setResponseObject("PackageClient", packList);
    }
    packList = InitEnv.getPublicPackage(product);
    if (packList != null)
    {
      response.setResponseObject("PackagePublic", packList);
    }
    packList = InitEnv.getDatabaseList(paramObject);
    if (packList != null)
    {
      response.setResponseObject("DatabaseList", packList);
    }
    // The package stub table is sent only on request (LoadPackageStub=1), because it can be large.
    if ("1".equals(paramObject.GetValueByParamName("LoadPackageStub", "0")))
    {
      String isHTML5 = paramObject.GetValueByParamName("isHTML5", "0");
      Hashtable contentList = PackageStub.getContenetList();
      if ("1".equals(isHTML5))
      {
        // For HTML5 clients the entries are copied into a new HashMap, so those clients receive a
        // HashMap snapshot rather than the Hashtable instance that PackageStub returned.
        Map contentMap = new HashMap();
        for (Iterator it = contentList.keySet().iterator(); it.hasNext(); )
        {
          Object key = it.next();
          contentMap.put(key, contentList.get(key));
        }
        response.setResponseObject("PackageStub", contentMap);
      } else
      {
        response.setResponseObject("PackageStub", contentList);
      }
    }

    // Second product hook runs last and receives the finished response, so the product can add or
    // replace entries before it is returned.
    EAI.DAL.IOM(product, "initApplication", paramObject, response);
    return response;
  }

  /**
   * 登录产品时调用的方法
   *
   * @param paramObject
   * @param extra2      data
   * @param extra3      custom
   * @param extra4      addin
   * @return
   */

  public JResponseObject loginProduct(JParamObject paramObject,
                                      Object extra2, Object extra3, Object extra4) throws Exception
  {
    // Steps run in a fixed order: gather session data, call startLoginProduct, enforce the login
    // time window and IP scope, verify the user, then load user, unit, config, product and
    // permission data and call the session and product hooks. The connection opened for the checks
    // is closed on every exit after it is created: by hand on the two early rejections, and by the
    // finally block afterwards.
    String product = paramObject.GetValueByEnvName("Product");
    String createTime;
    JResponseObject response;
    JConnection conn = null;
    String User = null, Pass = null;
    response = new JResponseObject();
    // LOGIN_CERT=1 sends verification to the ESPCertServer configured among the EAIServer stubs
    // instead of any local or extended check.
    String cert = ParameterManager.getDefault().getSystemParam("LOGIN_CERT");
    // 获取session
    HttpServletRequest request = (HttpServletRequest) paramObject.getHttpServletRequest();
    HttpSession httpSession = null;
    // Without a servlet request (for example an internal call) no session is created, and the IP,
    // host and session values are not set.
    if ((request != null))
    {
      httpSession = request.getSession(true);
      String hostName = request.getRemoteHost();
      String ip = request.getRemoteAddr();
      // The IP is stored both as a parameter and under _sessionIP_, because writeLoginLog reads
      // the latter for the login log row.
      paramObject.SetValueByParamName("sessionIP", ip);
      paramObject.setValue("_sessionIP_", ip);
      paramObject.SetValueByParamName("hostName", hostName);
      String clientIp;
      try
      {
        // Failure to resolve the client IP is ignored on purpose: the login goes on, and the
        // response simply has no GlobalParamMap.
        clientIp = ClientMacAddrUtil.getIpAddr(request);
        StubObject globalParamMap = new StubObject();
        globalParamMap.setString("ClientIp", clientIp);
        response.setResponseObject("GlobalParamMap", globalParamMap);
      } catch (Exception e)
      {
      }
    }
    String sessionId = null;
    int lastTime = 0;
    if (httpSession != null)
    {
      sessionId = httpSession.getId();
      // getMaxInactiveInterval is the session timeout in seconds, passed on as IntervalTime; the
      // session id also goes under _sessionID_, which becomes LOG_ID in the login log.
      lastTime = httpSession.getMaxInactiveInterval();
      createTime = String.valueOf(httpSession.getCreationTime());
      paramObject.SetValueByParamName("sessionID", sessionId);
      paramObject.setValue("_sessionID_", sessionId);
      paramObject.SetIntByParamName("IntervalTime", lastTime);
      paramObject.SetValueByParamName("createTime", createTime);
    }
    // Android clients always start a fresh login: both the param object's login stub and the
    // session's loginStub attribute are cleared before the product hook runs.
    boolean isAndroid = "android".equals(paramObject.GetValueByEnvName("_client_platform_", ""));
    // 如果是安卓平台登陆，清除原有的登陆信息，重新登陆一次
    if (isAndroid)
    {
      paramObject.setLoginStub(null);
      if (httpSession != null)
      {
        // 清除原有的登录信息
        httpSession.setAttribute("loginStub", null);
      }
    }
    // The product can veto or prepare the login here; its hook runs before any database work
    // starts.
    EAI.DAL.IOM(product, "startLoginProduct", paramObject);
    // The server-management page needs no user checks, so it returns straight after the start
    // hook, before a connection is opened.
    if (product.equals("ServerManager"))
    { //如果是服务器管理页面，不需要再执行以下代码。
      return response;
    }
    conn = JConnection.getInstance(paramObject);
    // The user name may arrive as a parameter or as an environment value. The one found is copied
    // to the other slot, so later code reading either slot sees the same user. Example: param
    // empty and env "u1" gives both slots "u1".
    User = paramObject.GetValueByParamName("UserName", "");
    if ("".equals(User))
    {
      User = paramObject.GetValueByEnvName("UserName", "");
      paramObject.SetValueByParamName("UserName", User);
    } else
    {
      paramObject.SetValueByEnvName("UserName", User);
    }
    // The password is resolved the same way as the user name: parameter first, environment as
    // fallback, and both slots kept in step.
    Pass = paramObject.GetValueByParamName("UserPass", "");
    if ("".equals(Pass))
    {
      Pass = paramObject.GetValueByEnvName("UserPass", "");
      paramObject.SetValueByParamName("UserPass", Pass);
    } else
    {
      paramObject.SetValueByEnvName("UserPass", Pass);
    }
    paramObject.SetValueByParamName("Product", product);
    //校验登陆时间段
    String checkLoginTime = paramObject.GetValueByParamName(
            "checkLoginTime", "");

    String startTime = "";
    String endTime = "";
    boolean timeTag = true;
    //加入登录时间段的判断
    if (checkLoginTime.equals("1"))
    {
      startTime = paramObject.GetValueByParamName("startTime", "");
      String[] starts = startTime.split(":");
      endTime = paramObject.GetValueByParamName("endTime", "");
      String[] ends = endTime.split(":");
      SimpleDateFormat df = new SimpleDateFormat("HH:mm");
      String nowTime = df.format(new Date());
      String[] nows = nowTime.split(":");
      if ((Integer.parseInt(nows[0]) < Integer.parseInt(starts[0]))
              || (Integer.parseInt(nows[0]) == Integer.parseInt(starts[0]) && Integer
              .parseInt(nows[1]) < Integer.parseInt(starts[1])) ||
              (Integer.parseInt(nows[0]) > Integer.parseInt(ends[0]))
              || (Integer.parseInt(nows[0]) == Integer.parseInt(ends[0]) && Integer
              .parseInt(nows[1]) > Integer.parseInt(ends[1])))
      {
        timeTag = false;
      }
    }
    // This rejection happens before the try block, so the connection must be closed here; the
    // finally below does not cover it.
    if (!timeTag)
    {
      response.ErrorCode = -1;
      String mess = "不在允许登录的时间段内(" + startTime + "-" + endTime
              + ")，禁止登录!";
      response.setResponseObject(mess);
      conn.close();
      return response;
    }
    // 判断登录IP不在指定范围内
    String checkIpScope = paramObject.GetValueByParamName("checkLoginIP", "0");
    // IP scope is checked against SYS_LIST for the product by checkIP; the connection is closed by
    // hand here for the same reason as the time check.
    if (checkIpScope.equals("1"))
    {
      String ip = paramObject.GetValueByParamName("sessionIP", "");
      if (!checkIP(ip, product, conn))
      {
        response.ErrorCode = -1;
        String mess = "登录用户IP地址不在允许范围内！";
        response.setResponseObject(mess);
        conn.close();
        return response;
      }
    }

    // An extended login type may come from the parameters or, if blank, from the environment. A
    // non-blank value switches verification to ESPExtendLoginManager.
    String loginCheckType = paramObject.GetValueByParamName("LoginCheckType", "");
    if (loginCheckType == null || "".equals(loginCheckType.trim()))
    {
      loginCheckType = paramObject.GetValueByEnvName("LoginCheckType", "");
    }

    try
    {
      if (cert.equals("1"))
      {
        // Looks for the stub whose id is ESPCertServer; without one, certificate login cannot
        // proceed and an exception stops the login.
        Vector vector = PackageStub.getContentVector("com.jaltatec.eai.EAIServer");
        StubObject stub = null;
        for (int i = 0; i < vector.size(); i++)
        {
          StubObject SO = (StubObject) vector.get(i);
          if ("ESPCertServer".equals(SO.getObject("id", "")))
          {
            stub = SO;
            break;
          }
        }
        if (stub == null)
        {
          throw new Exception("未获取到认证服务器！");
        }
        // CERT_TYPE 1 verifies user name and password remotely via checkByUserAndPass, and 2
        // verifies a session ticket via checkByTicket. A -1 reply becomes an exception, and
        // otherwise the remote error code and map are copied into the response as certMap.
        String type = paramObject.GetValueByParamName("CERT_TYPE", "1");
        if (type.equals("1"))
        {
          JResponseObject RO = (JResponseObject) EAI.DAL.IOM(
                  "ESPCertServer.SecurityObject", "checkByUserAndPass", paramObject);
          if (RO == null)
          {
            throw new Exception("远程验证用户失败:没有连上远程服务器！");
          }
          if (RO.getErrorCode() == -1)
          {
            throw new Exception("远程验证用户失败:" + RO.getResponseObject());
          }
          response.setErrorCode(RO.getErrorCode());
          response.setResponseObject("certMap", RO.getResponseObject());
        } else if (type.equals("2"))
        {
          JResponseObject RO = (JResponseObject) EAI.DAL.IOM(
                  "ESPCertServer.SecurityObject", "checkByTicket", paramObject);
          if (RO == null)
          {
            throw new Exception("远程验证用户失败:没有连上远程服务器！");
          }
          if (RO.getErrorCode() == -1)
          {
            throw new Exception("远程验证用户失败:" + RO.getResponseObject());
          }
          response.setErrorCode(RO.getErrorCode());
          response.setResponseObject("certMap", RO.getResponseObject());
        }

      }//校验用户名密码
      else if (!"".equals(loginCheckType))  //如果在启动文件中配置了扩展登录方式
      {
        // When no manager is registered for the type, no check is made. A failed check raises the
        // manager's own ErrorString if it set ErrorCode -1, or a generic message otherwise.
        ESPExtendLoginManager checkType = ESPExtendLoginManager.getInstance(loginCheckType);
        if (checkType != null)
          if (!checkType.checkLogin(paramObject, response))
          {
            String errorStr = "用户或密码错误。";
            if (response.ErrorCode == -1)
            {
              errorStr = response.ErrorString;
            }
            throw new Exception(errorStr);
          }

      } else if (!checkUserOnUserCertServer(paramObject))
      {//校验用户
        String SecurityServer = getUserSecrityServer2(paramObject);
        if (SecurityServer != null && SecurityServer.trim().length() > 0)
        {//如果不是null.则用用户，密码连上远程用户名密码验证服务器，验证用户
          if (!checkUserPassInServer(conn, paramObject, SecurityServer))
          {
            throw new Exception("远程验证用户失败:用户或密码错误.");
          }
        } else
        {//直接验证用户名，密码
          if (!checkUserPass(conn, paramObject, User, Pass))
          {
            throw new Exception("用户或密码错误.");
          }
        }
      }

      //上面一段代码可能会修改用户名,因此重新获取用户名
      User = paramObject.GetValueByParamName("UserName", "");
      if ("".equals(User))
      {
        User = paramObject.GetValueByEnvName("UserName", "");
        paramObject.SetValueByParamName("UserName", User);
      } else
      {
        paramObject.SetValueByEnvName("UserName", User);
      }
      //获取登录用户信息
      StubObject map = ProductDALUtils.getUserMap(conn, paramObject);
      String UNIT_ID = "";
      String code = "";

      HashMap hmap = new HashMap();
      if (map != null)
      {
        UNIT_ID = map.getString("UNIT_ID", null);// 取得单位code
        code = map.getString("F_CODE", "");// 取得用户code

        hmap.clear();
        hmap.putAll(map.getStubTable());
        // Android clients get a plain HashMap copy of the user fields; other clients get the
        // StubObject itself.
        response.setResponseObject("UserInfo", isAndroid ? hmap : map);
        // 取得单位信息

        String UNITZD = paramObject
                .GetValueByParamName("UNITZD", "SYS_UNITS");
        StubObject sys_units = ProductDALUtils.getSYS_UNIT(
                conn, map, paramObject);

        if (sys_units != null)
        {
          response.setResponseObject(UNITZD, sys_units);
          paramObject.setValue(UNITZD, sys_units);

        }

      }
      //取得用户管理责任中心
      if (code != null && code.trim().length() > 0)
      {
        String zzjgzd = paramObject.GetValueByParamName(
                "ZZJGZD", "ACZRZX");
        String ZZJGMC_COL = paramObject.GetValueByParamName(
                "ZZJGMC_COL", "F_STMC");
        String ZZJGMC2_COL = paramObject.GetValueByParamName(
                "ZZJGMC2_COL", "F_STMC2");
        StubObject zrzxStub = ProductDALUtils.getACZRZX(conn, paramObject,
                code);
        if (zrzxStub != null)
        {
          map.setString(ZZJGMC_COL, zrzxStub.getString(
                  ZZJGMC_COL, ""));
          map.setString(ZZJGMC2_COL, zrzxStub.getString(
                  ZZJGMC2_COL, ""));
          response.setResponseObject(zzjgzd, zrzxStub);
        }
      }
      // 获取系统参数信息
      map = ProductDALUtils.getBSCONF(paramObject, conn);
      initCustomConf(map, paramObject);
      if (map != null)
      {
        HashMap bsConf_map = new HashMap();
        bsConf_map.clear();
        bsConf_map.putAll(map.getStubTable());
        response.setResponseObject("BSCONF", isAndroid ? bsConf_map : map);
        if (DBConfigManager.getValueMap(paramObject) == null)
        {
          DBConfigManager.setValueMap(paramObject, map.getStubTable());
        }
      }
      // 获取产品信息（各个运行环境中产品的信息）
      map = ProductDALUtils.getSYS_PRODUCT_ENV(paramObject,
              conn);
      if (map != null)
      {
        HashMap product_map = new HashMap();
        product_map.clear();
        product_map.putAll(map.getStubTable());
        response.setResponseObject("ProductEnv", isAndroid ? product_map : map);
      }
      //设置用户上下文的属性信息

      SecurityContext sc = ProductDALUtils.getSecurityContext(conn, paramObject);

      // The function-permission structure is loaded only when LOAD_GNQX=1, because it is an extra
      // query set beyond the security context.
      String loadGNQX = paramObject.GetValueByParamName("LOAD_GNQX", "0");
      if (loadGNQX.equals("1"))
      {
        //加载功能权限值结构	存入权限信息
        SecurityContext scMap = SecurityUtils.getUserFunctionLimitMap(conn, paramObject);
        response.setResponseObject("SecurityContextMap", scMap);
      }

      response.setResponseObject("SecurityContext", sc);

      //(1)初始化公用Session
      EAI.DAL.IOM("SessionManager", "loginSession", paramObject, conn);
      //（2）调用产品初始化session
      EAI.DAL.IOM(product, "loginProduct", paramObject, response, conn);
      if (response.ErrorCode != 0)
      {
        return response;
      }
      //取得portal的首页信息
      String PortalSelf = paramObject.GetValueByParamName("PortalSelf",
              paramObject.GetValueByEnvName("PortalSelf", "0"));
      if (PortalSelf.equals("1"))
      {// 是否需要包含portal的数据
        // Portal data is filtered by the user's unit and by the function list from the security
        // context built above.
        EFRowSet portalDataSet = SecurityUtils.getPortalDataSet(conn,
                paramObject, UNIT_ID, sc.getUserFunctionList(User));
        response.setResponseObject("PortalDataModel", portalDataSet);
      }

      // writeLoginLog stamps timeBeginServer on the param object before anything else, so the
      // value read next exists even when no log row is written.
      writeLoginLog(paramObject, conn);
      Long timeBeginServer = (Long) paramObject.getValue("timeBeginServer", null);
      response.setResponseObject("timeBeginServer", timeBeginServer);//增加服务器时间，用于登录日志的登录时间

      // 在登录返回中增加域的信息
      if (paramObject.GetValueByEnvName("CSP", "0").equals("1"))
      {
        paramObject.SetValueByParamName("unitid", UNIT_ID);
        paramObject.SetValueByParamName("pszgbh", paramObject
                .GetValueByEnvName("UserName", ""));
        EFDataSet dataSet = getDomains(paramObject, conn);
        response.setResponseObject("DOMAINS", dataSet);
      }

      // 返回用户资源信息，目前包括 PackageStub
      if (paramObject.GetValueByParamName("get_mobile_resource", "0").equals("1"))
      {
        // resource_key names both the PackageStub group to load and the response key under which
        // the id-to-stub map is returned.
        String key = paramObject.GetValueByParamName("resource_key", "");
        Map resourceMap = getPackageStubMap(key);
        response.setResponseObject(key, resourceMap);
        // 移动端登录处理
        ProductDALUtils.processMobileLogin(paramObject, conn);
      }
    } catch (Exception ex)
    {
      // Every failed check above throws, so any rejection or error becomes a fresh response with
      // code -1 and the exception message. Partial data put into the earlier response is dropped.
      logger.warn("登录失败，客户端提示错误信息",ex);
      response = new JResponseObject(ex.getMessage(), -1, ex);
    } finally
    {
      conn.close();
    }
    return response;
  }

  private Map getPackageStubMap(String id)
  {
    // Builds a map from stub id to stub for one PackageStub group. A missing group gives an empty
    // map, and with duplicate ids the later stub wins.
    Vector vector = PackageStub.getContentVector(id);
    Map map = new HashMap();
    if (vector != null)
    {
      for (int i = 0; i < vector.size(); i++)
      {
        StubObject SO = (StubObject) vector.get(i);
        map.put(SO.getObject("id", ""), SO);
      }
    }
    return map;
  }

  /**
   * 如果发现使用用户证书服务器
   * 则在用户证书服务器中进行验证
   *
   * @param paramObject
   * @return
   * @throws Exception
   */
  private boolean checkUserOnUserCertServer(JParamObject paramObject) throws Exception
  {
    // Returns true only when a UserCertServer stub applies to the current product, has
    // checkUser=1, and its remote Login succeeds. A missing group, missing stub or checkUser other
    // than 1 returns false so the caller falls back to other checks.
    Vector vector = PackageStub.getContentVector("com.jaltatec.eai.EAIServer");
    if (vector == null)
    {
      return false;
    }
    StubObject stub = null;
    for (int i = 0; i < vector.size(); i++)
    {
      StubObject SO = (StubObject) vector.get(i);
      if ("UserCertServer".equals(SO.getObject("id", "")) && isProduct2UserCertServer(paramObject.GetValueByEnvName("Product", ""), (String) SO.getObject("ProductId", "")))
      {
        stub = SO;
        break;
      }
    }
    if (stub == null)
    {
      return false;
    }
    if (!(stub.getString("checkUser", "0").equals("1")))
    {
      return false;
    }
    String vsUrl = "";
    vsUrl += stub.getString("protocol", "http");
    vsUrl += "://";
    vsUrl += stub.getString("host", "");
    vsUrl += ":";
    vsUrl += stub.getString("port", "");
    vsUrl += "/";
    vsUrl += stub.getString("path", "");
    vsUrl += "/";
    vsUrl += stub.getString("service", "");
    String User = paramObject.GetValueByEnvName("UserName");
    String Pass = paramObject.GetValueByEnvName("UserPass");
    // The remote call uses the bridge library's own param and response classes, carrying only the
    // credentials and the target URL.
    callevo.dataobject.classes.JParamObject PO = new callevo.dataobject.classes.JParamObject();
    PO.SetValueByEnvName("UserName", User);
    PO.SetValueByEnvName("UserPass", Pass);
    PO.SetValueByParamName("CommBase", vsUrl);
    PO.SetValueByEnvName("UserServerUrl", vsUrl);
    callevo.bridge.classes.JResponseObject RO = (callevo.bridge.classes.JResponseObject) JRemoteInvokeService.RemoteObjectMethod(
            vsUrl, "SecurityObject", "Login", PO, null);
    if (RO == null)
    {
      throw new Exception("调用用户验证服务器未返回");
    }
    // Error codes 0 and 2 both count as success; any other code aborts with the remote error
    // string, and a null reply aborts as well.
    if (RO.ErrorCode != 0 && RO.ErrorCode != 2)
    {
      throw new Exception(RO.ErrorString);
    }
    return true;
  }

  /**
   * An empty ProductId means the stub serves every product. Otherwise the comma list must contain
   * the product exactly, with no trimming: "A,B" matches B, but "A, B" does not match B.
   */
  private boolean isProduct2UserCertServer(String product,
                                           String soProduct)
  {
    if ("".equals(soProduct))
    {
      return true;
    }
    String[] soProducts = soProduct.split(",");
    for (int p = 0; p < soProducts.length; p++)
    {
      if (soProducts[p].equals(product))
      {
        return true;
      }
    }
    return false;
  }

  public JResponseObject nologinPortalData(JParamObject paramObject, Object extra2,
                                           Object extra3, Object extra4) throws Exception
  {
    // Loads portal data for visitors who are not logged in, using the two-argument SecurityUtils
    // overload without unit or function filters. Failures come back as code -1 with the message.
    JResponseObject response;
    response = new JResponseObject();
    JConnection conn = JConnection.getInstance(paramObject);
    try
    {
      // 取得portal的首页信息
      EFRowSet portalDataSet = SecurityUtils.getPortalDataSet(conn, paramObject);
      response.setResponseObject(portalDataSet);
    } catch (Exception ex)
    {
      ex.printStackTrace();
      response = new JResponseObject(ex.getMessage(),
              -1, ex);
    } finally
    {
      conn.close();
    }
    return response;
  }

  /**
   * 记录登录信息
   *
   * @param paramObject
   * @param connection
   * @throws Exception
   */
  public static void writeLoginLog(JParamObject paramObject,
                                   JConnection connection) throws Exception
  {
    try
    {
      // timeBeginServer is stamped first so callers can read it even when no row is written.
      Date date = new Date(System.currentTimeMillis());
      long longTime = date.getTime();
      paramObject.setValue("timeBeginServer", new Long(longTime));// 记录服务器时间
      String LOG_ID = (String) paramObject.getValue("_sessionID_", null);
      // Without a session id there is no LOG_ID, so nothing is inserted. LogoffProduct later
      // updates the row by the same session id.
      if (LOG_ID == null || LOG_ID.trim().length() == 0)
      {
        return;
      }
      String F_ZGBH = paramObject.GetValueByEnvName("UserName");
      String F_IP = (String) paramObject
              .getValue("_sessionIP_", null);
      String F_XTBH = paramObject.GetValueByEnvName("Product");
      String F_STIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
              .format(Long.valueOf(System.currentTimeMillis()));
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      F_STIME = format.format(date);
      // DBTools resolves the physical name of SYS_LOGINLOG for this param object's database.
      String tableName = DBTools
              .getDBAObject(paramObject, "SYS_LOGINLOG");
      String Fields, Values;
      Fields = "LOG_ID,F_ZGBH,F_IP,F_XTBH,F_STIME";
      Values = "?,?,?,?,?";
      List values = new ArrayList(Arrays.asList(LOG_ID, F_ZGBH, F_IP, F_XTBH, F_STIME));
      //扩展字段
      List<String> extStrList = (List<String>) paramObject.getValue("LOGIN_EXT_FIELD", new ArrayList<String>());
      // Up to five extension values are added as F_STR01 to F_STR05; i runs from 0 to 4. With
      // seven values in LOGIN_EXT_FIELD only the first five are stored.
      for (int i = 0; i < extStrList.size() && i <= 4; i++)
      {
        Fields += ",F_STR0" + (i + 1);
        Values += ",?";
        values.add(extStrList.get(i));
      }

      String SQL = DBTools.insertSql(tableName, Fields, Values);
      PreparedStatement pst = connection.prepareStatement(SQL);
      DBTools.setPreparedValue(pst, values);
      try { pst.executeUpdate(); } finally { pst.close(); }
    } catch (Exception ex)
    {
      // Any failure, such as a second insert for an existing LOG_ID, is logged at debug level and
      // swallowed, so logging never blocks a login.
      logger.debug("重复记录登录日志", ex);
    }

  }

  /**
   * 已废弃，不再执行任何操作
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  @Deprecated
  public JResponseObject writeOperateLoginfo(JParamObject paramObject, Object extra2, Object extra3, Object extra4) throws Exception
  {
    JConnection.getInstance(paramObject);
    return null;
  }

  /**
   * 退出产品
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  public JResponseObject LogoffProduct(JParamObject paramObject,
                                       Object extra2, Object extra3, Object extra4) throws Exception
  {
    // 获取session
    HttpServletRequest request = (HttpServletRequest) paramObject.getHttpServletRequest();
    // Returns null on every path. Without a request or an existing session there is nothing to
    // close, and getSession(false) avoids creating a new session just to log off.
    if ((request == null))
    {
      return null;
    }
    HttpSession httpSession = request.getSession(false);
    if (httpSession == null)
    {
      return null;
    }
    String LOG_ID = httpSession.getId();

    // 保存登录信息
    if (LOG_ID == null || LOG_ID.trim().length() == 0)
    {
      return null;
    }
    // Sets F_ETIME on the SYS_LOGINLOG row whose LOG_ID is this session id, the row that
    // writeLoginLog inserted at login.
    JConnection conn = JConnection.getInstance(paramObject);
    try
    {

      Date date = new Date();
      long longTime = date.getTime();
      paramObject.setValue("timeBeginServer", new Long(longTime));// 记录服务器时间
      String F_ETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
              .format(Long.valueOf(System.currentTimeMillis()));
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      F_ETIME = format.format(date);
      String tableName = DBTools
              .getDBAObject(paramObject, "SYS_LOGINLOG");
      String sql = DBTools.updateSql(tableName, "F_ETIME", "'" + F_ETIME
              + "'", "LOG_ID='" + LOG_ID + "'");
      conn.ExecuteSQL(sql);
      // Session teardown runs after the end time is saved; MOBILE_APP=1 also triggers the mobile
      // log-off handling.
      EAI.DAL.IOM("SessionManager", "logoutSession", paramObject);

      // 移动端退出处理
      if (paramObject.GetValueByParamName("MOBILE_APP", "0").equals("1"))
      {
        ProductDALUtils.processMobileLogoff(paramObject, conn);
      }
    } finally
    {
      conn.close();
    }
    return null;
  }

  /**
   * 设置自定义配置信息
   *
   * @param map StubObject
   * @param po  JParamObject
   */
  protected void initCustomConf(StubObject map, JParamObject po)
  {
    // Hook for subclasses. It adds the environment's dbOwner to the BSCONF map before that map is
    // returned to the client, and ignores a null map.
    if (map == null)
      return;
    map.setString("dbOwner", po.GetValueByEnvName("dbOwner"));

  }

  /**
   * 在远程用户验证服务器上校验用户名密码
   *
   * @param conn
   * @param PO         JParamObject
   * @param serverName 远程服务名
   * @return
   * @throws Exception
   */
  protected boolean checkUserPassInServer(JConnection conn, JParamObject PO, String serverName) throws Exception
  {
    // Calls checkUserPassword on the named server's SecurityObject. A null reply or code -1
    // throws, and otherwise the response object is read as the Boolean verdict.
    JResponseObject RO = (JResponseObject) EAI.DAL.IOM(serverName
            + ".SecurityObject", "checkUserPassword", PO);
    if (RO == null)
    {
      throw new Exception("远程验证用户失败:没有连上远程服务器！");
    }
    if (RO.getErrorCode() == -1)
    {
      throw new Exception("远程验证用户失败:" + RO.getResponseObject());
    }
    return (Boolean) RO.getResponseObject();
  }

  /**
   * 如果返回null,继续用缺省的方法校验
   * 如果返回True 表示用户名密码正确
   * 如果返回False 表示禁止登录
   *
   * @param conn
   * @param param
   * @param user
   * @param pass
   * @return
   * @throws Exception
   */
  protected Boolean customCheckPass(JConnection conn, JParamObject param,
                                    String user, String pass) throws Exception
  {
    // Plugins are listed under the PackageStub group "<product>_CheckPass", for example
    // FI_CheckPass for product FI. No plugins gives null, which tells checkUserPass to use the
    // built-in check.
    String product = param.GetValueByEnvName("Product");

    List checkPassList = PackageStub.getContentVector(product + "_CheckPass");
    if (checkPassList == null || checkPassList.size() == 0)
    {
      return null;
    }
    Object[] OArray = new Object[]{conn, param, user, pass};
    for (int i = 0; i < checkPassList.size(); i++)
    {
      StubObject stub = (StubObject) checkPassList.get(i);
      if (stub != null)
      {
        String processClass = stub.getString("pluginClass", null);

        // Each plugin class is loaded by name and instantiated, and its customCheckPass is called
        // reflectively with connection, param, user and password. The first false ends the loop as
        // a denial, and true from all plugins gives true.
        Class pluginClass = this.getClass().getClassLoader()
                .loadClass(processClass);
        Object invoke = pluginClass.newInstance();
        Boolean B = (Boolean) JBOFClass.CallObjectMethod(invoke,
                "customCheckPass", OArray);
        if (B == false)
        {
          return B;
        }
      }
    }
    return new Boolean(true);
  }

  /**
   * 校验用户密码
   *
   * @param conn
   * @param PO
   * @param User
   * @param Pass
   * @return
   */
  protected boolean checkUserPass(JConnection conn, JParamObject PO,
                                  String User, String Pass) throws Exception
  {
    // A plugin verdict, true or false, replaces the built-in check entirely.
    Boolean B = customCheckPass(conn, PO, User, Pass);
    if (B != null)
    {
      return B;
    }
    boolean res = true;
    String BSUSER = DBTools
            .getDBAObject(PO, "BSUSER");
    //兼容主干密码校验算法
    String fmis7Pass = JCommonFunction.makeCNPCDarkPass(User,
            Pass);
    String tmpPass = com.jaltatec.pub.util.JCommonFunction
            .makeCNPCDarkPass(User, Pass);
    String encryptpass = MD5Tool.getDefault().getMD5ofStr(User + Pass);
    String encryptpass1 = MD5Tool.getDefault().getMD5ofStr(Pass);

    // 校验用户是否被冻结/停用
    String strSql = "select 1 from " + BSUSER + " where F_ZGBH = ? and F_YHZT='1'";
    String SQL = "select F_ZGBH,F_PASS from " + BSUSER + " where F_ZGBH=? and "
            + "( F_PASS=? or F_PASS=? or F_PASS=? or F_PASS = ?)";
    PreparedStatement st = null;
    ResultSet rs = null;
    try
    {
      st = conn.prepareStatement(strSql);
      st.setString(1, User);
      rs = st.executeQuery();
      // Any row with F_YHZT='1' marks the account as frozen, so the login is refused with an
      // exception rather than a false result.
      if (rs.next())
      {//执行上一句sql能够查询到数据，说明  当前用户被停用
        throw new Exception("该用户被冻结/停用,不能登录系统.");
      }
      // The first statement is returned before the second is prepared, so only one statement is
      // open at a time.
      JConnection.BackStatement(st, rs);
      st = null;
      rs = null;
      st = conn.prepareStatement(SQL);
      st.setString(1, User);
      st.setString(2, tmpPass);
      st.setString(3, encryptpass);
      st.setString(4, encryptpass1);
      st.setString(5, fmis7Pass);
      rs = st.executeQuery();
      // The result is true if a row for the user matches any of the four encodings.
      res = rs.next();
    } catch (Exception e)
    {
      logger.error("校验用户密码错误", e);
      throw e;
    } finally
    {
      conn.BackStatement(st, rs);
    }
    return res;
  }

  /**
   * 取得数据权限对应的数据集
   * 用户<-> 数据集主键，行数据
   *
   * @param Param JParamObject
   * @param qxlx  String
   * @param CustomObject  Object
   * @param AdditiveObject  Object
   * @return JResponseObject
   */
  public Object getUserDataLimit(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    Statement stmt = null;
    try
    {
      // Returns the data-permission map for the environment's user and permission type qxlx. On
      // failure the error is only logged and null is returned.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      stmt = conn.createStatement();
      Map map = DBOSecurityObject.CheckDataLimitNew(stmt, PO, PO.GetValueByEnvName("UserName"), qxlx);
      RO = new JResponseObject(map, 0, null);
    } catch (Exception e)
    {
      logger.error("获取数据权限出现异常", e);
    } finally
    {
      conn.BackStatement(stmt, null);
      conn.close();
    }
    return RO;
  }

  /**
   * 重置用户密码
   *
   * @param Param
   * @param data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public Object reSetUserPass(Object Param, Object data, Object CustomObject,
                              Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = new JResponseObject();
    PreparedStatement stmt = null;
    try
    {
      // Overwrites F_PASS in BSUSER with the transformed form of the given password without
      // checking the old one. Errors come back as code -1 with the message.
      String zgbh = PO.GetValueByParamName("F_ZGBH", "");
      String pass = PO.GetValueByParamName("F_PASS", "");
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      String pass2 = com.jaltatec.pub.util.JCommonFunction.makeCNPCDarkPass(zgbh, pass);
      String sql = "update BSUSER set F_PASS = ? where F_ZGBH = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, pass2);
      stmt.setString(2, zgbh);
      stmt.execute();

    } catch (Exception e)
    {
      logger.error("重置密码异常", e);
      RO.setErrorCode(-1);
      RO.setErrorString(e.getMessage());
      return RO;
    } finally
    {
      conn.BackStatement(stmt, null);
      if (conn != null)
      {
        conn.close();
      }
    }
    return RO;
  }

  /**
   * 修改用户密码
   *
   * @param Param
   * @param data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public Object changeUserPass(Object Param, Object data, Object CustomObject,
                               Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = new JResponseObject();
    PreparedStatement stmt = null;
    try
    {
      // The old password is checked with checkUserPass before the update, so a wrong old password
      // or a frozen account stops the change. The new password is stored in the same transformed
      // form.
      String zgbh = PO.GetValueByParamName("ZGBH", "");
      String oldPass = PO.GetValueByParamName("OLDPASS", "");
      String newPass = PO.GetValueByParamName("NEWPASS", "");
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      //过程
      //1判断旧密码正确
      //2重新设置密码
      String newPass2 = com.jaltatec.pub.util.JCommonFunction.makeCNPCDarkPass(zgbh, newPass);
      if (!this.checkUserPass(conn, PO, zgbh, oldPass))
      {
        throw new Exception("源密码不正确或用户不存在");
      }
      String sql = "update BSUSER set F_PASS = ? where F_ZGBH = ?";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, newPass2);
      stmt.setString(2, zgbh);
      stmt.execute();

    } catch (Exception e)
    {
      logger.error("修改密码异常", e);
      RO.setErrorCode(-1);
      RO.setErrorString(e.getMessage());
      return RO;
    } finally
    {
      conn.BackStatement(stmt, null);
      if (conn != null)
      {
        conn.close();
      }
    }
    return RO;
  }

  /**
   * 创建新用户
   *
   * @param Param
   * @param data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public Object addNewUser(Object Param, Object data, Object CustomObject,
                           Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = new JResponseObject();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      // Unset phone and unit default to a single space and F_SYZT to "1"; an explicitly empty
      // phone is also turned into a space.
      String zgbh = PO.GetValueByParamName("F_ZGBH", "");
      String pass = PO.GetValueByParamName("F_PASS", "");
      String zgxm = PO.GetValueByParamName("F_NAME", "");
      String email = PO.GetValueByParamName("F_EMAIL", "");
      String mana = PO.GetValueByParamName("F_MANA", "");
      String isrole = PO.GetValueByParamName("F_ISROLE", "");
      String dwbh = PO.GetValueByParamName("F_DWBH", "");
      String unitid = PO.GetValueByParamName("UNIT_ID", " ");
      String phone = PO.GetValueByParamName("F_PHONE", " ");
      String syzt = PO.GetValueByParamName("F_SYZT", "1");
      if ("".equals(phone))
        phone = " ";
      //新增字段
      String addFileds = PO.GetValueByParamName("ADD_FIELDS", "");
      String[] addFiled = new String[0];
      if (!"".equals(addFileds.trim()))
        addFiled = addFileds.split(",");
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      //判断是否已经存在该用户
      String sql = "select 1 from BSUSER where F_ZGBH = ?";
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, zgbh);
      rs = pstmt.executeQuery();
      // An existing F_ZGBH, user or role, is reported as code -1 and nothing is inserted.
      if (rs.next())
      {
        RO.setErrorCode(-1);
        RO.setErrorString("该用户或角色已经存在。");
        return RO;
      }
      //关闭ps
      pstmt.close();
      String insertSql = "insert into BSUSER(F_ZGBH,F_NAME,F_PASS,F_EMAIL,F_MANA,F_ISROLE,F_DWBH,UNIT_ID,F_SYZT,F_PHONE";
      String valuesSql = " values(?,?,?,?,?,?,?,?,?,?";
      for (int i = 0; i < addFiled.length; i++)
      {
        // Each extra column name must be letters, digits or underscores only, because it is pasted
        // into the SQL text rather than bound.
        if (!addFiled[i].trim().matches("\\w+")) throw new Exception("字段名不合法: " + addFiled[i]);
        insertSql += ("," + addFiled[i]);
        valuesSql += ",?";
      }
      insertSql += ")";
      valuesSql += ")";
      sql = insertSql + valuesSql;
      pstmt = conn.prepareStatement(sql);
      String pass2 = com.jaltatec.pub.util.JCommonFunction.makeCNPCDarkPass(zgbh, pass);
      pstmt.setString(1, zgbh);
      pstmt.setString(2, zgxm);
      pstmt.setString(3, pass2);
      pstmt.setString(4, email);
      pstmt.setString(5, mana);
      pstmt.setString(6, isrole);
      pstmt.setString(7, dwbh);
      pstmt.setString(8, unitid);
      pstmt.setString(9, syzt);
      pstmt.setString(10, phone);

      // Extra values are bound from position 11 on, after the ten fixed columns. Example:
      // ADD_FIELDS "F_A,F_B" binds F_A at 11 and F_B at 12.
      for (int i = 0; i < addFiled.length; i++)
      {
        pstmt.setString(i + 11, PO.GetValueByParamName(addFiled[i], ""));
      }
      pstmt.execute();
    } catch (Exception e)
    {
      logger.error("创建新用户异常", e);
      RO.setErrorCode(-1);
      RO.setErrorString(e.getMessage());
      return RO;
    } finally
    {
      conn.BackStatement(pstmt, null);
      if (conn != null)
      {
        conn.close();
      }
    }
    return RO;
  }

  /**
   * 获取用户权限信息
   *
   * @param Param
   * @param qxlx
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getUserFunctionLimit(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Returns the list built by SecurityUtils.getSecurityContextMap. On failure it returns code
      // -1 with the message.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      List funcList = SecurityUtils.getSecurityContextMap(conn, PO);
      RO = new JResponseObject(funcList, 0, null);

    } catch (Exception e)
    {
      logger.error("获取功能权限异常", e);
      RO = new JResponseObject(null, -1);
      RO.setErrorCode(-1);
      RO.setErrorString(e.getMessage());

      return RO;
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 重区域 & 功能节点 获取用户权限信息
   *
   * @param Param
   * @param qxlx
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getUserFunctionLimitMap(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Returns the user's function-permission SecurityContext. On failure the error is only
      // printed and null is returned.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      SecurityContext securityContext = SecurityUtils.getUserFunctionLimitMap(conn, PO);
      RO = new JResponseObject(securityContext, 0, null);

    } catch (Exception E)
    {
      E.printStackTrace();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 获取用户权限信息
   *
   * @param Param
   * @param data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getUserFunctionLimitList(Object Param, Object data,
                                                  Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Flattens the user's function dataset into a list of F_GNBH codes. No rows gives an empty
      // list, and an error gives code -1.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      EFDataSet dataSet = SecurityUtils.getUserFunctionList(conn, PO);
      List list = new ArrayList();
      if (dataSet != null && dataSet.getRowCount() > 0)
      {
        for (int i = 0; i < dataSet.getRowCount(); i++)
        {
          list.add(dataSet.getRowSet(i).getString("F_GNBH", ""));
        }
      }
      RO = new JResponseObject(list, 0, null);

    } catch (Exception E)
    {
      E.printStackTrace();
      RO = new JResponseObject(null, -1);
      RO.ErrorString = E.getMessage();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 获取所有功能信息
   *
   * @param Param
   * @param data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getAllFunctionLimitList(Object Param, Object data,
                                                 Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Same flattening as getUserFunctionLimitList, applied to the full function list rather than
      // the user's own.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      EFDataSet dataSet = SecurityUtils.getAllFunctionList(conn, PO);
      List list = new ArrayList();
      if (dataSet != null && dataSet.getRowCount() > 0)
      {
        for (int i = 0; i < dataSet.getRowCount(); i++)
        {
          list.add(dataSet.getRowSet(i).getString("F_GNBH", ""));
        }
      }
      RO = new JResponseObject(list, 0, null);

    } catch (Exception E)
    {
      E.printStackTrace();
      RO = new JResponseObject(null, -1);
      RO.ErrorString = E.getMessage();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 判断用户功能权限是否有限制
   *
   * @param Param
   * @param data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject checkUserFunctionLimit(Object Param, Object data,
                                                Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Wraps the boolean from SecurityUtils.checkUserFunctionLimit as the response object.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      boolean haveLimit = SecurityUtils.checkUserFunctionLimit(conn, PO);
      RO = new JResponseObject(haveLimit, 0, null);

    } catch (Exception E)
    {
      E.printStackTrace();
      RO = new JResponseObject(null, -1);
      RO.ErrorString = E.getMessage();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 在获取功能节点及其权限之前，解析xml,相关参数赋值给paramObject
   *
   * @param param
   * @param data
   * @param custom
   * @param addin
   * @throws Exception
   */
  public Object getUserFunctionLimitDetail_ConvertRequest(Object param,
                                                          Object data,
                                                          Object custom,
                                                          Object addin) throws Exception
  {
    // Builds a new param object from the ESPCertServer database settings rather than using any
    // incoming one. Each child of USER_GNQX supplies a key/value pair, so <USER_GNQX><P
    // key="UserName" value="u1"/></USER_GNQX> sets UserName=u1. Success returns the four-element
    // argument array for the target method, and failure returns a -1 response instead.
    JParamObject PO = getDefaultPO();
    JConnection conn = JConnection.getInstance(PO);
    try
    {
      JXMLBaseObject xmlBase = new JXMLBaseObject((String) param);
      Element rootElmt = xmlBase.Root;
      Element bzParam = rootElmt.getChild("USER_GNQX");
      for (Iterator i = bzParam.getChildren().iterator(); i.hasNext();)
      {
        Element e = (Element) i.next();
        PO.SetValueByParamName(e.getAttributeValue("key", ""), e.getAttributeValue("value", ""));
      }
      return new Object[]{PO, data, custom, addin};
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return new JResponseObject(ex.getMessage(), -1);
    } finally
    {
      conn.close();
    }
  }

  /**
   * 获取节点权限Xml对应字符串
   *
   * @param Param
   * @param qxlx
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public Object getUserFunctionLimitDetail(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Renders the user's function dataset as XML using the BSGNZD dictionary's data-object
      // metadata. The DBManager connection is replaced by one from JConnection.getInstance for the
      // metadata lookup. Returns the XML string, or null when the XML is empty or an error occurs.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      EFDataSet dataSet = SecurityUtils.getUserFunctionList(conn, PO);
      //把用户权限的dataSet 变成xml
      conn.close();
      conn = JConnection.getInstance(PO);
      ESPServerContext serverContext = ESPServerContext.getInstance(PO, conn);
      DCTMetaData dctMetaData;
      DOMetaData doMetaData;
      dctMetaData = (DCTMetaData) MetaDataManager.getInstance("DCTObject").getMetaData(serverContext, "BSGNZD");
      doMetaData = dctMetaData.getDoMetaData();
      String dsxml = JDatasetToXml.toXmlByDoMetadata(dataSet, doMetaData);
      if (dsxml == null || dsxml.length() <= 0) return RO;
      JXMLBaseObject xmlBase = new JXMLBaseObject(dsxml);
      return xmlBase.GetRootXMLString();
    } catch (Exception E)
    {
      E.printStackTrace();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 返回代码CodeSet
   *
   * @param Param
   * @param qxlx
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getCodeDataSet(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    Statement st = null;
    try
    {
      // Returns the dataset held by CodeServer; the connection and statement play no part in the
      // result.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      st = conn.createStatement();
      EFDataSet ds = CodeServer.getCodeDataSet();
      RO = new JResponseObject(ds, 0, null);
    } catch (Exception E)
    {
      E.printStackTrace();
    } finally
    {
      conn.BackStatement(st, null);
      conn.close();
    }
    return RO;
  }

  /**
   * 返回单位代码CodeSet
   *
   * @param Param
   * @param qxlx
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getUnitDataSet(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    Statement st = null;
    try
    {
      // Reads every SYS_UNITS column into a dataset keyed by UNIT_ID.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      st = conn.createStatement();
      EFDataSet ds = DBUtils.QueryEFDataSet(PO, st, "SYS_UNITS", "*", null, null, null, new String[]{"UNIT_ID"});
      RO = new JResponseObject(ds, 0, null);
    } catch (Exception E)
    {
      E.printStackTrace();
    } finally
    {
      conn.BackStatement(st, null);
      conn.close();
    }
    return RO;
  }

  /**
   * 校验用户账号密码是否正确
   *
   * @param Param
   * @param qxlx
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject checkUserPassword(Object Param, String qxlx, Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Verifies the environment's user and password with checkUserPass and returns the Boolean
      // with code 0. This is the shape checkUserPassInServer expects from a remote server. A
      // frozen account or any error gives code -1 with the message.
      String User = PO.GetValueByEnvName("UserName");// 登录用户
      String Pass = PO.GetValueByEnvName("UserPass");// 登录密码
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      //校验用户名密码
      Boolean b = new Boolean(this.checkUserPass(conn, PO, User, Pass));
      RO = new JResponseObject(b, 0, null);

    } catch (Exception E)
    {
      RO = new JResponseObject(E.getMessage(), -1);
      E.printStackTrace();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * ConvertRequest从传过来到xml中获取用户名、密码相关信息
   *
   * @param param
   * @param data
   * @param custom
   * @param addin
   * @return
   * @throws Exception
   */
  public Object checkByTicket_ConvertRequest(Object param,
                                             Object data,
                                             Object custom,
                                             Object addin) throws Exception
  {
    // Same parsing as the other _ConvertRequest methods, but reads pairs from the USER_CERT
    // element.
    JParamObject PO = getDefaultPO();
    JConnection conn = JConnection.getInstance(PO);
    try
    {
      JXMLBaseObject xmlBase = new JXMLBaseObject((String) param);
      Element rootElmt = xmlBase.Root;
      Element bzParam = rootElmt.getChild("USER_CERT");
      for (Iterator i = bzParam.getChildren().iterator(); i.hasNext();)
      {
        Element e = (Element) i.next();
        PO.SetValueByParamName(e.getAttributeValue("key", ""), e.getAttributeValue("value", ""));
      }
      return new Object[]{PO, data, custom, addin};
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return new JResponseObject(ex.getMessage(), -1);
    } finally
    {
      conn.close();
    }
  }

  /**
   * 根据ticket校验用户是否有效
   *
   * @param Param
   * @param Data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject checkByTicket(Object Param, Object Data,
                                       Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Check order is: product registered, IP allowed, ticket valid, user has a function in the
      // product. The first failure returns -1 with its message, and nothing is written to the
      // session or log tables.
      String User = PO.GetValueByParamName("UserName");// 登录用户
      String Pass = PO.GetValueByParamName("UserPass");// 登录密码
      String ip = PO.GetValueByParamName("sessionIP", "");// 登录IP
      PO.GetValueByParamName("hostName", "");// 登录的主机名
      String sessionID = PO.GetValueByParamName("sessionID", "");// 登录的会话ID
      // With no session id a random GUID is used; checkTicket below still has to find that id in
      // SYS_LOGINSESSION for the call to succeed.
      if (sessionID == null || sessionID.length() == 0)
      {
        sessionID = GUID.randomGUID().toString();
      }
      String product = PO.GetValueByParamName("Product", "");// 登录的产品ID
      int IntervalTime = PO.GetIntByParamName("IntervalTime", 0);
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      Boolean b = new Boolean(false);
      //1.判断登陆系统存不存在
      //2.判读IP地址在不在允许范围内
      //3.判断令牌是否有效
      //4.判断登陆用户有没有使用该登陆系统的权限
      b = checkExists(product, conn);
      if (!b)
      {
        RO = new JResponseObject("登录系统未在统一授权中注册！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkIP(ip, product, conn);
      if (!b)
      {
        RO = new JResponseObject("登录用户IP地址不在允许范围内！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkTicket(sessionID, ip, conn);
      if (!b)
      {
        RO = new JResponseObject("令牌信息已失效！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkGNQX(User, product, conn);
      if (!b)
      {
        RO = new JResponseObject("登录用户没有使用登录系统的权限 ！");
        RO.setErrorCode(-1);
        return RO;
      }
      //记录登陆信息调用session
      Date d = new Date();
      String sql = "";
      // SYS_LOGINSESSION holds one row per user (F_YHID). A later login overwrites login time,
      // session id, IP and validity, which restarts the ticket's validity for checkTicket.
      sql = "SELECT * FROM SYS_LOGINSESSION WHERE F_YHID = ?";
      PreparedStatement st = conn.prepareStatement(sql);
      st.setString(1, User);
      ResultSet rs = st.executeQuery();
      PreparedStatement ust;
      if (rs.next())
      {
        sql = "UPDATE SYS_LOGINSESSION SET F_DLSJ=?,F_HHID=?,F_YHIP=?,F_YXSJ=? WHERE F_YHID=?";
        ust = conn.prepareStatement(sql);
        ust.setString(1, String.valueOf(d.getTime()));
        ust.setString(2, sessionID);
        ust.setString(3, ip);
        ust.setString(4, String.valueOf(IntervalTime));
        ust.setString(5, User);
      } else
      {
        sql = "INSERT INTO SYS_LOGINSESSION(F_YHID,F_DLSJ,F_HHID,F_YHIP,F_YXSJ) VALUES(?,?,?,?,?)";
        ust = conn.prepareStatement(sql);
        ust.setString(1, User);
        ust.setString(2, String.valueOf(d.getTime()));
        ust.setString(3, sessionID);
        ust.setString(4, ip);
        ust.setString(5, String.valueOf(IntervalTime));
      }
      ust.executeUpdate();
      //记录sys_LoginLog
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String stime = dateFormat.format(d);
      // A log row is inserted only when this session id has none yet, so repeated checks in one
      // session log once; F_ZJM receives the IP.
      sql = "SELECT * FROM SYS_LOGINLOG WHERE LOG_ID = ?";
      PreparedStatement st0 = conn.prepareStatement(sql);
      st0.setString(1, sessionID);
      ResultSet rs1 = st0.executeQuery();
      if (!rs1.next())
      {
        sql = "INSERT INTO SYS_LOGINLOG(LOG_ID,F_ZGBH,F_IP,F_XTBH,F_STIME,F_SFCG,F_RZFS,F_HHID,F_YXSJ,F_ZJM) VALUES(?,?,?,?,?,'1','1',?,?,?)";
        PreparedStatement st1 = conn.prepareStatement(sql);
        st1.setString(1, sessionID);
        st1.setString(2, User);
        st1.setString(3, ip);
        st1.setString(4, product);
        st1.setString(5, stime);
        st1.setString(6, sessionID);
        st1.setString(7, String.valueOf(IntervalTime));
        st1.setString(8, ip);
        st1.executeUpdate();
      }
      //登陆校验成功返回登陆用户信息
      // 拼接用户名，密码，
      RO = new JResponseObject();
      RO.setErrorCode(0);
      Map responseMap = new HashMap();
      responseMap.put("sessionID", sessionID);
      responseMap.put("UserName", User);
      responseMap.put("Password", Pass);
      // When the user has several unit or post rows, each loop overwrites the map, so the last row
      // returned wins.
      sql = "SELECT A.F_DWBH F_DWBH,B.F_DWMC F_DWMC,A.F_NAME F_NAME FROM BSUSER A,SYS_DWZD B WHERE A.F_DWBH = B.F_DWBM AND F_ZGBH = ?";
      PreparedStatement st2 = conn.prepareStatement(sql);
      st2.setString(1, User);
      ResultSet rs2 = st2.executeQuery();
      while (rs2.next())
      {
        responseMap.put("F_DWBH", rs2.getString("F_DWBH"));
        responseMap.put("F_DWMC", rs2.getString("F_DWMC"));
        responseMap.put("F_NAME", rs2.getString("F_NAME"));
      }
      sql = "SELECT B.F_GWBH F_GWBH,B.F_GWMC F_GWMC FROM USER_GW_RLGL A,SYS_GWZD B WHERE A.F_GWBH = B.F_GWBH AND F_ZGBH = ?";
      PreparedStatement st3 = conn.prepareStatement(sql);
      st3.setString(1, User);
      ResultSet rs3 = st3.executeQuery();
      while (rs3.next())
      {
        responseMap.put("F_GWBH", rs3.getString("F_GWBH"));
        responseMap.put("F_GWMC", rs3.getString("F_GWMC"));
      }
      RO.setResponseObject(responseMap);

    } catch (Exception E)
    {
      RO = new JResponseObject(E.getMessage(), -1);
      E.printStackTrace();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * ConvertReqponse 把用户名，密码，用户中文名，返回的时候以字符串的格式返回
   *
   * @param param  RO
   * @param custom
   * @param addin
   * @return
   * @throws Exception
   */
  public Object checkByTicket_ConvertResponse(Object param, Object data, Object custom, Object addin) throws Exception
  {
    // A String response, typically an error message, passes through unchanged. A map becomes
    // key=value pairs joined by commas, such as sessionID=s1,UserName=u1,UserCaption=..., with
    // F_NAME reported as UserCaption. Missing keys print as null, and the Password entry is not
    // included.
    JResponseObject RO = (JResponseObject) param;
    String resString = "";
    if (RO.getResponseObject() instanceof String)
    {
      resString = RO.getResponseObject().toString();
    } else if (RO.getResponseObject() instanceof Map)
    {
      Map map = (Map) RO.getResponseObject();
      resString = "sessionID=" + map.get("sessionID") + "," + "UserName="
              + map.get("UserName") + "," + "UserCaption=" + map.get("F_NAME")
              + "," + "F_DWBH=" + map.get("F_DWBH") + "," + "F_DWMC="
              + map.get("F_DWMC") + "," + "F_GWBH=" + map.get("F_GWBH") + ","
              + "F_GWMC=" + map.get("F_GWMC");
    }
    return resString;
  }

  /**
   * 判断令牌有效性
   *
   * @param sessionID
   * @param ip
   * @param conn
   * @return
   * @throws Exception
   */
  private boolean checkTicket(String sessionID, String ip, JConnection conn) throws Exception
  {
    // Uses the last row for the session id. The IP must match exactly, and the ticket is valid
    // while F_DLSJ + F_YXSJ*60*1000 is at least now. Example: F_DLSJ 1000000 and F_YXSJ 30 keep it
    // valid until 2800000 ms.
    String sql = "SELECT F_YHIP,F_DLSJ,F_YXSJ FROM SYS_LOGINSESSION WHERE F_HHID = ?";
    PreparedStatement st = conn.prepareStatement(sql);
    st.setString(1, sessionID);
    ResultSet rs = st.executeQuery();
    String dbIP = "";
    String dlsj = "";
    String yxsj = "";
    while (rs.next())
    {
      dbIP = rs.getString("F_YHIP");
      dlsj = rs.getString("F_DLSJ");
      yxsj = rs.getString("F_YXSJ");
    }
    // 判断IP是否正确
    if (dbIP == null || ip == null || !dbIP.equals(ip))
    {
      return false;
    }
    // 判断是否过期
    else
    {
      Date d = new Date();
      Long nowTime = d.getTime();
      if (Long.parseLong(dlsj) + Long.parseLong(yxsj) * 60 * 1000 >= nowTime)
      {
        return true;
      } else
      {
        return false;
      }
    }
  }


  public static JParamObject getDefaultPO()
  {
    // Builds a param object aimed at the ESPCertServer's database. DataBaseName and DBNO become
    // environment values only when non-blank, but are always set as objects, even when null.
    JParamObject paramObj = JParamObject.Create();
    EAIServer.initEAIServer();
    StubObject stansvr = EAIServer.getEAIServer("ESPCertServer");
    if (stansvr != null)
    {
      String dbset = stansvr.getString("DataBaseName", null);
      if (dbset != null && dbset.trim().length() > 0)
      {
        paramObj.setEnvValue("DataBaseName", dbset);
      }
      paramObj.setObject("DataBaseName", dbset);
      dbset = stansvr.getString("DBNO", null);
      if (dbset != null && dbset.trim().length() > 0)
      {
        paramObj.setEnvValue("DBNO", dbset);
      }
      paramObj.setObject("DBNO", dbset);
    }
    return paramObj;
  }

  /**
   * ConvertRequest从传过来到xml中获取用户名、密码相关信息
   *
   * @param param
   * @param data
   * @param custom
   * @param addin
   * @return
   * @throws Exception
   */
  public Object checkByUserAndPass_ConvertRequest(Object param,
                                                  Object data,
                                                  Object custom,
                                                  Object addin) throws Exception
  {
    // Same parsing as checkByTicket_ConvertRequest, reading pairs from USER_CERT.
    JParamObject PO = getDefaultPO();
    JConnection conn = JConnection.getInstance(PO);
    try
    {
      JXMLBaseObject xmlBase = new JXMLBaseObject((String) param);
      Element rootElmt = xmlBase.Root;
      Element bzParam = rootElmt.getChild("USER_CERT");
      for (Iterator i = bzParam.getChildren().iterator(); i.hasNext();)
      {
        Element e = (Element) i.next();
        PO.SetValueByParamName(e.getAttributeValue("key", ""), e.getAttributeValue("value", ""));
      }
      return new Object[]{PO, data, custom, addin};
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return new JResponseObject(ex.getMessage(), -1);
    } finally
    {
      conn.close();
    }
  }

  /**
   * 根据用户名和密码校验用户是否有效
   *
   * @param Param
   * @param Data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject checkByUserAndPass(Object Param, Object Data,
                                            Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Same flow as checkByTicket, but instead of a ticket it requires the user to exist as
      // active and the password to pass checkPass. Only then are the session and log rows written
      // and the user map returned.
      String User = PO.GetValueByParamName("UserName");// 登录用户
      String Pass = PO.GetValueByParamName("UserPass");// 登录密码
      String ip = PO.GetValueByParamName("sessionIP", "");// 登录IP
      PO.GetValueByParamName("hostName", "");// 登录的主机名
      String sessionID = PO.GetValueByParamName("sessionID", "");// 登录的会话ID
      if (sessionID == null || sessionID.length() == 0)
      {
        sessionID = GUID.randomGUID().toString();
      }
      String product = PO.GetValueByParamName("Product", "");// 登录的产品ID
      int IntervalTime = PO.GetIntByParamName("IntervalTime", 0);
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      //校验用户名密码
      Boolean b = new Boolean(false);
      //1.判断登陆系统存不存在
      //2.判读IP地址在不在允许范围内
      //3.判断用户存不存在
      //4.判断用户密码对不对
      //5.判断登陆用户有没有使用该登陆系统的权限
      b = checkExists(product, conn);
      if (!b)
      {
        RO = new JResponseObject("登录系统未在统一授权中注册！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkIP(ip, product, conn);
      if (!b)
      {
        RO = new JResponseObject("登录用户IP地址不在允许范围内！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkUserExists(User, conn);
      if (!b)
      {
        RO = new JResponseObject("登录用户信息在统一授权系统中不存在！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkPass(User, Pass, conn);
      if (!b)
      {
        RO = new JResponseObject("用户口令不符合安全规范或密码不正确！");
        RO.setErrorCode(-1);
        return RO;
      }
      b = checkGNQX(User, product, conn);
      if (!b)
      {
        RO = new JResponseObject("登录用户没有使用登录系统的权限 ！");
        RO.setErrorCode(-1);
        return RO;
      }
      //记录登陆信息调用session
      Date d = new Date();
      String sql = "";
      sql = "SELECT * FROM SYS_LOGINSESSION WHERE F_YHID = ?";
      PreparedStatement st = conn.prepareStatement(sql);
      st.setString(1, User);
      ResultSet rs = st.executeQuery();
      PreparedStatement ust;
      if (rs.next())
      {
        sql = "UPDATE SYS_LOGINSESSION SET F_DLSJ=?,F_HHID=?,F_YHIP=?,F_YXSJ=? WHERE F_YHID=?";
        ust = conn.prepareStatement(sql);
        ust.setString(1, String.valueOf(d.getTime()));
        ust.setString(2, sessionID);
        ust.setString(3, ip);
        ust.setString(4, String.valueOf(IntervalTime));
        ust.setString(5, User);
      } else
      {
        sql = "INSERT INTO SYS_LOGINSESSION(F_YHID,F_DLSJ,F_HHID,F_YHIP,F_YXSJ) VALUES(?,?,?,?,?)";
        ust = conn.prepareStatement(sql);
        ust.setString(1, User);
        ust.setString(2, String.valueOf(d.getTime()));
        ust.setString(3, sessionID);
        ust.setString(4, ip);
        ust.setString(5, String.valueOf(IntervalTime));
      }
      ust.executeUpdate();
      //记录sys_LoginLog
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String stime = dateFormat.format(d);
      sql = "SELECT * FROM SYS_LOGINLOG WHERE LOG_ID = ?";
      PreparedStatement st0 = conn.prepareStatement(sql);
      st0.setString(1, sessionID);
      if (!st0.executeQuery().next())
      {
        sql = "INSERT INTO SYS_LOGINLOG(LOG_ID,F_ZGBH,F_IP,F_XTBH,F_STIME,F_SFCG,F_RZFS,F_HHID,F_YXSJ,F_ZJM) VALUES(?,?,?,?,?,'1','1',?,?,?)";
        PreparedStatement st1 = conn.prepareStatement(sql);
        st1.setString(1, sessionID);
        st1.setString(2, User);
        st1.setString(3, ip);
        st1.setString(4, product);
        st1.setString(5, stime);
        st1.setString(6, sessionID);
        st1.setString(7, String.valueOf(IntervalTime));
        st1.setString(8, ip);
        st1.executeUpdate();
      }
      //登陆校验成功返回登陆用户信息
      // 拼接用户名，密码，
      RO = new JResponseObject();
      RO.setErrorCode(0);
      Map responseMap = new HashMap();
      responseMap.put("sessionID", sessionID);
      responseMap.put("UserName", User);
      responseMap.put("Password", Pass);
      sql = "SELECT A.F_DWBH F_DWBH,B.F_DWMC F_DWMC,A.F_NAME F_NAME FROM BSUSER A,SYS_DWZD B WHERE A.F_DWBH = B.F_DWBM AND F_ZGBH = ?";
      PreparedStatement st2 = conn.prepareStatement(sql);
      st2.setString(1, User);
      ResultSet rs2 = st2.executeQuery();
      while (rs2.next())
      {
        responseMap.put("F_DWBH", rs2.getString("F_DWBH"));
        responseMap.put("F_DWMC", rs2.getString("F_DWMC"));
        responseMap.put("F_NAME", rs2.getString("F_NAME"));
      }
      sql = "SELECT B.F_GWBH F_GWBH,B.F_GWMC F_GWMC FROM USER_GW_RLGL A,SYS_GWZD B WHERE A.F_GWBH = B.F_GWBH AND F_ZGBH = ?";
      PreparedStatement st3 = conn.prepareStatement(sql);
      st3.setString(1, User);
      ResultSet rs3 = st3.executeQuery();
      while (rs3.next())
      {
        responseMap.put("F_GWBH", rs3.getString("F_GWBH"));
        responseMap.put("F_GWMC", rs3.getString("F_GWMC"));
      }
      RO.setResponseObject(responseMap);

    } catch (Exception E)
    {
      RO = new JResponseObject(E.getMessage(), -1);
      E.printStackTrace();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * ConvertReqponse 把用户名，密码，用户中文名，返回的时候以字符串的格式返回
   *
   * @param param  RO
   * @param custom
   * @param addin
   * @return
   * @throws Exception
   */
  public Object checkByUserAndPass_ConvertResponse(Object param, Object data, Object custom, Object addin) throws Exception
  {
    // Identical formatting to checkByTicket_ConvertResponse.
    JResponseObject RO = (JResponseObject) param;
    String resString = "";
    if (RO.getResponseObject() instanceof String)
    {
      resString = RO.getResponseObject().toString();
    } else if (RO.getResponseObject() instanceof Map)
    {
      Map map = (Map) RO.getResponseObject();
      resString = "sessionID=" + map.get("sessionID") + "," + "UserName="
              + map.get("UserName") + "," + "UserCaption=" + map.get("F_NAME")
              + "," + "F_DWBH=" + map.get("F_DWBH") + "," + "F_DWMC="
              + map.get("F_DWMC") + "," + "F_GWBH=" + map.get("F_GWBH") + ","
              + "F_GWMC=" + map.get("F_GWMC");
    }
    return resString;
  }

  /**
   * 判断登录用户有没有使用该登录系统的权限
   *
   * @param user
   * @param product
   * @param conn
   * @return
   * @throws Exception
   */
  private boolean checkGNQX(String user, String product, JConnection conn) throws Exception
  {
    // True when BSUSGN holds at least one grant for the user, either directly or through a role
    // the user has in BSUSERROLE. The granted function must belong, via BSGNZD, to a system whose
    // SYS_LIST entry has SYS_PRODUCT equal to the product.
    String sql = "SELECT * FROM BSUSGN T WHERE 1=1 AND (EXISTS (SELECT 1 FROM BSUSERROLE WHERE F_ROLECODE = T.F_ZGBH AND F_ZGBH = ?"
            + ") OR T.F_ZGBH = ?"
            + ") AND EXISTS (SELECT 1 FROM SYS_LIST LIST,BSGNZD GNZD WHERE GNZD.F_XTBH = LIST.SYS_ID AND T.F_GNBH = GNZD.F_GNBH AND LIST.SYS_PRODUCT = ?"
            + ")";
    PreparedStatement st = conn.prepareStatement(sql);
    st.setString(1, user);
    st.setString(2, user);
    st.setString(3, product);
    ResultSet rs = st.executeQuery();
    if (rs.next())
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * 判断(密码复杂度-6到18位，以字母开头，包含字母、数字、下划线）、密码是否正确
   *
   * @param user
   * @param pass
   * @param conn
   * @return
   * @throws Exception
   */
  private boolean checkPass(String user, String pass, JConnection conn) throws Exception
  {
    //判断密码复杂度
    Pattern pattern = Pattern.compile("^[a-zA-Z]\\w{5,17}$");
    // The pattern requires a letter followed by 5 to 17 word characters, so 6 to 18 in total:
    // "a12345" passes, while "1abcde" and "abc" fail before any query runs.
    Matcher matcher = pattern.matcher(pass);
    boolean b = matcher.matches();
    // 密码不符合安全规范
    if (b == false)
    {
      return false;
    } else
    {
      // 加密
      String tmpPass = com.jaltatec.pub.util.JCommonFunction.makeCNPCDarkPass(user, pass);
      String encryptpass = MD5Tool.getDefault().getMD5ofStr(
              user + pass);
      String encryptpass1 = MD5Tool.getDefault().getMD5ofStr(pass);
      // Only active users (F_SYZT='1') are read, and with several rows the last one is used. No
      // row leaves dbpass empty, which matches no encoding.
      String sql = "SELECT F_PASS FROM BSUSER WHERE F_ZGBH = ? AND F_SYZT = '1'";
      PreparedStatement st = conn.prepareStatement(sql);
      st.setString(1, user);
      ResultSet rs = st.executeQuery();
      String dbpass = "";
      while (rs.next())
      {
        dbpass = rs.getString("F_PASS");
      }

      // 判断密码是否正确
      if (dbpass.equals(tmpPass) || dbpass.equals(encryptpass)
              || dbpass.equals(encryptpass1))
      {
        return true;
      } else
      {
        return false;
      }
    }
  }

  /**
   * 判断登录用户是否存在
   *
   * @param user
   * @param conn
   * @return
   * @throws Exception
   */
  private boolean checkUserExists(String user, JConnection conn) throws Exception
  {
    // True when at least one active (F_SYZT='1') BSUSER row exists for the user.
    String sql = "SELECT * FROM BSUSER WHERE F_ZGBH = ? AND F_SYZT = '1'";
    PreparedStatement st = conn.prepareStatement(sql);
    st.setString(1, user);
    ResultSet rs = st.executeQuery();
    if (rs.next())
    {
      return true;
    } else
    {
      return false;
    }
  }


  /**
   * 根据SYS_PRODUCT判断当前登陆系统在SYS_LIST里面有没有
   *
   * @param product
   * @param conn
   * @return
   * @throws Exception
   */
  private boolean checkExists(String product, JConnection conn) throws Exception
  {
    // True when SYS_LIST has any row whose SYS_PRODUCT equals the product.
    String sql = "SELECT * FROM SYS_LIST WHERE SYS_PRODUCT = ?";
    PreparedStatement st = conn.prepareStatement(sql);
    st.setString(1, product);
    ResultSet rs = st.executeQuery();
    if (rs.next())
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * 根据SYS_PRODUCT获取当前系统的IP范围（单个IP或者IP段），判断登录IP是否在范围内
   *
   * @param ip
   * @param product
   * @param conn
   * @return
   * @throws Exception
   */
  private boolean checkIP(String ip, String product, JConnection conn) throws Exception
  {
    // IP范围
    String ipfw = "";
    // 根据SYS_PRODUCT查询当前系统的IP范围
    String sql = "SELECT F_IPFW FROM SYS_LIST WHERE SYS_PRODUCT = ?";
    // Uses the last F_IPFW found for the product. A null or empty range denies the login.
    PreparedStatement st = conn.prepareStatement(sql);
    st.setString(1, product);
    ResultSet rs = st.executeQuery();
    while (rs.next())
    {
      ipfw = rs.getString("F_IPFW");
    }
    if (ipfw != null && ipfw.length() != 0)
    {
      // A '-' after the first character marks a range, checked by ipExistsInRange. Otherwise the
      // value is a prefix the IP must start with: "10.1." admits 10.1.2.3.
      int idx = ipfw.indexOf('-');
      // 判断IP地址是个范围还是个单独地址，如果是'-'为大于0说明为范围地址,否则为单个IP
      if (idx > 0)
      {
        if (ipExistsInRange(ip, ipfw))
        {
          return true;
        } else
        {
          return false;
        }
      } else if (ip.indexOf(ipfw) == 0) // 表示为单独IP
      {
        return true;
      } else
      {
        return false;
      }

    } else
    {
      return false;
    }
  }

  /**
   * 判断IP地址是否在ip区间
   */
  public static boolean ipExistsInRange(String ip, String ipSection)
  {

    ipSection = ipSection.trim();
    ip = ip.trim();
    int idx = ipSection.indexOf('-');
    String beginIP = ipSection.substring(0, idx);
    String endIP = ipSection.substring(idx + 1);
    return (getIp2long2(beginIP) <= getIp2long2(ip)
            && getIp2long2(ip) <= getIp2long2(endIP));

  }

  /**
   * 把ip转换为长整型（计算出一个ip地址的值）
   * @return  long   返回最终计算的值
   */
  public static long getIp2long2(String ip)
  {
    ip = ip.trim();
    String[] ips = ip.split("\\.");
    long ip1 = Integer.parseInt(ips[0]);
    long ip2 = Integer.parseInt(ips[1]);
    long ip3 = Integer.parseInt(ips[2]);
    long ip4 = Integer.parseInt(ips[3]);
    long ip2long = 1L * ip1 * 256 * 256 * 256 + ip2 * 256 * 256 + ip3 * 256
            + ip4;
    return ip2long;
  }

  /**
   * 获得用户用户密码验证服务器
   *
   * @param Param
   * @param Data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public JResponseObject getUserSecurityServer(Object Param, Object Data,
                                               Object CustomObject, Object AdditiveObject)
  {
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Wraps getUserSecrityServer2's result; on failure the error is only printed and null is
      // returned.
      RO = new JResponseObject(this.getUserSecrityServer2(PO),
              0, null);
    } catch (Exception E)
    {
      E.printStackTrace();
    }

    return RO;
  }


  /**
   * 返回所有的访问控制参数
   *
   * @param Param          JParamObject
   * @param Data           Object
   * @param CustomObject   Object
   * @param AdditiveObject Object
   * @return Object
   */
  public JResponseObject CheckDataLimit3(Object Param, Object Data,
                                         Object CustomObject, Object AdditiveObject)
  {
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    JResponseObject RO = null;
    try
    {
      // Returns the data-permission condition computed by DBOSecurityObject.CheckDataLimit3New for
      // the param object's settings.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject",
              "GetDBConnection", PO);
      //通过自动计算得出的数据条件
      RO = new JResponseObject(DBOSecurityObject.CheckDataLimit3New(conn,
              PO), 0, null);
    } catch (Exception E)
    {
      E.printStackTrace();
    } finally
    {
      conn.close();
    }
    return RO;
  }

  /**
   * 返回认证服务器
   *
   * @param PO
   * @return
   */
  public String getUserSecrityServer2(JParamObject PO)
  {

    // Finds the UserSecurityServer stub whose id is DataBaseName_DBNO, for example DB1_01. With
    // several matches the last wins, and with none the result is empty; loginProduct treats a
    // blank result as "verify locally".
    String DataBaseName = PO.GetValueByEnvName("DataBaseName", "");
    String DBNO = PO.GetValueByEnvName("DBNO", "");
    String IDKEY = DataBaseName + "_" + DBNO;
    Vector servers = PackageStub.getContentVector("UserSecurityServer");
    if (servers == null)
      return "";
    StubObject so = null;
    String securityServer = "";
    for (int i = 0; servers != null && i < servers.size(); i++)
    {
      so = (StubObject) servers.get(i);
      if (IDKEY.equals(so.getID()))
      {
        securityServer = so.getString("securityServer", "");
      }
    }
    return securityServer;
  }

  /**
   * 获取服务器当前时间（使用数据库服务器时间或者应用服务器时间）
   *
   * @param Param
   * @param Data
   * @param CustomObject
   * @param AdditiveObject
   * @return
   */
  public Object getSystemTimestamp(Object Param, Object Data,
                                   Object CustomObject, Object AdditiveObject)
  {
    JParamObject PO = (JParamObject) Param;
    // Any DateTimeOption other than DBServer returns the application server's clock in
    // milliseconds without touching the database.
    String option = PO.GetValueByParamName("DateTimeOption", "DBServer");
    if (!"DBServer".equals(option))
    {
      return new JResponseObject(String.valueOf(System.currentTimeMillis()), 0, null);
    }

    JConnection conn = null;
    try
    {
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      // The database clock is returned as a millisecond string. If reading it fails, the response
      // has code 1 and a null object.
      Timestamp time = conn.getSQLToolkit().getSystemTimestamp(conn);
      return new JResponseObject(String.valueOf(time.getTime()), 0, null);
    } catch (Exception ex)
    {
      ex.printStackTrace();

    } finally
    {
      if (conn != null)
      {
        conn.close();
      }
    }
    return new JResponseObject(null, 1, null);
  }

  /**
   * 返回product的功能ID
   */
  public JResponseObject getProductFunction(JParamObject paramObject,
                                            Object extra2, Object extra3, Object extra4) throws Exception
  {
    JConnection conn = null;
    JParamObject PO = paramObject;

    try
    {
      // Returns the product's server function list from ProductDALUtils, or code -1 with the
      // localized message.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      List function = ProductDALUtils.getProductServerFunctionList(conn, PO);

      return new JResponseObject(function, 0, null);
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return new JResponseObject(ex.getLocalizedMessage(), -1, ex);
    } finally
    {
      if (conn != null)
      {
        conn.close();
      }
    }

  }

  /**
   * 根据功能号获取该功能号对应的操作员列表
   *
   * @param paramObject
   * @param extra2      data
   * @param extra3      custom
   * @param extra4      addin
   * @return
   * @throws Exception
   */
  public JResponseObject getOperUserByGNBH(JParamObject paramObject,
                                           Object extra2, Object extra3, Object extra4) throws Exception
  {
    JConnection conn = null;
    Statement st = null;
    JParamObject PO = paramObject;
    try
    {
      // F_GNBH selects the function; DataAccessUtils returns the operators who hold it as a
      // dataset.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      String gnbh = PO.GetValueByParamName("F_GNBH", "");
      EFDataSet eds = DataAccessUtils.getOperUserByGNBH(PO, conn, gnbh);

      return new JResponseObject(eds, 0, null);
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return new JResponseObject(ex.getLocalizedMessage(), -1, ex);
    } finally
    {
      if (st != null)
      {
        st.close();
      }
      if (conn != null)
      {
        conn.close();
      }
    }

  }

  /**
   * 根据权限编号+数据编号 获取操作员信息
   *
   * @param paramObject F_QXBH：权限编号  F_SJBH：数据编号 F_BZWWHERE：标准维where条件
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  public JResponseObject getOperUserBySJBH(JParamObject paramObject,
                                           Object extra2, Object extra3, Object extra4) throws Exception
  {
    JConnection conn = null;
    Statement st = null;
    JParamObject PO = paramObject;
    try
    {
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);

      // F_QXBH, F_SJBH and F_BZWWHERE are passed unchanged to DataAccessUtils, which returns the
      // matching operators.
      String qxbh = PO.GetValueByParamName("F_QXBH", "");
      String sjbh = PO.GetValueByParamName("F_SJBH", "");
      String bzwwhere = PO.GetValueByParamName("F_BZWWHERE", "");
      EFDataSet eds = DataAccessUtils.getOperUserBySJBH(PO, conn, qxbh, sjbh, bzwwhere);  //查询操作员

      return new JResponseObject(eds, 0, null);
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return new JResponseObject(ex.getLocalizedMessage(), -1, ex);
    } finally
    {
      if (st != null)
      {
        st.close();
      }
      if (conn != null)
      {
        conn.close();
      }
    }

  }


  /**
   * Wraps checkDataLimitList1's rows under the key qxList. On failure the response is returned
   * with no qxList entry.
   */
  public JResponseObject checkDataLimitList(JParamObject PO, String F_ZGBH,
                                            String F_QXBH, Integer index) throws Exception {
    JConnection conn = null;
    Statement stmt = null;
    JResponseObject response = new JResponseObject();
    List qxList = new ArrayList();
    try {
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject",
              "GetDBConnection", PO);
      stmt = conn.GetStatement(conn);
      qxList = checkDataLimitList1(stmt, PO, F_ZGBH, F_QXBH);
      response.setResponseObject("qxList", qxList);

    } catch (Exception E) {
      E.printStackTrace();
    } finally {
      conn.close();
    }
    return response;
  }

  public List checkDataLimitList1(Statement stmt, JParamObject PO,
                                  String F_ZGBH, String F_QXBH) throws Exception {

    // Suffixyear, empty by default, is appended to the role table name so year-specific role
    // tables can be used.
    String Suffixyear = PO.GetValueByEnvName("Suffixyear", "");
    String tableName;
    tableName = DBTools.getDBAObject(PO, "BSUSSJ") + " t";

    String fields, where;
    fields = "F_SJBH,F_ZGBH,F_QXBH,F_GRAN,F_G0,F_G1,F_G2,F_G3,F_G4,F_G5,F_G6,F_G7,F_G8";
    where = "F_QXBH=?  ";
    String tmpTable = DBTools.getDBAObject(
            PO, "BSUSERROLE" + Suffixyear);

    where += "  AND ( exists ( select 1 from " + tmpTable
            + " where f_rolecode = t.F_ZGBH and f_zgbh =?) ";
    where += " OR t.F_ZGBH = ? )";
    if (ParameterManager.getDefault().isUseLimitAudit()) {
      where += " and F_SH = '1'";
    }
    String SQL = DBTools.selectSql(tableName, fields, where);

    PreparedStatement pst = stmt.getConnection().prepareStatement(SQL);
    // Values are bound in placeholder order: permission number, then the user twice, once for the
    // role subquery and once for the direct match.
    DBTools.setPreparedValue(pst, Arrays.asList(F_QXBH, F_ZGBH, F_ZGBH));
    ResultSet rs = pst.executeQuery();
    List flowList = new ArrayList();
    while (rs.next()) {
      // Each row becomes a small response object with keys fsjbh and fg0 to fg8 holding the data
      // code and its nine flag columns.
      JResponseObject item = new JResponseObject();
      String fsjbh = rs.getString("F_SJBH");
      String fg0 = rs.getString("F_G0");
      String fg1 = rs.getString("F_G1");
      String fg2 = rs.getString("F_G2");
      String fg3 = rs.getString("F_G3");
      String fg4 = rs.getString("F_G4");
      String fg5 = rs.getString("F_G5");
      String fg6 = rs.getString("F_G6");
      String fg7 = rs.getString("F_G7");
      String fg8 = rs.getString("F_G8");
      item.setResponseObject("fg0", fg0);
      item.setResponseObject("fg1", fg1);
      item.setResponseObject("fg2", fg2);
      item.setResponseObject("fg3", fg3);
      item.setResponseObject("fg4", fg4);
      item.setResponseObject("fg5", fg5);
      item.setResponseObject("fg6", fg6);
      item.setResponseObject("fg7", fg7);
      item.setResponseObject("fg8", fg8);
      item.setResponseObject("fsjbh", fsjbh);
      flowList.add(item);
    }
    rs.close();
    pst.close();
    return flowList;
  }

  /**
   * 根据权限编号和数据code获取该数据所含的用户列表信息
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  public static JResponseObject getUsersByCode(JParamObject paramObject,
                                               Object extra2, Object extra3, Object extra4) throws Exception {
    JConnection conn = null;
    JParamObject PO = paramObject;
    JResponseObject RO = new JResponseObject();
    try {
      // CODE is the data code, psqxbh the permission number, and pibzw the flag column index used
      // by getUserListByCode.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);

      String code = PO.GetValueByParamName("CODE", "");
      String psqxbh = PO.GetValueByParamName("psqxbh", "");
      String gNum = PO.GetValueByParamName("pibzw", "");
      List list = getUserListByCode(conn, psqxbh, code, gNum);

      RO.setResponseObject(list);
      RO.setErrorCode(0);
    } catch (Exception ex) {
      ex.printStackTrace();
      RO.setErrorCode(-1);
      RO.setErrorString(ex.getMessage());
      return RO;
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return RO;

  }

  /**
   * 根据gnbh获取用户列表信息
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  public static JResponseObject getUsersByGnbh(JParamObject paramObject,
                                               Object extra2, Object extra3, Object extra4) throws Exception {
    Connection conn = null;
    JParamObject PO = paramObject;
    JResponseObject RO = new JResponseObject();
    try {
      // Lists users holding the function GNBH, directly or through roles.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);

      String gnbh = PO.GetValueByParamName("GNBH", "");
      List list = getUserListByGnbh(conn, gnbh);

      RO.setResponseObject(list);
      RO.setErrorCode(0);
    } catch (Exception ex) {
      ex.printStackTrace();
      RO.setErrorCode(-1);
      RO.setErrorString(ex.getMessage());
      return RO;
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return RO;

  }

  /**
   * 根据角色查询角色下的人
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  public static JResponseObject getUsersByRole(JParamObject paramObject,
                                               Object extra2, Object extra3, Object extra4) throws Exception {
    Connection conn = null;
    JParamObject PO = paramObject;
    JResponseObject RO = new JResponseObject();
    try {
      // Lists the members of role ROLE.
      conn = (Connection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      String role = PO.GetValueByParamName("ROLE", "");
      List list = getUserListByRole(conn, role);
      RO.setResponseObject(list);
      RO.setErrorCode(0);
    } catch (Exception ex) {
      ex.printStackTrace();
      RO.setErrorCode(-1);
      RO.setErrorString(ex.getMessage());
      return RO;
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return RO;

  }

  /**
   * 根据功能和数据号和角色查询人
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   * @throws Exception
   */
  public static JResponseObject getUsersByGnbhAndRoleAndCode(JParamObject paramObject,
                                                             Object extra2, Object extra3, Object extra4) throws Exception {
    Connection conn = null;
    JParamObject PO = paramObject;
    JResponseObject RO = new JResponseObject();
    try {
      // Combines all three filters, so a user is returned only when the code, function and role
      // lists all contain them.
      conn = (Connection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);

      String role = PO.GetValueByParamName("ROLE", "");
      String gnbh = PO.GetValueByParamName("GNBH", "");
      String code = PO.GetValueByParamName("CODE", "");
      String psqxbh = PO.GetValueByParamName("psqxbh", "");
      String gNum = PO.GetValueByParamName("pibzw", "");

      List list = getUserListByGnbhAndRoleAndCode(conn, psqxbh, code, gNum, gnbh, role);

      RO.setResponseObject(list);
      RO.setErrorCode(0);
    } catch (Exception ex) {
      ex.printStackTrace();
      RO.setErrorCode(-1);
      RO.setErrorString(ex.getMessage());
      return RO;
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return RO;

  }


  /**
   * 根据gnbh查询结果、标准维、数据号、角色编号获取有权限的人员列表
   *
   * @param conn
   * @param psqxbh
   * @param code
   * @param gNum
   * @param gnbh
   * @param role
   * @return
   */
  public static List getUserListByGnbhAndRoleAndCode(Connection conn,
                                                     String psqxbh, String code, String gNum, String gnbh, String role)
          throws Exception {
    // Intersection keeps the code list's order. Example: code [a,b,c], function [b,c] and role [c]
    // give [c].
    List codeUsers = getUserListByCode(conn, psqxbh, code, gNum);
    List gnbhUsers = getUserListByGnbh(conn, gnbh);
    List roleUsers = getUserListByRole(conn, role);

    codeUsers.retainAll(gnbhUsers);
    codeUsers.retainAll(roleUsers);
    return codeUsers;
  }


  /**
   * 根据数据、标准维、权限编号查询人员
   *
   * @param conn
   * @param psqxbh
   * @param code
   * @param gNum
   * @return
   */
  public static List getUserListByCode(Connection conn, String psqxbh,
                                       String code, String gNum) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();
    List list = new ArrayList();

    // A blank flag index becomes 0, and parseInt normalizes it, so "03" selects column F_G3. A
    // non-numeric value throws before any query.
    if (gNum == null || "".equals(gNum.trim())) {
      gNum = "0";
    }
    gNum = String.valueOf(Integer.parseInt(gNum.trim()));
    try {
      //1.查询出表名
      String qxTable = null;
      // BSGRAN maps the permission number to the table holding its grants; an unknown number
      // aborts with an exception.
      String sql = "select F_QXB from BSGRAN where F_QXBH = ?";
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, psqxbh);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        qxTable = rs.getString("F_QXB");
      }
      //关闭ps
      pstmt.close();
      if (qxTable == null || "".equals(qxTable.trim())) {
        throw new Exception("未获取该权限编号的信息");
      }

      //查询出有数据权限的人员
      sql = "select distinct A.F_ZGBH from BSUSER A," + qxTable + " B where A.F_ISROLE = '0' "
              + "and B.F_ZGBH = A.F_ZGBH and B.F_QXBH = ? and B.F_G" + gNum + " = '1' and ? like B.F_SJBH||'%' "
              + (useAudit ? "and B.F_SH='1'" : "") + " ";
      sql += ("union ");
      sql += ("select distinct A.F_ZGBH from BSUSER A," + qxTable + " B,BSUSERROLE C where A.F_ISROLE = '0' "
              + "and B.F_ZGBH = C.F_ROLECODE and C.F_ZGBH = A.F_ZGBH and B.F_QXBH = ? and  B.F_G" + gNum + " = '1' and ? like B.F_SJBH||'%' "
              + (useAudit ? "and B.F_SH='1'" : "") + " ");
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, psqxbh);
      pstmt.setString(2, code);
      pstmt.setString(3, psqxbh);
      pstmt.setString(4, code);
      rs = pstmt.executeQuery();
      // Blank ids are skipped and the rest are trimmed, so intersections in
      // getUserListByGnbhAndRoleAndCode compare trimmed values.
      while (rs.next()) {
        String zgbh = rs.getString("F_ZGBH");
        if (zgbh == null || "".equals(zgbh.trim())) {
          continue;
        }
        list.add(zgbh.trim());
      }
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
    return list;
  }


  /**
   * 根据功能编号获取有权限的人员列表
   *
   * @param conn
   * @param gnbh
   * @return
   */
  public static List getUserListByGnbh(Connection conn, String gnbh) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    List list = new ArrayList();
    boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();
    //查询出功能下人员
    String sql = "select distinct A.F_ZGBH from BSUSER A,BSUSGN B  where A.F_ISROLE = '0' "
            + "and B.F_ZGBH = A.F_ZGBH and B.F_GNBH = ? " + (useAudit ? "and B.F_SH='1'" : "") + "  ";
    sql += (" union ");
    sql += (" select distinct A.F_ZGBH from BSUSER A,BSUSGN B,BSUSERROLE C where A.F_ISROLE = '0' "
            + "and B.F_ZGBH = C.F_ROLECODE and C.F_ZGBH = A.F_ZGBH and B.F_GNBH = ? "
            + (useAudit ? "and B.F_SH='1'" : "") + " ");
    try {
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, gnbh);
      pstmt.setString(2, gnbh);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        String zgbh = rs.getString("F_ZGBH");
        if (zgbh == null || "".equals(zgbh.trim())) {
          continue;
        }
        list.add(zgbh.trim());
      }
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
    return list;
  }


  /**
   * 根据角色查询人员列表
   *
   * @param conn
   * @param role
   * @return
   */
  public static List getUserListByRole(Connection conn, String role)
          throws Exception {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    List list = new ArrayList();
    // Returns every distinct trimmed member id of the role, without the F_ISROLE filter used by
    // the other two lookups.
    String sql = "select distinct F_ZGBH from BSUSERROLE where F_ROLECODE = ?  ";
    try {
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, role);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        String zgbh = rs.getString("F_ZGBH");
        if (zgbh == null || "".equals(zgbh.trim())) {
          continue;
        }
        list.add(zgbh.trim());
      }
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
    return list;

  }

  /**
   * 登陆后访问多域查询专用
   *
   * @param paramObject
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   */
  public static JResponseObject loginDomains(JParamObject paramObject,
                                             Object extra2, Object extra3, Object extra4) {

    JConnection conn = null;
    JParamObject PO = paramObject;
    JResponseObject RO = new JResponseObject();
    try {
      // Expects unitid and pszgbh, and optionally pibzw, on the param object; loginProduct sets
      // the first two before calling getDomains.
      conn = (JConnection) EAI.DAL.IOM("DBManagerObject", "GetDBConnection", PO);
      EFDataSet dataSet = getDomains(PO, conn);
      RO.setResponseObject(dataSet);
      RO.setErrorCode(0);
    } catch (Exception ex) {
      ex.printStackTrace();
      RO.setErrorCode(-1);
      RO.setErrorString(ex.getMessage());
      return RO;
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return RO;

  }

  private static EFDataSet getDomains(JParamObject PO, JConnection conn)
          throws Exception {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql = null;
    // Produces a three-level tree: each SYS_DOMAINS row gets a SYS_PROJECTS child dataset, and
    // each project row gets a SYS_LIST child dataset.
    EFDataSet dataSet = EFDataSet.getInstance("SYS_DOMAINS");
    dataSet.setPrimeKey(new String[]{"SYS_YBH"});//作为新的主键
    try {
      String unit = PO.GetValueByParamName("unitid", "");
      // 取得所有的单位相关联的域信息
      sql = "select distinct A.* from SYS_DOMAINS A, UNIT_DOMAIN_RLGL B "
              + "where A.SYS_YBH = B.SYS_YBH AND B.RLGL_ID = 'UNIT_DOMAIN_RLGL' and B.UNIT_ID = ?"
              + " order by A.SYS_YBH";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, unit);
      rs = stmt.executeQuery();
      //ResultSet等同于EFDataSet，完全对应。
      DataSetUtils.resultSet2DataSet(rs, dataSet);//把ResultSet赋予EFDataSet,1.ResultSet如果直接返回客户端，会即刻无效。2.分行次获得不方便查找。
      getProjects(PO, conn, dataSet);//取出对应项目
    } finally {
      JConnection.BackStatement(stmt, rs);
    }
    return dataSet;
  }

  // 获取项目信息

  private static void getProjects(JParamObject PO, JConnection conn, EFDataSet pDataSet) throws Exception {
    boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();
    String pszgbh = PO.GetValueByParamName("pszgbh");
    String pstmp = PO.GetValueByParamName("pibzw", "1");
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      stmt = conn.createStatement();
      // The SYS_PROJECTS row in BSGRAN decides whether projects are filtered by permission: that
      // happens only when F_QXBH is non-blank and F_SFSY is neither blank nor "0".
      sql = "select * from BSGRAN where F_TABN = 'SYS_PROJECTS'";
      String SFSY, F_QXBH, F_QXB, F_BHZD, F_MCZD;
      SFSY = "0";
      F_QXBH = "";
      F_QXB = "";
      F_BHZD = "";
      F_MCZD = "";
      boolean userQx = false;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        F_QXBH = rs.getString("F_QXBH");
        F_QXB = rs.getString("F_QXB");
        SFSY = rs.getString("F_SFSY");
        F_BHZD = rs.getString("F_BHZD");
        F_MCZD = rs.getString("F_MCZD");
      }
      rs.close();
      if (F_QXBH != null && !"".equals(F_QXBH.trim()) && SFSY != null
              && !"".equals(SFSY.trim()) && !"0".equals(SFSY.trim())) {
        userQx = true;
      }
      if (!userQx) {
        sql = "select * from SYS_PROJECTS where SSY= ? order by XMBH";
        pstmt = conn.prepareStatement(sql);
        // One prepared statement is reused for each domain; clearParameters resets it, and each
        // domain row receives its own project dataset keyed by XMBH.
        for (int i = 0; i < pDataSet.getRowCount(); i++) {
          EFRowSet pRowSet = pDataSet.getRowSet(i);
          String pId = pRowSet.getString("SYS_YBH", "");
          pstmt.clearParameters();
          pstmt.setString(1, pId);
          // 查找该域下的所有项目
          rs = pstmt.executeQuery();
          EFDataSet dataSet = EFDataSet.getInstance("SYS_PROJECTS");
          dataSet.setPrimeKey(new String[]{"XMBH"});//作为新的主键
          //ResultSet等同于EFDataSet，完全对应。
          DataSetUtils.resultSet2DataSet(rs, dataSet);//把ResultSet赋予EFDataSet,1.ResultSet如果直接返回客户端，会即刻无效。2.分行次获得不方便查找。
          rs.close();
          pRowSet.setDataSet("SYS_PROJECTS", dataSet);//project栈数据
          // The list level is loaded only for domains that have projects.
          if (dataSet.getRowCount() > 0) {
            getAppLists(PO, conn, dataSet);//取项目相关梯子数据
          }
        }
      } else {
        // 使用权限判断
        sql = "select * from (select distinct A.* from SYS_PROJECTS A,"
                + F_QXB
                + " B where A.SSY = ? and B.F_SJBH = A.XMBH and B.F_QXBH = '"
                + F_QXBH + "' and B.F_ZGBH = ? and B.F_G" + Integer.parseInt(pstmp) + "= '1' "
                + (useAudit ? " and B.F_SH = '1'" : "");
        sql += ("union ");
        sql += "select distinct A.* from SYS_PROJECTS A,"
                + F_QXB
                + " B,BSUSERROLE C where A.SSY = ? and B.F_SJBH = A.XMBH and B.F_QXBH = '"
                + F_QXBH + "' and  B.F_ZGBH = C.F_ROLECODE and C.F_ZGBH = ? and B.F_G"
                + Integer.parseInt(pstmp) + "= '1' " + (useAudit ? " and B.F_SH = '1'" : "") + " ) order by XMBH";
        pstmt = conn.prepareStatement(sql);
        for (int i = 0; i < pDataSet.getRowCount(); i++) {
          EFRowSet pRowSet = pDataSet.getRowSet(i);
          String pId = pRowSet.getString("SYS_YBH", "");
          pstmt.clearParameters();
          // The domain and user are bound twice, once for each half of the union.
          pstmt.setString(1, pId);
          pstmt.setString(2, pszgbh);
          pstmt.setString(3, pId);
          pstmt.setString(4, pszgbh);
          // 查找该域下有权限的所有项目
          rs = pstmt.executeQuery();
          EFDataSet dataSet = EFDataSet.getInstance("SYS_PROJECTS");
          dataSet.setPrimeKey(new String[]{"XMBH"});//作为新的主键
          //ResultSet等同于EFDataSet，完全对应。
          DataSetUtils.resultSet2DataSet(rs, dataSet);//把ResultSet赋予EFDataSet,1.ResultSet如果直接返回客户端，会即刻无效。2.分行次获得不方便查找。
          rs.close();
          pRowSet.setDataSet("SYS_PROJECTS", dataSet);
          if (dataSet.getRowCount() > 0) {
            getAppLists(PO, conn, dataSet);//取项目相关梯子数据
          }
        }
      }
    } finally {
      JConnection.BackStatement(stmt, rs);
      JConnection.BackStatement(pstmt, null);
    }
  }

  // 获取梯子信息
  private static void getAppLists(JParamObject PO, JConnection conn, EFDataSet pDataSet) throws Exception {
    boolean useAudit = ParameterManager.getDefault().isUseLimitAudit();
    String pszgbh = PO.GetValueByParamName("pszgbh");
    String pstmp = PO.GetValueByParamName("pibzw", "1");
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      stmt = conn.createStatement();
      // Uses the same BSGRAN switch as getProjects, keyed on SYS_LIST, to decide whether lists are
      // filtered by permission.
      sql = "select * from BSGRAN where F_TABN = 'SYS_LIST'";
      String SFSY, F_QXBH, F_QXB, F_BHZD, F_MCZD;
      SFSY = "0";
      F_QXBH = "";
      F_QXB = "";
      F_BHZD = "";
      F_MCZD = "";
      boolean userQx = false;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        F_QXBH = rs.getString("F_QXBH");
        F_QXB = rs.getString("F_QXB");
        SFSY = rs.getString("F_SFSY");
        F_BHZD = rs.getString("F_BHZD");
        F_MCZD = rs.getString("F_MCZD");
      }
      rs.close();
      if (F_QXBH != null && !"".equals(F_QXBH.trim()) && SFSY != null
              && !"".equals(SFSY.trim()) && !"0".equals(SFSY.trim())) {
        userQx = true;
      }
      if (!userQx) {
        // 不带数据权限的查询
        sql = "select * from SYS_LIST where F_PROJECT = ? order by SYS_ID";
        pstmt = conn.prepareStatement(sql);
        for (int i = 0; i < pDataSet.getRowCount(); i++) {
          EFRowSet pRowSet = pDataSet.getRowSet(i);
          String pId = pRowSet.getString("XMBH", "");
          pstmt.clearParameters();
          pstmt.setString(1, pId);
          // 查找该项目下的所有梯子
          rs = pstmt.executeQuery();
          EFDataSet dataSet = EFDataSet.getInstance("SYS_LIST");
          dataSet.setPrimeKey(new String[]{"SYS_ID"});//作为新的主键
          //ResultSet等同于EFDataSet，完全对应。
          DataSetUtils.resultSet2DataSet(rs, dataSet);//把ResultSet赋予EFDataSet,1.ResultSet如果直接返回客户端，会即刻无效。2.分行次获得不方便查找。
          rs.close();
          pRowSet.setDataSet("SYS_LIST", dataSet);// 梯子栈数据
        }
      } else {
        // 使用权限判断
        sql = "select distinct A.* from SYS_LIST A,"
                + F_QXB
                + " B where A.F_PROJECT = ? and B.F_SJBH = A.SYS_ID and B.F_QXBH = '"
                + F_QXBH + "' and B.F_G" + Integer.parseInt(pstmp) + "= '1' "
                + (useAudit ? " and B.F_SH = '1'" : "")
                + " and (B.F_ZGBH = ? or exists(select 1 from BSUSERROLE C where B.F_ZGBH = C.F_ROLECODE and C.F_ZGBH = ?)) order by SYS_ID";
        pstmt = conn.prepareStatement(sql);
        for (int i = 0; i < pDataSet.getRowCount(); i++) {
          EFRowSet pRowSet = pDataSet.getRowSet(i);
          String pId = pRowSet.getString("XMBH", "");
          pstmt.clearParameters();
          pstmt.setString(1, pId);
          pstmt.setString(2, pszgbh);
          pstmt.setString(3, pszgbh);
          // 查找该项目下有权限的所有梯子
          rs = pstmt.executeQuery();
          EFDataSet dataSet = EFDataSet.getInstance("SYS_LIST");
          dataSet.setPrimeKey(new String[]{"SYS_ID"});//作为新的主键
          //ResultSet等同于EFDataSet，完全对应。
          DataSetUtils.resultSet2DataSet(rs, dataSet);//把ResultSet赋予EFDataSet,1.ResultSet如果直接返回客户端，会即刻无效。2.分行次获得不方便查找。
          rs.close();
          pRowSet.setDataSet("SYS_LIST", dataSet);// 梯子栈数据
        }
      }
    } finally {
      JConnection.BackStatement(stmt, rs);
      JConnection.BackStatement(pstmt, null);
    }
  }


  /**
   * 获取移动服务器地址
   *
   * @param paramObject 登录系统传过来的参数信息
   * @param extra2
   * @param extra3
   * @param extra4
   * @return
   */
  public JResponseObject getMobileServerUrl(JParamObject paramObject,
                                            Object extra2, Object extra3, Object extra4) throws Exception {
    String mobileServerUrl = null;
    // Starts with a response holding null, which is returned when no ESPMobileServer stub serves
    // the current product.
    JResponseObject response = new JResponseObject(mobileServerUrl);
    try {
      Vector vector = PackageStub
              .getContentVector("com.jaltatec.eai.EAIServer");
      if (vector == null) {
        return response;
      }
      StubObject stub = null;
      for (int i = 0; i < vector.size(); i++) {
        StubObject SO = (StubObject) vector.get(i);
        if ("ESPMobileServer".equals(SO.getObject("id", ""))
                && isProduct2UserCertServer(
                paramObject.GetValueByEnvName("Product", ""),
                (String) SO.getObject("ProductId", ""))) {
          stub = SO;
          break;
        }
      }
      if (stub == null) {
        return response;
      }
      // 获取移动服务器的代理地址
      response = (JResponseObject) EAI.DAL.IOM(
              "ESPMobileServer.SecurityObject", "getMobileServerUrl",
              paramObject);

      if (response == null || response.getResponseObject() == null) {
        // 根据配置拼接移动服务器地址
        mobileServerUrl = stub.getString("protocol", "http");
        mobileServerUrl += "://";
        mobileServerUrl += stub.getString("host", "");
        mobileServerUrl += ":";
        mobileServerUrl += stub.getString("port", "");
        mobileServerUrl += "/";
        mobileServerUrl += stub.getString("path", "");
        mobileServerUrl += "/";
        mobileServerUrl += stub.getString("service", "");
        response = new JResponseObject(mobileServerUrl);
        return response;
      } else {
        return response;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      response = new JResponseObject(ex.getMessage(), -1,
              ex);
    }

    return response;
  }

  /**
   * 查询人员信息的方法。
   */
  public Object getUserInfo(Object Param, Object Data,
                                   Object CustomObject, Object AdditiveObject)
  {
      // F_ZGBH defaults to the caller's own user name. Reading one's own record needs no
      // permission, but any other user's record is restricted by the caller's data permissions.
      JResponseObject RO = new JResponseObject();
                  JConnection conn = null;
                  JParamObject PO = (JParamObject) Param;
                  PreparedStatement stmt = null;
                  ResultSet rs = null;
                  String zgbh = PO.GetValueByParamName("F_ZGBH","");
                  String userName = PO.GetValueByEnvName("UserName","");
                  if("".equals(zgbh)){
                    zgbh = userName;
                  }
                  try
                  {
                  	  	conn = (JConnection) EAI.DAL.InvokeObjectMethod("DBManagerObject","GetDBConnection",PO,Data,CustomObject,AdditiveObject);
                              String sql = "select * from BSUSER A where A.F_ZGBH = ? ";
							  // 判断一下是否有值权限,有的话就可以查询用户信息
							  if(!zgbh.equals(userName)){
								// The permission condition is built for the caller on permission
								// BSUSER, column A.F_ZGBH and flag index 1, then ANDed onto the
								// query. These values overwrite any the caller passed in.
								PO.SetValueByParamName("pszgbh", userName);
								PO.SetValueByParamName("psqxbh", "BSUSER");
								PO.SetValueByParamName("pscol", "A.F_ZGBH");
								PO.SetValueByParamName("pibzw", "1");
								String sql2 = DBOSecurityObject.CheckDataLimit3New(conn,PO);
								sql = sql + "AND "+sql2;
							  }
                              stmt = conn.prepareStatement(sql);
                              stmt.setString(1, zgbh);
                              rs = stmt.executeQuery();
                              EFDataSet userInfo = EFDataSet.getInstance("userInfo");
                              DataSetUtils.resultSet2DataSet(rs, userInfo);
                              RO.ResponseObject = userInfo;
                  }
                  catch(Exception ee)
                  {
                          ee.printStackTrace();
                          RO.ErrorCode=-1;
                          RO.ErrorString=ee.getMessage();
                          return RO;
                  }
                  finally
                  {
                      JConnection.BackStatement(stmt, rs);
                      if(conn!=null){
                    	  conn.close();
                      }
                  }
                    return RO;
  }

  public Object getAllUserInfo(Object Param, Object Data,
                               Object CustomObject, Object AdditiveObject)
  {
    JResponseObject RO = new JResponseObject();
    JConnection conn = null;
    JParamObject PO = (JParamObject) Param;
    Statement stmt = null;
    ResultSet rs = null;
    // Returns every BSUSER row within the caller's BSUSER data permission, using the same
    // condition setup as getUserInfo.
    String userName = PO.GetValueByEnvName("UserName","");
    try
    {
      conn = (JConnection) EAI.DAL.InvokeObjectMethod("DBManagerObject","GetDBConnection",PO,Data,CustomObject,AdditiveObject);
      stmt = conn.createStatement();
      String sql = "select * from BSUSER A where 1=1 ";
      PO.SetValueByParamName("pszgbh", userName);
      PO.SetValueByParamName("psqxbh", "BSUSER");
      PO.SetValueByParamName("pscol", "A.F_ZGBH");
      PO.SetValueByParamName("pibzw", "1");
      String sql2 = DBOSecurityObject.CheckDataLimit3New(conn,PO);
      sql = sql + "AND "+sql2;
      rs = stmt.executeQuery(sql);
      EFDataSet userInfo = EFDataSet.getInstance("userInfo");
      DataSetUtils.resultSet2DataSet(rs, userInfo);
      RO.ResponseObject = userInfo;
    }
    catch(Exception ee)
    {
      ee.printStackTrace();
      RO.ErrorCode=-1;
      RO.ErrorString=ee.getMessage();
      return RO;
    }
    finally
    {
      JConnection.BackStatement(stmt, rs);
      if(conn!=null){
        conn.close();
      }
    }
    return RO;
  }

  /**
   * 针对内部账户做域身份认证
   * @param param
   * @param data
   * @param custom
   * @param addin
   * @return
   * @throws Exception
   */
  public Object VerifyUserADDomain(Object param,
                                   Object data,
                                   Object custom,
                                   Object addin) throws Exception
  {
    JResponseObject RO = new JResponseObject();
    JParamObject PO = (JParamObject) param;
    String user = PO.GetValueByParamName("F_ZGBH","");
    String password = PO.GetValueByParamName("F_PASS","");
    // Only the first LDAPServer stub is used; a missing group or empty url returns -1 with the
    // same message.
    Vector vector = PackageStub.getContentVector("LDAPServer");
    if (vector == null || vector.size() < 1)
    {
      RO.ErrorCode = -1;
      RO.ErrorString = "未获取LDAP服务器地址";
      return RO;
    }
    StubObject SO = (StubObject) vector.get(0);
    String ldapHost = SO.getString("url","");
    if (ldapHost != null && !"".equals(ldapHost))
    {
      String baseDN = SO.getString("baseDN","");
      String adminDN = SO.getString("adminDN","");
      String adminUser = SO.getString("adminUser","");
      String adminPass = SO.getString("adminPass","");
      // Authenticates F_ZGBH and F_PASS through ADCheckUtil with the stub's base DN and admin
      // binding. Success leaves the response untouched, and failure sets -1 with a generic
      // message.
      boolean result = ADCheckUtil.authenricate(ldapHost,baseDN,adminDN,adminUser, adminPass, user, password);
      if (!result)
      {
        RO.ErrorCode = -1;
        RO.ErrorString = "用户名或密码错误";
      }
      return RO;
    }
    else
    {
      RO.ErrorCode = -1;
      RO.ErrorString = "未获取LDAP服务器地址";
      return RO;
    }
  }
}
