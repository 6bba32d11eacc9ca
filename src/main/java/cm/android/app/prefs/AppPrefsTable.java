/*
 * Declares the app_prefs table contract: its content URI, three TEXT columns plus _ID, and the
 * projection AppPrefsDao reads.
 */
package cm.android.app.prefs;

import android.net.Uri;

import cm.android.app.mdm.MdmUtil;
import cm.android.common.db.BaseContract;
import cm.android.common.db.annotation.Column;
import cm.android.common.db.annotation.ContentUri;

public class AppPrefsTable {

    public interface AppPrefsContract extends BaseContract {
        String PATH = "app_prefs";

        @ContentUri
        Uri CONTENT_URI = Uri.parse("content://" + MdmUtil.getProviderAuthority() + "/" + PATH);

        @Column("TEXT")
        String COLUMN_KEY = "key";
        @Column("TEXT")
        String COLUMN_VALUE = "value";
        @Column("TEXT")
        String COLUMN_REMARK = "remark";

        String[] PROJECTION = {
                _ID,
                COLUMN_KEY,
                COLUMN_VALUE,
                COLUMN_REMARK,
        };

    }

}
