package com.jaltatec.service.ctrl;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制服务的空实现，子类只需实现 doCtrlService
 */
public abstract class CtrlServiceAdapter implements CtrlService
{

	/**
	 * @param Context Object StubObject,配置文件
	 */
	public void initCtrlService(Object Context)
	{

	} // end init

	/**
	 * The only required step; the other lifecycle methods here do nothing and return null, so
	 * subclasses override just what they need.
	 */
	public abstract Object doCtrlService(StubObject Context,
			JParamObject PO, HttpServletRequest httpReq,
			HttpServletResponse httpResp) throws Exception;

	/**
	 * @param Context StubObject,配置文件
	 * @param PO JParamObject,参数对象
	 * @param httpReq HttpServletRequest,当前请求
	 * @param httpResp HttpServletResponse,当前响应
	 * @return Object 返回值
	 * @throws Exception
	 */
	public Object endCtrlService(StubObject Context,
			JParamObject PO, HttpServletRequest httpReq,
			HttpServletResponse httpResp) throws Exception
	{
		return null;
	}

	/**
	 * @param Context
	 *            StubObject,配置文件
	 * @param PO
	 *            JParamObject,参数对象
	 * @param httpReq
	 *            HttpServletRequest,当前请求
	 * @param httpResp
	 *            HttpServletResponse,当前响应
	 * @return Object 返回值
	 * @throws Exception
	 */
	public Object startCtrlService(StubObject Context,
			JParamObject PO, HttpServletRequest httpReq,
			HttpServletResponse httpResp) throws Exception
	{
		return null;
	}

	/**
	 * @param Context
	 *            StubObject,配置文件
	 * @param PO
	 *            JParamObject,参数对象
	 * @param httpReq
	 *            HttpServletRequest,当前请求
	 * @param httpResp
	 *            HttpServletResponse,当前响应
	 * @return Object 返回值
	 * @throws Exception
	 */
	public Object doAnyCtrlService(StubObject Context,
			JParamObject PO, HttpServletRequest httpReq,
			HttpServletResponse httpResp) throws Exception
	{
		return null;
	}

}
