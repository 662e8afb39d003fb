package com.jaltatec.mdm.server;

import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.datamodel.server.DMContext;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.sql.JConnection;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The context of a master-data reading: a data-model context with the dictionary it reads.
 */
public class MDMContext extends DMContext {

	protected DCTMetaData dctMetaData = null;

	/**
	 * Protected, so contexts come from getInstance or from subclasses.
	 */
	protected MDMContext() {
	}

	public static MDMContext getInstance(JParamObject paramObject, JConnection connection) {
		MDMContext context = new MDMContext();
		context.setParamObject(paramObject);
		context.setConnection(connection);
		return context;
	}

	public DCTMetaData getDCTMetaData() {
		return dctMetaData;
	}

	public void setDCTMetaData(DCTMetaData dctMetaData) {
		this.dctMetaData = dctMetaData;
	}

	/**
	 * The context's statement, made on its connection when it has none.
	 */
	public Statement getStatement() {
		// Created once and reused by later calls; null while there is no connection.
		if (statement == null && connection != null) {
			try {
				statement = connection.createStatement();
			} catch (SQLException e) {
				// Wrapped unchecked because the getter declares no SQLException.
				throw new IllegalStateException(e);
			}
		}
		return statement;
	}
}
