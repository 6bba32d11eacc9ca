/*
 * Contract the host app implements to plug into the upgrade flow. The host runs the check,
 * verifies the downloaded apk's signature and takes the finished apk. It also supplies the HTTP
 * client, the cache directory and the enabled flag. UpgradeWorker calls these methods and acts on
 * their callbacks.
 */
package cm.android.upgrade;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 升级功能对接协议，相关对接项统一在该类声明
 * 参见 {@link #EMPTY} 空实现
 */

public interface UpgradeHost {

    /**
     * No-op host: its checkUpgrade never calls back, getHttpClient and getCacheDir return null,
     * and isEnabled returns false. When the cache directory is null, UpgradeWorker falls back to
     * its default download directory.
     */
    UpgradeHost EMPTY = new UpgradeHost() {

        @Override
        public void onUpgradeStart() {

        }

        @Override
        public void checkUpgrade(CheckCallback callback) {

        }

        @Override
        public void setChannel(String channel) {

        }

        @Override
        public void verifySignature(String path, String md5, UpgradeWorker.Md5Callback
                callback) {

        }

        @Override
        public void onUpgradeStop() {

        }

        @Override
        public OkHttpClient getHttpClient() {
            return null;
        }

        @Override
        public File getCacheDir() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    };


    /**
     * 开始下载升级包
     */
    void onUpgradeStart();


    /**
     * 执行升级检查
     *
     * @param callback 检查结果回调
     */
    void checkUpgrade(CheckCallback callback);


    /**
     * 处理已下载的apk文件
     *
     * @param path apk文件路径
     */
    void setChannel(String path);


    /**
     * 执行签名校验
     *
     * @param path     apk文件路径
     * @param notice   对应签名信息
     * @param callback 校验回调
     */
    void verifySignature(String path, String notice, UpgradeWorker.Md5Callback callback);


    /**
     * 获取全局Okhttp对象
     *
     * @return Okhttp对象
     */
    OkHttpClient getHttpClient();


    /**
     * 下载完成
     */
    void onUpgradeStop();


    /**
     * 获取版更保存目录
     *
     * @return 目录
     */
    File getCacheDir();


    /**
     * 是否启用
     *
     * @return 是否启用
     */
    boolean isEnabled();

}
