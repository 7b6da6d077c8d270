/*
 * Plain holder of five package-visible string fields for one table, without methods.
 */
package PeldaRel;

class TableInfo {
    String tableName;
    String prefix;
    String joinKey;
    String searchName;
    String searchType;
}
