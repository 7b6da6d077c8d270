package PeldaRel;

import java.util.Vector;

/**
 * One request: its inputs, the row being filled and the rows pushed. An indexed input such as
 * record# is given as record#1, record#2 and so on.
 */
public class RequestContext {
    public MetaRow inputs = new MetaRow();
    public Vector<RecordWrapper> rows = new Vector<RecordWrapper>();
    /**
     * When set, receives each pushed row too.
     */
    RecordSource source;
    private RecordWrapper current = new RecordWrapper();

    public String getInput(String name) {
        return this.inputs.get(name);
    }

    public void setInput(String name, String value) {
        this.inputs.set(name, value);
    }

    public int getInputCount(String name) {
        int count = 0;
        while (this.getIndexedInput(name, count) != null) count++;
        return count;
    }

    /**
     * index counts from 0, so index 0 reads name#1.
     */
    public String getIndexedInput(String name, int index) {
        return this.inputs.get(name + "#" + (index + 1));
    }

    public void setOutput(String name, String value) {
        this.current.set(name, value);
    }

    public MetaRow getCurrentRow() {
        return this.current;
    }

    /**
     * Ends the current row and starts a new one.
     */
    public void pushRow() throws QueryException {
        RecordWrapper row = this.current;
        this.current = new RecordWrapper();
        this.rows.add(row);
        if (this.source != null) this.source.addRecord(row);
    }
}
