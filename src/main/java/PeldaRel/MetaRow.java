package PeldaRel;

import java.util.Vector;

/**
 * An ordered list of name/value pairs; a name may repeat, its values counted from 1. Names match
 * without regard to case, and a name without a "prefix:" also matches a stored name that has one
 * (email finds netsuite:email), an exact match first.
 */
public class MetaRow {
    private Vector<String> names = new Vector<String>();
    private Vector<String> values = new Vector<String>();

    public MetaRow() {
    }

    public MetaRow(MetaRow other) {
        this.names.addAll(other.names);
        this.values.addAll(other.values);
    }

    private static boolean matches(String stored, String name, boolean exact) {
        if (stored.equalsIgnoreCase(name)) return true;
        int colon = stored.indexOf(':');
        return !exact && colon >= 0 && name.indexOf(':') < 0 && stored.substring(colon + 1).equalsIgnoreCase(name);
    }

    /**
     * Positions of the values stored under name: the exact matches, else the unprefixed ones.
     */
    private Vector<Integer> indexesOf(String name) {
        Vector<Integer> found = new Vector<Integer>();
        for (int pass = 0; pass < 2 && found.isEmpty(); pass++) {
            for (int i = 0; i < this.names.size(); i++) {
                if (matches(this.names.get(i), name, pass == 0)) found.add(i);
            }
        }
        return found;
    }

    public void add(String name, String value) {
        this.names.add(name);
        this.values.add(value);
    }

    /**
     * Replaces every value stored under exactly this name (in any case) with one value.
     */
    public void set(String name, String value) {
        for (int i = this.names.size() - 1; i >= 0; i--) {
            if (this.names.get(i).equalsIgnoreCase(name)) {
                this.names.remove(i);
                this.values.remove(i);
            }
        }
        this.add(name, value);
    }

    public String get(String name) {
        return this.getValueAt(name, 1);
    }

    public String getValue(String name) {
        return this.get(name);
    }

    public String getValueAt(String name, int index) {
        Vector<Integer> found = this.indexesOf(name);
        return index >= 1 && index <= found.size() ? this.values.get(found.get(index - 1)) : null;
    }

    public int countOf(String name) {
        return this.indexesOf(name).size();
    }

    /**
     * The distinct stored names that match the pattern; a '*' at its end matches any rest.
     */
    public String[] findKeys(String pattern) {
        boolean wild = pattern.endsWith("*");
        String start = wild ? pattern.substring(0, pattern.length() - 1) : pattern;
        Vector<String> keys = new Vector<String>();
        for (String stored : this.names) {
            String plain = start.indexOf(':') < 0 ? stored.substring(stored.indexOf(':') + 1) : stored;
            boolean hit = wild ? plain.toLowerCase().startsWith(start.toLowerCase()) : matches(stored, start, false);
            if (hit && !keys.contains(stored)) keys.add(stored);
        }
        return keys.toArray(new String[0]);
    }
}
