/*
 * Stand-in for the mobile operator's one-tap sign-in SDK (the names are the SDK's own, as
 * UnifyAuthClient calls them). The real SDK asks the operator over the SIM's data network for a
 * sign-in token and the masked phone number; it is served by no package registry, and neither the
 * operator's service nor a data network exists here. So by default every request answers
 * resultCode 102103 (no data network). Only a caller's own signIn(token, securityPhone) makes it
 * hand out a token and phone, until the session is cleared with O000000o().
 */
package com.cmic.sso.sdk.O00000Oo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class O000000o_2 {

    private static final int CODE_SUCCESS = 103000;
    private static final int CODE_NO_DATA_NETWORK = 102103;

    private static O000000o_2 instance;

    private String token;
    private String securityPhone;

    private O000000o_2() {
    }

    public static synchronized O000000o_2 O000000o(Context context) {
        if (instance == null) {
            instance = new O000000o_2();
        }
        return instance;
    }

    /**
     * Sets the token and phone the next requests hand out (what a sign-in over the data network
     * would yield). A null token leaves the stand-in answering "no data network".
     */
    public static synchronized void signIn(String token, String securityPhone) {
        O000000o_2 sdk = O000000o((Context) null);
        sdk.token = token;
        sdk.securityPhone = securityPhone;
    }

    /** Clears the session: the cached token and phone are dropped. */
    public synchronized void O000000o() {
        token = null;
        securityPhone = null;
    }

    /** Debug logging switch: the stand-in logs nothing. */
    public void O000000o(boolean debug) {
    }

    /** The app's id and key with the operator: the stand-in has no operator to show them to. */
    public void O000000o(String appId, String appKey) {
    }

    /** Requests a token (and security phone) of the given login type; answers the listener. */
    public void O000000o(String loginType, O00000Oo_2 listener, boolean flag) {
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
        listener.O000000o(result);
    }
}
