package PeldaRel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A session over a JDBC driver: the class getDriverName() names is loaded and the URL opened
 * through DriverManager. Transaction calls go to that connection.
 */
abstract class JdbcDriverBase extends DriverBase {
    Connection connection;

    public abstract String getDriverName();

    public void connect() throws Exception {
        Class.forName(this.getDriverName());
        this.connection = DriverManager.getConnection(this.url, this.user, this.password);
    }

    public void close() throws Exception {
        if (this.connection != null) {
            this.connection.close();
        }
    }

    public void commit() throws Exception {
        this.connection.commit();
    }

    public void rollback() throws Exception {
        this.connection.rollback();
    }

    public boolean getAutoCommit() throws Exception {
        return this.connection.getAutoCommit();
    }

    public void setAutoCommit(boolean autoCommit) throws Exception {
        this.connection.setAutoCommit(autoCommit);
    }

    /**
     * Maps the locking levels that AbstractConnection makes back to JDBC isolation levels. -1 and
     * any other value leave the isolation as it is.
     */
    public void setLockingLevel(int level) throws Exception {
        switch (level) {
            case 256:
                this.connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                break;
            case 4096:
                this.connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                break;
            case 65536:
                this.connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
                break;
            case 1048576:
                this.connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                break;
        }
    }

    public void testConnection() throws Exception {
        if (this.connection == null || !this.connection.isValid(10)) {
            throw new Exception("The connection to " + this.url + " is not valid.");
        }
    }

    /**
     * One row per procedure column with info:name, info:type, info:datatype and
     * info:description. info:type is input, output, inout, return or result.
     */
    public MetaRow[] getProcedureParameters(String sp) throws Exception {
        String[] types = {"unknown", "input", "inout", "result", "output", "return"};
        Vector<MetaRow> rows = new Vector<MetaRow>();
        DatabaseMetaData md = this.connection.getMetaData();
        try (ResultSet rs = md.getProcedureColumns(this.connection.getCatalog(), null, sp, "%")) {
            while (rs.next()) {
                MetaRow row = new MetaRow();
                row.add("info:name", rs.getString("COLUMN_NAME"));
                row.add("info:type", types[rs.getShort("COLUMN_TYPE")]);
                row.add("info:datatype", rs.getString("TYPE_NAME"));
                row.add("info:description", rs.getString("REMARKS"));
                rows.add(row);
            }
        }
        return rows.toArray(new MetaRow[0]);
    }
}
