/*
 * Shows the upgrade prompt carried in the launching intent's extras and, when the user confirms,
 * sends a local UPGRADE_DOWNLOAD broadcast with the url, apkSignature and type. A type of 1 hides
 * the cancel button and keeps the activity open on a progress dialog; any other type finishes the
 * activity as soon as a button is pressed. A nested receiver turns progress, download-complete and
 * failure broadcasts into messages on a handler, so every dialog change happens in the handler's
 * callback. Only one dialog is held at a time, because each show method dismisses the previous one
 * first. init must run before any dialog is shown, and release undoes it in onDestroy.
 */
package cm.android.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog.Builder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import cm.android.upgrade.internal.BaseBroadcastReceiver;

public final class UpdateDialogActivity extends Activity {
    /**
     * Set only by showProgressDialog and null until then, so progress messages that arrive earlier
     * are dropped.
     */
    private ProgressBar progressBar;
    private DownloadProgressReceiver progressReceiver;
    private Dialog dialog;
    /**
     * The handler's message codes: download progress, completion and failure.
     */
    private final int msgProgress = 1;
    private final int msgComplete = 2;
    private final int msgFailed = 3;
    /**
     * Null before init and after release; the receiver checks it, so broadcasts that arrive
     * outside that window are ignored.
     */
    private Handler handler = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.init();
    }

    /**
     * Storing the new intent makes its extras the ones read by later showUpgradeDialog calls, such
     * as the one a download-complete message triggers; without setIntent the first launch's extras
     * would keep being used.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    void init() {
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgProgress:
                        if (progressBar != null) {
                            // arg1 carries the pos extra of the progress broadcast, passed
                            // straight through as the bar's progress.
                            progressBar.setProgress(msg.arg1);
                        }
                        break;
                    case msgComplete:
                        // On completion the prompt is rebuilt from the current intent extras, and
                        // this replaces the progress dialog.
                        UpdateDialogActivity.this.showUpgradeDialog();
                        break;
                    case msgFailed:
                        UpdateDialogActivity.this.showFailureDialog();
                }

            }
        };
        // The handler is created before the receiver is registered because the receiver forwards
        // to it and drops every broadcast while it is null.
        this.progressReceiver = new UpdateDialogActivity.DownloadProgressReceiver();
        this.progressReceiver.registerLocal(this);
        this.showUpgradeDialog();
    }

    void release() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        // Precondition: init has run, since progressReceiver and handler are used here without
        // null checks.
        this.progressReceiver.unregisterLocal(this);
        // A null token removes every queued progress, complete and failure message, so none
        // reaches a dialog after teardown.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        this.dialog = null;
        this.progressReceiver = null;
    }

    private void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    void showUpgradeDialog() {
        // Extras are read without a check, so the launching intent must carry them; a missing msg
        // or url key gives null, and a missing type gives 0, which takes the same path as any type
        // other than 1.
        Bundle bundle = this.getIntent().getExtras();
        String msg = bundle.getString("msg");
        final String url = bundle.getString("url");
        final String apkSignature = bundle.getString("apkSignature");
        final int type = bundle.getInt("type");
        Builder builder = new Builder(this);
        builder.setTitle(this.getString(R.string.upgrade_tile_tip));
        builder.setMessage(msg);
        if (1 != type) {
            builder.setNegativeButton(this.getString(R.string.upgrade_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UpdateDialogActivity.this.finish();
                }
            });
        }

        builder.setPositiveButton(this.getString(R.string.upgrade_button_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // For type 1 the activity stays open with a progress bar for later progress
                // broadcasts to update; other types close and leave the download running with no
                // UI here.
                if (1 != type) {
                    UpdateDialogActivity.this.finish();
                } else {
                    UpdateDialogActivity.this.showProgressDialog();
                }
                Intent intent = new Intent("cm.android.upgrade.intent.action.UPGRADE_DOWNLOAD");
                intent.putExtra("url", url);
                intent.putExtra("apkSignature", apkSignature);
                intent.putExtra("type", type);
                // Sent through LocalBroadcastManager, so only receivers registered locally in this
                // process get it, such as the action receiver in UpgradeServer.
                LocalBroadcastManager.getInstance(UpdateDialogActivity.this).sendBroadcast(intent);
            }
        });
        // Back presses and outside touches cannot close the dialog; only its buttons end it.
        builder.setCancelable(false);
        // The old dialog is dismissed before the new one is stored, so dialog always refers to the
        // one on screen.
        this.dismissDialog();
        this.dialog = builder.show();
    }

    void showProgressDialog() {
        Builder builder = new Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.upgrade_active_progress_bar, null);
        builder.setView(view);
        builder.setTitle(this.getString(R.string.upgrade_download_title));
        builder.setCancelable(false);
        // The bar is looked up in the inflated dialog layout, not in the activity content, and
        // kept so the handler can push progress into it.
        this.progressBar = view.findViewById(R.id.upgrade_progress_bar);
        this.dismissDialog();
        this.dialog = builder.show();
    }

    void showFailureDialog() {
        Builder builder = new Builder(this);
        builder.setTitle(this.getString(R.string.upgrade_tile_tip));
        builder.setMessage(this.getString(R.string.upgrade_fail_title));
        builder.setPositiveButton(this.getString(R.string.upgrade_ensure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UpdateDialogActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        this.dismissDialog();
        this.dialog = builder.show();
    }

    protected void onDestroy() {
        this.release();
        super.onDestroy();
    }

    class DownloadProgressReceiver extends BaseBroadcastReceiver {
        DownloadProgressReceiver() {
        }

        /**
         * Matched actions are only forwarded as messages; no view is touched from here.
         */
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                if ("cm.android.upgrade.intent.action.UPGRADE_PROGRESS".equals(intent.getAction())) {
                    // A missing pos extra becomes progress 0.
                    handler.obtainMessage(msgProgress, intent.getIntExtra("pos", 0), 0).sendToTarget();
                } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    handler.obtainMessage(msgComplete).sendToTarget();
                } else if ("cm.android.upgrade.intent.action.UPGRADE_FAILE".equals(intent.getAction())) {
                    handler.obtainMessage(msgFailed).sendToTarget();
                }
            }
        }

        /**
         * These three actions must match the branches in onReceive; an action added only here
         * would be received and then ignored.
         */
        @Override
        public IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_PROGRESS");
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_FAILE");
            return filter;
        }
    }
}
