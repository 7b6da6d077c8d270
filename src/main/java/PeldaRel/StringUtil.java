package PeldaRel;

import java.util.Vector;

/**
 * Static string helpers shared by the driver classes.
 */
class StringUtil {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String fromInt(int value) {
        return Integer.toString(value);
    }

    public static String getClassName(Object obj) {
        return obj.getClass().getSimpleName();
    }

    /**
     * "true" and "false" in any case; anything else, null included, gives the default.
     */
    public static boolean parseBoolean(String value, boolean def) {
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return def;
    }

    public static int parseInt(String value) {
        return Integer.parseInt(value.trim());
    }

    /**
     * Splits on every occurrence of the separator, keeping empty parts.
     */
    public static String[] split(String value, char separator) {
        Vector<String> parts = new Vector<String>();
        int start = 0;
        for (int i = value.indexOf(separator); i >= 0; i = value.indexOf(separator, start)) {
            parts.add(value.substring(start, i));
            start = i + 1;
        }
        parts.add(value.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Every character that is not a letter, digit or '_' becomes '_'.
     */
    public static String toIdentifier(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
