/*
 * Common base for the metadata nodes, adding nothing to StubObject.
 */
package com.jaltatec.service.meta.base;

import com.core.xml.StubObject;

public class MetaObject extends StubObject {
	
	

	public MetaObject() {
		super();
	}

}
