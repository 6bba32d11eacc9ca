/*
 * Reports whether shared storage is mounted for writing and builds File paths for public and
 * app-private directories.
 */
package cm.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtil {

    private StorageUtil() {
    }

    public static boolean isMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as not mounted here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A directory of that name at the root of the shared external storage.
     */
    public static File getPublicDirectory(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * The app's own external files directory of that name, or the internal one when there is none.
     */
    public static File getAppFilesDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        // The internal fallback is only a path; nothing here creates that directory.
        return dir != null ? dir : new File(context.getFilesDir(), name);
    }
}
