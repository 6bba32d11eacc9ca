/*
 * Drives each upgrade round. It runs throttled checks through the host, then uses the returned
 * model to decide whether to install an apk already on disk, show a dialog, download silently or
 * only show a toast. Before handing a downloaded apk to the host, it has the signature checked.
 * Host callbacks store the model in pendingInfo and post coded messages to a handler created in
 * init, so toasts, dialogs and hand-offs run on the thread that called init. Failed checks and
 * finished downloads go through UpgradeScheduler, whose completion callback starts a new check
 * once the download directory is usable.
 */
package cm.android.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import cm.android.upgrade.download.UpgradeController;
import cm.android.upgrade.download.UpgradeDownloader;
import cm.android.upgrade.internal.AppUtils;
import cm.android.upgrade.model.UpgradeModel;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p/>
 * 升级模块主模块，该模块的方法作为升级功能子模块直接供应用调用
 * 升级启动主要分为以下几种情况：
 * <p/>
 * 1.定时检查 {@link UpgradeWorker#startScheduler(UpgradeConfig.DownloadResult)}
 * .点击检查更新 {@link UpgradeWorker#checkUpdate(String, int)}
 * <p/>
 * 2.弹框点击对应操作，更新下载文件，弹安装文件校验签名
 * {@link UpdateDialogActivity}
 */

public final class UpgradeWorker {


    private Context context;

    /**
     * Time of the last check that reached the host, in epoch milliseconds; the starting value of 0
     * lets the first check through.
     */
    private long lastCheckTime = 0;

    /**
     * Bound to the looper of the thread that calls init, so every toast, dialog and hand-off runs
     * on that thread.
     */
    private Handler handler;

    //apk存放目录，安装文件在该目录下查找判断
    private File apkDir;

    //下载的升级安装包
    private File apkFile;

    //下载辅助处理类
    private UpgradeController downloader;

    private UpgradeHost host;

    private AtomicBoolean checking = new AtomicBoolean(false);

    /**
     * Model from the latest onUpdateAvailable call. Message 1 and tryInstallDownloaded read it
     * later; it is not carried in the message itself.
     */
    private UpgradeModel pendingInfo = null;


    private void sendMessage(int what, Object obj) {

        // Queued messages with the same code are dropped first, so only the newest of each kind is
        // delivered. For example, two quick failures give one error toast if the first has not
        // been handled yet.
        handler.removeMessages(what);
        handler.obtainMessage(what, obj).sendToTarget();
    }

    private void sendEmptyMessage(int what) {

        sendMessage(what, null);
    }

    public interface Md5Callback {

        void onMd5Checked(boolean matched);
    }


    void init(Context context, UpgradeHost host) {

        this.context = context.getApplicationContext();
        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        // 检查失败
                        showError((UpgradeConfig.UpgradeError) msg.obj);
                        break;

                    case 1:
                        // 有可用更新
                        Bundle bundle = (Bundle) msg.obj;
                        boolean hasDialog = bundle.getBoolean("hasDialog");
                        boolean hasToast = bundle.getBoolean("hasToast");
                        // A missing clientType defaults to 0, which selects the standard dialog; 1
                        // selects the HJBP dialog.
                        int clientType = bundle.getInt("clientType", 0);

                        handleUpdateInfo(pendingInfo, hasDialog, hasToast, clientType);
                        break;

                    case 3:
                        // 签名校验通过
                        UpgradeWorker.this.host.setChannel(apkFile.getAbsolutePath());
                        break;

                    case 4:
                        // 签名校验失败
                        Toast.makeText(context, context.getString(R.string.upgrade_check_md5_tip),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        //toast查询提示消息
                        String action = (String) msg.obj;
                        // Message 7 is posted for every check, but the query tip is shown only for
                        // explicit ones.
                        if (isExplicitAction(action)) {
                            Toast.makeText(context, context.getString(R.string.upgrade_query_tip),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };

        // The downloader must exist before attachHost hands it the host as installer. The host
        // must be attached before resolveApkDir reads the cache directory, so host must be
        // non-null here.
        this.downloader = new UpgradeDownloader();
        this.downloader.init(this.context);
        attachHost(host);

        this.apkDir = resolveApkDir();
        // The apk is always saved and looked up as update.apk in that directory.
        this.apkFile = new File(apkDir, "update.apk");
    }

    private File resolveApkDir() {
        //版更沙盒模式直接从cache路径下读取
        File sandBoxCache = host.getCacheDir();
        if (sandBoxCache != null) {
            return sandBoxCache;
        }
        //使用默认下载目录
        return AppUtils.getDownloadDir(context, null);
    }


    void release() {
        // Stops the scheduler first, while context is still set; after release, the worker needs
        // init again.
        UpgradeScheduler.getInstance().stop(context);
        this.downloader.release();
        this.downloader = null;
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        this.host = null;
        this.context = null;
        this.apkFile = null;
        this.apkDir = null;
    }


    private void attachHost(UpgradeHost host) {
        // The first non-null host wins, and later calls are ignored while one is attached.
        if (this.host == null && host != null) {

            this.host = host;
            this.downloader.setInstaller(this.host);
        }
    }


    void checkUpdate(final String action, final int clientType) {

        // Posted before the throttle check, so an explicit request still shows the query tip even
        // when the check itself is skipped.
        sendMessage(7, action);
        // Checks less than 5 seconds apart, or made during a download, are skipped. For example, a
        // last check at 10000 ms and a call at 13000 ms give 3000 < 5000, so nothing reaches the
        // host.
        boolean intervalPassed = System.currentTimeMillis() - lastCheckTime >= 5000L;
        if (intervalPassed && !downloader.isDownloading()) {
            // Stamped before the host is called, so a failed check still counts toward the
            // interval.
            lastCheckTime = System.currentTimeMillis();

            CheckCallback callback = new CheckCallback() {

                @Override
                public void onUpdateAvailable(UpgradeModel info) {
                    pendingInfo = info;
                    Bundle bundle = new Bundle();
                    // Dialogs are allowed for every action except UPGRADE_IMPLICT, while toasts
                    // are allowed only for the explicit action.
                    bundle.putBoolean("hasDialog", shouldShowDialog(action));
                    bundle.putBoolean("hasToast", isExplicitAction(action));
                    bundle.putInt("clientType", clientType);
                    sendMessage(1, bundle);
                }

                @Override
                public void onCheckFailed(UpgradeConfig.UpgradeError error, int requestCode) {
                    //检查失败，开始定时机制
                    UpgradeScheduler.getInstance().start(context, downloadListener);
                    // Every failure restarts the scheduler, but only an explicit check shows the
                    // error to the user.
                    if (!isExplicitAction(action)) {
                        return;
                    }
                    sendMessage(2, error);
                }
            };

            host.checkUpgrade(callback);
        }
    }

    /**
     * Returns true when a valid update.apk for this version is already on disk and has been passed
     * on. With no notice, the apk goes straight to setChannel. Otherwise it goes to host signature
     * verification, whose result arrives later as message 3 or 4. The notice is read from
     * pendingInfo, so that field must hold the model being handled.
     */
    private boolean tryInstallDownloaded(int versionCodeRemote) {
        boolean isAppReady = isDownloadedApkValid(versionCodeRemote);
        UpgradeLog.getLogger().info("isAppReady = {}", isAppReady);
        if (isAppReady) {
            String md5 = pendingInfo.notice;
            if (!TextUtils.isEmpty(md5)) {
                host.verifySignature(this.apkFile.getAbsolutePath(), md5, new Md5Callback() {

                    @Override
                    public void onMd5Checked(boolean matched) {
                        UpgradeLog.getLogger().info("checkAppMD5 = {}", matched);
                        if (matched) {
                            sendEmptyMessage(3);
                        } else {
                            if (apkFile.exists()) {
                                // A mismatched apk is deleted so the next round will not treat it
                                // as ready.
                                apkFile.delete();
                            }
                            sendEmptyMessage(4);
                            UpgradeLog.getLogger().info("cacel install cause of md5 error.");
                        }
                    }
                });
            } else {
                UpgradeLog.getLogger().debug("md5 is null");
                host.setChannel(this.apkFile.getAbsolutePath());
            }
            return true;
        }
        return false;
    }

    public void handleUpdateInfo(UpgradeModel info, boolean hasDialog, boolean hasToast, int
            clientType) {
        int versionCodeRemote = info.versionCode;
        int updateTypeRemote = info.type;
        // A version that is not newer is never offered; only an explicit check says so.
        if (!isNewerThanLocal(versionCodeRemote)) {
            // An equal version code counts as not newer, so checking for the installed version
            // shows LOW_VERSION only on explicit checks.
            if (hasToast) {
                showError(UpgradeConfig.UpgradeError.LOW_VERSION);
            }
            return;
        }

        switch (updateTypeRemote) {

            // Type 0 never downloads; explicit checks show the server message, or a default text
            // when it is empty.
            case 0:
                //仅在显式检查时提示
                if (hasToast) {
                    Toast.makeText(context, TextUtils.isEmpty(info.message) ? context.getString(R.string
                            .upgrade_fail_low_version) : info.message, Toast.LENGTH_SHORT).show();
                }
                break;

            // Type 1 with the UPGRADE_IMPLICT action (no dialog, no toast) downloads silently. Any
            // other action shows a dialog, unless an apk that was already ready has been handed
            // on.
            case 1:
                //无弹窗且无提示时直接下载
                if (tryInstallDownloaded(versionCodeRemote)) {
                    break;
                }

                if (hasDialog || hasToast) {
                    if (clientType == 1) {
                        showUpdateDialogHJBP(info, updateTypeRemote);
                    } else {
                        showUpdateDialog(info, updateTypeRemote);
                    }
                } else {
                    downloadApk(info.url, info.notice);
                }
                break;

            case 2:
                //仅在有弹窗或提示时处理
                if (tryInstallDownloaded(versionCodeRemote)) {
                    break;
                }

                // Type 2 never downloads silently; with the UPGRADE_IMPLICT action, only an apk
                // already on disk is used.
                if (hasDialog || hasToast) {
                    if (clientType == 1) {
                        showUpdateDialogHJBP(info, updateTypeRemote);
                    } else {
                        showUpdateDialog(info, updateTypeRemote);
                    }
                }
                break;

            // Unknown update types are ignored.
            default:

                break;
        }
    }

    /**
     * The file on disk is accepted only when it parses as an apk whose versionCode is newer than
     * the installed one and equal to the remote one; anything else is deleted. For example,
     * installed 10, remote 12 and a file on disk at 11 fail the equality test, so update.apk is
     * removed.
     */
    private boolean isDownloadedApkValid(int versionCodeRemote) {
        boolean exists = this.apkFile.exists();
        UpgradeLog.getLogger().info("exist = " + exists);
        if (!exists) {
            return false;
        }
        UpgradeLog.getLogger().error("update.apk size = {} ", this.apkFile.length());
        PackageInfo localPackInfo = this.context.getPackageManager()
                .getPackageArchiveInfo(this.apkFile.getAbsolutePath(), 0);
        UpgradeLog.getLogger().info("info = {}", localPackInfo);

        if (localPackInfo == null) {
            return false;
        }
        UpgradeLog.getLogger().info("info.versionCode = {}, versionCodeRemote = {}", localPackInfo
                .versionCode, versionCodeRemote);

        //update.apk与 Server请求回来的最新版本能匹配，直接安装该apk对应版本
        if (isNewerThanLocal(localPackInfo.versionCode) && localPackInfo.versionCode == versionCodeRemote) {
            return true;
        }
        this.apkFile.delete();
        return false;
    }


    private void showUpdateDialog(UpgradeModel info, int updateType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", updateType);
        bundle.putString("msg", info.message);
        bundle.putString("url", info.url);
        bundle.putString("apkSignature", info.notice);
        bundle.putString("versionName", info.versionName);
        bundle.putInt("versionCode", info.versionCode);
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // NEW_TASK is needed because context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Same extras and flags as showUpdateDialog, but opens UpdateDialogHJBPActivity; used when
     * clientType is 1.
     */
    private void showUpdateDialogHJBP(UpgradeModel info, int updateType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", updateType);
        bundle.putString("msg", info.message);
        bundle.putString("url", info.url);
        bundle.putString("apkSignature", info.notice);
        bundle.putString("versionName", info.versionName);
        bundle.putInt("versionCode", info.versionCode);

        Intent intent = new Intent(context, UpdateDialogHJBPActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isNewerThanLocal(int remoteVersionCode) {
        return remoteVersionCode > AppUtils.getVersionCode(context);
    }

    public void checkDirectory() {
        boolean read = apkDir.canRead();
        boolean write = apkDir.canWrite();
        boolean exec = apkDir.canExecute();
        // All three permissions are required; only then does UpgradeLauncher start another
        // implicit check.
        if (read && write && exec) {
            // 路径权限正常
            UpgradeLauncher.startImplicit(context);
            return;
        }
        UpgradeLog.getLogger().error("dir exception dir = {}, read = {}, write = {}, execute = {}",
                apkDir.getAbsolutePath(), read, write, exec);
        Toast.makeText(context, R.string.filesystem_error, Toast.LENGTH_SHORT).show();
    }

    public void cancelDownload() {
        UpgradeScheduler.getInstance().resetRetryDelay();
    }

    /**
     * Scheduler completion leads to checkDirectory, which starts the next check if the directory
     * is usable.
     */
    private UpgradeScheduler.UpgradeCallback downloadListener = new UpgradeScheduler.UpgradeCallback() {

        @Override
        public void onComplete() {
            checkDirectory();
        }
    };

    public void startScheduler(UpgradeConfig.DownloadResult downloadResult) {
        UpgradeScheduler.getInstance().start(context, downloadListener);
    }

    public void showError(UpgradeConfig.UpgradeError error) {
        // SUCCESS, SPACE, IO and CANCEL have no message of their own and fall through to the
        // generic title text.
        switch (error) {
            case LOW_VERSION:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_low_version), Toast.LENGTH_SHORT)
                        .show();
                break;
            case UNKNOWN:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_unknown), Toast.LENGTH_SHORT).show();
                break;
            case TYPE_ERROR:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_type), Toast.LENGTH_SHORT).show();
                break;
            case TIMEOUT:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_timeout), Toast.LENGTH_SHORT).show();
                break;
            case NET:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_net, 5000), Toast
                        .LENGTH_SHORT)
                        .show();
                break;

            case ONUPGRADING:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_onupgrading), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(context, context.getString(R.string.upgrade_fail_title), Toast.LENGTH_SHORT).show();
        }
    }

    public void downloadApk(String downloadLink, String apkSign) {
        downloadApkOpt(downloadLink, apkSign, false);
    }

    public void downloadApkOpt(String downloadLink, String apkSign, boolean showNotify) {
        // Only http or https links pass; any other link is ignored without feedback.
        if (!URLUtil.isNetworkUrl(downloadLink)) {
            return;
        }
        // The target is always apkFile, where isDownloadedApkValid later looks for it.
        this.downloader.download(downloadLink, apkSign, apkFile, showNotify);
    }

    private boolean isExplicitAction(String action) {
        UpgradeLog.getLogger().info("hasToast action = {}", action);
        // Putting the constant first in equals means a null action is simply treated as not
        // explicit.
        if ("cm.android.upgrade.intent.action.UPGRADE_EXPLICT".equals(action)) {
            return true;
        }
        return false;
    }

    private boolean shouldShowDialog(String action) {
        UpgradeLog.getLogger().info("hasDialog action = {}", action);
        // A null action and UPGRADE_IMPLICT_DIALOG both allow a dialog; only UPGRADE_IMPLICT
        // suppresses it.
        return !"cm.android.upgrade.intent.action.UPGRADE_IMPLICT".equals(action);
    }
}
