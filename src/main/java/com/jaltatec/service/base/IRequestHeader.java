package com.jaltatec.service.base;

import java.util.Map;

/**
 * Http请求报文头设置接口
 */
public interface IRequestHeader
{
	/**
	 * Http请求报文头设置接口，可根据不同应用设置不同报文头，如认证信息
	 * 
	 * @param HeaderMap
	 *            Map，原始报文头内容，在这里添加内容即可
	 * @param Requester
	 *            Object，发送出去的请求者，有可能是Socket/URL之类的
	 */
	public void injectHeader(Map HeaderMap, Object Requester);
} // interface IRequestHeader
