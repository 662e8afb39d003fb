/*
 * Receives an uploaded file as the raw request body, hands it to a target, and replies with a
 * fixed message sent as an attachment. doCtrlService reads the whole body into memory, copies the
 * request parameters into the parameter object, and then tries three targets in order. These are a
 * file under the local user home selected by FilePath, BZServiceComponentManager.syncRunService
 * selected by ServiceKey, and an object and method named by fwk and iom. Each target returns false
 * when its selecting parameter is blank, and the first to return true ends the chain; exceptions
 * from any of them propagate.
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.InitBootObject;
import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadFileService extends CtrlServiceAdapter{
	private static final String CONTENT_TYPE = "text/xml; charset=utf8";

	public Object doCtrlService(StubObject context, JParamObject PO,HttpServletRequest request, HttpServletResponse response) throws Exception{
		request.setCharacterEncoding("utf-8");

		String fileName = request.getParameter("FileName");
		if(fileName==null){
		    fileName = "";
		}
		// The decoded FileName is only used in the Content-Disposition header of the reply.
		fileName = URLDecoder.decode(fileName,"UTF-8");

		PO = buildeParamObject(PO,request);
		// The reply body is this fixed message in the platform default charset, sent whichever
		// target handled the upload, including when none did.
		byte [] buffer = "上传成功".getBytes();

		// The body is read once up front so that the same bytes can be passed to whichever target
		// runs.
		byte[] bufferByte = getBytesFromFile(request.getInputStream());

		boolean b = uploadFileApp(request,bufferByte);
		if(!b)
			b = uploadFileInvokeESPService(PO, request,bufferByte);
		if(!b)
			b = uploadFileInvokeWebService(PO, request,bufferByte);

    // reset clears any status, headers and buffered output set earlier, before the attachment
    // headers are added.
    response.reset();
    response.addHeader("Content-Disposition", "attachment;filename=" +
                       new String(fileName.getBytes()));
    response.addHeader("Content-Length", "" + buffer.length);
    OutputStream toClient = new java.io.BufferedOutputStream(response.
        getOutputStream());
    response.setContentType("text/html;charset=utf-8");
    toClient.write(buffer);
    toClient.flush();
    toClient.close();
    return null;
	}

	private boolean uploadFileApp(HttpServletRequest request,byte[] buffByte) throws Exception{
		String Separator = System.getProperty("file.separator");
		String filepath = request.getParameter("FilePath");
		if(filepath==null||"".equals(filepath))
			return false;
		filepath = URLDecoder.decode(filepath,"UTF-8");
		String fileName = request.getParameter("FileName");

		// Each dot-separated part of FilePath becomes a directory below LocalUserHome, with no
		// separator added after the home itself. For example, home "/home/u/", FilePath "a.b" and
		// FileName "x.txt" give "/home/u/a/b/x.txt".
		String[] filepathDirs  = filepath.split("\\.");
		fileName = URLDecoder.decode(fileName,"UTF-8");
		String baseDir = InitBootObject.LocalUserHome;
		filepath = baseDir;
		for (int i = 0; i < filepathDirs.length; i++) {
			filepath += filepathDirs[i]+Separator;
		}
		filepath+=(fileName);
		// Both paths are made canonical, and the target must start with the base path plus a
		// trailing separator; otherwise an IOException is thrown before anything is written.
		File baseFile = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
		File targetFile = new File(filepath).getCanonicalFile();
		String basePath = baseFile.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!targetFile.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file path: " + filepath);
		}
		BufferedOutputStream outBuff = null;
		//保存至硬盘
		try {
			 // An existing file is overwritten. Directories are not created, so a missing parent
			 // makes FileOutputStream throw FileNotFoundException.
			 outBuff = new BufferedOutputStream(new FileOutputStream(filepath));
			 outBuff.write(buffByte, 0, buffByte.length);
			 outBuff.flush();
		 } finally{
			 if(outBuff!=null)
				 outBuff.close();
		 }

		return true;

	}
	private boolean uploadFileInvokeESPService(JParamObject paramObject,HttpServletRequest request,byte[] buffByte) throws Exception{
		String EAIServer = request.getParameter("EAIServer");

		String serviceKey = request.getParameter("ServiceKey");
		if(serviceKey == null||"".equals(serviceKey))
			return false;

		byte[] buffer = null;
		Object response =null;
		// The key is stored as an environment value for the component to read; a non-blank
		// EAIServer prefixes the component name to route the call.
		paramObject.SetValueByEnvName("ServiceKey", serviceKey);
		if (EAIServer != null && !"".equals(EAIServer)) {
			response = EAI.DAL.IOM(EAIServer+".BZServiceComponentManager",
					"syncRunService", paramObject, buffByte);
		} else {
			response = EAI.DAL.IOM("BZServiceComponentManager",
					"syncRunService", paramObject, buffByte);
		}

		// A response that is not a JResponseObject, or a payload that is not a byte array, throws
		// ClassCastException.
		buffer = (byte[])((JResponseObject)response).getResponseObject();
		return true;
	}

	private boolean uploadFileInvokeWebService(JParamObject param,HttpServletRequest request,byte[] buffByte) throws Exception{
		String EAIServer = request.getParameter("EAIServer");

		// fwk names the target object and iom its method; a non-blank EAIServer is joined in front
		// of the object name with a dot.
		String objectName = request.getParameter("fwk");
		if(objectName == null||"".equals(objectName))
			return false;
		String methodName = request.getParameter("iom");

		byte[] buffer = null;
		Object response =null;
		if (EAIServer != null && !"".equals(EAIServer)) {
			response = EAI.DAL.IOM(EAIServer+"."+objectName,
					methodName, param, buffByte);
		} else {
			response = EAI.DAL.IOM(objectName,
					methodName, param, buffByte);
		}

		buffer = (byte[])((JResponseObject)response).getResponseObject();
		return true;
	}

	/**
	 * 将输入流转换成字节数组
	 *
	 * */
	public static byte[] getBytesFromFile(InputStream inBuff) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes the input
		// stream; the catch rethrows the exception unchanged.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(
					1000);

			byte[] b = new byte[1024];
			int n;
			while ((n = inBuff.read(b)) != -1) {
				out.write(b, 0, n);
			}

			inBuff.close();

			out.close();

			return out.toByteArray();
		} catch (Exception e) {
			throw e;
		}

	}


	/**
	 * Every request parameter except action and PO is copied as a parameter value, using the first
	 * value when a name repeats.
	 */
	private JParamObject buildeParamObject(JParamObject PO,HttpServletRequest request){
	    if( PO == null ){
	        PO = JParamObject.Create();
	    }
	    Enumeration enumer = request.getParameterNames();
	    String key=null,value=null;
	    while(enumer.hasMoreElements()){
	        key = enumer.nextElement().toString();
	        if("action".equals(key)||"PO".equals(key))
	        	continue;
	        value = request.getParameter(key);
	        PO.SetValueByParamName(key,value);
	    }
	    return PO;
	}

	/**
	 * Splits PO on ";" into name=value pairs, stored as environment values. Entries without "=" or
	 * starting with it are skipped, so "A=1;=2;B" yields only A=1, and "K=a=b" gives K the value
	 * "a=b". Returns null when PO is absent.
	 */
	protected JParamObject buildeParamObject(HttpServletRequest request){
	    String po = request.getParameter("PO");
	    if( po == null ){
	        return null;
	    }

	    String[] args = StringFunction.convertFromStringToStringArrayBySymbolNO(po,";");
	    if( args == null ){
	        return null;
	    }
	    JParamObject PO = JParamObject.Create();
	    String tmp = null,name = null,value = null;
	    int index = 0;
	    for(int i = 0; i < args.length ; i ++){
	        tmp = args[i];
	        index = tmp.indexOf("=");
	        if( index > 0 ){
	            name = tmp.substring(0,index);
	            value = tmp.substring(index + 1);
	            PO.SetValueByEnvName(name,value);
	        }
	    }
	    return PO;
	}

}
