/*
 * Content provider for the MDM database. On create, it registers table contract classes into a
 * static set, which is later handed as an array to the open helper. When MdmUtil reports it as
 * enabled, the database opens through SecureOpenHelper with a password derived from the database
 * name; otherwise it opens through a plain OpenHelper. Both open at version 1. Upgrades step one
 * version at a time, then add missing columns for each registered contract.
 */
package cm.android.atframework;

import android.content.Context;

import cm.android.app.mdm.MdmUtil;
import cm.android.app.prefs.AppPrefsTable;
import cm.android.common.db.BaseOpenHelper;
import cm.android.common.db.helper.TableUpdater;
import cm.android.common.db.wrapper.ISQLiteDatabase;
import cm.android.common.db.wrapper.ISQLiteOpenHelper;
import cm.android.common.db.wrapper.cm.OpenHelper;
import cm.android.common.db.wrapper.secure.SecureOpenHelper;
import cm.java.digest.DigestUtils;
import cm.java.util.HexCodec;
import cm.java.util.Sets;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdmProvider extends ModuleContentProvider {
    private static final Logger logger = LoggerFactory.getLogger("provider");

    public static final String databaseName = MdmUtil.getDatabaseName();

    /**
     * Static, so it is shared by every provider instance in the process; the set ignores a
     * contract that is registered twice.
     */
    private static final Set<Class> contractSet = Sets.newHashSet();

    private void registerContracts() {
        try {
            contractSet.add(AppPrefsTable.AppPrefsContract.class);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }
    private static class UpgradeOpenHelper extends BaseOpenHelper {
        public UpgradeOpenHelper(final Class[] contract) {
            super(contract);
        }

        @Override
        protected void upgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            logger.info("oldVersion = {},newVersion = {}", oldVersion, newVersion);
            // The pre-increment walks each intermediate version: going from 1 to 3 calls
            // upgradeTo(2), then upgradeTo(3). If the old version equals the new one, the loop
            // body never runs.
            while ((++oldVersion) <= newVersion) {
                upgradeTo(db, oldVersion);
            }
            // This runs after the version steps, so each contract gains any columns still absent
            // from its table.
            for (final Class contract : contractSet) {
                TableUpdater.addMissingColumns(db, contract);
            }
        }

        private void upgradeTo(final ISQLiteDatabase db, final int newVersion) {
            if (newVersion == 2) {
                logger.info("upgradeTo 2");
            }
        }
    }

    @Override
    public boolean onCreate() {
        // registerContracts fills contractSet before super.onCreate, so an openHelper call made
        // during or after it sees the contract classes.
        registerContracts();
        return super.onCreate();
    }

    private boolean isSecureEnabled() {
        return MdmUtil.isEnabled();
    }

    @Override
    public ISQLiteOpenHelper openHelper(final Context context) {
        if (isSecureEnabled()) {
            return new SecureOpenHelper(context, databaseName, null, 1, new UpgradeOpenHelper(contractClasses())) {
                @Override
                public String getPassword() {
                    // The password is the hex form of the SHA-256 of the name's bytes in the
                    // default charset, so it is the same on every open for a given database name.
                    return HexCodec.toHex(DigestUtils.sha256(databaseName.getBytes()));
                }
            };
        } else {
            return new OpenHelper(context, databaseName, null, 1, new UpgradeOpenHelper(contractClasses()));
        }
    }

    @Override
    public Class[] contractClasses() {
        // The array is presized to the set; its element order follows the HashSet's iteration
        // order.
        final Class[] contracts = new Class[contractSet.size()];
        return contractSet.toArray(contracts);
    }
}
