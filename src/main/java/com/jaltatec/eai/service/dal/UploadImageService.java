/*
 * Saves or deletes form image attachments through FormAffixService. The parameter object is built
 * from the PO string and then from the other request parameters. UPLOAD_TYPE "1" sends a list
 * parsed from DELETELIST to deleteAffixData; any other value Base64-decodes IMAGEDATA and sends it
 * to saveParam2AffixData. The reply is "OK" with status 200, or the service's message with status
 * 501 when its ErrorCode is non-zero.
 */
package com.jaltatec.eai.service.dal;

import com.core.xml.StubObject;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.pub.util.StringFunction;
import com.jaltatec.service.ctrl.CtrlServiceAdapter;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class UploadImageService extends CtrlServiceAdapter{
    private static final String CONTENT_TYPE = "text/xml; charset=utf8";

    public Object doCtrlService(StubObject context, JParamObject PO,HttpServletRequest request, HttpServletResponse response) throws Exception{
//首先取得客户端传送过来的参数对象
		byte[] buffer = "OK".getBytes();
		JResponseObject ro = null;
    	request.setCharacterEncoding ("utf-8");
    	
		// The PO string may yield null, in which case the second call creates the object;
		// environment values from PO are set before the plain parameters.
		PO = buildeParamObject(request);
		PO = this.buildeParamObject(PO, request);

		//取上传类型 update 0 表示新增 1 表示删除
		String update = PO.GetValueByParamName("UPLOAD_TYPE", "0");
		if(update.equals("1")){
		    List delete = buildeDeleteList(request);
		    ro = (JResponseObject)EAI.DAL.IOM("FormAffixService", "deleteAffixData", PO, delete);
		}else{
			String vsImage=request.getParameter ("IMAGEDATA");
			byte[] imageBytes = null;
			if(vsImage != null){
				// Drops a data-URL prefix by skipping "base64," (seven characters), e.g.
				// "data:image/png;base64,iVBOR…" leaves "iVBOR…"; text that starts with "base64"
				// is left as is.
				int base64Index = vsImage.indexOf("base64");
				if(base64Index>0){
					vsImage = vsImage.substring(base64Index+7);
				}
				System.out.println ("image data="+vsImage);
				// The MIME decoder ignores line breaks and other characters outside the Base64
				// alphabet. Without IMAGEDATA, null is passed to the service.
				imageBytes = Base64.getMimeDecoder().decode(vsImage);
			}
			ro = (JResponseObject)EAI.DAL.IOM("FormAffixService", "saveParam2AffixData", PO, imageBytes);
		}
		if(ro.ErrorCode!=0){
			// On failure the service's ResponseObject is cast to String and its bytes become the
			// reply body.
			buffer = ((String)ro.ResponseObject).getBytes();
			response.setStatus (501);
		}else{
			response.setStatus (200);
		}
	    response.addHeader("Content-Length", "" + buffer.length);
	    OutputStream toClient = new java.io.BufferedOutputStream(response.
           getOutputStream());
	    response.setContentType("text/html;charset=utf-8");
	    toClient.write(buffer);
	    toClient.flush();
	    toClient.close();
	    return null;
	}

    private JParamObject buildeParamObject(JParamObject PO,HttpServletRequest request){
        if(PO == null){
            PO = JParamObject.Create();
        }

        Enumeration enumer = request.getParameterNames();
        String key = null, value = null;
        while (enumer.hasMoreElements()) {
            key = enumer.nextElement().toString();
            // IMAGEDATA and DELETELIST are skipped because the upload and delete branches read
            // them directly.
            if ("action".equals(key) || "PO".equals(key)||"IMAGEDATA".equals(key) || "DELETELIST".equals(key)) {
                continue;
            }
            value = request.getParameter(key);
            PO.SetValueByParamName(key, value);
        }

        return PO;
    }

    protected JParamObject buildeParamObject(HttpServletRequest request) {
    	String po = request.getParameter("PO");
        if (po == null) {
            return null;
        }

        String[] args = StringFunction.convertFromStringToStringArrayBySymbolNO(
                po, ";");
        if (args == null) {
            return null;
        }

        JParamObject PO = JParamObject.Create();
        String tmp = null, name = null, value = null;
        int index = 0;
        for (int i = 0; i < args.length; i++) {
            tmp = args[i];
            index = tmp.indexOf("=");
            if (index > 0) {
                name = tmp.substring(0, index);
                value = tmp.substring(index + 1);
                PO.SetValueByEnvName(name, value);
            }
        }
        return PO;
    }

    /**
     * DELETELIST holds records separated by ";", each made of "name=value" fields separated by
     * ",". Each record becomes an eight-item list in the fixed order GUID, ORDER, CCFS, FILE_NAME,
     * itemfctId, itemBH, WJLX, PATH, with missing fields null and CCFS defaulting to "DB". For
     * example, "GUID=g1,ORDER=2" gives [g1, 2, DB, null, null, null, null, null]. A missing or
     * unsplittable list returns an empty list.
     */
    protected List buildeDeleteList(HttpServletRequest request) {
        List deleteList = new ArrayList();

        String vsDeleteList = request.getParameter("DELETELIST");
        if (vsDeleteList == null) {
            return deleteList;
        }
        String[] vsDeletes = StringFunction.convertFromStringToStringArrayBySymbolNO(
                vsDeleteList, ";");
        if (vsDeletes == null) {
            return deleteList;
        }
        for (int i = 0; i < vsDeletes.length; i++) {
            String vsDelete = vsDeletes[i];
            String[] vsDeleteParam = StringFunction.
                                     convertFromStringToStringArrayBySymbolNO(
                                             vsDelete, ",");
            Map deleteParam = new HashMap();
            for (int j = 0; j < vsDeleteParam.length; j++) {
      	        String tmp = null, name = null, value = null;
      	        int index = 0;
      	        tmp = vsDeleteParam[j];
      	        index = tmp.indexOf("=");
      	        if (index > 0) {
      	        	name = tmp.substring(0, index);
      	        	value = tmp.substring(index + 1);
      	        	deleteParam.put(name, value);
      	        }
            }
            List delete = new ArrayList();
            delete.add(deleteParam.get("GUID"));
            delete.add(deleteParam.get("ORDER"));
                        delete.add(deleteParam.get("CCFS")==null?"DB":deleteParam.get("CCFS"));
                    delete.add(deleteParam.get("FILE_NAME"));
            delete.add(deleteParam.get("itemfctId"));
            delete.add(deleteParam.get("itemBH"));
            delete.add(deleteParam.get("WJLX"));
            delete.add(deleteParam.get("PATH"));
            deleteList.add(delete);
        }

        return deleteList;
    }
}
