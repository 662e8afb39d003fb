/*
 * Start-up hook that system services implement through init().
 */
package com.core.servlet;

public interface IBootObject {
	
	/**
	 * <b>功能描述：</b><br>
	 * 系统服务启动接口
	 */
	public void init();

}
