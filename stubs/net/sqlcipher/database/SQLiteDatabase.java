/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the members SecureOpenHelper
 * and the ISQLiteDatabase proxy call). SQLCipher is served on Maven Central as
 * net.zetetic:android-database-sqlcipher, but its engine is an Android-only native library that
 * cannot load in the JVM, so this stand-in runs the same calls on Android's SQLite. It does not
 * encrypt: the file it writes is a plain SQLite database.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The engine is Android's own SQLite here, so there is no native library to load.
     */
    public static synchronized void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Only passed along (as null) by the callers; the stand-in makes its own cursors.
     */
    public interface CursorFactory {
    }
}
