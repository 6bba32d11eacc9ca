/*
 * A checked exception that carries an integer error code along with the usual message and/or
 * cause. Each constructor passes the message and cause on to Exception and stores the code in an
 * immutable field.
 */
package cm.android.upgrade.download;

/**
 *升级异常类
 */
class UpgradeException extends Exception {
    private final int errorCode;

    public UpgradeException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public UpgradeException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public UpgradeException(int errorCode, String detailMessage, Throwable
            throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }
}
