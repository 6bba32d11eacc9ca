/*
 * Asks the server whether a newer build of the running app exists. checkUpgrade gathers the
 * package name, version code and a stored phone number. post then validates the URL taken from
 * MdmUtil and enqueues a call from buildCall, which merges in the common parameters and sends the
 * map as JSON bytes tagged with the upgrade protocol code. UpgradeCallback turns the reply into an
 * UpgradeModel or a failure report for the CheckCallback. The last enqueued call is kept so
 * cancelRequest can stop it.
 */
package cm.android.app.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;

import cm.android.app.core.AppContext;
import cm.android.app.core.net2.NetworkCalls;
import cm.android.app.core.net2.ResponseCallback;
import cm.android.app.core.net2.ResponseData;
import cm.android.app.core.net2.RetrofitUtil;
import cm.android.app.core.protocol.Protocol;
import cm.android.app.mdm.MdmUtil;
import cm.android.pkginfo.PackageUtils;
import cm.android.util.PackageUtil;
import cm.android.upgrade.CheckCallback;
import cm.android.upgrade.UpgradeConfig;
import cm.android.upgrade.model.UpgradeModel;
import cm.java.util.EmptyUtils;
import cm.java.util.JsonUtils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class UpgradeApi {

    private final static Logger logger = LoggerFactory.getLogger("http");

    /**
     * Holds only the most recent call. A later post overwrites it, so cancelRequest affects only
     * the newest request.
     */
    private Call<ResponseData> call;

    private Context context;

    public UpgradeApi(Context context) {
        this.context = context;
    }

    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Serializes with fastjson and turns the text into bytes with the platform default charset.
     */
    private static byte[] encodeParams(Protocol.ProtocolType type, Map<String, Object> params) {
        String paramString = JSON.toJSONString(params);
        logger.debug("httpProtocol = {},paramString = {}", type, paramString);

        return paramString.getBytes();
    }

    private static Call<ResponseData> buildCall(String url, Protocol.ProtocolType protocolType, Map<String, Object> params) {
        // Copies into a fresh map so the common parameters added next never land in the caller's
        // map. Null or empty params yield a map holding only the common parameters.
        Map<String, Object> variables = PackageUtil.newMap();
        if (!EmptyUtils.isEmpty(params)) {
            variables.putAll(params);
        }
        NetworkCalls.addCommonParams(variables);

        byte[] bytes = encodeParams(protocolType, variables);

        return RetrofitUtil
                .getApi()
                .exec(url, protocolType.getCode(), bytes);
    }

    private void post(String url, Map<String, Object> params, final ResponseCallback callback) {
        // An invalid URL returns silently: no call is built, call keeps its previous value, and
        // the listener is never notified.
        if (!MdmUtil.isValidUrl(url)) {
            return;
        }

        call = buildCall(url, Protocol.ProtocolType.TYPE_CHECK_UPGRADE, params);
        call.enqueue(callback);
    }

    private String getCheckUrl() {
        return MdmUtil.getAnalysisUrl();
    }

    public void checkUpgrade(CheckCallback listener) {
        String url = getCheckUrl();

        UpgradeCallback callback = new UpgradeCallback(listener);

        // Read from the app preferences; it is an empty string when never stored.
        String phoneNum = AppContext.getPrefs().getString("phone_number", "");
        logger.debug("sss aaa checkUpgrade phoneNum:" + phoneNum);

        PackageInfo packageInfo = PackageUtils.getPackageInfoOrNull(context.getPackageManager(), context.getPackageName(), 0);

        Map<String, Object> param = PackageUtil.newMap(2);
        param.put("package_name", context.getPackageName());
        param.put("version_code", packageInfo.versionCode);
        param.put("phone_number", phoneNum);

        post(url, param, callback);
    }

    private class UpgradeCallback extends ResponseCallback {
        private CheckCallback listener;

        private UpgradeCallback(CheckCallback listener) {
            this.listener = listener;
        }

        @Override
        protected void onApiSuccess(Response<ResponseData> result, JSONObject body) {
            UpgradeModel model = new UpgradeModel();
            // Any API success produces a model for the listener, filled from the type, url,
            // versionCode and msg keys of the body.
            model.type = JsonUtils.getInt(body, "type");
            model.url = JsonUtils.getString(body, "url");
            model.versionCode = JsonUtils.getInt(body, "versionCode");
            model.message = JsonUtils.getString(body, "msg");

            listener.onUpdateAvailable(model);
        }

        @Override
        protected void onApiError(Throwable error, Response<ResponseData> result, JSONObject body) {
            // Every error is reported in the NET category. The body's code, or 5000 when it is
            // absent, goes along as the second argument.
            UpgradeConfig.UpgradeError code = UpgradeConfig.UpgradeError.NET;
            int resultCode = JsonUtils.getInt(body, "code", 5000);

            listener.onCheckFailed(code, resultCode);
        }
    }

}
