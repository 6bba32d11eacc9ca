/*
 * Carries the details of one available upgrade as plain public fields, with toString for logging.
 */
package cm.android.upgrade.model;

/**
 * 版本升级模型
 */
public final class UpgradeModel {

    /**
     * 类型
     */
    public int type;

    /**
     * 版本号
     */
    public int versionCode;

    /**
     * 版本名称
     */
    public String versionName;

    /**
     * 升级包地址
     */
    public String url;

    public String message;

    /**
     * 信息
     */
    public String notice;

    @Override
    public String toString() {
        // Both message and notice are printed under the label msg, message first.
        return "UpgradeModel{"
                + "type=" + type
                + ", versionCode=" + versionCode
                + ", versionName='" + versionName + '\''
                + ", url='" + url + '\''
                + ", msg='" + message + '\''
                + ", msg='" + notice + '\''
                + '}';
    }
}
