/*
 * Stores, checks and deletes verification codes in memcached, keyed by a caller-supplied guid plus
 * the suffix "code" (guid "abc" uses the key "abccode"). Every static helper does nothing, or
 * returns null, when no default cache manager or client is available. checkValidateCode reads the
 * stored code and compares it with the submitted one.
 */
package com.landalin.service.ctrl;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.service.MemCachedManager;

import java.util.Date;

/*
 * 通过 memcached 存取、校验、删除验证码
 */
public class ValidateCode extends com.jaltatec.eai.framework.JActiveObject {

	/**
	 * 验证码缓存键的后缀
	 */
	private static final String CODE_KEY_SUFFIX = "code";

	public static Object getValidateCode(String guid) {
		MemCachedManager memCachedManager = MemCachedManager.getDefault();
		// 没有连接到缓存服务器就返回NULL
		if (memCachedManager == null) {
			return null;
		}

		if (memCachedManager.getMemCached() == null) {
			return null;
		}

		return memCachedManager.getMemCached().get(guid + CODE_KEY_SUFFIX);
	}


	/**
	 * Expects a JParamObject with "guid" and "code" parameters. If the stored or the submitted
	 * code is missing, the result is -1. The comparison ignores case, so a stored "Ab3x" matches
	 * "aB3X" and gives 0. The stored code is not removed.
	 */
	public Object checkValidateCode(Object param, Object data,
			Object customObject, Object AdditiveObject) {

		JParamObject PO = (JParamObject) param;
		String guid = PO.GetValueByParamName("guid");
		String code = PO.GetValueByParamName("code");
		String memcode = (String) getValidateCode(guid);

		JResponseObject RO = new JResponseObject();

		if (memcode == null || code == null) {

			RO.ErrorCode = -1;
			RO.ErrorString = "";

			return RO;
		}

		memcode = memcode.toLowerCase();
		code = code.toLowerCase();

		if (memcode.equals(code)) {
			RO.ErrorCode = 0;
			RO.ErrorString = "";
		} else {
			RO.ErrorCode = -1;
			RO.ErrorString = "";
		}

		return RO;
	}
	
	
	/**
	 * Overwrites any code already stored for the same guid.
	 */
	public static void saveValidateCode(String guid, String code) {

		MemCachedManager memCachedManager = MemCachedManager.getDefault();

		// 没有连接到缓存服务器就返回
		if (memCachedManager == null) {
			return;
		}

		if (memCachedManager.getMemCached() == null) {
			return;
		}

		// 过期时间2分钟
		memCachedManager.getMemCached().set(guid + CODE_KEY_SUFFIX, code,
				new Date(120000));
	}
	
	
	/**
	 * 按指定的分钟数保存验证码
	 * @param guid
	 * @param code
	 * @param timeout
	 */
	public static void saveValidateCode(String guid, String code,String timeout) {

		MemCachedManager memCachedManager = MemCachedManager.getDefault();

		// 没有连接到缓存服务器就返回
		if (memCachedManager == null) {
			return;
		}

		if (memCachedManager.getMemCached() == null) {
			return;
		}

		// The timeout is in minutes, so "5" gives 5*60*1000 = 300000 ms. A non-numeric value makes
		// parseInt throw NumberFormatException.
		int millis =Integer.parseInt(timeout)*60*1000;
		// 过期时间timeout分钟
		memCachedManager.getMemCached().set(guid + CODE_KEY_SUFFIX, code,
				new Date(millis));
	}
	
	
	/**
	 * 删除验证码
	 * @param guid
	 */
	public static void deleteValidateCode(String guid) {
		MemCachedManager memCachedManager = MemCachedManager.getDefault();

		// 没有连接到缓存服务器就返回
		if (memCachedManager == null) {
			return;
		}

		if (memCachedManager.getMemCached() == null) {
			return;
		}
		memCachedManager.getMemCached().delete(guid + CODE_KEY_SUFFIX);
	}
}
