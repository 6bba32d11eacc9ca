/*
 * Stand-in for the result listener of the mobile operator's one-tap sign-in SDK (see O000000o_2).
 * The SDK is served by no package registry; this file holds only the member UnifyAuthClient
 * implements.
 */
package com.cmic.sso.sdk.O00000Oo;

import org.json.JSONObject;

public interface O00000Oo_2 {

    /** Receives the SDK's answer: resultCode, and on success token and securityphone. */
    void O000000o(JSONObject result);
}
