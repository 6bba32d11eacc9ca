package cm.android.upgrade.download;

import android.content.Context;

import cm.android.upgrade.UpgradeHost;

import java.io.File;

/**
 * 升级下载控制
 */
public interface UpgradeController {

    /**
     * 初始化
     */
    void init(Context applicationContext);

    /**
     * 释放
     */
    void release();

    void setInstaller(UpgradeHost installer);

    /**
     * Downloads the APK at url into apk; md5, when given, is checked once it is done, and
     * showNotify puts the progress in a notification.
     */
    void download(String url, String md5, File apk, boolean showNotify);

    boolean isDownloading();

}
