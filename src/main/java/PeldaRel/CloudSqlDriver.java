/*
 * Reports a fixed JDBC driver class name and builds fresh instances of itself when the base class
 * asks.
 */
package PeldaRel;

class CloudSqlDriver extends JdbcDriverBase {
    public final static String DRIVER_CLASS = "com.google.cloud.sql.Driver";

    @Override
    public String getDriverName() {
        return DRIVER_CLASS;
    }

    @Override
    protected DriverBase createDriver() {
        return new CloudSqlDriver();
    }

}
