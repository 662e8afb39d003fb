package com.jaltatec.eai.service.dal.message;

import com.jaltatec.service.message.UserManager;

import java.util.Map;

/**
 *
 * <p>Title: DALUserManager.java</p>
 *
 * <p>Description: 基于DAL层的用户管理器</p>
 *
 *
 */
public class DALUserManager extends UserManager {
	/**
	 * Holds no state of its own; all user handling comes from UserManager.
	 */
	public DALUserManager() {
	}


    /**
     * The registered users by user id; null before the first registration.
     */
    public Map getUserInfoMap() {
        return userInfoMap;
    }

}
