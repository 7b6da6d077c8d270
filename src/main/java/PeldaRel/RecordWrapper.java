package PeldaRel;

/**
 * A pushed row, readable as a ResultRecord.
 */
public class RecordWrapper extends MetaRow {
    public ResultRecord toRecord() {
        return new ResultRecord(this);
    }
}
