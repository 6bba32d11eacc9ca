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
     * Called once an APK file is available. versionCode arrives here as a String.
     */
    void onDownloaded(String versionName, String versionCode, File apk, boolean fromCache);

    boolean isDownloading();

}
