/*
 * Supplies the host side of the upgrade library. The lifecycle calls create and drop an
 * UpgradeApi, and update checks go through it. Downloaded files are verified by MD5 and handed to
 * the installer, and network access reuses the shared HTTP client. onUpgradeStart must run before
 * checkUpgrade or onUpgradeStop, since both use the client it sets.
 */
package cm.android.app.upgrade;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cm.android.app.core.AppContext;
import cm.android.app.core.net2.HttpClientFactory;
import cm.android.app.mdm.MdmUtil;
import cm.android.upgrade.CheckCallback;
import cm.android.upgrade.UpgradeHost;
import cm.android.upgrade.UpgradeWorker;
import cm.java.digest.DigestUtils;
import cm.java.util.FileUtil;
import cm.java.util.HexCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeImpl implements UpgradeHost {

    private static final Logger logger = LoggerFactory.getLogger("Upgrade");

    /**
     * Set only between onUpgradeStart and onUpgradeStop; null outside that window.
     */
    UpgradeApi client = null;

    @Override
    public void onUpgradeStart() {
        client = new UpgradeApi(AppContext.getContext());
    }

    @Override
    public void onUpgradeStop() {
        client.cancelRequest();
        client = null;
    }

    @Override
    public void checkUpgrade(CheckCallback listener) {
        client.checkUpgrade(listener);
    }

    @Override
    public void verifySignature(final String filePath, final String signature, final UpgradeWorker.Md5Callback callback) {
        // Hashing runs on a new single-thread executor so file reading stays off the caller's
        // thread. The callback is therefore invoked on that worker thread.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                logger.debug("UPGRADE: start checkApp.");
                String localSign = null;
                InputStream in = null;
                try {
                    in = new FileInputStream(new File(filePath));
                    // The MD5 of the whole file is rendered as hex. An IOException leaves
                    // localSign null, which then fails the comparison below.
                    byte[] digest = DigestUtils.digest(in, "MD5");
                    localSign = HexCodec.toHex(digest);
                    logger.debug("UPGRADE: localSign = " + localSign);
                    in.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                } finally {
                    FileUtil.closeQuietly(in);
                }
                // Passes only when a non-empty signature exactly equals the computed hex string.
                // The comparison is case-sensitive.
                if (!TextUtils.isEmpty(signature) && signature.equals(localSign)) {
                    callback.onMd5Checked(true);
                    logger.debug("UPGRADE: md5 check pass.");
                } else {
                    logger.debug("UPGRADE: md5 check fail,signature = " + signature);
                    callback.onMd5Checked(false);
                }
            }
        });
    }

    @Override
    public void setChannel(String fileName) {
        File file = new File(fileName);

        // The copy keeps the file's own name inside the public Downloads directory.
        File channelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getName());
        // When Downloads is not writable, the original file is installed in place instead of a
        // copy.
        if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).canWrite()) {
            logger.error("new File = {} can not write!", channelFile);
            MdmUtil.installApk(AppContext.getContext(), Uri.fromFile(file));
            return;
        }
        FileUtil.copyFile(file, channelFile);
        MdmUtil.installApk(AppContext.getContext(), Uri.fromFile(channelFile));
    }

    @Override
    public OkHttpClient getHttpClient() {
        return HttpClientFactory.getClient();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public File getCacheDir() {
        return null;
    }

}
