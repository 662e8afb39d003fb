/*
 * Metadata context for relational loaders; its initContext override does nothing.
 */
package com.jaltatec.eai.service.meta.dal;

import com.jaltatec.service.meta.MetaContextObject;

public class RDBMetaContext extends MetaContextObject{
	public RDBMetaContext() {
		super();
	}

	protected void initContext(){
		
	}
}
