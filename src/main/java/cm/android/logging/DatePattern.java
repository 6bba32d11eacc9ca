/*
 * Holds the default date pattern for log file name suffixes, read by LogConfig.Builder.
 */
package cm.android.logging;

public class DatePattern {
	
	public static String datePattern = "yyyy-MM-dd";

}
