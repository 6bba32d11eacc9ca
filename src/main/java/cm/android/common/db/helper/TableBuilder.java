/*
 * Derives a CREATE TABLE statement from a contract class by reflection, reading static String
 * fields for the table and column names. The primary key column comes first, and the others follow
 * in the order getFields returns them.
 */
package cm.android.common.db.helper;

import cm.android.common.db.annotation.Column;
import cm.android.common.db.annotation.Id;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a table from a contract: the name from its PATH field, the columns from its @Column
 * fields (inherited ones included), the @Id column first as the primary key.
 */
public class TableBuilder {

    private final String tableName;
    /**
     * Insertion order is the column order used by build().
     */
    private final Map<String, String> columns = new LinkedHashMap<String, String>();

    public TableBuilder(Class contract) {
        try {
            // PATH must be a public static String field. If it is missing, the catch below turns
            // the failure into an IllegalArgumentException.
            tableName = (String) contract.getField("PATH").get(null);
            // Non-key columns are collected separately, so the key can go first whatever order
            // getFields returns.
            Map<String, String> others = new LinkedHashMap<String, String>();
            for (Field field : contract.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                if (field.isAnnotationPresent(Id.class)) {
                    // For example, an @Id field holding "_id" with @Column("INTEGER") maps to
                    // "INTEGER PRIMARY KEY". A repeated column name keeps the later definition.
                    columns.put((String) field.get(null), column.value() + " PRIMARY KEY");
                } else {
                    others.put((String) field.get(null), column.value());
                }
            }
            columns.putAll(others);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a contract: " + contract.getName(), e);
        }
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Column names mapped to their definitions, in table order.
     */
    public Map<String, String> getColumns() {
        // Returns the live map, not a copy, so callers must not change it.
        return columns;
    }

    public String build() {
        // For example, table item with columns _id and name gives CREATE TABLE item (_id INTEGER
        // PRIMARY KEY, name TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        String separator = "";
        for (Map.Entry<String, String> column : columns.entrySet()) {
            sql.append(separator).append(column.getKey()).append(' ').append(column.getValue());
            separator = ", ";
        }
        return sql.append(")").toString();
    }
}
