/*
 * Reads one string preference through the app's ContentResolver instead of opening the preferences
 * file directly, and falls back to a default value when no row comes back.
 */
package cm.android.atmodule.util.prefs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cm.android.atmodule.util.CommonUtils;

public class PreferenceReader {

    private static int getValueColumnIndex(Cursor cursor) {
        return cursor.getColumnIndex("value");
    }

    public static String getString(Context context, String fileName
            , String key, String defValue) {
        Uri uri = PreferenceProvider.buildUri(
                PreferenceProvider.getConfig(context).fileName, fileName, key, 2);
        // A null cursor or an empty result both lead to defValue, and the finally block closes the
        // cursor even when a value is returned.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(getValueColumnIndex(cursor));
            }

        } finally {
            CommonUtils.closeCursor(cursor);
        }
        return defValue;
    }

}
