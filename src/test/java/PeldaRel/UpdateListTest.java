package PeldaRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpdateListTest extends NetsuiteTestBase {
    /**
     * The internal id and email are inserted into the XML without escaping, so they must be plain
     * text.
     */
    static String customer(String internalId, String email) {
        return "<record xsi:type=\"listRel:Customer\" internalId=\"" + internalId + "\"><email>" + email + "</email></record>";
    }

    /**
     * Reads every customer through getAll on a fresh connection and returns the email of the
     * matching internalid, or null when no record has it.
     */
    private String emailOf(String internalId) throws Exception {
        NetsuiteConnection connection = connect("2013_1");
        connection.setInput("recordtype", "customer");
        new GetAllRequest().execute(connection);
        for (MetaRow row : connection.rows) if (internalId.equals(row.get("internalid"))) return row.get("email");
        return null;
    }

    @Test
    public void updateListWritesEachRecord() throws Exception {
        NetsuiteConnection connection = connect("2013_1");
        connection.setInput("record#1", customer("1", "new@acme.test"));
        connection.setInput("record#2", customer("3", "new@initech.test"));
        // Each record#N input is one record to write, and one result row is expected per record,
        // in the same order.
        new UpdateList().execute(connection);
        assertEquals(2, connection.rows.size());
        assertEquals("1", connection.rows.get(0).get("baseref_internalid"));
        assertEquals("customer", connection.rows.get(0).get("baseref_type"));
        assertEquals("3", connection.rows.get(1).get("baseref_internalid"));
        assertEquals("new@acme.test", emailOf("1"));
        assertEquals("new@initech.test", emailOf("3"));
    }

    @Test
    public void aMissingRecordThrowsOrIsPushed() throws Exception {
        NetsuiteConnection connection = connect("2013_1");
        connection.setInput("record#1", customer("99", "x@y.test"));
        connection.setInput("record#2", customer("2", "new@globex.test"));
        // Without pusherrors, a failed record makes the whole call throw with the server's
        // message. With pusherrors true, the failure becomes a row with statusdetail_code, and the
        // other record is still written.
        QueryException e = assertThrows(QueryException.class, () -> new UpdateList().execute(connection));
        assertEquals("No Customer record has the internal id 99.", e.getMessage());

        connection.setInput("pusherrors", "true");
        new UpdateList().execute(connection);
        assertEquals(2, connection.rows.size());
        assertEquals("INVALID_KEY_OR_REF", connection.rows.get(0).get("statusdetail_code"));
        assertEquals("2", connection.rows.get(1).get("baseref_internalid"));
        assertEquals("new@globex.test", emailOf("2"));
    }

    @Test
    public void missingOrWrongLoginFails() throws Exception {
        NetsuiteConnection noUrl = connect("2013_1");
        noUrl.setInput("webservicesurl", "");
        // A missing URL or account is expected to be rejected before any login. A wrong password
        // is rejected by the server, and the unchanged email shows that nothing was written.
        assertEquals("The input 'webservicesurl' is required.", assertThrows(QueryException.class, () -> new UpdateList().execute(noUrl)).getMessage());
        NetsuiteConnection noAccount = connect("2013_1");
        noAccount.setInput("accountid", null);
        assertEquals("An account must be specified in order to login to NetSuite.",
                assertThrows(QueryException.class, () -> new AsyncUpdateList().execute(noAccount)).getMessage());
        NetsuiteConnection wrong = connect("2013_1");
        wrong.setInput("password", "wrong");
        wrong.setInput("record#1", customer("1", "x@y.test"));
        assertEquals("Invalid login attempt: the account, email or password is wrong.",
                assertThrows(QueryException.class, () -> new UpdateList().execute(wrong)).getMessage());
        assertEquals("info@acme.test", emailOf("1"));
    }

    @Test
    public void asyncUpdateListAppliesTheUpdate() throws Exception {
        NetsuiteConnection connection = connect("2014_1");
        connection.setInput("record#1", customer("2", "async@globex.test"));
        new AsyncUpdateList().execute(connection);
        assertEquals(1, connection.rows.size());
        // The job id is expected to start with ASYNC, with status finished by the time execute
        // returns.
        assertTrue(connection.rows.get(0).get("asyncstatusresult_jobid").startsWith("ASYNC"));
        assertEquals("finished", connection.rows.get(0).get("asyncstatusresult_status"));
        assertEquals("async@globex.test", emailOf("2"));
    }
}
