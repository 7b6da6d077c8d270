/*
 * Builds a QueryException that names the failing source next to the message.
 */
package PeldaRel;

class ErrorFactory {
    public static QueryException create(String source, String message) {
        return new QueryException(source, message);
    }
}
