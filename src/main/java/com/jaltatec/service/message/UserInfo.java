/*
 * Stores an online user's ID, name and IP as string entries in the StubObject under the keys
 * userID, userName and userIP. The constructor is protected, so callers create instances through
 * createUserInfo, which sets ID and name, while the IP is set separately.
 */
package com.jaltatec.service.message;

import com.core.xml.StubObject;

/**
 * 用户信息
 * 
 */
public class UserInfo extends StubObject {

	static final long serialVersionUID = 1L;

	protected UserInfo(String userID, String userName) {
		this.setUserID(userID);
		this.setUserName(userName);
	}

	/**
	 * 创建一个用户信息
	 * 
	 * @param userID
	 *            用户ID
	 * @param userName
	 *            用户名称
	 * @return 一个用户信息
	 */
	public static UserInfo createUserInfo(String userID, String userName) {
		return new UserInfo(userID, userName);
	}

	public String getUserName() {
		return getString("userName", null);
	}

	public void setUserName(String userName) {
		this.setString("userName", userName);
	}

	public String getUserID() {
		return getString("userID", null);
	}

	public void setUserID(String userID) {
		this.setString("userID", userID);
	}

	public void setUserIP(String userIP) {
		this.setString("userIP", userIP);
	}

	public String getUserIP() {
		return getString("userIP", null);
	}

}
