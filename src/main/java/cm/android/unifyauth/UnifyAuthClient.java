/*
 * Wraps the AuthnHelper login SDK for one context. The constructor gets the shared helper and
 * configures it, choosing debug mode from the build type and app credentials from the signing
 * certificate. requestToken and requestSecurityPhone each start the same SDK token request and
 * turn its JSON reply into callbacks. Each reports success only when resultCode is CODE_SUCCESS
 * and a non-empty token is present. reset clears the SDK session.
 */
package cm.android.unifyauth;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifyAuthClient {

    private static final Logger logger = LoggerFactory.getLogger("UnifyAuthManager");
    private Context context;
    private AuthnHelper ssoSdk;
    private String appId;
    private String appKey;


    public UnifyAuthClient(Context context) {
        this.context = context;
        ssoSdk = AuthnHelper.getInstance(context);
        // configure calls into the helper, so it has to run after ssoSdk is assigned.
        configure();
    }

    public void reset() {
        ssoSdk.clearSession();
    }

    public void requestSecurityPhone(final AuthCallback callback) {
        final TokenListener tokenListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                logger.debug("sss resultCode:{}", jsonObject.optInt(AuthCodeMessages.KEY_RESULT_CODE, -1));
                // A reply without resultCode yields -1, which is passed to onFailure unchanged.
                int resultCode = jsonObject.optInt(AuthCodeMessages.KEY_RESULT_CODE, -1);
                if (resultCode == AuthCodeMessages.CODE_SUCCESS) {
                    // The null fallback makes a missing token fail the isEmpty check, just as an
                    // empty one does, and both cases are reported as CODE_LOGIN_FAILED.
                    String token = jsonObject.optString(AuthCodeMessages.KEY_TOKEN, null);
                    if (TextUtils.isEmpty(token)) {
                        callback.onFailure(AuthCodeMessages.CODE_LOGIN_FAILED);
                    } else {
                        // With no fallback given, a missing securityphone becomes the empty
                        // string, and success is still reported.
                        String securityphone = jsonObject.optString(AuthCodeMessages.KEY_SECURITY_PHONE);
                        logger.debug("sss " + securityphone);
                        // The token is checked but not passed on.
                        callback.onSuccess(securityphone);
                    }
                } else {
                    callback.onFailure(resultCode);
                }
            }
        };
        ssoSdk.requestToken("3", tokenListener, false);
    }

    public void requestToken(final AuthListener listener) {
        final TokenListener tokenListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                logger.debug("sss resultCode:{}", jsonObject.optInt(AuthCodeMessages.KEY_RESULT_CODE, -1));
                int resultCode = jsonObject.optInt(AuthCodeMessages.KEY_RESULT_CODE, -1);
                if (resultCode == AuthCodeMessages.CODE_SUCCESS) {
                    String token = jsonObject.optString(AuthCodeMessages.KEY_TOKEN, null);
                    if (TextUtils.isEmpty(token)) {
                        listener.onFailure(AuthCodeMessages.CODE_LOGIN_FAILED);
                    } else {
                        listener.onSuccess(token);
                    }
                } else {
                    listener.onFailure(resultCode);
                }
            }
        };
        ssoSdk.requestToken("3", tokenListener, false);
    }

    private void configure() {
        // Debug mode is on whenever the app is debuggable.
        ssoSdk.setDebugMode(!BuildTypeChecker.isReleaseBuild(context));
        // The second signature is checked first; an app that matches neither gets empty
        // credentials, which are still passed to setAppInfo.
        if (AppSignatureUtils.isSignatureTwo(context)) {
            appId = "YOUR_APP_ID_2";
            appKey = "YOUR_APP_KEY_2";
        } else if (AppSignatureUtils.isSignatureOne(context)) {
            appId = "YOUR_APP_ID_1";
            appKey = "YOUR_APP_KEY_1";
        } else {
            appId = "";
            appKey = "";
        }
        ssoSdk.setAppInfo(appId, appKey);// 设置appid与appkey
    }
}
