/*
 * Serves a file download. Request parameters are first copied into the parameter object. The bytes
 * then come from the first source that applies: a file under the local user home when FilePath is
 * given, a service run by ServiceKey, or an IOM call named by fwk and iom. Each loader returns
 * null when its trigger parameter is missing, which passes control to the next loader. The result
 * is written back as an attachment.
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.InitBootObject;
import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;
import com.landalin.pub.util.EncodeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 - 功	能: 用于文件下载
 */
public class LoadFileService extends CtrlServiceAdapter {
    private static final String CONTENT_TYPE = "text/xml; charset=utf8";

    @Override
    public Object doCtrlService(StubObject context, JParamObject PO, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Must run before any parameter is read, because the servlet container fixes the request
        // body encoding on the first getParameter call.
        request.setCharacterEncoding("UTF-8");
        // The returned object is new when PO was null, so it replaces the argument before being
        // handed to the loaders.
        PO = buildeParamObject(PO, request);

        // 依次尝试：本地文件、ESP服务、IOM服务
        byte[] buffer = loadFileApp(request);
        if (buffer == null) {
            buffer = loadFileInvokeESPService(PO, request);
        }
        if (buffer == null) {
            buffer = loadFileInvokeWebService(PO, request);
        }
        // reset clears any status, headers and buffered body set earlier, so the download response
        // starts empty.
        response.reset();

        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        String newFileName = "";
        String method = request.getMethod();
        // 针对不同浏览器,解决下载文件时中文名乱码
        if ("GET".equalsIgnoreCase(method)) {
            // Only GET requests get a decoded name; for any other method the Content-Disposition
            // header carries an empty filename.
            newFileName = EncodeUtil.decode(request, "FileName");
        }
        response.setHeader("Content-Disposition", "attachment; filename=" + newFileName);
        response.addHeader("Content-Length", "" + buffer.length);
        OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
        // The final content type is application/octet-stream, replacing the text/html set above.
        response.setContentType("application/octet-stream");
        toClient.write(buffer);
        toClient.flush();
        toClient.close();

        return null;

    }

    private byte[] loadFileApp(HttpServletRequest request) throws Exception {
        String Separator = System.getProperty("file.separator");
        String filepath = request.getParameter("FilePath");
        // No FilePath means the file is not local; returning null makes doCtrlService try the ESP
        // service next.
        if (filepath == null || "".equals(filepath)) {
            return null;
        }
        String fileName = request.getParameter("FileName");
        filepath = URLDecoder.decode((new String(filepath.getBytes("UTF-8"))), "UTF-8");
        // FilePath 以 "." 分隔各级目录
        String[] filepathDirs = filepath.split("\\.");
        // FileName is decoded without a null check, so it is required whenever FilePath is set.
        fileName = URLDecoder.decode((new String(fileName.getBytes("UTF-8"))), "UTF-8");
        // The path is rebuilt from the user home with no separator added after it. FilePath a.b
        // with FileName x.txt on a home of /u/ gives /u/a/b/x.txt. A directory name cannot contain
        // a dot, since dots split levels.
        filepath = InitBootObject.LocalUserHome;
        for (int i = 0; i < filepathDirs.length; i++) {
            filepath += filepathDirs[i] + Separator;
        }
        filepath += fileName;
        // Both paths are canonicalized so that .. segments and links are resolved before the
        // prefix check. A target outside the home fails as FileNotFoundException carrying only the
        // file name.
        File baseDir = new File(InitBootObject.LocalUserHome == null ? "" : InitBootObject.LocalUserHome).getCanonicalFile();
        File targetFile = new File(filepath).getCanonicalFile();
        if (!targetFile.toPath().startsWith(baseDir.toPath())) {
            throw new FileNotFoundException(fileName);
        }
        FileInputStream inStreamF = new FileInputStream(targetFile);
        byte[] buffer = new byte[inStreamF.available()];
        inStreamF.read(buffer);
        inStreamF.close();
        return buffer;

    }

    private byte[] loadFileInvokeESPService(JParamObject paramObject, HttpServletRequest request) throws Exception {
        String EAIServer = request.getParameter("EAIServer");
        String serviceKey = request.getParameter("ServiceKey");
        // ServiceKey selects this loader and is also written into the environment values that go
        // to the component manager.
        if (serviceKey == null || "".equals(serviceKey))
            return null;

        JResponseObject ro = null;
        paramObject.SetValueByEnvName("ServiceKey", serviceKey);
        // An empty EAIServer calls the local BZServiceComponentManager; otherwise the name gets a
        // server prefix, e.g. S1.BZServiceComponentManager.
        if (EAIServer == null || "".equals(EAIServer))
            ro = (JResponseObject) EAI.DAL.IOM("BZServiceComponentManager", "syncRunService", paramObject);
        else
            ro = (JResponseObject) EAI.DAL.IOM(EAIServer + ".BZServiceComponentManager", "syncRunService", paramObject);
        return (byte[]) ro.getResponseObject();
    }

    private byte[] loadFileInvokeWebService(JParamObject param, HttpServletRequest request) throws Exception {
        String EAIServer = request.getParameter("EAIServer");

        String fwk = request.getParameter("fwk");
        String iom = request.getParameter("iom");
        // fwk names the component and iom the method to call; without fwk nothing is fetched.
        if (fwk == null || "".equals(fwk))
            return null;

        JResponseObject ro = null;
        byte[] buffer = null;

        if (EAIServer == null || "".equals(EAIServer))
            ro = (JResponseObject) EAI.DAL.IOM(fwk, iom, param);
        else
            ro = (JResponseObject) EAI.DAL.IOM(EAIServer + "." + fwk, iom, param);
        // On a nonzero error code, the response object's text becomes the downloaded content,
        // encoded with the platform default charset.
        if (ro.GetErrorCode() == 0)
            buffer = (byte[]) ro.getResponseObject();
        else
            buffer = ("" + ro.getResponseObject()).getBytes();

        return buffer;
    }

    private JParamObject buildeParamObject(JParamObject PO, HttpServletRequest request) {
        if (PO == null) {
            PO = JParamObject.Create();

        }

        for (Enumeration enumer = request.getParameterNames(); enumer.hasMoreElements(); ) {
            String key = enumer.nextElement().toString();
            // The action and PO parameters are left out; every other request parameter is stored
            // as a parameter value.
            if ("action".equals(key) || "PO".equals(key))
                continue;
            String value = request.getParameter(key);
            try {
                // URLDecoder also turns + into a space. If the charset is rejected, the undecoded
                // value is stored; a malformed % escape throws IllegalArgumentException out of
                // this method.
                value = URLDecoder.decode((new String(value.getBytes("UTF-8"))), "UTF-8");//解决中文乱码问题
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PO.SetValueByParamName(key, value);

        }

        return PO;
    }

    protected JParamObject buildeParamObject(HttpServletRequest request) {
        String po = request.getParameter("PO");
        if (po == null)
            return null;
        // The PO parameter holds name=value pairs split by ;. PO=a=1;b=x=y gives a to 1 and b to
        // x=y, because only the first = splits.
        String[] args = StringFunction.convertFromStringToStringArrayBySymbolNO(po, ";");

        if (args == null)
            return null;

        JParamObject PO = JParamObject.Create();
        for (int i = 0; i < args.length; i++) {
            String tmp = args[i];
            int index = tmp.indexOf("=");

            // index > 0 drops entries with no = and entries starting with =, which have no name.
            if (index > 0) {
                String name = tmp.substring(0, index);
                String value = tmp.substring(index + 1);

                PO.SetValueByEnvName(name, value);
            }

        }
        return PO;

    }
}
