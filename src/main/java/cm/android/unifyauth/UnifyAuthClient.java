package cm.android.unifyauth;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.O00000Oo.O000000o_2;
import com.cmic.sso.sdk.O00000Oo.O00000Oo_2;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifyAuthClient {

    private static final Logger logger = LoggerFactory.getLogger("UnifyAuthManager");
    private Context context;
    private O000000o_2 ssoSdk;
    private String appId;
    private String appKey;


    public UnifyAuthClient(Context context) {
        this.context = context;
        // configure uses ssoSdk, so it must run after this assignment.
        ssoSdk = O000000o_2.O000000o(context);
        configure();
    }

    public void reset() {
        ssoSdk.O000000o();
    }

    public void requestSecurityPhone(final AuthCallback callback) {
        final O00000Oo_2 o00000Oo = new O00000Oo_2() {
            @Override
            public void O000000o(JSONObject jsonObject) {
                logger.debug("sss resultCode:{}", jsonObject.optInt(AuthCodeMessages.KEY_RESULT_CODE, -1));
                // A missing result code becomes -1, which never equals CODE_SUCCESS.
                int resultCode = jsonObject.optInt(AuthCodeMessages.KEY_RESULT_CODE, -1);
                if (resultCode == AuthCodeMessages.CODE_SUCCESS) {
                    String token = jsonObject.optString(AuthCodeMessages.KEY_TOKEN, null);
                    // A success code with a missing or empty token is still reported as
                    // CODE_LOGIN_FAILED.
                    if (TextUtils.isEmpty(token)) {
                        callback.onFailure(AuthCodeMessages.CODE_LOGIN_FAILED);
                    } else {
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
        ssoSdk.O000000o("3", o00000Oo, false);
    }

    public void requestToken(final AuthListener listener) {
        final O00000Oo_2 o00000Oo = new O00000Oo_2() {
            @Override
            public void O000000o(JSONObject jsonObject) {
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
        ssoSdk.O000000o("3", o00000Oo, false);
    }

    private void configure() {
        // Receives true for any build that is not a release build.
        ssoSdk.O000000o(!BuildTypeChecker.isReleaseBuild(context));
        // The second signature is checked first. The two checks are exclusive unless the hashes
        // collide.
        if (AppSignatureUtils.isSignatureTwo(context)) {
            appId = "YOUR_APP_ID_2";
            appKey = "YOUR_APP_KEY_2";
        } else if (AppSignatureUtils.isSignatureOne(context)) {
            appId = "YOUR_APP_ID_1";
            appKey = "YOUR_APP_KEY_1";
        } else {
            // Neither signature matched, so both values are empty strings.
            appId = "";
            appKey = "";
        }
        ssoSdk.O000000o(appId, appKey);// 设置appid与appkey
    }
}
