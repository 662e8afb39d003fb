/*
 * Loads the rows of a JDBC ResultSet into a DataBuffer, one StubObject per row, each stored under
 * a key built from chosen key columns. The four-argument method creates an instance of the given
 * class for each row, copies the row's columns into it through DBTools, and adds it under the
 * built key. The three-argument form uses StubObject itself.
 */
package com.jaltatec.buffer;

import com.core.xml.StubObject;
import com.jaltatec.db.DBTools;

import java.sql.ResultSet;

public class DataBufferUtil
{

    public DataBufferUtil()
	{
    }

    /**
     * 根据数据结果集来生成StubObject
     * @param rs ResultSet
     * @param dataBuffer DataBuffer
     * @param KeyField String[]
	 * @throws Exception
     */
    public static void resultSet2DataBuffer(ResultSet rs,
                                     DataBuffer dataBuffer, String[] KeyField) throws Exception
	{
		DataBufferUtil.resultSet2DataBuffer(rs, dataBuffer, KeyField, StubObject.class);
    }

    /**
     * 根据数据结果集来生成StubObject
     * @param rs ResultSet
     * @param dataBuffer DataBuffer
     * @param KeyField String[]
     * @param stubClazz
     * @throws Exception
     */
    public static void resultSet2DataBuffer(ResultSet rs,
                                     DataBuffer dataBuffer, String[] KeyField, Class stubClazz) throws Exception
    {
        StubObject so = null;
        String key = null;
        while (rs.next())
        {
			// stubClazz needs an accessible no-argument constructor and must be StubObject or a
			// subclass, or this line throws.
			so = (StubObject) stubClazz.newInstance();

			DBTools.ResultSetToStubObject(rs, so);

            // Rows with equal values in all key fields produce the same key string. A row whose
            // key fields are all blank gets the empty key "".
            key = DataBufferUtil.buildeResultSetKey(rs, KeyField);

            dataBuffer.addData(key, so);

			so = (StubObject)dataBuffer.getData(key);
        }
	}

    /**
     * 通过KeyField，来产生一个Key.
     * @param rs ResultSet
     * @param KeyField String[]
     * @return String
     */
    protected static String buildeResultSetKey(ResultSet rs, String[] KeyField) throws Exception
    {
        String Key = "";
        for (int i=0; i < KeyField.length; i++)
        {
            String Field = KeyField[i];
            if (Field == null)
            {
                continue;
            }
            String Value = rs.getString(Field);
            if (Value != null)
            {
                Value = Value.trim();
            }
            // Null field names and null or blank values are skipped. For KeyField {"ID", null,
            // "NAME"} and a row with ID " 7 " and NAME "", the loop builds "ID=7 ", and the trim
            // returns "ID=7".
            if (Value == null || "".equals(Value))
            {
                continue;
            }
			Key += Field + "=" + Value + " ";
        }
        return Key.trim();
    }

}
