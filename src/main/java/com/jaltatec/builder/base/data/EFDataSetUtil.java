/*
 * Forwards to DataSetUtils, which adds one row to dataSet for each remaining row of rs and returns
 * that same data set.
 */
package com.jaltatec.builder.base.data;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The legacy name of DataSetUtils.resultSet2DataSet.
 */
public class EFDataSetUtil {

	public static EFDataSet result2Dataset(ResultSet rs, EFDataSet dataSet) throws SQLException {
		return DataSetUtils.resultSet2DataSet(rs, dataSet);
	}
}
