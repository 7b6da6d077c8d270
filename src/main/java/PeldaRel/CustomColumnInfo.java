/*
 * Pairs a column name with its internal type; both fields start as null.
 */
package PeldaRel;

class CustomColumnInfo {
    String columnName;
    String internalType;
}
