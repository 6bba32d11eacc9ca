/*
 * Maps each contract class to a Uri and a table at startup. Query, insert, update and delete then
 * look up the request's Uri and run the matching statement on the helper's database. Subclasses
 * supply the contract list and the open helper.
 */
package cm.android.common.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import cm.android.common.db.annotation.ContentUri;
import cm.android.common.db.helper.TableBuilder;
import cm.android.common.db.wrapper.ISQLiteDatabase;
import cm.android.common.db.wrapper.ISQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves each contract's table at the Uri of its @ContentUri field.
 */
public abstract class MyContentProvider extends ContentProvider {

    /**
     * A match returns the contract's index into tables. Unknown Uris give NO_MATCH, which is -1.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Kept in the same order as contractClasses(), so match code i names tables.get(i).
     */
    private final List<String> tables = new ArrayList<String>();
    private ISQLiteOpenHelper helper;

    public abstract ISQLiteOpenHelper openHelper(Context context);

    public abstract Class[] contractClasses();

    @Override
    public boolean onCreate() {
        for (Class contract : contractClasses()) {
            Uri uri = contentUri(contract);
            // The code is the list size taken before the add, so the first contract gets 0 and the
            // second gets 1.
            matcher.addURI(uri.getAuthority(), uri.getPath(), tables.size());
            tables.add(new TableBuilder(contract).getTableName());
        }
        // Created only after every Uri has been registered.
        helper = openHelper(getContext());
        return true;
    }

    private static Uri contentUri(Class contract) {
        try {
            // Searches only public fields, inherited ones included. The first annotated field
            // found is used.
            for (Field field : contract.getFields()) {
                if (field.isAnnotationPresent(ContentUri.class)) {
                    // Reads the field statically with a null target. A value that is not a Uri
                    // throws ClassCastException.
                    return (Uri) field.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No @ContentUri in " + contract.getName());
    }

    private String table(Uri uri) {
        int index = matcher.match(uri);
        // Any Uri outside the registered set makes every operation throw here.
        if (index < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return tables.get(index);
    }

    private ISQLiteDatabase db() {
        // Asks the helper for the database afresh on every call.
        return helper.getDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Callers cannot pass a group-by or having clause, as both are fixed to null.
        return db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(uri), values, selection, selectionArgs);
    }
}
