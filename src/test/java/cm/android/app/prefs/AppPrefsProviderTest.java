package cm.android.app.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;
import cm.android.app.prefs.AppPrefsTable.AppPrefsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preference jobs through MdmProvider, as MdmApplication reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsProviderTest {

    private Cursor rows(String key) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                AppPrefsContract.CONTENT_URI, null, "key = ?", new String[]{key}, null);
    }

    @Test
    public void putAndReadBack() {
        assertFalse(MdmUtil.isPrivacyAgreed());
        MdmUtil.setPrivacyAgreed(true);
        assertTrue(MdmUtil.isPrivacyAgreed());

        AppPrefs prefs = AppContext.getPrefs();
        prefs.put("phone_number", "13800000000");
        prefs.put("phone_number", "13900000000");
        assertEquals("13900000000", prefs.getString("phone_number", null));
        Cursor c = rows("phone_number");
        assertEquals(1, c.getCount());
        c.close();
        // put leaves the remark null; it counts as no characters
        assertEquals(23, new AppPrefsDao(RuntimeEnvironment.getApplication()).queryByKey("phone_number").size());
        assertEquals("none", prefs.getString("unknown", "none"));
    }

    @Test
    public void freshTableHasContractColumns() {
        AppContext.getPrefs().put("k", "v");
        Cursor c = rows("k");
        assertArrayEquals(new String[]{"_id", "key", "value", "remark"}, c.getColumnNames());
        c.close();
    }

    @Test
    public void deleteByKey() {
        AppPrefsDao dao = new AppPrefsDao(RuntimeEnvironment.getApplication());
        AppContext.getPrefs().put("k", "v");
        assertTrue(dao.deleteByKey("k"));
        assertNull(dao.queryByKey("k"));
        assertFalse(dao.deleteByKey("k"));
    }
}
