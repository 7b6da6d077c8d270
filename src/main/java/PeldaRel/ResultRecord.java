/*
 * Delegates each lookup to the wrapped MetaRow, so values, counts and indexed values follow that
 * row's rules.
 */
package PeldaRel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Read view of one result row, with the lookup rules of MetaRow.
 */
public class ResultRecord {
    private MetaRow row;

    public ResultRecord(MetaRow row) {
        this.row = row;
    }

    public String getValue(String name) {
        return this.row.get(name);
    }

    public int getCount(String name) {
        return this.row.countOf(name);
    }

    public String getValueAt(String name, int index) {
        return this.row.getValueAt(name, index);
    }

    public Vector<String> findKeys(String pattern) {
        // Copies the matched keys into a new Vector, so callers can change it without touching the
        // row.
        return new Vector<String>(Arrays.asList(this.row.findKeys(pattern)));
    }
}
