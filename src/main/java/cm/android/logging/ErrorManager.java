/*
 * Sends failures inside the logging code to the internal log, naming the failure kind by its
 * numeric code.
 */
package cm.android.logging;

public class ErrorManager {

	private static final String[] errorNames = {
		"GENERIC_FAILURE",
		"WRITE_FAILURE",
		"FLUSH_FAILURE",
		"CLOSE_FAILURE",
		"OPEN_FAILURE",
		"FORMAT_FAILURE"
	};

	/**
	 * The code indexes errorNames, so it must be 0 to 5; a null message or exception prints as
	 * "null".
	 */
	public void reportError(String message, Exception t, int code) {
		LogUtils.logInternal(
				"ErrorManager: " + errorNames[code] + "message - " + (message == null ? "null" : message) + "Exception - " +  (t == null ? "null" : t.getMessage()),
				t);
	}

}
