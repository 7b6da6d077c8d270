package PeldaRel;

/**
 * A failed request: source names the operation or function that failed.
 */
public class QueryException extends Exception {
    public final String source;

    public QueryException(String source, String message) {
        super(message);
        this.source = source;
    }
}
