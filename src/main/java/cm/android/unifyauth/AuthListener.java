/*
 * Receives the result of requestToken: the token on success, a code on failure.
 */
package cm.android.unifyauth;

public interface AuthListener {

    void onSuccess(String token);

    void onFailure(int errorCode);
}
