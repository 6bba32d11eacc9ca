/*
 * Lets another process read one stored preference value through a ContentProvider. buildUri
 * encodes the file, key and a type code into the path. query opens that file through the config's
 * factory and returns a one-column cursor, or null when the key is absent. Every write method does
 * nothing.
 */
package cm.android.atmodule.util.prefs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Answers PreferenceReader with one row whose "value" column holds the string stored under a key.
 * The authority is the config's file name; the path is content://authority/file/key/type, and the
 * file is opened through the config's factory.
 */
public class PreferenceProvider extends ContentProvider {

    private static final String COLUMN_VALUE = "value";

    /**
     * Builds a new config on every call, including once per query.
     */
    public static PreferenceConfig getConfig(Context context) {
        return new PreferenceConfig.Builder(context).build();
    }

    public static Uri buildUri(String configFileName, String fileName, String key, int type) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(configFileName)
                .appendPath(fileName)
                .appendPath(key)
                .appendPath(String.valueOf(type))
                .build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A key that is not stored gives null, so the reader falls back to its default.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Path segment 0 is the file name and segment 1 the key. A Uri with fewer than two
        // segments makes get throw IndexOutOfBoundsException.
        SharedPreferences prefs = getConfig(getContext()).factory.open(getContext(), segments.get(0));
        String key = segments.get(1);
        if (!prefs.contains(key)) {
            return null;
        }
        // Capacity 1, since exactly one row is added.
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE}, 1);
        // The value is always read with getString, whatever the type segment says.
        cursor.addRow(new Object[]{prefs.getString(key, null)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type, and all writes below do nothing, so clients can only read through
        // this provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
