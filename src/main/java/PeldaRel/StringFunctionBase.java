package PeldaRel;

/**
 * A formatter applied to a value, such as [attr | getlength()].
 */
public abstract class StringFunctionBase {
    public abstract String evaluate(String value, String[] args) throws QueryException;
}
