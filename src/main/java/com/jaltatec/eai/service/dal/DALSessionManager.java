/*
 * Keeps session state in step with login and logout. loginSession builds the stub, attaches it to
 * the parameter object and the HTTP session, and registers the user. logoutSession removes the
 * session and memcached copies and unregisters the user by name.
 */
package com.jaltatec.eai.service.dal;

import com.core.servlet.LoginStub;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.eai.service.util.SessionUtil;
import com.jaltatec.service.message.UserInfo;
import com.jaltatec.service.message.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The object "SessionManager": at login it keeps the user's login stub in the HTTP session (and
 * memcached) and registers the user as online; at logout it undoes both.
 */
public class DALSessionManager extends JActiveObject {

	public Object loginSession(JParamObject PO, Object conn, Object custom, Object additive) {
		LoginStub loginStub = SessionUtil.createLoginStub(PO);
		PO.setLoginStub(loginStub);
		HttpServletRequest request = (HttpServletRequest) PO.getHttpServletRequest();
		// getSession(true) creates a session if none exists. Without a request, only the PO gets
		// the stub.
		if (request != null) SessionUtil.putLoginStub(loginStub, request.getSession(true));
		UserManager users = UserManager.getDefault();
		if (users != null) {
			UserInfo user = UserInfo.createUserInfo(PO.GetValueByEnvName("UserName", ""), PO.GetValueByEnvName("UserCaption", ""));
			user.setUserIP(PO.GetValueByParamName("sessionIP", ""));
			users.registryUserInfo(user);
		}
		return null;
	}

	public Object logoutSession(JParamObject PO, Object data, Object custom, Object additive) {
		HttpServletRequest request = (HttpServletRequest) PO.getHttpServletRequest();
		// getSession(false) avoids creating a session just to clear it.
		HttpSession session = request == null ? null : request.getSession(false);
		if (session != null) {
			session.removeAttribute("loginStub");
			SessionUtil.removeMemLoginStub(session.getId());
		}
		UserManager users = UserManager.getDefault();
		// The user is removed by env UserName, or "" when it is unset, even when there was no
		// session.
		if (users != null) users.unregistryUserInfo(PO.GetValueByEnvName("UserName", ""));
		return null;
	}
}
