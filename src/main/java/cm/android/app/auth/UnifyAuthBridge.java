/*
 * Exposes two callback-based operations that each answer a JavaScript-side Callback with one
 * string. One fetches a phone number through the shared UnifyAuthClient. The other obtains a token
 * from that client and exchanges it on the server through an SSO login request. Both first check
 * network availability and reply with a JSON object carrying returnCode 202 when there is none.
 * Each path here ends in one invoke carrying either a bare string or JSON text, so the caller must
 * handle both shapes.
 */
package cm.android.app.auth;

import cm.android.app.core.AppContext;
import cm.android.app.core.net2.NetworkCalls;
import cm.android.app.core.net2.ResponseCallback;
import cm.android.app.core.net2.ResponseData;
import cm.android.app.core.protocol.Protocol;
import cm.android.net.NetUtil;
import cm.android.unifyauth.AuthCallback;
import cm.android.unifyauth.AuthCodeMessages;
import cm.android.unifyauth.AuthListener;
import cm.android.unifyauth.UnifyAuthClient;
import cm.android.util.PackageUtil;
import cm.java.util.EmptyUtils;
import cm.java.util.JsonUtils;

import com.facebook.react.bridge.Callback;

import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class UnifyAuthBridge {

    private final static Logger logger = LoggerFactory.getLogger("UnifyAuth");

    /**
     * One client per bridge instance, built on the application context. getAccessToken may call
     * reset on it after a server code 2, so that state carries over to later calls on the same
     * bridge.
     */
    private UnifyAuthClient authClient = new UnifyAuthClient(AppContext.getContext());

    /**
     * Replies with the raw number on success. It replies with an empty string both when the number
     * is empty and on failure, so the caller cannot tell those two cases apart. Only the offline
     * case yields JSON.
     */
    public void getPhoneNumber(final Callback callback) {
        if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("returnCode", 202);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            callback.invoke(jsonObject.toString());
            return;
        }
        authClient.requestSecurityPhone(new AuthCallback() {
            @Override
            public void onSuccess(String number) {
                if (!number.isEmpty()) {
                    logger.debug("获取到的手机号：{}", number);
                    callback.invoke(number);
                } else {
                    logger.debug("获取手机号为空：{}", number);
                    callback.invoke("");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                logger.debug("获取手机号失败,code为：{}", errorCode);
                callback.invoke("");
            }
        });
    }

    public void getAccessToken(final String clientType, final Callback callback) {
        if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("returnCode", 202);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            callback.invoke(jsonObject.toString());
            return;
        }
        // clientType must be non-null and equal to "1" or "2"; the case-insensitive compare makes
        // no difference for digits. Anything else is answered with returnCode 301 before the auth
        // client is contacted.
        if (!(clientType.equalsIgnoreCase("1") || clientType.equalsIgnoreCase("2"))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("returnCode", 301);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            callback.invoke(jsonObject.toString());
            return;
        }
        authClient.requestToken(new AuthListener() {
            @Override
            public void onSuccess(String token) {
                logger.debug("onSuccess = {}", token);
                // The token is forwarded with fixed version markers and the caller's client type.
                // For example, clientType "2" produces a map with access_token, parent_version v1,
                // sso_version v2 and client_type 2.
                final Map<String, Object> param = PackageUtil.newMap();
                param.put("access_token", token);
                param.put("parent_version", "v1");
                param.put("sso_version", "v2");
                param.put("client_type", clientType);
                NetworkCalls.sendRequest(Protocol.ProtocolType.TYPE_SSO_LOGIN, param, new ResponseCallback() {
                    @Override
                    protected void onApiSuccess(Response<ResponseData> result, final JSONObject body) {
                        // On success the server body is relayed unchanged as JSON text.
                        callback.invoke(body.toString());
                    }

                    @Override
                    protected void onApiError(Throwable error, Response<ResponseData> result, JSONObject body) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // With no response or no response body, the reply is returnCode 1. An
                            // empty parsed body also gives returnCode 1. Otherwise the server's
                            // own body becomes the reply.
                            if (result == null || result.body().body == null) {
                                jsonObject.put("returnCode", 1);
                            } else {
                                if (EmptyUtils.isEmpty(body)) {
                                    jsonObject.put("returnCode", 1);
                                } else {
                                    int code = JsonUtils.getInt(body, "code", -1);
                                    // A server code of 2 resets the auth client before the body is
                                    // relayed, so the next token request starts from that reset
                                    // state. A missing code reads as -1 and causes no reset.
                                    if (code == 2) {
                                        authClient.reset();
                                    }
                                    jsonObject = body;
                                }
                            }
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                        callback.invoke(jsonObject.toString());
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                logger.debug("onFailure = {}", errorCode);
                // The client's error code becomes returnCode. returnMessage is added only when
                // AuthCodeMessages has non-empty text for that code, so a code without text yields
                // just returnCode.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("returnCode", errorCode);
                    if (!AuthCodeMessages.getMessage(errorCode).isEmpty()) {
                        jsonObject.put("returnMessage", AuthCodeMessages.getMessage(errorCode));
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
                callback.invoke(jsonObject.toString());
            }
        });
    }
}
