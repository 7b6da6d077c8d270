/*
 * Receives each row a request pushes; a QueryException it throws propagates out of pushRow.
 */
package PeldaRel;

public interface RecordSource {
    void addRecord(MetaRow row) throws QueryException;
}
