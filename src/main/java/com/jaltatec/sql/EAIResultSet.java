package com.jaltatec.sql;

import java.sql.ResultSet;

/**
 * A result set of JConnection.prepareStatement(..).executeQuery(): set to close its statement
 * too, closing it closes both.
 */
public interface EAIResultSet extends ResultSet {

	/**
	 * Off by default. The flag is kept by the result set, so it must be set before close.
	 */
	public void setCloseStatement(boolean closeStatement);
}
