/*
 * Server context that adds a BIZMetaData slot to ESPServerContext. Its constructor is protected,
 * so code outside the package and subclasses gets one from getInstance, which stores the param
 * object and connection; bizMetaData stays null until setBIZMetaData is called.
 */
package com.jaltatec.datamodel.server;

import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.builder.meta.bizmodel.BIZMetaData;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

public class DMContext extends ESPServerContext {

	protected DMContext() {
		
	}
	
	protected BIZMetaData bizMetaData = null;
	
	public BIZMetaData getBIZMetaData() {
		return bizMetaData;
	}

	public void setBIZMetaData(BIZMetaData bizMetaData) {
		this.bizMetaData = bizMetaData;
	}

	public static DMContext getInstance(JParamObject paramObject,JConnection connection) {
		DMContext dmContext = new DMContext();
		dmContext.setParamObject(paramObject);
		dmContext.setConnection(connection);
		return dmContext;
	}

}
