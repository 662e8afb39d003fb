/*
 * Runs a queued DalIOMCommand. It copies the named command entries into the request's JParamObject
 * and calls the DAL object and method stored in the command with its DataObject, CustomObject and
 * AddeitiveObject. It then appends a one-line outcome to a MemCached log keyed by the current
 * JVM's GUID plus RESULT_KEY.
 */
package com.jaltatec.eai.service.command.ctrl;

import com.core.servlet.JVMStub;
import com.danga.MemCached.MemCachedClient;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.command.CommandStub;
import com.jaltatec.eai.service.command.IAsyncCommandCtrl;

import java.util.Calendar;

public class CommandDALInvoke implements IAsyncCommandCtrl {
    /**
     * executeCommand
     * 调用DAL方法,并将执行信息追加到MemCached中 使用JVM的GUID与RESULT_KEY获取
     * @param espContext ESPServerContext
     * @param command CommandStub
     * @return null
     */
    @Override
    public Object executeCommand(ESPServerContext espContext,
                                 CommandStub command) {
        JParamObject PO = espContext.getParamObject();
        //将服务器请求的参数放到JParamObject中
        Object paramNames = command.getObject("PARAM_NAME", null);
        // PARAM_NAME arrives as a String[] from addDalCommand, or as text split on ',' if it
        // contains one, otherwise on ';'. Each name is trimmed, e.g. "A, B" sets A and B.
        if (paramNames != null) {
            String[] params;
            if (paramNames instanceof String[]) {
                params = (String[]) paramNames;
            }
            else {
                String paramNameText = paramNames.toString();
                if (paramNameText.indexOf(",") != -1) {
                    params = paramNameText.split(",");
                }
                else {
                    params = paramNameText.split(";");
                }
            }
            for (int i = 0; params != null && i < params.length; i++) {
                PO.
                    SetValueByParamName(params[i].trim(),
                                        command.getString(params[i].trim(),
                    null));
            }
        }

        String obj = command.getString("DAL_OBJ", "").
            trim();
        String mtd = command.getString("DAL_MTD", "").
            trim();
        String mess = "";
        JVMStub jvm = (JVMStub) EAI.getEnv("JVMStub", null);
        // The message starts with host, PID and SVR only when a JVMStub is registered in the
        // environment.
        if (jvm != null) {
            mess = "JVM:" + jvm.getHOST() + " " +
                jvm.getString("PID", "") +
                "@" + jvm.getString("SVR", "");
        }
        try {
            mess += " obj:" + obj + " med:" + mtd;
            // Any exception from the call, including from reading a null response, is recorded in
            // the message instead of being thrown.
            JResponseObject RO = (JResponseObject) EAI.DAL.
                IOM(obj, mtd, PO,
                    command.getObject("DataObject", null),
                    command.getObject("CustomObject", null),
                    command.getObject("AddeitiveObject", null));
            mess+=" result:"+RO.getResponseObject();
        }
        catch (Exception ex) {
            mess += " error:" + ex.getLocalizedMessage();
        }
        Calendar cl = Calendar.getInstance();
        // The expiry is reset to two hours from now on every append, so the log lives two hours
        // past the last command.
        cl.add(Calendar.HOUR, 2);
        MemCachedClient mc = MemCachedManager.getDefault().getMemCached();
        // Read-modify-write of the shared log buffer; nothing is stored without both a cache
        // client and a JVMStub.
        if (mc != null && jvm != null) {
            StringBuffer sb=(StringBuffer)mc.get(jvm.getGUID()+"_"+RESULT_KEY);
            if(sb==null){
                sb=new StringBuffer();
            }
            sb.append(mess+ "\r\n");
            mc.set(jvm.getGUID() + "_" + RESULT_KEY, sb,
                               cl.getTime());
        }

        return null;
    }

    /**
     * Key suffix; readers look up JVM GUID + "_" + this value.
     */
    public  static String RESULT_KEY="DalIOMCommand_RESULT";

}
