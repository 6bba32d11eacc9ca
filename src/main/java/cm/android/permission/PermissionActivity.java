/*
 * Holds, in a static field shared by every permission screen, the listener that the next screen
 * answers; callers set it before starting a screen, and the screen takes it, so a later answer
 * finds none.
 */
package cm.android.permission;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the permission screens: holds the listener the next screen answers.
 */
public abstract class PermissionActivity extends AppCompatActivity {

    private static PermissionListener permissionListener;

    public static synchronized void setPermissionListener(PermissionListener listener) {
        permissionListener = listener;
    }

    /**
     * Hands the listener over once, so a request is answered only once.
     */
    static synchronized PermissionListener takePermissionListener() {
        PermissionListener listener = permissionListener;
        permissionListener = null;
        return listener;
    }
}
