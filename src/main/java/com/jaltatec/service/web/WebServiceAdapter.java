/*
 * Base handler in which initWebService, startWebService, endWebService and doAnyWebService do
 * nothing, and each of the last three returns null. A subclass therefore only has to write
 * doWebService, and can override any other hook it needs.
 */
package com.jaltatec.service.web;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WebServiceAdapter implements WebService {
  public WebServiceAdapter() {
  }
  /**
   * Ignores its argument; override it if the handler needs setup from the stub object.
   */
  public void initWebService(Object stubObject){
  }
  public Object startWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception {
    return null;
  }
  public abstract Object doWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception;
  public Object endWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception {
    return null;
  }
  public Object doAnyWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception {
    return null;
  }
}
