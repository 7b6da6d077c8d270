package PeldaRel;

/**
 * Receives the named session that StoredProcedureParams opens; handed in by its caller.
 */
public interface ParameterTarget {
    void setConnection(InternalSession connection);
}
