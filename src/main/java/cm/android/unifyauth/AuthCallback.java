/*
 * Receives the result of requestSecurityPhone: a string on success, a code on failure.
 */
package cm.android.unifyauth;

public interface AuthCallback {

    void onSuccess(String token);

    void onFailure(int errorCode);
}
