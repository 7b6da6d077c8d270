package PeldaRel;

import netsuite.NetSuiteServer;
import org.junit.After;
import org.junit.Before;

/**
 * Starts a NetSuite stand-in for each test, with its own copy of the data file.
 */
public abstract class NetsuiteTestBase {
    NetSuiteServer server;

    @Before
    public void startServer() throws Exception {
        server = NetSuiteServer.start("TSTDRV1", "user@example.com", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A connection to the stand-in, as a caller sets one up. */
    NetsuiteConnection connect(String version) {
        NetsuiteConnection connection = new NetsuiteConnection();
        connection.setInput("webservicesurl", server.url);
        connection.setInput("accountid", "TSTDRV1");
        connection.setInput("user", "user@example.com");
        connection.setInput("password", "secret");
        connection.setInput("version", version);
        return connection;
    }
}
