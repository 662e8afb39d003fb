/*
 * Tracks online users in a map keyed by user ID, with an optional callback that can veto changes
 * and is told of them. The map is created on the first registration, and getUserInfoMap is left to
 * subclasses. getDefault finds the implementation once through the default Lookup and caches it.
 */
package com.jaltatec.service.message;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * 在线用户管理
 */

public abstract class UserManager {
	protected UserManager() {

	}

	protected UserManagerCallBack userManagerCallback = null;

	/**
	 * 设置用户管理的回调
	 * 
	 * @param umcb
	 */
	public void setUserManagerCallBack(UserManagerCallBack umcb) {
		this.userManagerCallback = umcb;
	}

	/**
	 * 获得用户管理的回调
	 */
	public UserManagerCallBack getUserManagerCallBack() {
		return this.userManagerCallback;
	}

	protected Map userInfoMap = null;

	/**
	 * 注册用户信息
	 * 
	 * @param userInfo
	 */
	public void registryUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		if (userInfoMap == null) {
			userInfoMap = new HashMap();
		}
		// The callback can block storing, yet it is notified below whether or not the user was
		// stored; a user whose ID is already present replaces the earlier entry.
		if (this.userManagerCallback == null
				|| this.userManagerCallback.canRegistryUserInfo(userInfo)) {
			synchronized (userInfoMap) {
				userInfoMap.put(userInfo.getUserID(), userInfo);
			}
		}
		// 回调
		if (this.userManagerCallback != null) {
			this.userManagerCallback.registryUserInfo(userInfo);
		}
	}

	/**
	 * 根据用户信息 注销用户信息
	 * 
	 * @param userInfo
	 */
	public void unregistryUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		// Removal goes by the user's ID, so any stored entry with that ID is removed, even if it
		// is a different UserInfo object.
		if (this.userManagerCallback == null
				|| this.userManagerCallback.canUnregistryUserInfo(userInfo)) {
			if (userInfoMap != null) {
				synchronized (userInfoMap) {
					userInfoMap.remove(userInfo.getUserID());
				}
			}
		}
		// 回调
		if (this.userManagerCallback != null) {
			this.userManagerCallback.unregistryUserInfo(userInfo);
		}
	}

	/**
	 * 根据用户ID注销用户
	 * 
	 * @param userID
	 */
	public void unregistryUserInfo(String userID) {
		if (userInfoMap == null) {
			return;
		}
		// An unknown ID yields null, which the other overload ignores.
		UserInfo userInfo = (UserInfo) userInfoMap.get(userID);
		unregistryUserInfo(userInfo);
	}

	/**
	 * 获得管理的用户信息Map
	 */
	public abstract Map getUserInfoMap();

	protected static UserManager userManager = null;

	/**
	 * 获取用户管理器的实例
	 */
	public static UserManager getDefault() {
		if (userManager == null) {
			userManager = Lookup.getDefault().lookup(
					UserManager.class);
		}
		return userManager;
	}
}
