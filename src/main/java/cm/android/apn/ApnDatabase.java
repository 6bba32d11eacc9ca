/*
 * Switches mobile data by writing the carrier_enabled column of the telephony provider's APN table
 * through a ContentResolver.
 */
package cm.android.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.Telephony;

/**
 * The telephony provider's APN table: mobile data is switched by enabling or disabling its APNs.
 */
public class ApnDatabase {

    private final ContentResolver contentResolver;

    public ApnDatabase(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Sets carrier_enabled on every APN.
     */
    public void setMobileDataEnabled(boolean enabled) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.CARRIER_ENABLED, enabled ? 1 : 0);
        // The null selection matches every row, so all APNs are written at once. For example,
        // enabled=false stores 0 in each.
        contentResolver.update(Telephony.Carriers.CONTENT_URI, values, null, null);
    }
}
