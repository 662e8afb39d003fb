/*
 * Opens Sybase JDBC connections from login parameters carried in a JParamObject, and offers
 * helpers that switch the session user on a connection. InitConnection tries, in order, a Login
 * method on the supplied manager object, a JNDI data source named by DataSource, and finally a
 * DriverManager connection whose credentials depend on the convertKey business value. The static
 * CHAR_SET, which dbcharset can override, selects a converter class from the static CharsetList.
 * Only after a DriverManager connection does it invoke the manager's Login1 and setLogin1 with
 * this object.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.sysbase;

import com.core.xml.JBOFClass;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.EAIConnection;
import com.jaltatec.sql.JSQLToolkit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JDALSybaseDBObject_BAK extends EAIConnection{

  /**
   * Static, so a dbcharset given in one call stays in effect for later calls and instances that
   * give none.
   */
  protected static String CHAR_SET = "iso_1";
  protected static Hashtable CharsetList = new Hashtable();
  public JDALSybaseDBObject_BAK() {

    initCharSetList();
  }
  public static void initCharSetList() {
    CharsetList.clear();
    CharsetList.put("CP850","com.sybase.jdbc2.utils.Cp850PureConverter");
    CharsetList.put("iso_1","com.sybase.jdbc2.utils.PureConverter");
    CharsetList.put("eucgb","com.sybase.jdbc2.utils.PureConverter");
  }

  @Override
  public Object InitConnection(Object ParamObject, Object DataObject,
                               Object CustomDBManager, Object AdditiveObject) throws Exception {
    String tmpUser = null;
    String tmpPass = null;
    JParamObject PO = (JParamObject)ParamObject;       //获得登录参数
    setThreshold(PO);
    //获得重要字符集
    if(!"".equals(PO.GetValueByEnvName("dbcharset",""))){
      CHAR_SET = PO.GetValueByEnvName("dbcharset","iso_1");
    }
    // A non-null connection from Login ends the method here, skipping the Login1 and setLogin1
    // calls at the end.
    if(CustomDBManager != null) {
      connection = (Connection)JBOFClass.CallObjectMethod(CustomDBManager,
                                                          "Login", PO, null, null,
          null);
      if(connection != null) {
        return  connection;
      }
    }
    //增加配置数据源配置
    String dataSource = PO.GetValueByEnvName("DataSource");
    // The data source path returns at once, also without the Login1 and setLogin1 calls.
    if(dataSource != null && !"".equals(dataSource.trim())){

      //通过数据源取连接
      DataSource ds = null;
      try {
        ds = (DataSource)getDBContext().lookup("jdbc/" + dataSource);
      } catch (Exception e) {
        Context context = new InitialContext();
        Context envContext  = (Context)context.lookup("java:/comp/env");
        ds = (DataSource)envContext.lookup("jdbc/" + dataSource);
      }
      connection = ds.getConnection();
      return connection;
    }
    // Each value falls back to an alternate environment key, for example DbUser to UserName.
    String User = PO.GetValueByEnvName("DbUser",PO.GetValueByEnvName("UserName") );                  //用户名
    String Pass = PO.GetValueByEnvName("DbPass",PO.GetValueByEnvName("UserPass"));              //密码
    String DBName = PO.GetValueByEnvName("DataBaseName");    //数据库名
    String Host = PO.GetValueByEnvName("DbHost",PO.GetValueByEnvName("host"));      //获得Host
    String Port = PO.GetValueByEnvName("DbPort",PO.GetValueByEnvName("port"));   //获得Port
    String URL = "jdbc:sybase:Tds:" + Host + ":" + Port + "/" + DBName;     //获得URL

    // For RPTVER5 or RPTVER6 the login user is DBName, "_" and User, so database "acc" and user
    // "001" give "acc_001"; the password comes from makeCNPCDarkPass.
    if(PO.getBIZValue("convertKey", "").equals("RPTVER5") || "RPTVER6".equals(PO.getBIZValue("convertKey", ""))) {
      String id = User;
      tmpUser = DBName + "_" + id;
      tmpPass = makeCNPCDarkPass(id, Pass);
    }
    else {
      tmpUser = (String) JBOFClass.CallObjectMethod(CustomDBManager,
          "getUser", PO, User);
      tmpPass = (String) JBOFClass.CallObjectMethod(CustomDBManager,
          "getPass", PO, Pass);

      // RPTVER5.5 and RPTVER7 take tmpUserName and tmpUserPass from PO (default ""); all other
      // keys use the plain User and Pass.
      if(PO.getBIZValue("convertKey", "").equals("RPTVER5.5") || PO.getBIZValue("convertKey", "").equals("RPTVER7")) {
        tmpUser = PO.GetValueByEnvName("tmpUserName", "");
        tmpPass = PO.GetValueByEnvName("tmpUserPass", "");
      }
      else {
        tmpUser = User;
        tmpPass = Pass;
      }
    }

    //conerter
    String DBConvert = (String)CharsetList.get(CHAR_SET.toUpperCase().trim());
    if(DBConvert==null||"".equals(DBConvert)){
       DBConvert = "com.sybase.jdbc2.utils.PureConverter";
    }
    Properties props = new Properties();
    props.put("user",tmpUser);
    props.put("password",tmpPass);
    props.put("charset",CHAR_SET);
    props.put("JCONNECT_VERSION", "5");
    props.put("CHARSET_CONVERTER_CLASS", DBConvert);

    //在这里获得了数据库连接
    try {
      connection = DriverManager.getConnection(URL,props);
      
      // Only for RPTVER5.5, the User and Pass as given are checked against LSPASS after connecting
      // with the derived credentials.
      if(PO.getBIZValue("convertKey", "").equals("RPTVER5.5")){
        if(!this.isValidUser(User, Pass)){
          throw new Exception("无效的用户名或密码！");
        }
      }
    }
    catch (SQLException se) {
      throw se;
    }
    JBOFClass.CallObjectMethod(CustomDBManager, "Login1", this, PO, null, null);
    JBOFClass.CallObjectMethod(CustomDBManager, "setLogin1", this, PO, null, null);
    return connection;
  }

  /**
   * Returns true only when a row for user exists and its trimmed F_PASS equals pass exactly. It
   * returns false with no connection or no row, and only the first row is read.
   */
  private boolean isValidUser(String user, String pass) throws Exception{
    boolean valid = false;
    
    if(connection == null)
      return valid;
    
    String sql = "select F_PASS from LSPASS where F_ZGBH=?";
    PreparedStatement stmt = connection.prepareStatement(sql);
    try {
      stmt.setString(1, user);
      ResultSet rs = stmt.executeQuery();

      if(rs.next()){
        String gpass = rs.getString("F_PASS");
        if((gpass == null ? "" : gpass.trim()).equals(pass)){
          valid = true;
        }
      }
        
      rs.close();
      stmt.close();
    }
    catch (SQLException se) {
      throw se;
    }
    return valid;
  }

  /**
   * A null or blank name becomes "dbo". Quotes are doubled, so O'Neil yields setuser 'O''Neil'.
   * Errors are printed, not thrown.
   */
  public void setConnection(Object o1, Object o2, Object o3, Object o4) {
    String UserName = (String)o1;
    Statement st = null;

    if(UserName==null||UserName.trim().length()==0) UserName="dbo";

    try {
      st = connection.createStatement();
      String SQL = "setuser '"+UserName.replace("'","''")+"'";
      st.execute(SQL);
      SQL = "set quoted_identifier off";
      st.execute(SQL);
      st.close();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as setConnection but for any given connection. A null name is concatenated as the text
   * null, producing setuser 'null'.
   */
  public static void SetUser(Connection conn, String UserName) {
    Statement st = null;
    try {
      st = conn.createStatement();
      String SQL = "setuser '"+(UserName==null?null:UserName.replace("'","''"))+"'";
      st.execute(SQL);
      SQL = "set quoted_identifier off";
      st.execute(SQL);
      st.close();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always returns null.
   */
  public Object GetDBConnection(Object ParamObject, Object DataObject,
                                Object CustomObject, Object AdditiveObject) {
    return null;
  }

  protected static JSQLToolkit SQLToolkit = null;

  @Override
  public JSQLToolkit getSQLToolkit() {
    if (SQLToolkit == null)
      SQLToolkit =
          new JSybaseSQLToolkit();
    return SQLToolkit;
  }
   /**
    * Delegates to the shared helper in JCommonFunction.
    */
   public static String makeCNPCDarkPass(String psUser, String psPass)throws Exception {
      return com.jaltatec.pub.util.JCommonFunction.makeCNPCDarkPass(psUser, psPass);
   }


}
