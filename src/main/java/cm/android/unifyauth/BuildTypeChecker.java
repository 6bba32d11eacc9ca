/*
 * Treats any build whose app is not marked debuggable as a release build; a debuggable app returns
 * false.
 */
package cm.android.unifyauth;

import android.content.Context;

import cm.android.util.PackageUtil;

public class BuildTypeChecker {

    public static boolean isReleaseBuild(Context context) {
        if (PackageUtil.isAppDebuggable(context)) {
            return false;
        }
        return "release".equalsIgnoreCase("release");
    }
}
