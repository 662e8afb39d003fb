package com.jaltatec.service.comm;

import java.net.URL;
import java.net.URLConnection;
import java.util.EventListener;

/**
 * http通讯时的一些用户提示接口
 */
public interface CommListener extends EventListener
{
	/**
	 * 启动通讯
	 * @param httpClient Object 通讯客户端
	 * @param url URL 发送服务地址
	 * @param requestPO Object 请求数据包
	 */
	public void startComm(Object httpClient,URL url,Object requestPO);

	/**
	 * 通讯结束
	 * @param httpClient Object 通讯客户端
	 * @param connection URLConnection 连接对象
	 * @param responsePO Object 返回数据包
	 */
	public void stopComm(Object httpClient, URLConnection connection, Object responsePO);

} // interface CommListener
