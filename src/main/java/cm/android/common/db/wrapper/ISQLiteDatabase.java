/*
 * Declares the SQLite database methods this db code uses, so it can run over either database
 * implementation through a forwarding proxy. Each signature must match the target class's method
 * exactly.
 */
package cm.android.common.db.wrapper;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The database calls the framework makes. BaseOpenHelper.create forwards each one by name to the
 * real database object (Android's or SQLCipher's), so each must be declared on that class.
 */
public interface ISQLiteDatabase {

    void execSQL(String sql);

    Cursor rawQuery(String sql, String[] selectionArgs);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy);

    /**
     * Returns the new row id, or -1 on failure, which MyContentProvider.insert relies on.
     */
    long insert(String table, String nullColumnHack, ContentValues values);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);
}
