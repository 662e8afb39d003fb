package com.jaltatec.pub.util;

import java.sql.ResultSet;

public class RSFunction {


    /** 从ResultSet中取出String
     * @param rs ResultSet
     * @param name String
     * @return String
     */
    public static String getString(ResultSet rs ,String name )
    {
        String Value = "";
        try {
            // A read error and an SQL NULL both give "", so callers cannot tell them apart.
            Value = rs.getString(name);
        }
        catch (Exception e)
        {
            Value ="";
        }

        if (Value == null) Value = "";

        return Value;
    }

    /** 从ResultSet中取出int
    * @param rs ResultSet
    * @param name String
    * @return int
    */
    public static int getInt(ResultSet rs ,String name )
    {
       int Value = 0;
       try {
           // A read error gives 0, the same as an SQL NULL read through getInt.
           Value =  rs.getInt(name);
       }
       catch (Exception e)
       {
           Value =0;
       }
       return Value;
    }


}
