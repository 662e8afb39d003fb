/*
 * Command object whose GUID, command name, execute type and comma-joined execute targets are kept
 * as string entries under fixed keys. AsyncCommandUtil reads these entries to decide which JVM or
 * server runs the command.
 */
package com.jaltatec.eai.service.command;

import com.core.xml.StubObject;

import java.util.Arrays;

/**
 *<p>Description:命令对象,所有命令都将被放到StubTable中 </p>
 *
 */
public class CommandStub extends StubObject {
    /**
     * 所有(SVR JVM 或都可执行 会有重复执行现象)
     */
    public static final String _COMM_TYPE_ALL_ = "ALL";
    /**
     * 服务器
     */
    public static final String _COMM_TYPE_SVR_ = "SVR";
    /**
     * JVM地址
     */
    public static final String _COMM_TYPE_JVM_ = "JVM";
    /**
     * 构造函数
     */
    public CommandStub() {
        // New commands default to server-type matching.
        this.setExecuteType(_COMM_TYPE_SVR_);
    }

    public void setGUID(String GUID) {
        setString("GUID", GUID);
    }

    public void setCommand(String command) {
        setString("COMMAND", command);
    }

    public void setExecuteType(String executeType) {
        setString("EXECUTETYPE", executeType);
    }

    public String getGUID() {
        return getString("GUID", "");
    }

    public String getCommand() {
        return getString("COMMAND", "");
    }

    public String getExecuteType() {
        return getString("EXECUTETYPE", "");
    }

    public String[] getExecuteObject() {
        // Targets are stored as one comma-joined string; a blank value yields null, so callers
        // must check for null.
        String str = getString("EXECUTEOBJECT", "");
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        return str.split(",");
    }

    public void addExecuteObject(String object) {
        String[] strs=getExecuteObject();
        // Duplicates are skipped, e.g. "S1" plus "S2" gives "S1,S2", and adding "S1" again changes
        // nothing.
        if(strs!=null&&Arrays.asList(strs).contains(object)){
          return;
        }
        String str = getString("EXECUTEOBJECT", "");
        if (str != null && str.trim().length() > 0) {
            str += ",";
        }
        str += object;
        setString("EXECUTEOBJECT", str);
    }
}
