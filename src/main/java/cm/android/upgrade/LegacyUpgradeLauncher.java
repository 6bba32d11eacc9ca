/*
 * Deprecated launcher that starts UpgradeServer directly with startService, optionally setting an
 * implicit or implicit-dialog action. Unlike UpgradeLauncher, it does not go through the bound
 * manager service. An empty action leaves the intent without one.
 */
package cm.android.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

@SuppressWarnings("deprecation")
@Deprecated
public final class LegacyUpgradeLauncher {

    public static void startImplicit(Context base) {
        startAction(base, "cm.android.upgrade.intent.action.UPGRADE_IMPLICT");
    }

    public static void startImplicitDialog(Context base) {
        startAction(base, "cm.android.upgrade.intent.action.UPGRADE_IMPLICT_DIALOG");
    }

    public static void startAction(Context base, String action) {
        Intent intent = new Intent(base, UpgradeServer.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.setPackage(base.getPackageName());
        base.startService(intent);
    }
}
