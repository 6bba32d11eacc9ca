/*
 * Callback a permission screen uses to report its outcome; positions index the list of items that
 * was given to the screen.
 */
package cm.android.permission;

/**
 * Answers of the permission screen: one permission denied or granted (with its position in the
 * requested list), or the whole request denied or granted.
 */
public interface PermissionListener {

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);

    void onDenyAll();

    void onGuaranteeAll();
}
