/*
 * Stand-in for the result listener of the mobile operator's one-tap sign-in SDK (see AuthnHelper).
 * The SDK is served by no package registry; this file holds only the member UnifyAuthClient
 * implements.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {

    /** Receives the SDK's answer: resultCode, and on success token and securityphone. */
    void onGetTokenComplete(JSONObject result);
}
