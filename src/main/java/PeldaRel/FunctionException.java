package PeldaRel;

/**
 * An SQL function called with arguments it cannot take.
 */
public class FunctionException extends QueryException {
    public FunctionException(String function, String message) {
        super(function, message);
    }

    /**
     * The message is a format string for args; without args it is used as it is.
     */
    public static FunctionException create(String function, String message, Object... args) {
        return new FunctionException(function, args.length == 0 ? message : String.format(message, args));
    }
}
