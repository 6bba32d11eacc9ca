/*
 * Wraps a ContentResolver for one content Uri and a fixed projection. Subclasses get query, upsert
 * and delete on that table.
 */
package cm.android.common.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Rows of one table, reached through its provider at contentUri.
 */
public class BaseDao {

    private final Uri contentUri;
    private final String[] projection;
    private final Context context;

    public BaseDao(Uri contentUri, String[] projection, Context context) {
        this.contentUri = contentUri;
        this.projection = projection;
        this.context = context;
    }

    private ContentResolver resolver() {
        // Fetched from the context on each call rather than stored.
        return context.getContentResolver();
    }

    protected Cursor query(String selection, String[] selectionArgs, String sortOrder) {
        // Every query uses the projection given at construction. The caller owns the returned
        // cursor and must close it, for example with DBUtil.closeQuietly.
        return resolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Updates the rows the selection matches, or inserts values when it matches none.
     */
    protected void upsert(ContentValues values, String selection, String[] selectionArgs) {
        // If update changes 0 rows because the selection matched nothing, values is inserted as a
        // new row. If it matches 2 rows, both are overwritten and nothing is inserted.
        if (resolver().update(contentUri, values, selection, selectionArgs) <= 0) {
            resolver().insert(contentUri, values);
        }
    }

    protected int delete(String selection, String[] selectionArgs) {
        // Returns the number of rows the provider reports as deleted.
        return resolver().delete(contentUri, selection, selectionArgs);
    }
}
