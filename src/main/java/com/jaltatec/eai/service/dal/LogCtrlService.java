/*
 * Switches TopLogging console, error and output logging on or off, or truncates the log, according
 * to one Command value. It returns null, so the response has no body.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openide.TopLogging;

/**
 * 该控制Servlet用于管理后台日志生成,可以在外部通过httpPost/Get协议的request参数或head中传入Command信息来控制日志的开启和停止.
 * 其中Command值为start,stop分别对应开启和停止指定日志. starterr,stoperr分别对应开启和停止错误日志输出.
 * 由于输出日志,性能消耗大,建议非调试状态下在停止状态下运行以提高运行效率
 */
public class LogCtrlService extends CtrlServiceAdapter {

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatec.service.ctrl.CtrlServiceAdapter#doCtrlService(com.core.xml.StubObject,
     *      com.jaltatec.eai.data.JParamObject,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public Object doCtrlService(StubObject context, JParamObject PO,
                                HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String command = request.getParameter("Command");
        if (command == null || command.trim().length() == 0)
            command = request.getHeader("Command");
        // Matching is exact and case-sensitive, so an unknown value, a value padded with spaces,
        // or Start changes nothing.
        if ("start".equals(command)) {
            TopLogging.setDisabledConsole(false);
            TopLogging.setDisableErrLog(false);
            TopLogging.setDisableOutLog(false);
        }
        // start and stop flip console, error and output logging together. The err and out variants
        // each touch one flag and leave the console as it is.
        if ("stop".equals(command)) {
            TopLogging.setDisabledConsole(true);
            TopLogging.setDisableErrLog(true);
            TopLogging.setDisableOutLog(true);
        }
        if ("starterr".equals(command)) {
            TopLogging.setDisableErrLog(false);
        }
        if ("stoperr".equals(command)) {
            TopLogging.setDisableErrLog(true);
        }
        if ("startout".equals(command)) {
            TopLogging.setDisableOutLog(false);
        }
        if ("stopout".equals(command)) {
            TopLogging.setDisableOutLog(true);
        }
        // truncation leaves the on/off flags unchanged.
        if ("truncation".equals(command)) {
            TopLogging.truncationLog();
        }
        return null;
    }

}
