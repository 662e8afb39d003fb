/*
 * Opens Sybase JDBC connections for the EAI data layer and changes account passwords.
 * InitConnection first lets a product-specific handler supply the connection through EAI.DAL.IOM,
 * and it goes on only when that yields null. It then gathers credentials and location, either from
 * PO environment values (when ESP_DBParam is "1") with the stubs as defaults, or straight from the
 * account and storage stubs. A named data source is looked up over JNDI; without one, a Sybase TDS
 * URL with driver properties is used. The result is kept in the inherited connection field,
 * switched to autocommit and registered with one JSybaseSQLToolkit shared by all instances.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.sysbase;

import com.core.xml.JBOFClass;
import com.jaltatec.db.DBTools;
import com.jaltatec.dbservice.data.AccountStub;
import com.jaltatec.dbservice.data.DataStorageStub;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.EAIConnection;
import com.jaltatec.eai.service.dal.DALDBManagerObject.JDataSourceStub;
import com.jaltatec.pub.util.JCommonFunction;
import com.jaltatec.sql.JSQLToolkit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JDALSybaseDBObject extends EAIConnection{
  public JDALSybaseDBObject() {
    initCharSetList();
  }
  protected Object CustomDBManager = null;
  /**
   * Static and shared by every instance: each constructor call clears and refills it. The keys are
   * upper case because the lookup upper-cases the charset name first.
   */
  protected static Hashtable CharsetList = new Hashtable();
  public static void initCharSetList() {
    CharsetList.clear();
    CharsetList.put("CP850","com.sybase.jdbc2.utils.Cp850PureConverter");
    CharsetList.put("ISO_1","com.sybase.jdbc2.utils.PureConverter");
    CharsetList.put("EUCGB","com.sybase.jdbc2.utils.PureConverter");
  }
  @Override
  public Object InitConnection(Object ParamObject, Object DataObject,
                               Object CustomObject, Object AdditiveObject) throws Exception {
    JParamObject PO = (JParamObject)ParamObject;
    String Product = PO.GetValueByEnvName("Product",null);
    setThreshold(PO);
    JDataSourceStub dataSourceStub = (JDataSourceStub)DataObject;
    AccountStub accountStub = (AccountStub)CustomObject;
    DataStorageStub dataStorageStub = (DataStorageStub)AdditiveObject;
    // When Product is null the inherited connection field is not reset, so a non-null connection
    // already held by this object is returned by the next check.
    if(Product != null) {
      connection = (Connection)EAI.DAL.IOM(Product, "initConnection", PO, dataSourceStub,
                      accountStub, dataStorageStub);
    } //end if
    if (connection != null) {
      return connection;
    }
    String user,pass,dataSource,dataDBUser,Host,Port,DBName;
    // Only the exact value "1" selects environment parameters; a missing value defaults to "0".
    boolean isDBParam = "1".equals(PO.GetValueByEnvName("ESP_DBParam","0"));
    if(isDBParam){
    	// Each environment value falls back to the matching stub value, or to "" when that stub is
    	// null. dataDBUser reads the same "DbUser" key as user.
    	user = PO.GetValueByEnvName("DbUser",accountStub==null?"":accountStub.getUserId());
    	pass = PO.GetValueByEnvName("DbPass",accountStub==null?"":accountStub.getUserpass());
    	dataSource = PO.GetValueByEnvName("DataSource",dataStorageStub==null?"":dataStorageStub.getDataSource());
    	dataDBUser = PO.GetValueByEnvName("DbUser",dataStorageStub==null?"":dataStorageStub.getDBUser());
    	Host = PO.GetValueByEnvName("DbHost",dataStorageStub==null?"":dataStorageStub.getDBHost());
    	Port = PO.GetValueByEnvName("DbPort",dataStorageStub==null?"":dataStorageStub.getDBPort());
    	DBName = PO.GetValueByEnvName("DataBaseName",dataStorageStub==null?"":dataStorageStub.getDataBaseName());
    }
    else{
        // On this path both stubs must be non-null. The URL branch below also needs accountStub
        // for its charset.
        user = accountStub.getUserId();
    	pass = accountStub.getUserpass();
    	dataSource = dataStorageStub.getDataSource();
    	dataDBUser = dataStorageStub.getDBUser();
    	Host = dataStorageStub.getDBHost();
    	Port = dataStorageStub.getDBPort();
    	DBName = dataStorageStub.getDataBaseName();
    }
    //增加配置数据源配置
    if(dataSource != null && !"".equals(dataSource)){
      //通过数据源取连接
      DataSource ds = null;
      try {
        // Any failure in getDBContext falls back to the java:/comp/env context, so a name "X"
        // resolves as "jdbc/X" in either place.
        ds = (DataSource)getDBContext().lookup("jdbc/" + dataSource);
      } catch (Exception e) {
        Context context = new InitialContext();
        Context envContext  = (Context)context.lookup("java:/comp/env");
        ds = (DataSource)envContext.lookup("jdbc/" + dataSource);
      }
      if(ds!=null){
        // A non-blank DB user in the storage stub selects the explicit user and password;
        // otherwise the data source's own credentials are used.
        if(dataDBUser!=null&&dataDBUser.trim().length()>0){
          connection = ds.getConnection(user, pass);
        }
        else{
          connection = ds.getConnection();
        }
      }
    }else{
      // Example: host "db1", port "5000" and database "acc" give "jdbc:sybase:Tds:db1:5000/acc".
      String jdbcURL = "jdbc:sybase:Tds:" + Host + ":" + Port
                       + "/" + DBName;
      String CHAR_SET = accountStub.getDataStorageCharset();
      // A blank charset becomes "ISO8859". That is not a key in CharsetList, so the default
      // converter below is chosen.
      if (CHAR_SET == null || "".equals(CHAR_SET.trim())) {
        CHAR_SET = "ISO8859";
      }
      //conerter
      String DBConvert = (String) CharsetList.get(CHAR_SET.toUpperCase().
          trim());
      if (DBConvert == null || "".equals(DBConvert)) {
        DBConvert = "com.sybase.jdbc2.utils.PureConverter";
      }
      Properties props = new Properties();
      props.put("user", user);
      props.put("password", pass);
      // CHARSET is always "cp936"; the account charset only selects the converter class.
      props.put("CHARSET", "cp936");
      props.put("JCONNECT_VERSION", "5");
      props.put("CHARSET_CONVERTER_CLASS", DBConvert);
      //在这里获得了数据库连接
      connection = DriverManager.getConnection(jdbcURL, props);
    }
    // DBO defaults to "dbo". It is recorded in PO as dbOwner and passed with this object to the
    // toolkit's SetUser.
    String DBO= PO.GetValueByEnvName("DBO","dbo");      //用户名
    PO.SetValueByEnvName("dbOwner",DBO);
    connection.setAutoCommit(true);
    getSQLToolkit().SetUser(this, DBO);
    return connection;
  }
  @Override
  public void changePassword(Object po) throws Exception {
     // With a non-blank AccountOun, the new password is transformed from user and password by
     // JCommonFunction and written to F_PASS of the BSUSER table row matching F_ZGBH. Otherwise
     // CustomDBManager maps the user and password and the toolkit performs the change.
     JParamObject PO = (JParamObject)po;
     String AccountOun = PO.GetValueByEnvName("AccountOun",null);
     String User = PO.GetValueByEnvName("UserName");
     String Pass = PO.GetValueByEnvName("changeUserPass");
     String tmpUser = null;
     String tmpPass = null;
     if(AccountOun!=null&&!"".equals(AccountOun.trim())){
       String BSUSER = DBTools.getDBAObject(PO,"BSUSER");
       tmpPass = JCommonFunction.makeCNPCDarkPass(User,Pass);
       // single quotes in the user id are doubled so it stays a string literal
       String SQL = "update "+BSUSER+" set F_PASS='"+tmpPass+"' where F_ZGBH='"+(User==null?null:User.replace("'","''"))+"'";
       ExecuteUpdate(SQL);
     }else{
       // getUser and getPass are invoked reflectively through JBOFClass on CustomDBManager.
       tmpUser = (String)JBOFClass.CallObjectMethod(CustomDBManager, "getUser",
                                                 PO,User);
       Pass = PO.GetValueByEnvName("changeUserPass");
       tmpPass = (String)JBOFClass.CallObjectMethod(CustomDBManager, "getPass",
                                                 PO, Pass);
       getSQLToolkit().changePassword(this,tmpUser,tmpPass);
     }
   }
  protected static JSQLToolkit SQLToolkit = null;
  @Override
  public JSQLToolkit getSQLToolkit() {
    // The toolkit is created on the first call and then shared through the static field by every
    // instance.
    if (SQLToolkit == null)
      SQLToolkit =
          new JSybaseSQLToolkit();
    return SQLToolkit;
  }
}
