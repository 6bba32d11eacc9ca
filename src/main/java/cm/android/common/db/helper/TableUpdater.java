/*
 * Schema migration helpers for contract tables. One rebuilds a table and loses its rows; the other
 * adds new columns in place.
 */
package cm.android.common.db.helper;

import android.database.Cursor;

import cm.android.common.db.DBUtil;
import cm.android.common.db.LogUtil;
import cm.android.common.db.wrapper.ISQLiteDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TableUpdater {

    private TableUpdater() {
    }

    /**
     * Drops the builder's table with its rows and creates it anew.
     */
    public static void reCreateTable(ISQLiteDatabase db, TableBuilder builder) {
        // IF EXISTS lets this run on a database where the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + builder.getTableName());
        db.execSQL(builder.build());
    }

    /**
     * Adds the contract's columns that its table lacks, keeping the rows; creates a missing table.
     */
    public static void addMissingColumns(ISQLiteDatabase db, Class contract) {
        TableBuilder builder = new TableBuilder(contract);
        Set<String> existing = new HashSet<String>();
        // table_info yields one row per column, and no rows for a table that does not exist.
        Cursor c = db.rawQuery("PRAGMA table_info(" + builder.getTableName() + ")", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            DBUtil.closeQuietly(c);
        }
        // No columns means the table does not exist, so the full create statement runs instead of
        // any alters.
        if (existing.isEmpty()) {
            db.execSQL(builder.build());
            return;
        }
        for (Map.Entry<String, String> column : builder.getColumns().entrySet()) {
            // Only adds columns. Columns removed from the contract, or whose type changed, are
            // left as they are.
            if (!existing.contains(column.getKey())) {
                LogUtil.getLogger().info("add column {} to {}", column.getKey(), builder.getTableName());
                // Existing rows get NULL in the new column unless its definition has a default.
                db.execSQL("ALTER TABLE " + builder.getTableName() + " ADD COLUMN "
                        + column.getKey() + " " + column.getValue());
            }
        }
    }
}
