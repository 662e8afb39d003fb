/*
 * Builds and tears down the server context for a generated data service. newContext creates a
 * DMContext from the param object and connection and copies the request data, custom and add-in
 * objects into it. It also opens a Statement when a connection exists. createResponse supplies a
 * new EFDataModel as the response, and finishContext later closes the Statement.
 */
package com.jaltatec.datamodel.server.service.context;

import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServiceContextBuilder;
import com.jaltatec.datamodel.EFDataModel;
import com.jaltatec.datamodel.server.DMContext;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

import java.sql.SQLException;
import java.sql.Statement;

public class GenServiceContextBuilder extends ServiceContextBuilder {

	/**
	 * 创建EFDataModel 对象，用于返回响应。
	 */
	public Object createResponse(ESPServerContext espContext) throws Exception {
		return EFDataModel.getInstance();
	}
	
	protected void finishContext(ESPServerContext espContext,Object response) {
		// With a null connection, no Statement was opened, so there is nothing to close.
		if (espContext.getStatement() != null) {
			try {
				espContext.getStatement().close();

			} catch (SQLException ex) {
				// A close failure is only printed, so finishing the context never throws.
				ex.printStackTrace();
			}
		}
	}
	
	protected ESPServerContext newContext(JParamObject paramObject,JConnection connection,Object dataObject,Object customObject,Object addinObject,int runType) throws Exception{
		DMContext mdContext =   DMContext.getInstance(paramObject, connection);
		
		mdContext.setDataObject(dataObject);//req原封不动赋值到服务器端上下文中
		mdContext.setCustomObject(customObject);
		mdContext.setAddinObject(addinObject);
		
		// Plugins such as IDToNameServicePlugin read this Statement through getStatement.
		if (connection != null) {
			Statement statement = connection.createStatement();
			mdContext.setStatement(statement);
			
		}
		return mdContext;
	}

}
