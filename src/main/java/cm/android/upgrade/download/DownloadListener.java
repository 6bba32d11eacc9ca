/*
 * Callbacks through which a download reports its result, its failure and its progress.
 */
package cm.android.upgrade.download;

public interface DownloadListener {

    void onFinished(int resultCode,String apkPath);

    void onError(int code,String text);

    void onProgress(long progress);
}
