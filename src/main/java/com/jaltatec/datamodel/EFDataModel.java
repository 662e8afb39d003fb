/*
 * A serializable EFRowSet that also implements ChildLinkParentKey; getInstance returns a new
 * instance on each call.
 */
package com.jaltatec.datamodel;

import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.object.ChildLinkParentKey;

import java.io.Serializable;

public class EFDataModel extends EFRowSet implements Serializable,
		ChildLinkParentKey {
	
	public static EFDataModel getInstance(){
		return new EFDataModel();
	}

}
