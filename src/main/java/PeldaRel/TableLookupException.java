/*
 * A QueryException subtype whose constructor always passes "TableLookup" alongside the caller's
 * message.
 */
package PeldaRel;

public class TableLookupException extends QueryException {
    public TableLookupException(String message) {
        super("TableLookup", message);
    }
}
