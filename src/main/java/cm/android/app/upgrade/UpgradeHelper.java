/*
 * Static shortcuts that start UpgradeLauncher flows on the application context; two of them pass
 * type 1 to the launcher.
 */
package cm.android.app.upgrade;

import cm.android.app.core.AppContext;
import cm.android.upgrade.UpgradeLauncher;

public class UpgradeHelper {

    public static void clearUpgradeCache() {
        UpgradeLauncher.startImplicit(AppContext.getContext());
    }

    public static void resetUpgrade() {
        UpgradeLauncher.startImplicitDialogForType(AppContext.getContext(), 1);
    }

    public static void cancelUpgrade() {
        UpgradeLauncher.startExplicit(AppContext.getContext(), 1);
    }

}
