/*
 * Holds the upgrade server URL and the error and download-result codes that the upgrade module
 * shares.
 */
package cm.android.upgrade;

public final class UpgradeConfig {

    /**
     * 版更服务端请求链接，可通过 {@link UpgradeLauncher#setServerUrl(String)} 动态指定
     */
    static String serverUrl = "";

    public enum UpgradeError {

        SUCCESS(0),
        LOW_VERSION(1),
        SPACE(2),
        NET(3),
        IO(4),
        UNKNOWN(5),
        TYPE_ERROR(6),
        TIMEOUT(7),
        CANCEL(8),
        ONUPGRADING(9);

        private int code;

        UpgradeError(int code) {
            this.code = code;
        }
    }

    public enum DownloadResult {

        SUCCESS(0),
        SPACE(1),
        NET(2),
        IO(3),
        TIMEOUT(4),
        CANCEL(5),
        UNKNOWN(6);

        private int code;

        DownloadResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans the constants in order, and an unmatched code maps to UNKNOWN. For example,
         * fromCode(9) returns UNKNOWN rather than failing.
         */
        public static DownloadResult fromCode(int code) {

            for (DownloadResult type : values()) {
                if (type != null && type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Package-private; outside callers set the URL through UpgradeLauncher.setServerUrl. The value
     * is stored exactly as given, null included.
     */
    static void setServerUrl(String serverUrl) {
        UpgradeConfig.serverUrl = serverUrl;
    }

}
