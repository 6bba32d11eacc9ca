/*
 * Collects small static helpers for the logging code: reporting its own errors to logcat under one
 * tag, reading the clock, formatting dates, testing strings, closing streams quietly and preparing
 * a log folder.
 */
package cm.android.logging;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the logging package. Its own failures go straight to logcat, never through the
 * loggers it serves.
 */
public final class LogUtils {

	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	public static void logError(String message, Throwable t) {
		Log.e(TAG, message, t);
	}

	public static void logInternal(String message, Throwable t) {
		Log.w(TAG, message, t);
	}

	/**
	 * The single clock source for the logging code, and now builds its Date from it.
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static Date now() {
		return new Date(currentTimeMillis());
	}

	/**
	 * A new SimpleDateFormat per call, so callers on any thread can share this.
	 */
	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Same test as isNullOrEmpty: only a zero length counts, so a blank string such as " " is not
	 * empty.
	 */
	public static boolean isEmpty(String value) {
		return isNullOrEmpty(value);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Creates the folder if it is missing.
	 *
	 * @return whether the folder exists and can be written
	 */
	public static boolean checkDirectory(File dir) {
		if (!dir.exists()) {
			// The mkdirs result is not needed, since the check below reports whether the folder
			// ended up usable, even when another thread created it first.
			dir.mkdirs();
		}
		return dir.isDirectory() && dir.canWrite();
	}
}
