/*
 * Contract for a web handler: an init call plus start, do, end and "any" hooks. Each hook receives
 * a StubObject, a JParamObject and the servlet request and response, returns an Object, and may
 * throw.
 */
package com.jaltatec.service.web;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebService {
  public void initWebService(Object stubObject);
  public Object  doAnyWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception ;
  public Object  startWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception ;
  public Object  doWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception ;
  public Object  endWebService(StubObject obj,JParamObject PO,HttpServletRequest request,HttpServletResponse response)throws Exception ;
}
