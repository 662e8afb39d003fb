/*
 * Abstract login extension, obtained from Lookup.getDefault() by DBAttr. It checks a login and
 * returns user data for a parameter object and database parameters.
 */
package com.jaltatec.eai.service.dal;

import com.jaltatec.eai.data.JParamObject;

import org.openide.util.Lookup;

public abstract class ESPExtendLoginManager {
    public static ESPExtendLoginManager getInstance(String DBAttr)
            throws Exception {
        return (ESPExtendLoginManager) Lookup.getDefault().lookup(
                ESPExtendLoginManager.class, DBAttr);

    }

    public abstract boolean checkLogin(JParamObject paramObject, Object dbparam)
            throws Exception;

    public abstract Object getUserGnqx(JParamObject paramObject, Object dbparam)
            throws Exception;

}
