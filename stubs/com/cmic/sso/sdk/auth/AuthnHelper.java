/*
 * Stand-in for the mobile operator's one-tap sign-in SDK, named for what UnifyAuthClient asks of
 * it. The real SDK asks the operator over the SIM's data network for a sign-in token and the
 * masked phone number; it is served by no package registry, and neither the operator's service
 * nor a data network exists here. So by default every request answers
 * resultCode 102103 (no data network). Only a caller's own signIn(token, securityPhone) makes it
 * hand out a token and phone, until the session is cleared with clearSession().
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {

    private static final int CODE_SUCCESS = 103000;
    private static final int CODE_NO_DATA_NETWORK = 102103;

    private static AuthnHelper instance;

    private String token;
    private String securityPhone;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /**
     * Sets the token and phone the next requests hand out (what a sign-in over the data network
     * would yield). A null token leaves the stand-in answering "no data network".
     */
    public static synchronized void signIn(String token, String securityPhone) {
        AuthnHelper sdk = getInstance(null);
        sdk.token = token;
        sdk.securityPhone = securityPhone;
    }

    /** Clears the session: the cached token and phone are dropped. */
    public synchronized void clearSession() {
        token = null;
        securityPhone = null;
    }

    /** Debug logging switch: the stand-in logs nothing. */
    public void setDebugMode(boolean debug) {
    }

    /** The app's id and key with the operator: the stand-in has no operator to show them to. */
    public void setAppInfo(String appId, String appKey) {
    }

    /** Requests a token (and security phone) of the given login type; answers the listener. */
    public void requestToken(String loginType, TokenListener listener, boolean flag) {
        JSONObject result = new JSONObject();
        try {
            synchronized (this) {
                if (token == null) {
                    result.put("resultCode", CODE_NO_DATA_NETWORK);
                } else {
                    result.put("resultCode", CODE_SUCCESS);
                    result.put("token", token);
                    result.put("securityphone", securityPhone);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onGetTokenComplete(result);
    }
}
