/*
 * Starts, tracks and cancels a single DownloadTask on an executor the caller supplies. The task
 * copies the context and listener when it is created, so attach must come before start. The task
 * reads file from this object and writes its final status back to it.
 */
package cm.android.upgrade.download;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Downloader {

    public int status;
    public boolean started;
    public File file;
    private Context context;
    private DownloadListener listener;
    private Future<?> future;
    private DownloadTask task;

    /**
     * Does nothing while a task is still running, yet returns true either way; when no client is
     * given it builds one with 60-second timeouts.
     */
    public boolean start(ExecutorService executor, String url, File dest,
            OkHttpClient client) {
        synchronized (this) {
            if (!isRunning()) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
                // 192 marks a download in progress until the task stores its final status.
                status = 192;
                file = dest;
                task = new DownloadTask(context, client, Uri.parse(url), this, listener);
                future = executor.submit(task);
            }
            return true;
        }
    }

    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    public void cancel() {
        // 490 is the status the task polls for after each chunk; cancel(true) also interrupts the
        // worker thread.
        status = 490;
        if (future != null) {
            future.cancel(true);
        }
    }

    public void attach(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void detach() {
        this.context = null;
        this.listener = null;
    }
}
