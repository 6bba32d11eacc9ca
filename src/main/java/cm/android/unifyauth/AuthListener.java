package cm.android.unifyauth;

public interface AuthListener {

    /**
     * On success receives the token, otherwise a result code.
     */
    void onError(String token);

    void onError(int errorCode);
}
