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
     * Always returns null, so callers must handle a null map rather than an empty one.
     */
    public Map getUserInfoMap() {
        return null;
    }

}
