package PeldaRel;

/**
 * The session to the data source that a connection runs on.
 */
interface InternalSession {
    void connect() throws Exception;

    void close() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    boolean getAutoCommit() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void setLockingLevel(int level) throws Exception;

    void testConnection() throws Exception;

    MetaRow[] getProcedureParameters(String sp) throws Exception;
}
