/*
 * SQL UPPER function: takes exactly one argument and returns it in uppercase, passing a null
 * argument through as null; getSignature supplies its descriptive metadata.
 */
package PeldaRel;

public class UpperCaseFunction
extends SqlFunctionBase
implements SqlFunction {
    public String getSignature() {
        return "<rsb:info title='UPPER ( character_expression )' desc='Returns the character expression with lowercase character data converted to uppercase.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><output desc='The string in uppercase.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws QueryException {
        if (args.length != 1) {
            throw FunctionException.create("upper", "You must set one parameter.");
        }
        if (args[0] == null) {
            return null;
        }
        // toUpperCase() without a locale uses the JVM default, so in a Turkish default locale "i"
        // becomes a dotted capital I.
        return args[0].toUpperCase();
    }
}
