/*
 * Presents the same upgrade flow as UpdateDialogActivity, but the prompt is a custom layout in the
 * DialogBackgroundNull style, with a close image and a CheckBox in place of builder buttons. The
 * prompt's text, url, apkSignature and type come from the current intent's extras, and confirming
 * sends a local UPGRADE_DOWNLOAD broadcast carrying the last three. For type 1 the close image is
 * left as the layout defines it and confirming switches to a progress dialog; other types show the
 * close image and finish on either control. A nested receiver posts progress, completion and
 * failure to a handler, which updates the bar, re-shows the prompt or shows a failure dialog.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cm.android.upgrade.internal.BaseBroadcastReceiver;

public class UpdateDialogHJBPActivity extends Activity {

    private ProgressBar progressBar;
    private DownloadProgressReceiver progressReceiver;
    private Dialog dialog;
    private final int msgProgress = 1;
    private final int msgComplete = 2;
    private final int msgFailed = 3;
    /**
     * Stays null outside the init to release window; the receiver returns early while it is null.
     */
    private Handler handler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later prompts built after a download-complete message read this intent's extras instead
        // of those from the first launch.
        setIntent(intent);
    }

    void init() {

        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgProgress:
                        if (progressBar != null) {
                            // arg1 is the pos extra, 0 when the broadcast lacks it.
                            progressBar.setProgress(msg.arg1);
                        }
                        break;
                    case msgComplete:
                        showUpgradeDialog();
                        break;
                    case msgFailed:
                        showFailureDialog();
                        break;
                }

            }
        };

        // Registered only after the handler exists, since the receiver drops every broadcast while
        // handler is null.
        progressReceiver = new DownloadProgressReceiver();
        progressReceiver.registerLocal(this);
        showUpgradeDialog();
    }

    void release() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // init must have run, because the receiver and handler are used here without null checks.
        progressReceiver.unregisterLocal(this);
        // Clearing with a null token removes all pending messages, so none triggers a dialog after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        dialog = null;
        progressReceiver = null;
    }

    void showUpgradeDialog() {
        // Extras must be present; an absent type reads as 0 and is handled like any type other
        // than 1.
        Bundle extras = getIntent().getExtras();
        String msg = extras.getString("msg");
        final String url = extras.getString("url");
        final String apkSignature = extras.getString("apkSignature");
        final int type = extras.getInt("type");
        // The title, message and controls come from dlg_upgrade_tip_app rather than the builder's
        // title and button slots.
        Builder builder = new Builder(this, R.style.DialogBackgroundNull);
        View layout = LinearLayout.inflate(this, R.layout.dlg_upgrade_tip_app, null);
        builder.setView(layout);
        TextView messageTxt = layout.findViewById(R.id.upgrade_message);
        messageTxt.setText(msg);
        ImageView cancelImg = layout.findViewById(R.id.cancel_img);
        // The CheckBox serves only as a clickable confirm control; its checked state is never
        // read.
        CheckBox btnUpgrade = layout.findViewById(R.id.upgrade_btn);
        // Only types other than 1 make the close image visible and clickable; for type 1 its
        // visibility stays as the layout sets it.
        if (1 != type) {
            cancelImg.setVisibility(View.VISIBLE);
            cancelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 keeps the activity alive on the progress dialog so progress broadcasts
                // have a bar to update; other types finish immediately.
                if (1 != type) {
                    finish();
                } else {
                    showProgressDialog();
                }
                Intent intent = new Intent("cm.android.upgrade.intent.action.UPGRADE_DOWNLOAD");
                intent.putExtra("url", url);
                intent.putExtra("apkSignature", apkSignature);
                intent.putExtra("type", type);
                // A local broadcast, so only receivers registered through LocalBroadcastManager in
                // this process receive it.
                LocalBroadcastManager.getInstance(UpdateDialogHJBPActivity.this).sendBroadcast(intent);
            }
        });

        // With no builder buttons and cancelable false, only the layout's own controls can end the
        // prompt.
        builder.setCancelable(false);
        // Dismissing first keeps at most one dialog on screen and dialog pointing at it.
        dismissDialog();
        dialog = builder.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    void showProgressDialog() {
        Builder builder = new Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.upgrade_active_progress_bar, null);
        builder.setView(layout);
        builder.setTitle(getString(R.string.upgrade_download_title));
        builder.setCancelable(false);
        // The reference is what the handler's progress branch updates.
        progressBar = layout.findViewById(R.id.upgrade_progress_bar);
        dismissDialog();
        dialog = builder.show();
    }

    void showFailureDialog() {
        Builder builder = new Builder(this);
        builder.setTitle(getString(R.string.upgrade_tile_tip));
        builder.setMessage(getString(R.string.upgrade_fail_title));
        builder.setPositiveButton(getString(R.string.upgrade_ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        dismissDialog();
        dialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    class DownloadProgressReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against broadcasts delivered before init or after release.
            if (handler == null) return;
            if ("cm.android.upgrade.intent.action.UPGRADE_PROGRESS".equals(intent.getAction())) {
                handler.obtainMessage(msgProgress, intent.getIntExtra("pos", 0), 0).sendToTarget();
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                handler.obtainMessage(msgComplete).sendToTarget();
            } else if ("cm.android.upgrade.intent.action.UPGRADE_FAILE".equals(intent.getAction())) {
                handler.obtainMessage(msgFailed).sendToTarget();
            }

        }

        /**
         * Keep this list in step with onReceive; an extra action here would be delivered and
         * ignored.
         */
        @Override
        public IntentFilter createFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cm.android.upgrade.intent.action.UPGRADE_PROGRESS");
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction("cm.android.upgrade.intent.action.UPGRADE_FAILE");
            return intentFilter;
        }
    }

}
