/*
 * Defines the logging severities as a fixed set of constants ordered by an int value, and maps
 * them to and from Android logcat priorities. parse reads a configured level name. fromValue and
 * toLogcatPriority translate the five real levels one to one with VERBOSE through ERROR.
 */
package cm.android.logging;

import android.util.Log;

public class Level {

	/**
	 * ALL and OFF sit at the int extremes, so every real level compares above ALL and below OFF.
	 */
	public static final Level ALL = new Level(Integer.MIN_VALUE, "ALL");

	public static final Level OFF = new Level(Integer.MAX_VALUE, "OFF");

	/**
	 * The real levels step by 10, so comparing getLevelValue orders them TRACE, DEBUG, INFO, WARN,
	 * ERROR.
	 */
	public static final Level TRACE = new Level(0, "TRACE");

	public static final Level DEBUG = new Level(10, "DEBUG");

	public static final Level INFO = new Level(20, "INFO");

	public static final Level WARN = new Level(30, "WARN");

	public static final Level ERROR = new Level(40, "ERROR");

	/**
	 * Set once at construction; getLevelValue exposes it for ordering and for the logcat mapping.
	 */
	private int levelValue;

	private String name;

	/**
	 * A private constructor makes the seven constants the only instances, so comparing by identity
	 * is enough.
	 */
	private Level(int levelValue, String name) {
		this.levelValue = levelValue;
		this.name = name;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * @return int
	 */
	public int getLevelValue() {
		return this.levelValue;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// equals is not overridden, so equality stays identity. A name-based hash agrees with that
		// because names are unique.
		return this.name.hashCode();
	}

	/**
	 * @param priority Android log priority
	 * @return Level
	 */
	public static Level fromValue(int priority) {
		// Only the five logcat priorities map to a level. ASSERT and any other value throw.
		switch (priority) {
		case Log.VERBOSE:
			return TRACE;
		case Log.DEBUG:
			return DEBUG;
		case Log.INFO:
			return INFO;
		case Log.WARN:
			return WARN;
		case Log.ERROR:
			return ERROR;
		default:
			// The message shows the rejected number, e.g. 7 for ASSERT.
			throw new IllegalArgumentException(priority
					+ " not a valid level value");
		}
	}
	
	/**
	 * @param level
	 * @return Android log priority
	 */
	public static int toLogcatPriority(Level level) {
		// ALL and OFF have no logcat priority, so passing them throws. A null level throws
		// NullPointerException.
		switch (level.getLevelValue()) {
		// The cases repeat the constants' numeric values, so a new level needs a case here as well
		// as in fromValue.
		case 0:
			return Log.VERBOSE;
		case 10:
			return Log.DEBUG;
		case 20:
			return Log.INFO;
		case 30:
			return Log.WARN;
		case 40:
			return Log.ERROR;
		default:
			throw new IllegalArgumentException(level
					+ " not a valid level value");
		}
	}

	/**
	 * @param levelStr
	 * @return Level
	 */
	public static Level parse(String levelStr) throws IllegalArgumentException {
		// Null, empty and unrecognized strings all give ALL, so a misspelled level enables every
		// level instead of failing. Matching ignores case.
		if (LogUtils.isNullOrEmpty(levelStr))
			return Level.ALL;
		
		levelStr = levelStr.toUpperCase();
		if (levelStr.equals("OFF"))
			return Level.OFF;
		
		if (levelStr.equals("TRACE"))
			return Level.TRACE;
		
		if (levelStr.equals("DEBUG"))
			return Level.DEBUG;
		
		if (levelStr.equals("INFO"))
			return Level.INFO;
		
		if (levelStr.equals("WARN"))
			return Level.WARN;
		
		if (levelStr.equals("ERROR"))
			return Level.ERROR;
		
		// "ALL" itself also ends here, since it has no branch of its own.
		return Level.ALL;
	}

}
