/*
 * Carries one permission with its display name and icon resource; it is Serializable, so a list of
 * items can travel in an Intent extra.
 */
package cm.android.permission;

import java.io.Serializable;

/**
 * A permission to request, with the name and icon it is shown with.
 */
public class PermissionItem implements Serializable {

    public final String permission;
    public final String name;
    public final int icon;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
        this.icon = icon;
    }
}
