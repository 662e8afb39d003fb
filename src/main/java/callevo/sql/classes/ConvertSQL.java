/*
 * Rewrites SQL text for Oracle with the inherited convertSqlToOracle and takeOffHeadTag helpers;
 * for any other or null database type the text comes back unchanged.
 */
package callevo.sql.classes;

import com.landalin.pub.util.JConvertSql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertSQL extends JConvertSql {
    private static final Logger logger = LoggerFactory.getLogger(ConvertSQL.class);

    /**
     * 把所有可以转变的数据库的sql统统转换为oracle格式
     *
     * @param Oracle
     */
    public ConvertSQL(boolean Oracle) {
        super(Oracle);
    }

    public static String convertSQL(String dataBase, String dbtype, String strsql) {
        // The type test ignores case, so "oracle" also converts; this overload passes no
        // connection to the converter.
        if (dbtype != null && dbtype.toUpperCase().equals("ORACLE")) {
            strsql = convertSqlToOracle(strsql, dataBase, null);
            // 去掉sql前面的说明注释
            strsql = takeOffHeadTag(strsql);
        }
        return strsql;
    }

    /**
     * 按连接的数据库类型转换sql，Oracle库时转成oracle格式
     *
     * @param strsql
     * @return
     */
    public static String convertSQL(JConnection conn, String strsql) {

        String datatype = conn.getDbtype();
        String dataBase = conn.getDbName();
        logger.debug("before convertSqlToOracle " + strsql);
        // Same rule, but the type and database name come from the connection, which is also passed
        // to the converter.
        if (datatype != null && datatype.toUpperCase().equals("ORACLE")) {
            strsql = convertSqlToOracle(strsql, dataBase, conn);
            // 去掉sql前面的说明注释
            strsql = takeOffHeadTag(strsql);
        }
        logger.debug("after convertSqlToOracle " + strsql);
        return strsql;

    }

}
