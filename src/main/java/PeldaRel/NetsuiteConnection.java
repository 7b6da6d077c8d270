package PeldaRel;

import java.util.Vector;

/**
 * A connection to NetSuite web services; its inputs are the connection properties (version,
 * webservicesurl, accountid, user, password, roleid, pagesize, IncludeChildTables, ...).
 */
public class NetsuiteConnection extends RequestContext {
    private RecordCache cache = new RecordCache();

    public RecordCache getCache() {
        return this.cache;
    }

    /**
     * Runs the action in a child context whose inputs are the properties overlaid by params;
     * each row it pushes goes to source.
     */
    public void runQuery(SearchAction action, MetaRow params, RecordSource source) throws QueryException {
        NetsuiteConnection child = new NetsuiteConnection();
        child.cache = this.cache;
        child.inputs = new MetaRow(this.inputs);
        for (String name : params.findKeys("*")) {
            child.inputs.set(name, params.get(name));
        }
        child.source = source;
        action.execute(child);
    }

    public MetaRow[] fetchRows(SearchAction action, MetaRow params) throws QueryException {
        Vector<MetaRow> rows = new Vector<MetaRow>();
        this.runQuery(action, params, rows::add);
        return rows.toArray(new MetaRow[0]);
    }
}
