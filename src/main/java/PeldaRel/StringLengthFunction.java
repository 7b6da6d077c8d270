/*
 * Formatter function that returns an attribute value's character count as a string, giving "0" for
 * null or empty input; getSignature supplies its descriptive metadata.
 */
package PeldaRel;

public class StringLengthFunction
extends StringFunctionBase
implements SqlFunction {
    public String getSignature() {
        return "<rsb:info title='[rss:attr | getlength()]' desc='Returns the number of characters in the attribute value.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><output desc='The number of characters.'/></rsb:info>";
    }

    @Override
    public String evaluate(String value, String[] args) throws QueryException {
        if (StringUtil.isNullOrEmpty(value)) {
            return StringUtil.fromInt(0);
        }
        // length() counts UTF-16 code units, so a character outside the Basic Multilingual Plane
        // counts as two.
        return StringUtil.fromInt(value.length());
    }
}
