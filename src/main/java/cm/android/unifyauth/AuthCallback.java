package cm.android.unifyauth;

public interface AuthCallback {

    /**
     * On success receives the security phone, otherwise a result code.
     */
    void onError(String token);

    void onError(int errorCode);
}
