/*
 * Implements the driver-wide part of a JDBC Connection by forwarding lifecycle and transaction
 * calls to a wrapped InternalSession and answering most other calls with fixed values. Commit,
 * rollback, auto-commit and isolation calls reach the session only when the SupportTransaction
 * setting in DriverConfig.settings is true. Otherwise they do nothing or report defaults. Any
 * exception from the session is rethrown as a DriverSqlException that carries only the original
 * message. The three-argument createStatement and the single-argument prepareStatement and
 * prepareCall are left to subclasses, and the other statement overloads all end in them.
 */
package PeldaRel;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

/**
 * Abstract connection class holding all connection specific properties
 *
 */
public abstract class AbstractConnection implements java.sql.Connection {

    /* 
     * Connection specific properties
     */
    private Properties properties = new Properties();
    /**
     * Holds the last level accepted by setTransactionIsolation. It stays TRANSACTION_NONE while
     * SupportTransaction is off, because only that setter changes it.
     */
    private int isolationLevel = Connection.TRANSACTION_NONE;

    /**
     * This is the session that close, commit, rollback, the auto-commit calls,
     * setTransactionIsolation and testConnection forward to.
     */
    public InternalSession internalConnection;

    public AbstractConnection(InternalSession connection) {
        internalConnection = connection;
    }

    /**
     * Closes the session when the object is collected. A failure from close is ignored so that
     * super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            this.close();
        } catch (Exception e) {
        }

        super.finalize();
    }

    /**
     * Lets subclasses reject cursor options the driver cannot honour. The type must be
     * forward-only, the concurrency read-only and the holdability close-at-commit, and the first
     * value that differs decides which message is thrown.
     */
    protected void checkCursorParams(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
            throw new DriverSqlException("This driver only supports TYPE_FORWARD_ONLY cursors.");
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
            throw new DriverSqlException("This driver only supports CONCUR_READ_ONLY cursors.");
        if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw new DriverSqlException("This driver only supports closing cursors at commit.");
    }

    /**
     * Asks the three-argument overload for the one cursor combination that checkCursorParams
     * accepts.
     */
    public Statement createStatement() throws SQLException {
        return this.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Fills in close-at-commit holdability and passes the caller's type and concurrency on
     * unchanged.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    /**
     * Returns a fixed name that setCatalog cannot change, since setCatalog does nothing.
     */
    public String getCatalog() throws SQLException {
        return "CData";
    }

    /**
     * Always reports read-only; setReadOnly ignores its argument.
     */
    public boolean isReadOnly() throws SQLException {
        return true;
    }

    public void clearWarnings() throws SQLException {
    }

    /**
     * Any failure from the session becomes a DriverSqlException with only its message, so the
     * original cause is dropped.
     */
    public void close() throws SQLException {
        try {
            this.internalConnection.close();
        } catch (Exception e) {
            throw new DriverSqlException(e.getMessage());
        }
    }

    /**
     * With SupportTransaction false, which is also the default when the setting is absent, commit
     * returns without touching the session.
     */
    public void commit() throws SQLException {
        if (DriverConfig.settings.getBoolean("SupportTransaction", false)) {
            try {
                this.internalConnection.commit();
            } catch (Exception e) {
                throw new DriverSqlException(e.getMessage());
            }
        }
    }

    /**
     * Reports true whenever SupportTransaction is off, which matches the no-op commit and rollback
     * in that mode.
     */
    public boolean getAutoCommit() throws SQLException {
        if (DriverConfig.settings.getBoolean("SupportTransaction", false)) {
            try {
                return this.internalConnection.getAutoCommit();
            } catch (Exception e) {
                throw new DriverSqlException(e.getMessage());
            }
        }
        return true;
    }

    /**
     * Fixed at close-at-commit, because setHoldability ignores its argument.
     */
    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getTransactionIsolation() throws SQLException {
        return this.isolationLevel;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new DriverSqlException("getTypeMap() is not supported.");
    }

    /**
     * No warnings are kept, so this returns null. clearWarnings has nothing to clear.
     */
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public boolean isClosed() throws SQLException {
        return false;
    }

    /**
     * Returns the SQL unchanged, with no escape translation.
     */
    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    /**
     * Cursor type and concurrency are dropped with no check, and the call goes to the
     * single-argument prepareCall.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException {
        return this.prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.prepareCall(sql);
    }

    /**
     * This overload and the following ones ignore their key and cursor arguments. Each returns
     * whatever the single-argument prepareStatement builds.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return this.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return this.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return this.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return this.prepareStatement(sql);
    }

    /**
     * Savepoints can never be created because setSavepoint throws, so releasing one or rolling
     * back to one does nothing.
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    }

    /**
     * Uses the same gate as commit, so without SupportTransaction this is a silent no-op.
     */
    public void rollback() throws SQLException {
        if (DriverConfig.settings.getBoolean("SupportTransaction", false)) {
            try {
                this.internalConnection.rollback();
            } catch (Exception e) {
                throw new DriverSqlException(e.getMessage());
            }
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
    }

    /**
     * Ignored without SupportTransaction, so getAutoCommit keeps returning true afterwards.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        if (DriverConfig.settings.getBoolean("SupportTransaction", false)) {
            try {
                this.internalConnection.setAutoCommit(autoCommit);
            } catch (Exception e) {
                throw new DriverSqlException(e.getMessage());
            }
        }
    }

    public void setCatalog(String catalog) throws SQLException {
    }

    public void setHoldability(int holdability) throws SQLException {
    }


    public void setReadOnly(boolean readOnly) throws SQLException {
    }


    public Savepoint setSavepoint() throws SQLException {
        throw new DriverSqlException("This operation is not supported.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new DriverSqlException("This operation is not supported.");
    }

    /**
     * Without SupportTransaction the level is discarded entirely, and getTransactionIsolation
     * keeps returning the previous value.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        if (DriverConfig.settings.getBoolean("SupportTransaction", false)) {
            // Stored before the mapping, so if setLockingLevel then throws, the field already
            // holds the new level.
            this.isolationLevel = level;

            try {
                // Map the JDBC isolation level to the internal locking level
                int lockingLevel = -1;
                // TRANSACTION_NONE and any unlisted value leave lockingLevel at -1, and that -1 is
                // still sent to the session. For example, TRANSACTION_REPEATABLE_READ sends 65536
                // and TRANSACTION_SERIALIZABLE sends 1048576.
                switch (this.isolationLevel) {
                    case Connection.TRANSACTION_NONE:
                        break;
                    case Connection.TRANSACTION_READ_COMMITTED:
                        lockingLevel = 4096;
                        break;
                    case Connection.TRANSACTION_READ_UNCOMMITTED:
                        lockingLevel = 256;
                        break;
                    case Connection.TRANSACTION_REPEATABLE_READ:
                        lockingLevel = 65536;
                        break;
                    case Connection.TRANSACTION_SERIALIZABLE:
                        lockingLevel = 1048576;
                        break;
                }

                this.internalConnection.setLockingLevel(lockingLevel);
            } catch (Exception ex) {
                throw new DriverSqlException(ex.getMessage());
            }
        }
    }

    /**
     * The map is discarded, and getTypeMap throws regardless.
     */
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    }

    /**
     * Runs the session's own test and turns any failure into a DriverSqlException with the same
     * message.
     */
    public void testConnection() throws SQLException {
        try {
            this.internalConnection.testConnection();
        } catch (Exception ex) {
            throw new DriverSqlException(ex.getMessage());
        }
    }
}
