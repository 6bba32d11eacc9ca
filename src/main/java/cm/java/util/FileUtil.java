/*
 * Small file helpers that report failure as false instead of throwing; closeQuietly returns
 * nothing and swallows close errors.
 */
package cm.java.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Creates the directory and its parents when missing; true when it exists afterwards.
     */
    public static boolean ensureDirectory(File dir) {
        // A regular file at dir makes both tests fail, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the parent directories and then the empty file; false on any failure.
     */
    public static boolean createFile(File file) {
        File parent = file.getParentFile();
        // A bare name has no parent, so no directory is created for it.
        if (parent != null && !ensureDirectory(parent)) {
            return false;
        }
        try {
            // An existing regular file counts as success and is left untouched; an existing
            // directory of that name gives false.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies src over dest; false when src can't be read or dest can't be written.
     */
    public static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Opening dest truncates it, so a failure midway leaves it partly written.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed whether the copy finished or not; a stream still null after
            // a failed open is skipped.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
