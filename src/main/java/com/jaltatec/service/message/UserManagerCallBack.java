/*
 * Lets a UserManager veto registering or unregistering a user and be told after each attempt.
 */
package com.jaltatec.service.message;

public interface UserManagerCallBack {
	// 是否注册用户
	public boolean canRegistryUserInfo(UserInfo userInfo);

	// 注册用户
	public void registryUserInfo(UserInfo userInfo);

	// 是否注销用户
	public boolean canUnregistryUserInfo(UserInfo userInfo);

	// 注销用户
	public void unregistryUserInfo(UserInfo userInfo);
}
