/*
 * Keeps session attributes in a per-instance Hashtable keyed by any object the caller supplies.
 * getKey uses the servlet request's remote address as that key, and getObject returns the given
 * default when nothing is stored.
 */
package com.jaltatec.eai.service.session;

import com.jaltatec.service.session.EAISessionManager;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletRequest;

public class EAISessionService extends EAISessionManager {
    //保存所有登录相关信息
    protected Map attribList = new Hashtable();

    @Override
    public Object getObject(Object key, Object def) {
        Object res = attribList.get(key);
        if (res == null) {
            res = def;
        }
        return res;
    }

    @Override
    public Object getKey(Object context) {
        if (context instanceof ServletRequest) {
            ServletRequest request = (ServletRequest)context;
            return request.getRemoteAddr();
        } else {
            return null;
        }
    }

    @Override
    public Object initContext() {
        return null;
    }

    @Override
    public void setObject(Object key, Object value) {
        // Hashtable throws NullPointerException on a null key or value, so neither may be null
        // here.
        attribList.put(key, value);
    }

}
