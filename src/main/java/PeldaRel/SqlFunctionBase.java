package PeldaRel;

/**
 * A function of its arguments alone, such as UPPER(x).
 */
public abstract class SqlFunctionBase {
    public abstract String evaluate(String[] args) throws QueryException;
}
