package cm.android.common.db.wrapper.cm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cm.android.common.db.BaseOpenHelper;
import cm.android.common.db.wrapper.ISQLiteDatabase;
import cm.android.common.db.wrapper.ISQLiteOpenHelper;

/**
 * A plain database over Android's SQLite; creation and version changes go to the BaseOpenHelper.
 */
public class OpenHelper extends SQLiteOpenHelper implements ISQLiteOpenHelper {

    /**
     * Holds the schema logic; this class only adapts between types.
     */
    private final BaseOpenHelper helper;

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                      BaseOpenHelper helper) {
        // name and version follow SQLiteOpenHelper's rules: a changed version triggers onUpgrade
        // or onDowngrade on the next open.
        super(context, name, factory, version);
        this.helper = helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        helper.onCreate(wrap(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        helper.onUpgrade(wrap(db), oldVersion, newVersion);
    }

    /**
     * Overriding this replaces the framework's default, which throws on a lower version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // BaseOpenHelper.onUpgrade hands a lower version on to its onDowngrade.
        helper.onUpgrade(wrap(db), oldVersion, newVersion);
    }

    @Override
    public ISQLiteDatabase getDatabase() {
        // Opens or creates the database as needed, running onCreate or the version callbacks
        // first, and wraps it in a new proxy on every call.
        return wrap(getWritableDatabase());
    }

    private static ISQLiteDatabase wrap(SQLiteDatabase db) {
        // Each call makes a new proxy over the same database object.
        return BaseOpenHelper.create(db, ISQLiteDatabase.class);
    }
}
