/*
 * Classifies HTTP status codes: only 200 counts as success, and any code from 400 through 599
 * counts as an error.
 */
package cm.android.upgrade.download;

public class HttpStatus {

    public static final class Codes {

        public static boolean isOk(int statusCode) {
            return statusCode == 200;
        }

        public static boolean isErrorStatus(int statusCode) {
            return statusCode >= 400 && statusCode < 600;
        }
    }
}
