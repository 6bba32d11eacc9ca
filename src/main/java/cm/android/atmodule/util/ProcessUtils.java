/*
 * Finds the current process name by trying several sources in turn and moving on whenever one
 * gives null or "". Two sources read a cmdline file under /proc through readCmdline and
 * readFileText. The last source scans ActivityManager's running processes for this pid. The local
 * closeQuietly drops checked close errors without logging them.
 */
package cm.android.atmodule.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class ProcessUtils {

    /**
     * From API 28 asks Application.getProcessName() first. Then tries /proc/self/cmdline, then
     * /proc/<pid>/cmdline, then the ActivityManager process list; an empty result moves on to the
     * next source.
     */
    public static String getProcessName(Context context) {
        // Below API 28 the call is skipped and the chain starts from null.
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (TextUtils.isEmpty(processName)) {
            processName = getSelfCmdline();
        }
        if (TextUtils.isEmpty(processName)) {
            processName = getPidCmdline();
        }

        if (TextUtils.isEmpty(processName)) {
            processName = getRunningProcessName(context);
        }

        // Returns "" when no source yields a name.
        return processName;
    }

    public static String getSelfCmdline() {
        // /proc/self resolves to whichever process reads it.
        return readCmdline("self");
    }

    public static String getPidCmdline() {
        return readCmdline(Process.myPid());
    }

    /**
     * Builds /proc/<pid>/cmdline, e.g. pid 1234 gives /proc/1234/cmdline. A missing, unreadable or
     * empty file yields "".
     */
    private static String readCmdline(Object pid) {
        //noinspection StringBufferReplaceableByString
        String text = readFileText(new File(new StringBuilder()
                .append("/proc/")
                .append(pid)
                .append("/cmdline")
                .toString()));
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // Arguments in cmdline are separated by NUL bytes; trim also strips the trailing NUL
        // because it is below space, but NULs between arguments remain.
        return text.trim();
    }

    private static String getRunningProcessName(Context context) {
        final int pid = Process.myPid();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The first entry with this pid decides: its name is returned, or "" if that name is null.
        // No match gives "".
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                final String process = info.processName;
                return process == null ? "" : process;
            }
        }

        return "";
    }

    /**
     * Returns null for a null file, a missing path or anything that is not a regular file, and
     * also when reading fails.
     */
    private static String readFileText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String separator = "";
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are rejoined with "\n" but the final line break is lost, e.g. "a\nb\n" reads
            // back as "a\nb".
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(separator).append(line);
                separator = "\n";
            }

            return stringBuilder.toString();
        } catch (IOException e) {
            // ignore exception here
        } finally {
            closeQuietly(reader);
        }

        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignore) {
        }
    }
}
