/*
 * Reports an upgrade check's result: either the available update model, or an error with its
 * request code.
 */
package cm.android.upgrade;

import cm.android.upgrade.model.UpgradeModel;

/**
 * <p/>
 * 定义请求升级结果的接口回调，通过接口结果判断是否需要开启下载
 * <p/>
 */

public interface CheckCallback {

    void onUpdateAvailable(UpgradeModel info);

    void onCheckFailed(UpgradeConfig.UpgradeError error, int requestCode);

}
