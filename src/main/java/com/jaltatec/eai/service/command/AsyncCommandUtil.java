/*
 * Builds asynchronous command requests as parameter maps and sends them to one of two places. The
 * addClearMDMCommand, addCommand(PO,...) and addDalCommand paths fill COMMAND, EXECUTEOBJECT and
 * related keys, default the target to the ServerName system parameter, and call the CommandManager
 * service's createCommand through EAI.DAL.IOM. The void addCommand overload instead wraps the map
 * in a CommandStub with a new GUID. createCommand(CommandStub) then queues that stub on every
 * known JVM/server pair that canExecuteCommand accepts. The remaining helpers fetch JVM stubs and
 * command controllers, resolve the host, and ask a matching OS plugin whether a JVM is still
 * valid.
 */
package com.jaltatec.eai.service.command;

import com.core.servlet.JVMStub;
import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.ParameterManager;
import com.jaltatec.plugin.PluginManager;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.service.os.IOSCtrl;
import com.jaltatec.util.GUID;
import com.landalin.pub.util.ESPKeyValueUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AsyncCommandUtil {
    /**
     * 移动终端清理客户缓冲区数据
     * @param PO
     * @param BufferManagerKey String
     * @param BufferKey String
     * @param DataKey String
     * @return Object
     */
    public static Object addClearMDMCommand(JParamObject PO,
                                             String BufferManagerKey,
                                             String BufferKey,
                                             String DataKey) {
        // Swaps the @ZTID@ placeholder for PO's unique application ID. For example, manager key
        // "M_@ZTID@" with ID "7", BufferKey "B" and DataKey "D" yields
        // "BufferManagerKey=M_7;BufferKey=B;DataKey=D".
        BufferManagerKey = StringFunction.replaceString(BufferManagerKey,
            "@ZTID@", PO.getAppUniqueID());
        String parameter = "BufferManagerKey=" + BufferManagerKey +
            ";BufferKey=" + BufferKey + ";DataKey=" +
            DataKey;
        return addCommand(PO, "ClearBuffer", parameter, null);
    }

    /**
     * 添加自定命令
     * @param PO JParamObject
     * @param command String
     * @param parameter String
     * @param ExecuteObject String
     * @return Object
     */
    public static Object addCommand(JParamObject PO,String command,String parameter,String ExecuteObject){
        // A null, empty or whitespace-only target falls back to the configured ServerName.
        if(ExecuteObject==null||ExecuteObject.trim().length()==0){
            ExecuteObject=ParameterManager.getDefault().getSystemParam("ServerName");
        }
        // Unlike the void overload, no EXECUTETYPE is set here.
        Map param=new HashMap();
        param.put("COMMAND",command);
        param.put("EXECUTEOBJECT",ExecuteObject);
        // Merged last, so entries from the parameter text override COMMAND or EXECUTEOBJECT if
        // they use the same keys.
        param.putAll(ESPKeyValueUtil.getKeyValue(parameter));

        return addCommand(PO,param);
    }

    /**
     * 添加命令
     *
     * @return Object
     */
    public static Object addCommand(JParamObject PO, Map param) {
        JResponseObject RO = null;
        try {
            // The result has three possible shapes. It is null when the response is null or
            // carries a nonzero ErrorCode, the ExecuteCommandServer list on success, or the
            // exception's message String on failure. Callers have to tell these apart by type.
            RO = (JResponseObject) EAI.DAL.IOM("CommandManager",
                                               "createCommand", PO, param);
            if (RO == null) {
                return null;
            }
            if (RO.ErrorCode != 0) {
                return null;
            }
            return (List) RO.getResponseObject("ExecuteCommandServer");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return ex.getLocalizedMessage();
        }
    }

    /**
     * 添加命令
     * @param command String
     * @param parameter String
     * @param ExecuteObject String
     */
    public static void addCommand(String command,String parameter,String ExecuteObject){
        // This overload skips the CommandManager service and queues the command directly on local
        // JVMs through createCommand(Map). Its result is discarded.
        if(ExecuteObject==null||ExecuteObject.trim().length()==0){
            ExecuteObject=ParameterManager.getDefault().getSystemParam("ServerName");
        }
        Map param=new HashMap();
        param.put("COMMAND",command);
        // Forces server-type matching, so only servers listed in EXECUTEOBJECT receive the
        // command, unless the parameter text overrides the type.
        param.put("EXECUTETYPE",CommandStub._COMM_TYPE_SVR_);
        param.put("EXECUTEOBJECT",ExecuteObject);
        param.putAll(ESPKeyValueUtil.getKeyValue(parameter));

        createCommand(param);
    }

    /**
     *
     * @param serverName String
     * @param type String
     * @param dalObj String
     * @param dalMtd String
     * @param paramName String
     * @param map Map
     * @param objData Object
     */
    public static void addDalCommand(String serverName, String type,
                                      String dalObj, String dalMtd,
                                      String paramName, Map map,
                                      Object objData) {

        // Convenience form with no custom or additive object.
        addDalCommand( serverName, type,
                                      dalObj,dalMtd,
                                      paramName, map,
                                      objData,null, null);
    }
    /**
     * 添加命令
     * @param dalObj String
     * @param dalMtd String
     * @param paramName String
     * @param map Map
     * @param objData Object
     */
    public static void addDalCommand(
                                      String dalObj, String dalMtd,
                                      String paramName, Map map,
                                      Object objData) {

        // Passing a null server selects ServerName, but with type ALL, canExecuteCommand accepts
        // every server regardless of EXECUTEOBJECT.
        addDalCommand( null, CommandStub._COMM_TYPE_ALL_,
                                      dalObj,dalMtd,
                                      paramName, map,
                                      objData,null, null);
    }

    /**
     * 添加命令
     * @param dalObj String
     * @param dalMtd String
     * @param objData Object
     */
    public static void addDalCommand(
                                      String dalObj, String dalMtd,
                                      Object objData) {
        // Same as above, without parameter names or a caller map.
        addDalCommand( null, CommandStub._COMM_TYPE_ALL_,
                                      dalObj,dalMtd,
                                      null, null,
                                      objData,null, null);
    }

    /**
     * 添加命令
     * @param serverName String
     * @param type String
     * @param dalObj String
     * @param dalMtd String
     * @param paramName String
     * @param map Map
     * @param objData Object
     * @param CustomObject Object
     * @param AddeitiveObject Object
     */
    public static void addDalCommand(String serverName,
                                      String type, String dalObj,
                                      String dalMtd, String paramName, Map map,
                                      Object objData, Object CustomObject, Object
                                      AddeitiveObject) {
        if (serverName == null || serverName.trim().length() == 0) {
            serverName = ParameterManager.getDefault().getSystemParam(
                "ServerName");
        }
        // A fresh JParamObject is used, so no caller request context reaches CommandManager.
        JParamObject PO = JParamObject.Create();
        // A non-null caller map is modified in place and keeps the keys added below.
        if (map == null) {
            map = new HashMap();
        }
        map.put("DAL_OBJ", dalObj);
        map.put("DAL_MTD", dalMtd);

        if (paramName != null) {
            // Stored as a String[] split on ';', e.g. "A;B" becomes {"A","B"}. CommandDALInvoke
            // uses the array as given and copies the command entries under those names into its
            // JParamObject.
            map.put("PARAM_NAME", paramName.split(";"));
        }
        map.put("COMMAND", "DalIOMCommand");

        map.put("EXECUTETYPE", type);
        map.put("EXECUTEOBJECT"
             , serverName);
        // Only non-null payload objects are added; the executor reads absent ones as null.
        if(objData!=null){
            map.put("DataObject",objData);
        }
        if (CustomObject != null) {
            map.put("CustomObject", CustomObject);
        }
        if (AddeitiveObject != null) {
            map.put("AddeitiveObject", AddeitiveObject);
        }
        // The returned status is dropped, so failures show only as a printed stack trace.
        addCommand(PO, map);
    }

    /**
     *
     * @param param Map
     * @return Object
     */
    public static Object createCommand(Map param) {
        // Hashtable rejects null keys and values, so every entry in param must be non-null or
        // putAll throws NullPointerException.
        CommandStub command = new CommandStub();
        command.setStubTable(new Hashtable());
        command.getStubTable().putAll(param);
        // A random GUID gives each command the identity that containCommandStub compares.
        command.setGUID(GUID.randomGUID().toString());
        return createCommand(command);
    }

    /**
     * 创建命令
     * @return 返回要处理命令的JVM 如果失败返回错误信息
     */
    public static Object createCommand(CommandStub command) {
        List results=new ArrayList();
        try {
            List ds = AsyncCommandManager.getDefault().getAsyncCommandAgent()
                .
                getJVMs();
            for (int i = 0; ds != null && i < ds.size(); i++) {
                JVMStub jvmStub = (JVMStub) ds.get(i);

                String[] server = jvmStub.getServerName();
                for (int j = 0; server != null && j < server.length; j++) {
                    //判断JVM或服务器是否能执行命令
                    if (canExecuteCommand(command, server[j], jvmStub)) {
                        //向某个JVM添加命令
                        AsyncCommandManager.getDefault().
                            getAsyncCommandAgent().putCommand(
                            command, jvmStub, server[j]);
                        results.add(jvmStub.getHOST()+"_"+server[j]+"_"+jvmStub.getGUID());
                    }
                }
            }
        }catch(Exception ex){
            // On an exception, commands already queued stay queued, but the collected list is
            // replaced by the error message.
            ex.printStackTrace();
            return ex.getLocalizedMessage();
        }
        return results;
    }

    /**
     * 是否包含JVMStub
     * 不包含返回-1
     * @param jvms List
     * @param jvmStub JVMStub
     * @return int
     */
    public static int containJVMStub(List jvms,JVMStub jvmStub){
        // Linear search by GUID that returns the first matching index, or -1 for a null or
        // non-matching list. jvmStub itself must be non-null.
        for(int i=0;jvms!=null&&i<jvms.size();i++){
            JVMStub stub=(JVMStub)jvms.get(i);
            if(jvmStub.getGUID().equals(stub.getGUID())){
                return i;
            }
        }
        return -1;
    }

    /**
     * 是否包含CommandStub
     * 不包含返回-1
     * @param commands List
     * @param command CommandStub
     * @return int
     */
    public static int containCommandStub(List commands,CommandStub command){
        // Same GUID search as containJVMStub, applied to commands.
        for(int i=0;commands!=null&&i<commands.size();i++){
            CommandStub stub=(CommandStub)commands.get(i);
            if(command.getGUID().equals(stub.getGUID())){
                return i;
            }
        }
        return -1;
    }

    /**
     * 当前JVM或服务器是否能执行命令
     * @param command CommandStub
     * @return boolean
     */
    public static boolean canExecuteCommand(CommandStub command, String serverName,
                                            JVMStub jvmStub) {
        if (command == null) {
            return false;
        }
        String[] executeObject = command.getExecuteObject();
        String commType = command.getExecuteType();
        // A blank type is treated as SVR.
        if(commType==null||commType.trim().length()==0){
            commType=CommandStub._COMM_TYPE_SVR_;
        }
        // ALL accepts every pair, so the same command may run on each server of each JVM.
        if (CommandStub._COMM_TYPE_ALL_.equals(commType)) {
            return true;
        }
        if (CommandStub._COMM_TYPE_SVR_.equals(commType)) {
            // EXECUTEOBJECT is split on commas without trimming. For "S1,S2", server "S2" matches
            // but "S3" does not, and " S2" from "S1, S2" would not match "S2".
            return executeObject != null &&
                Arrays.asList(executeObject).contains(serverName);
        }
        else if (CommandStub._COMM_TYPE_JVM_.equals(commType)) {
            // JVM type compares the list against the JVM's GUID rather than a server name.
            return executeObject != null &&
                Arrays.asList(executeObject).contains(jvmStub.getGUID());
        }
        // Any other type value is never executable.
        return false;
    }

    public static String getServerName() {
        return ParameterManager.getDefault().getSystemParam(
            "ServerName");
    }

    /**
     * Prefers the configured host parameter and falls back to the local address. If the lookup
     * throws UnknownHostException, the blank or null parameter value is returned.
     */
    public static String getHostAddress() {
        String host = ParameterManager.getDefault().getSystemParam(
            "host");
        try {
            if (host == null || host.trim().length() == 0) {
                host = InetAddress.getLocalHost().
                    getHostAddress();
            }
        }
        catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
        return host;
    }

    /**
     * Returns the raw response object, or null on a null response, a nonzero error code or an
     * exception.
     */
    public static Object getJVMStubs() {
        JParamObject PO = JParamObject.Create();
        JResponseObject RO = null;
        try {
            RO = (JResponseObject) EAI.DAL.IOM("CommandManager",
                                               "getJVMStubs", PO);
            if (RO == null) {
                return null;
            }
            if (RO.getErrorCode() != 0) {
                return null;
            }
            return RO.getResponseObject();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getJVMStubs, but the response is cast to a List.
     */
    public static List getCommandCtrls() {
        JParamObject PO = JParamObject.Create();
        JResponseObject RO = null;
        try {
            RO = (JResponseObject) EAI.DAL.IOM("CommandManager",
                                               "getCommandCtrls", PO);
            if (RO == null) {
                return null;
            }
            if (RO.getErrorCode() != 0) {
                return null;
            }
            return (List) RO.getResponseObject();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 判断JVMStub有效性
     * @param jvmStub JVMStub
     * @return boolean
     */
    public static boolean isValidJVMStub(JVMStub jvmStub) {
        String pid = jvmStub.getString("PID", "");
        // A stub without a PID cannot be checked and is treated as valid.
        if (pid == null || pid.trim().length() == 0) {
            return true;
        }
        String name = System.getProperty("os.name", "");
        List plugins = PluginManager.loadPlugins(IOSCtrl.class.getName(), true);
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            StubObject so = (StubObject) plugins.get(i);
            if (so == null || so.getPluginObject() == null) {
                continue;
            }
            // Matches case-insensitively when the plugin ID is a substring of os.name, e.g.
            // "Linux" against ID "linux". The first match decides; if no plugin matches, the stub
            // counts as valid.
            if (name.toLowerCase().indexOf(so.getID().toString().toLowerCase()) !=
                -1) {
                IOSCtrl osCtrl = (IOSCtrl) so.getPluginObject();
                return osCtrl.isValidJVM(jvmStub);
            }
        }
        return true;
    }
}
