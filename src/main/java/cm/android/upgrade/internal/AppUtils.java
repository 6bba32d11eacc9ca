/*
 * Static helpers for the upgrade code: checking connectivity, closing resources, sending
 * in-process broadcasts, looking up package info and preparing download directories. Failures
 * mostly end in a log entry or a sentinel value instead of an exception. The exception is
 * `ensureDirectory`, which throws when given null.
 */
package cm.android.upgrade.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import cm.android.upgrade.UpgradeLog;

import java.io.Closeable;
import java.io.File;

/**
 * 常用的公共方法
 */
public final class AppUtils {

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network as well as when the active one is not
        // connected.
        return (info != null && info.isConnected());
    }

    /**
     * 关闭
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception e) {
            UpgradeLog.getLogger().error(e.getMessage(), e);
        }

    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static PackageInfo getPackageInfo(PackageManager manager, String
            packageName, int flag) {
        // Returns null when the package is not installed, so callers must check for it.
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager
                    .getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return packageInfo;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
        // Returns -1 as a sentinel when this app's own package info cannot be read.
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    private static boolean isExternalStorageMounted() {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!mounted) {
            UpgradeLog.getLogger().info("ExternalStorageState = " +
                    Environment.getExternalStorageState());
        }
        return mounted;
    }

    /**
     * 确保目录存在，不存在则创建
     */
    public static boolean ensureDirectory(final File directory) {
        // Only a null argument throws; every other failure is reported through the return value.
        if (directory == null) {
            throw new IllegalStateException("file == null");
        }

        boolean ok = true;

        // An existing plain file at this path counts as failure and is left as it is; it is not
        // replaced.
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                UpgradeLog.getLogger().error(directory.getAbsolutePath() + " " +
                        "already exists and is not a directory");
                ok = false;
            }
        } else if (!directory.mkdirs()) {
            UpgradeLog.getLogger().error("Unable to create directory: " +
                    directory.getAbsolutePath());
            ok = false;
        }

        return ok;
    }

    /**
     * 获取下载路径
     */
    public static File getDownloadDir(Context context, String
            downloadDirName) {
        File rootDir;
        // App-specific external storage is used when it is mounted; otherwise the internal files
        // directory is used.
        if (isExternalStorageMounted()) {
            rootDir = context.getExternalFilesDir(null);
        } else {
            rootDir = context.getFilesDir();
        }

        // A null name returns the root directory itself, with no subdirectory.
        if (downloadDirName != null) {
            rootDir = new File(rootDir, downloadDirName);
        }

        ensureDirectory(rootDir);
        return rootDir;
    }
}
