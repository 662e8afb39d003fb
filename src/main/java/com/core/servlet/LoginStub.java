package com.core.servlet;

import com.core.xml.StubObject;

/**
 * <p>
 * 系统登录节点
 * @类名称：LoginStub
 */
public class LoginStub extends StubObject {

	/**
	 * 登录STUB名称
	 */
	public static final String _LOING_STUB_ = "loginStub";
}
