/*
 * Detects a fresh install, upgrade or downgrade. It compares the version code saved in AtCore's
 * preferences with the installed package's code, calls the matching listener method, then saves
 * the installed code for the next run.
 */
package cm.android.atcore.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import cm.android.atcore.AtCore;
import cm.android.util.PackageUtil;

/**
 * Compares the version code stored by the last run with the installed one, tells the listener,
 * and stores the installed one. AtCore.init must have run.
 */
public final class DataVersionUpgrader {
    private static final String KEY_VERSION = "data.versionCode";

    public static void upgrade(Context context, UpgradeListener listener) {
        SharedPreferences preferences = AtCore.getPreferences();
        int versionNow = PackageUtil.getVersionCode(context);
        if (!preferences.contains(KEY_VERSION)) {
            listener.onFreshInstall(versionNow);
        } else {
            // The default value is never used, because the key is known to exist here. Equal
            // versions fall through with no callback.
            int oldVersion = preferences.getInt(KEY_VERSION, versionNow);
            if (oldVersion < versionNow) {
                listener.onUpgrade(oldVersion, versionNow);
            } else if (oldVersion > versionNow) {
                listener.onDowngrade(oldVersion, versionNow);
            }
        }
        // Runs after the callback on every path. A listener that throws therefore leaves the old
        // value in place, and the same callback fires again on the next run.
        preferences.edit().putInt(KEY_VERSION, versionNow).apply();
    }

    public interface UpgradeListener {
        void onUpgrade(int oldVersion, int newVersion);

        void onDowngrade(int oldVersion, int newVersion);

        void onFreshInstall(int versionNow);
    }
}
