/*
 * Meta context subclass whose constructor and initContext override both do nothing.
 */
package com.jaltatec.eai.service.meta.dof;

import com.jaltatec.service.meta.MetaContextObject;

public class RDBMetaContext extends MetaContextObject {
    public RDBMetaContext() {
    }

    protected void initContext() {

    }
}
