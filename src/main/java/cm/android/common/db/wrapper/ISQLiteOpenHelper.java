/*
 * Hides how a database is opened, so providers work with any backing implementation.
 */
package cm.android.common.db.wrapper;

/**
 * Opens the database, creating or migrating its tables first.
 */
public interface ISQLiteOpenHelper {

    ISQLiteDatabase getDatabase();
}
