/*
 * Finds the current process name, first from the bytes of /proc/self/cmdline and, if that yields
 * an empty string, from the ActivityManager's running-process list matched by pid. File reading
 * copies the whole file through an 8 KB buffer into memory. Any IOException becomes null, which
 * getCmdlineName turns into an empty string, so callers never see an exception from a read
 * failure.
 */
package cm.android.atcraft.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class ProcessUtils {

    public static String getProcessName(final Context context) {
        final String result = getCmdlineName();
        if (TextUtils.isEmpty(result)) {
            return getActivityProcessName(context);
        }
        return result;
    }

    public static String getCmdlineName() {
        final byte[] data = readFile(new File("/proc/self/cmdline"));
        if (data == null) {
            return "";
        }
        // The bytes are decoded with the platform default charset; trim() then drops the trailing
        // NUL terminator, since it strips every leading and trailing char at or below U+0020,
        // while NULs between arguments stay in the string.
        final String processName = new String(data);
        if (TextUtils.isEmpty(processName)) {
            return "";
        }
        return processName.trim();
    }

    private static String getActivityProcessName(final Context context) {
        final int pid = android.os.Process.myPid();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // The first entry whose pid equals this process's wins; a null name or no match at all
        // yields an empty string.
        for (final ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid) {
                return (info.processName == null) ? "" : info.processName;
            }
        }
        return "";
    }

    private static byte[] readFile(final File file) {
        if ((file == null) || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            final int bufferSize = 8 * 1024;
            in = new BufferedInputStream(new FileInputStream(file));
            bos = new ByteArrayOutputStream(bufferSize);
            copyStream(in, bos, bufferSize);
            return bos.toByteArray();
        } catch (final IOException e) {
            // A read failure gives null, the same as a missing file, so the caller cannot tell the
            // two apart.
            return null;
        } finally {
            // The output is closed before the input; a stream left null because opening failed is
            // skipped, checked close errors are swallowed and runtime ones propagate.
            closeQuietly(bos);
            closeQuietly(in);
        }
    }
    
    private static void copyStream(final InputStream in, final OutputStream out,
        final int bufferSize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        int amt;
        while ((amt = in.read(buffer)) != -1) {
            out.write(buffer, 0, amt);
        }
    }

    private static void closeQuietly(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (final RuntimeException rethrown) {
            throw rethrown;
        } catch (final Exception ignored) {
        }
    }
}
