/*
 * Opens an SQLCipher database encrypted with the subclass's password and sends its lifecycle
 * callbacks to a shared BaseOpenHelper. Every raw SQLiteDatabase is wrapped into an
 * ISQLiteDatabase through BaseOpenHelper.create before the helper or a caller sees it, so schema
 * code is written once against the interface. Subclasses supply getPassword, and getDatabase opens
 * the database, creating or migrating it first when needed, on each call.
 */
package cm.android.common.db.wrapper.secure;

import android.content.Context;

import cm.android.common.db.BaseOpenHelper;
import cm.android.common.db.wrapper.ISQLiteDatabase;
import cm.android.common.db.wrapper.ISQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * An encrypted database over SQLCipher, keyed with getPassword(); creation and version changes go
 * to the BaseOpenHelper.
 */
public abstract class SecureOpenHelper extends SQLiteOpenHelper implements ISQLiteOpenHelper {

    private final BaseOpenHelper helper;

    public SecureOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version, BaseOpenHelper helper) {
        super(context, name, factory, version);
        // The native SQLCipher libraries must be loaded before any database is opened, and loading
        // them in the constructor covers every later getDatabase call.
        SQLiteDatabase.loadLibs(context);
        this.helper = helper;
    }

    public abstract String getPassword();

    @Override
    public void onCreate(SQLiteDatabase db) {
        helper.onCreate(wrap(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        helper.onUpgrade(wrap(db), oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // BaseOpenHelper.onUpgrade hands a lower version on to its onDowngrade.
        helper.onUpgrade(wrap(db), oldVersion, newVersion);
    }

    @Override
    public ISQLiteDatabase getDatabase() {
        return wrap(getWritableDatabase(getPassword()));
    }

    private static ISQLiteDatabase wrap(SQLiteDatabase db) {
        return BaseOpenHelper.create(db, ISQLiteDatabase.class);
    }
}
