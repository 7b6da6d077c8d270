package example;

import PeldaRel.MetaRow;
import PeldaRel.NetsuiteConnection;
import PeldaRel.NetsuiteSearchProcessor;
import PeldaRel.UpdateList;
import netsuite.NetSuiteServer;

/**
 * The README example: searches customers on the NetSuite stand-in, updates one, searches again.
 */
public class NetsuiteExample {
    /**
     * These credentials must match the ones passed to NetSuiteServer.start in main, or each
     * request fails with an invalid-login fault.
     */
    static NetsuiteConnection connect(NetSuiteServer server) {
        NetsuiteConnection connection = new NetsuiteConnection();
        connection.setInput("webservicesurl", server.url);
        connection.setInput("accountid", "TSTDRV1");
        connection.setInput("user", "user@example.com");
        connection.setInput("password", "secret");
        connection.setInput("version", "2014_1");
        return connection;
    }

    static void searchCustomers(NetSuiteServer server) throws Exception {
        NetsuiteConnection connection = connect(server);
        connection.setInput("table", "Customer");
        new NetsuiteSearchProcessor().execute(connection);
        for (MetaRow row : connection.rows)
            System.out.println("  " + row.get("entityid") + " <" + row.get("email") + "> Color=" + row.get("Color") + " Tags=" + row.get("Tags"));
    }

    public static void main(String[] args) throws Exception {
        NetSuiteServer server = NetSuiteServer.start("TSTDRV1", "user@example.com", "secret");
        System.out.println("Customers:");
        searchCustomers(server);

        NetsuiteConnection update = connect(server);
        // Each record#N input carries one record; here the email of internal id 2 is replaced.
        update.setInput("record#1", "<record xsi:type=\"listRel:Customer\" internalId=\"2\"><email>hello@globex.test</email></record>");
        new UpdateList().execute(update);
        MetaRow written = update.rows.get(0);
        System.out.println("updateList: baseref_internalid=" + written.get("baseref_internalid") + " baseref_type=" + written.get("baseref_type"));

        System.out.println("Customers after the update:");
        searchCustomers(server);
        // The HTTP server runs on its own thread, and stopping it lets the program end.
        server.stop();
    }
}
