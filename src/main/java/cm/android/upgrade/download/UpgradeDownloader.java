/*
 * Downloads an upgrade package and reports its progress through a status-bar notification and
 * in-process broadcasts, then hands the file to the UpgradeHost. `init` must run first, then
 * `setInstaller`, before any download. The Downloader reports through this class's
 * DownloadListener methods, and each of those only posts a message to the Handler. That Handler
 * runs on the Looper of the thread that called `init`, so notifications, toasts, broadcasts and
 * host calls all happen on that one thread. `release` tears everything down, and the object is
 * unusable afterwards.
 */
package cm.android.upgrade.download;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cm.android.upgrade.R;
import cm.android.upgrade.UpgradeHost;
import cm.android.upgrade.UpgradeLog;
import cm.android.upgrade.UpgradeWorker;
import cm.android.upgrade.internal.AppUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * 下载管理器
 */
public class UpgradeDownloader implements DownloadListener, UpgradeController {
    /**
     * Shared by show, update and cancel so that all three act on the same notification.
     */
    private static final int NOTIFICATION_ID = 1000;
    private Downloader downloader = new Downloader();
    private UpgradeHost installer;
    private Handler handler;

    private Context context;
    private DownloadListener listener;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Set when a download completes and read again by message 4, which runs after the MD5
     * callback.
     */
    private String apkPath;//apk 本地路径
    private ExecutorService executor;//后台子线程
    private OkHttpClient httpClient;
    /**
     * Saved by `download` and checked once the file is complete; when it is empty, verification is
     * skipped.
     */
    private String md5;//应用包md5值

    @Override
    public void init(Context context) {
        this.context = context;
        // The downloader reports to this object, so every callback goes through the message codes
        // below.
        listener = this;
        downloader.attach(context, listener);
        executor = Executors.newSingleThreadExecutor();
        // The no-argument Handler binds to the calling thread's Looper, so `init` must be called
        // on a thread that has one. The message codes are: 1 progress (arg1 = percent), 2 finished
        // (obj = path), 3 failed (arg2 = error type, obj = message), 4 MD5 matched, 5 MD5
        // mismatch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    if (msg.what == 2) {
                        handleDownloadComplete(msg);
                    } else if (msg.what == 1) {
                        handleProgressMessage(msg);
                    } else if (msg.what == 3) {
                        onDownloadFailed(msg.arg2, String.valueOf(msg.obj));
                    } else if (msg.what == 4) {
                        // Only reached after `verifySignature` reported a match for the stored
                        // apkPath.
                        installer.setChannel(apkPath);
                    } else if (msg.what == 5) {
                        Toast.makeText(context, context.getString(R.string
                                .upgrade_check_md5_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

    }

    @Override
    public void release() {
        // Queued messages are dropped first so that none of them reaches the handlers after the
        // context and installer are set to null below.
        handler.removeCallbacksAndMessages(null);
        downloader.cancel();
        downloader.detach();
        downloader = null;
        executor.shutdown();
        executor = null;
        context = null;
        installer = null;
        httpClient = null;
        handler = null;
    }

    @Override
    public void setInstaller(UpgradeHost installer) {
        this.installer = installer;
        // The host's client is cached here and passed to every later `download` call.
        httpClient = this.installer.getHttpClient();

    }

    @Override
    public boolean isDownloading() {
        return downloader.isRunning();
    }

    @Override
    public void download(String url, String md5, File outputFile,
                             boolean showNotify) {

        this.md5 = md5;
        if (showNotify) {
            showNotification();
        }

        if (listener != null) {
            // Posts a 0 progress message, so the bar and the "pos" broadcast start at 0 before the
            // first real report arrives.
            listener.onProgress(0);
        }

        downloader.start(executor, url, outputFile, httpClient);
    }

    @Override
    public void onProgress(long percent) {
        // The percent is narrowed to int and carried in arg1; for example, 57 becomes arg1 = 57.
        handler.obtainMessage(1, (int) percent, 0, null)
                .sendToTarget();
    }

    @Override
    public void onError(int errType, String message) {
        // The error type goes in arg2 and arg1 stays 0, which matches what the handler reads for
        // code 3.
        handler.obtainMessage(3, 0, errType, message).sendToTarget();
    }

    @Override
    public void onFinished(int type, String apkPath) {
        // arg1 is fixed at 100, and obj carries the path that `handleDownloadComplete` reads.
        handler.obtainMessage(2, 100, 0, apkPath).sendToTarget();
    }

    public void showNotification() {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String format = context.getResources()
                .getString(R.string.upgrade_download_notify_title);
        String title = String.format(format, applicationInfo.loadLabel(
                packageManager));
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download)
                .setContentText("0%").setContentTitle(title)
                .setProgress(100, 0, false);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID,
                notificationBuilder.build());
    }

    public void updateProgress(long percent) {
        if (notificationBuilder != null) {
            // Any value of 100 or more replaces the percentage with the completion text and fills
            // the bar. A value of 42, for example, shows "42%" with the bar at 42 of 100.
            if (percent >= 100) {
                notificationBuilder.setContentText(context.getString(R
                        .string.upgrade_complete));
                notificationBuilder
                        .setProgress(100, 100, false);
            } else {
                notificationBuilder.setContentText(percent + "%");
                notificationBuilder
                        .setProgress(100, (int) percent, false);
            }

            notificationManager.notify(NOTIFICATION_ID,
                    notificationBuilder.build());
        }

    }

    public void cancelNotification() {
        // The manager and the builder are assigned together in `showNotification`, so this check
        // also covers the builder.
        if (notificationManager != null) {
            notificationBuilder.setSmallIcon(android.R.drawable
                    .stat_sys_warning);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private void handleDownloadComplete(Message msg) {
        cancelNotification();
        AppUtils.sendLocalBroadcast(context, new Intent(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        apkPath = msg.obj.toString();
        // With no MD5 to compare against, the file goes straight to `setChannel`.
        if (TextUtils.isEmpty(md5)) {
            UpgradeLog.getLogger().debug("md5 is null");
            installer.setChannel(apkPath);
            return;
        }

        // The result is sent back through the Handler as code 4 or 5 rather than acted on here.
        // Either way, the follow-up runs on the Handler's thread, whichever thread calls back.
        installer.verifySignature(msg.obj.toString(), md5, new UpgradeWorker
                .Md5Callback() {
            @Override
            public void onMd5Checked(boolean result) {
                UpgradeLog.getLogger().info("checkAppMD5 = {}", result);
                if (result) {
                    handler.obtainMessage(4, null).sendToTarget();
                } else {
                    handler.obtainMessage(5, null).sendToTarget();
                    UpgradeLog.getLogger().info("cacel install cause of md5 " +
                            "error.");
                }
            }
        });
    }

    private void handleProgressMessage(Message msg) {
        updateProgress(msg.arg1);
        Intent intent = new Intent("cm.android.upgrade.intent.action.UPGRADE_PROGRESS");
        // "pos" holds the int percentage taken from arg1.
        intent.putExtra("pos", msg.arg1);
        AppUtils.sendLocalBroadcast(context, intent);
    }

    /**
     * Removes the notification, shows a toast, and broadcasts the error type and message to
     * in-process receivers.
     */
    private void onDownloadFailed(int errorType, String message) {
        cancelNotification();
        UpgradeLog.getLogger().warn("下载失败!");
        Toast.makeText(context,
                context.getString(R.string.upgrade_fail_title),
                Toast.LENGTH_SHORT).show();

        Intent intent = new Intent("cm.android.upgrade.intent.action.UPGRADE_FAILE");
        intent.putExtra("error_type", errorType);
        intent.putExtra("error_msg", message);
        AppUtils.sendLocalBroadcast(context, intent);
    }

}
