package com.jaltatec.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * What a SQL conversion needs to know: values as ConvertType, DbType, IntoTableName.
 */
public class SQLContext {

	protected Map values = new HashMap();

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * A key set to null counts as absent and gives def.
	 */
	public Object getValue(String key, Object def) {
		Object value = values.get(key);
		return value != null ? value : def;
	}
}
