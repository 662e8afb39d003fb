package com.jaltatec.service.ctrl;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JParamObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制服务接口
 */
public interface CtrlService
{
	/**
	 * 控制服务初始化
	 * @param Context Object StubObject
	 */
	public void initCtrlService(Object Context);

	/**
	 * 控制服务开始
	 * 
	 * @param Context
	 *            StubObject，配置文件
	 * @param PO
	 *            JParamObject，参数对象，可由客户端控制参数设定
	 * @param httpReq
	 *            HttpServletRequest，当前请求
	 * @param httpResp
	 *            HttpServletResponse，回应
	 * @return Object,返回值
	 * @throws Exception
	 */
	public Object startCtrlService(StubObject Context, JParamObject PO,
			HttpServletRequest httpReq, HttpServletResponse httpResp)
			throws Exception;

	/**
	 * 执行控制服务
	 * 
	 * @param Context
	 *            StubObject,配置文件
	 * @param PO
	 *            JParamObject参数对象,可由客户端控制参数设定
	 * @param httpReq
	 *            HttpServletRequest 当前请求
	 * @param httpResp
	 *            HttpServletResponse 当前回应
	 * @return Object 返回值
	 * @throws Exception
	 */
	public Object doCtrlService(StubObject Context, JParamObject PO,
			HttpServletRequest httpReq, HttpServletResponse httpResp)
			throws Exception;

	/**
	 * 控制服务结束
	 * 
	 * @param Context
	 *            StubObject,配置文件
	 * @param PO
	 *            JParamObject,参数对象，可由客户端控制参数设定
	 * @param httpReq
	 *            HttpServletRequest,当前请求
	 * @param httpResp
	 *            HttpServletResponse,回应
	 * @return Object 返回值
	 * @throws Exception
	 */
	public Object endCtrlService(StubObject Context, JParamObject PO,
			HttpServletRequest httpReq, HttpServletResponse httpResp)
			throws Exception;
	
	/**
	 * 控制服务的其他操作
	 * 
	 * @param Context
	 *            StubObject,配置文件
	 * @param PO
	 *            JParamObject,参数对象，可由客户端控制参数设定
	 * @param httpReq
	 *            HttpServletRequest,当前请求
	 * @param httpResp
	 *            HttpServletResponse,回应
	 * @return Object 返回值
	 * @throws Exception
	 */
	public Object doAnyCtrlService(StubObject Context, JParamObject PO,
			HttpServletRequest httpReq, HttpServletResponse httpResp)
			throws Exception;

} // interface CtrlService
