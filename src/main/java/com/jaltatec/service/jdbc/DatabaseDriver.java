/*
 * Holds one configured database driver entry: its type, display name, a JDBC URL template and
 * driver class name, filled by setters and read back by getters. toString returns the display
 * name, so lists show the caption rather than the type.
 */
package com.jaltatec.service.jdbc;

public class DatabaseDriver {
    protected String driverType = null;
    protected String dirverName = null;
    protected String jdbcUrl = null;
    protected String jdbcClass = null;

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setDriverType(String driverType) {
        this.driverType = driverType;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public void setDirverName(String dirverName) {
        this.dirverName = dirverName;
    }

    public void setJdbcClass(String jdbcClass) {
        this.jdbcClass = jdbcClass;
    }

    public String getDriverType() {
        return driverType;
    }

    public String getDirverName() {
        return dirverName;
    }

    public String getJdbcClass() {
        return jdbcClass;
    }
    @Override
    public String toString()
    {
        return dirverName;
    }
}
