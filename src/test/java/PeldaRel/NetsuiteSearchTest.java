package PeldaRel;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class NetsuiteSearchTest extends NetsuiteTestBase {
    /** Runs the processor on table with the inputs given as name, value pairs and returns the rows. */
    private Vector<RecordWrapper> search(String version, String table, String... inputs) throws Exception {
        NetsuiteConnection connection = connect(version);
        connection.setInput("table", table);
        // Inputs are read in name and value pairs, so an odd count would index past the end of the
        // array.
        for (int i = 0; i < inputs.length; i += 2) connection.setInput(inputs[i], inputs[i + 1]);
        new NetsuiteSearchProcessor().execute(connection);
        return connection.rows;
    }

    /**
     * Criteria XML that limits a Customer search to the single record with this email.
     */
    private static final String BY_EMAIL = "<criteria><basic><email><searchValue>sales@globex.test</searchValue></email></basic></criteria>";

    @Test
    public void basicSearchGivesFieldsAndCustomFields() throws Exception {
        // Both service versions are expected to map the same data to the same columns.
        for (String version : new String[] {"2013_1", "2014_1"}) {
            Vector<RecordWrapper> rows = search(version, "customer");
            assertEquals(3, rows.size());
            MetaRow acme = rows.get(0);
            assertEquals("1", acme.get("internalid"));
            assertEquals("info@acme.test", acme.get("email"));
            // Custom fields appear under their own names. A select field adds a Color_internalid
            // column. A multi-select gives its values quoted and comma-joined, with inner quotes
            // doubled ("Online \"web\"" becomes "Online ""web""") and the ids in Tags_internalids.
            assertEquals("Won", acme.get("Status"));
            assertEquals("Red", acme.get("Color"));
            assertEquals("2", acme.get("Color_internalid"));
            assertEquals("\"Retail\",\"Online \"\"web\"\"\"", acme.get("Tags"));
            assertEquals("\"1\",\"3\"", acme.get("Tags_internalids"));
            assertEquals("Blue", rows.get(1).get("Color"));
            // A record without the custom field gives null for its column.
            assertNull(rows.get(2).get("Color"));
        }
        // "Customer" and "customer" both name the table, so the table lookup is expected to ignore
        // case.
        Vector<RecordWrapper> globex = search("2014_1", "Customer", "query:criteria", BY_EMAIL);
        assertEquals(1, globex.size());
        assertEquals("Globex", globex.get(0).get("entityid"));
    }

    @Test
    public void pagesFollowRowsAtNext() throws Exception {
        Vector<RecordWrapper> first = search("2014_1", "Customer", "pagesize", "1");
        assertEquals(1, first.size());
        // With page size 1, each of the three customers comes on its own page. rows@next carries
        // the token for the next page when it is passed back as an input, and the last page has
        // none.
        String next = first.get(0).get("rows@next");
        assertNotNull(next);
        Vector<RecordWrapper> second = search("2014_1", "Customer", "pagesize", "1", "rows@next", next);
        assertEquals("Globex", second.get(0).get("entityid"));
        Vector<RecordWrapper> last = search("2014_1", "Customer", "pagesize", "1", "rows@next", second.get(0).get("rows@next"));
        assertEquals("Initech", last.get(0).get("entityid"));
        assertNull(last.get(0).get("rows@next"));
    }

    @Test
    public void countModes() throws Exception {
        // CountOnly gives a single row holding only the count. InlineCount gives the normal rows
        // with the count added, checked here on the last row.
        Vector<RecordWrapper> count = search("2014_1", "Customer", "query:count", "CountOnly");
        assertEquals(1, count.size());
        assertEquals("3", count.get(0).get("count"));
        String none = BY_EMAIL.replace("sales@globex.test", "nobody@none.test");
        assertEquals("0", search("2014_1", "Customer", "query:count", "CountOnly", "query:criteria", none).get(0).get("count"));
        Vector<RecordWrapper> inline = search("2014_1", "Customer", "query:count", "InlineCount");
        assertEquals(3, inline.size());
        assertEquals("3", inline.get(2).get("count"));
        assertEquals("Initech", inline.get(2).get("entityid"));
    }

    @Test
    public void childListTableIsHiddenUnlessIncluded() throws Exception {
        // A child-list table is refused with this message unless IncludeChildTables is true.
        TableLookupException hidden = assertThrows(TableLookupException.class, () -> search("2014_1", "SalesOrder_itemList"));
        assertEquals("The table [SalesOrder_itemList] is currently marked as hidden. Please try setting the IncludeChildTables connection property to True.",
                hidden.getMessage());
        Vector<RecordWrapper> lines = search("2014_1", "SalesOrder_itemList", "IncludeChildTables", "true");
        // SO10 has two item lines (listid 1 and 2) and SO11 has one, and each line repeats its
        // order's tranid.
        assertEquals(3, lines.size());
        assertEquals("SO10", lines.get(1).get("tranid"));
        assertEquals("Gadget", lines.get(1).get("ItemName"));
        assertEquals("1", lines.get(1).get("Quantity"));
        assertEquals("2", lines.get(1).get("listid"));
        assertEquals("SO11", lines.get(2).get("tranid"));
        assertEquals("50.00", lines.get(2).get("Amount"));
    }

    @Test
    public void listAndRetrieveFillsTheAggregateColumn() throws Exception {
        // ListAndRetrieve fills ItemList with the order's raw itemList XML; the default mode
        // leaves it null.
        Vector<RecordWrapper> orders = search("2014_1", "SalesOrder", "aggregateColumnMode", "ListAndRetrieve");
        assertEquals(2, orders.size());
        assertEquals("Acme", orders.get(0).get("CustomerName"));
        String items = orders.get(0).get("ItemList");
        assertTrue(items, items.startsWith("<itemList>") && items.contains("<name>Gadget</name>") && items.contains("<quantity>2</quantity>"));
        assertNull(search("2014_1", "SalesOrder").get(0).get("ItemList"));
    }

    @Test
    public void joinGivesBothTablesUnderTheirPrefixes() throws Exception {
        // query:joins maps each column group to a table prefix (basic to SalesOrder, customerJoin
        // to Customer). Fields appear under the table prefix, but internalid appears under the
        // group name, as in basic_internalid and customerJoin_internalid.
        Vector<RecordWrapper> rows = search("2014_1", "SalesOrder", "query:joins", "SalesOrder=basic,Customer=customerJoin",
                "query:columns", "<columns><basic><tranId/><internalId/></basic><customerJoin><entityId/><email/><internalId/></customerJoin></columns>");
        assertEquals(2, rows.size());
        MetaRow row = rows.get(1);
        assertEquals("SO11", row.get("SalesOrder_tranid"));
        assertEquals("11", row.get("basic_internalid"));
        assertEquals("Globex", row.get("Customer_entityid"));
        assertEquals("sales@globex.test", row.get("Customer_email"));
        assertEquals("2", row.get("customerJoin_internalid"));
    }

    @Test
    public void getAllSavedSearchAndUnknownTables() throws Exception {
        Vector<RecordWrapper> currencies = search("2014_1", "Currency");
        assertEquals(2, currencies.size());
        assertEquals("EUR", currencies.get(1).get("Symbol"));
        // A saved search id replaces the criteria with the stored ones, and two customers are
        // expected to match. An unknown table name throws TableLookupException.
        Vector<RecordWrapper> won = search("2014_1", "Customer", "savedsearchid", "7");
        assertEquals(2, won.size());
        assertEquals("Initech", won.get(1).get("entityid"));
        assertEquals("Unable to find a table that matches Nope.", assertThrows(TableLookupException.class, () -> search("2014_1", "Nope")).getMessage());
    }
}
