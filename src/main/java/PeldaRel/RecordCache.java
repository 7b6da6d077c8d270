package PeldaRel;

import java.util.Hashtable;

/**
 * Records kept by name for the life of a connection, such as the _query record.
 */
public class RecordCache extends Hashtable<String, ResultRecord> {
    public ResultRecord getRecord(String name) {
        return this.get(name);
    }
}
