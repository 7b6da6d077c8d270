/*
 * Runs sessions from SessionFactory, and the AbstractConnection around them, against a live
 * database. It checks how transaction settings reach the session, the cursor checks, and the rows
 * that StoredProcedureParams pushes for a procedure. Setup runs once through the mariadb form of
 * the URL, and each test opens its own session. clearSettings empties DriverConfig.settings after
 * every test, so a SupportTransaction or named-connection setting cannot leak into the next test.
 */
package PeldaRel;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the local MariaDB database that .ci/run creates, through the Cloud SQL stand-in.
 */
public class CloudSqlSessionTest {
    /**
     * The driver under test takes this google:rdbms URL, and setup swaps that segment for mariadb
     * to reach the same database directly.
     */
    static final String URL = "jdbc:google:rdbms://localhost:3306/peldarel_test";
    static final String USER = "peldarel";
    static final String PASSWORD = "peldarel";

    @BeforeClass
    public static void createTableAndProcedure() throws Exception {
        // Setup goes through DriverManager rather than the session code, so a fault in that code
        // cannot break the fixture.
        try (Connection c = DriverManager.getConnection(URL.replace("google:rdbms", "mariadb"), USER, PASSWORD);
             Statement s = c.createStatement()) {
            // InnoDB supports transactions, which the rollback in the first test needs in order to
            // remove its row.
            s.execute("CREATE TABLE IF NOT EXISTS tx_rows (name VARCHAR(20)) ENGINE=InnoDB");
            s.execute("DROP PROCEDURE IF EXISTS sp_params");
            // One IN and one OUT parameter, which parametersOfAProcedureArePushed expects as two
            // rows in that order.
            s.execute("CREATE PROCEDURE sp_params(IN amount INT, OUT label VARCHAR(20)) SET label = CONCAT('n', amount)");
        }
    }

    @After
    public void clearSettings() {
        DriverConfig.settings.clear();
    }

    private static RequestContext contextFor(String password) {
        RequestContext context = new RequestContext();
        context.setInput("url", URL);
        context.setInput("user", USER);
        context.setInput("password", password);
        context.setInput("sp", "sp_params");
        return context;
    }

    private static AbstractConnection connectionOver(InternalSession session) {
        // Builds the instance through its real constructor with the session and runs its real
        // methods rather than stubs.
        return mock(AbstractConnection.class, withSettings().useConstructor(session).defaultAnswer(CALLS_REAL_METHODS));
    }

    private static void setting(String name, String value) throws Exception {
        // Put in under the given name, where SessionFactory.openConnection and
        // SettingContext.getBoolean look it up.
        TextSetting setting = new TextSetting(DriverConfig.settings);
        setting.setValue(value);
        DriverConfig.settings.put(name, setting);
    }

    private static int count(Connection c, String name) throws Exception {
        try (PreparedStatement p = c.prepareStatement("SELECT COUNT(*) FROM tx_rows WHERE name = ?")) {
            p.setString(1, name);
            try (ResultSet rs = p.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private static void insert(Connection c, String name) throws Exception {
        try (PreparedStatement p = c.prepareStatement("INSERT INTO tx_rows (name) VALUES (?)")) {
            p.setString(1, name);
            p.executeUpdate();
        }
    }

    @Test
    public void transactionsReachTheSessionWhenSupported() throws Exception {
        setting("SupportTransaction", "true");
        JdbcDriverBase session = (JdbcDriverBase)SessionFactory.createConnection(contextFor(PASSWORD));
        AbstractConnection connection = connectionOver(session);
        // tx_rows is never emptied, so nanoTime keeps each run's name apart from rows left by
        // earlier runs.
        String name = "row" + System.nanoTime();
        connection.setAutoCommit(false);
        assertFalse(connection.getAutoCommit());
        insert(session.connection, name);
        // With autocommit off, rollback removes the insert made on the same JDBC connection, so
        // the count is 0.
        connection.rollback();
        assertEquals(0, count(session.connection, name));
        insert(session.connection, name);
        connection.commit();
        assertNull(connection.getWarnings());
        // A separate connection sees the row only if commit really reached the database.
        try (Connection other = DriverManager.getConnection(URL, USER, PASSWORD)) {
            assertEquals(1, count(other, name));
        }
        // With SupportTransaction on, the isolation level is passed through to the underlying JDBC
        // connection.
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, session.connection.getTransactionIsolation());
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
        connection.close();
    }

    @Test
    public void transactionsStayAwayFromTheSessionWhenNotSupported() throws Exception {
        // No SupportTransaction setting is made here, so the transaction calls below must leave
        // the session alone.
        JdbcDriverBase session = (JdbcDriverBase)SessionFactory.createConnection(contextFor(PASSWORD));
        AbstractConnection connection = connectionOver(session);
        // Read before the calls, so the last assertion can show that the session's own level did
        // not change.
        int isolation = session.connection.getTransactionIsolation();
        connection.setAutoCommit(false);
        connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        // setAutoCommit(false) is ignored, and the connection reports TRANSACTION_NONE instead of
        // the requested level.
        assertTrue(connection.getAutoCommit());
        assertTrue(session.connection.getAutoCommit());
        assertEquals(Connection.TRANSACTION_NONE, connection.getTransactionIsolation());
        assertEquals(isolation, session.connection.getTransactionIsolation());
        connection.close();
    }

    @Test
    public void cursorsCloseAndTestReachTheSession() throws Exception {
        AbstractConnection connection = connectionOver(SessionFactory.createConnection(contextFor(PASSWORD)));
        // Only forward-only, read-only cursors closed at commit are accepted, and each other value
        // fails with its own message.
        connection.checkCursorParams(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
        assertEquals("This driver only supports TYPE_FORWARD_ONLY cursors.", assertThrows(DriverSqlException.class, () -> connection.checkCursorParams(
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT)).getMessage());
        assertEquals("This driver only supports CONCUR_READ_ONLY cursors.", assertThrows(DriverSqlException.class, () -> connection.checkCursorParams(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE, ResultSet.CLOSE_CURSORS_AT_COMMIT)).getMessage());
        assertEquals("This driver only supports closing cursors at commit.", assertThrows(DriverSqlException.class, () -> connection.checkCursorParams(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)).getMessage());
        connection.testConnection();
        connection.close();
        // After close, testConnection throws, so close reaches the session.
        assertThrows(DriverSqlException.class, connection::testConnection);
    }

    @Test
    public void parametersOfAProcedureArePushed() throws Exception {
        RequestContext context = contextFor(PASSWORD);
        // With no connection name, the context's url, user and password are used, and the callback
        // fails the test if it is ever called.
        StoredProcedureParams.populate(session -> fail("no named connection"), context, null);
        assertEquals(2, context.rows.size());
        MetaRow in = context.rows.get(0);
        MetaRow out = context.rows.get(1);
        assertEquals("sp_params", in.get("sp"));
        assertEquals("amount", in.get("parametername"));
        assertEquals("input", in.get("direction"));
        // Compared in upper case so that the letter case the database reports does not matter.
        assertEquals("INT", in.get("datatype").toUpperCase());
        assertEquals("label", out.get("parametername"));
        assertEquals("output", out.get("direction"));
        // Each parameter row holds description exactly once.
        assertEquals(1, in.countOf("description"));
    }

    @Test
    public void aNamedConnectionIsHandedOnAndClosed() throws Exception {
        // openConnection sets only the URL, so the credentials are carried in its query string.
        setting("testdb", URL + "?user=" + USER + "&password=" + PASSWORD);
        InternalSession[] received = new InternalSession[1];
        // A null password means the session can only succeed through the named connection.
        RequestContext context = contextFor(null);
        StoredProcedureParams.populate(session -> received[0] = session, context, "testdb");
        assertEquals(2, context.rows.size());
        assertNotNull(received[0]);
        // testConnection throws on the received session, which shows populate closed it after
        // handing it on.
        assertThrows(Exception.class, received[0]::testConnection);

        // An unknown name fails in openConnection and comes out of populate as a QueryException.
        assertThrows(QueryException.class, () -> StoredProcedureParams.populate(session -> { }, contextFor(null), "nosuchdb"));
        QueryException wrong = assertThrows(QueryException.class, () -> StoredProcedureParams.populate(null, contextFor("wrong"), null));
        // A failed login is reported with getStoredProceduresParameters as its source.
        assertEquals("getStoredProceduresParameters", wrong.source);
    }
}
