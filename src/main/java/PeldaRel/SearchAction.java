/*
 * One step run against a request context that may fail with QueryException.
 */
package PeldaRel;

public interface SearchAction {
    void execute(RequestContext context) throws QueryException;
}
