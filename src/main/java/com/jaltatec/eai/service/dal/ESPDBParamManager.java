/*
 * Abstract converter for database parameters, with the implementation obtained from
 * Lookup.getDefault() using the given DBAttr string.
 */
package com.jaltatec.eai.service.dal;

import org.openide.util.Lookup;

public abstract class ESPDBParamManager {
    public static ESPDBParamManager getInstance(String DBAttr) throws Exception {
        return (ESPDBParamManager) Lookup.getDefault().lookup(
                ESPDBParamManager.class, DBAttr);
    }

    public abstract Object convertDBParam(Object ESPDBParam) throws Exception;
}
