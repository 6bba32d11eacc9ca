package cm.android.app.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import cm.android.app.prefs.AppPrefsTable.AppPrefsContract;
import cm.android.atframework.MdmProvider;
import cm.android.common.db.BaseOpenHelper;
import cm.android.common.db.wrapper.ISQLiteDatabase;
import cm.android.common.db.wrapper.secure.SecureOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Version changes of an existing database (a bare Application, so nothing opens it first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsSchemaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String password =
            ((SecureOpenHelper) new MdmProvider().openHelper(app)).getPassword();

    private ISQLiteDatabase open(String name, int version, BaseOpenHelper helper) {
        return new SecureOpenHelper(app, name, null, version, helper) {
            @Override
            public String getPassword() {
                return password;
            }
        }.getDatabase();
    }

    private static ContentValues row(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(AppPrefsContract.COLUMN_KEY, key);
        values.put(AppPrefsContract.COLUMN_VALUE, value);
        return values;
    }

    @Test
    public void upgradeAddsMissingColumnAndKeepsRows() {
        ISQLiteDatabase v1 = open("old.db", 1, new BaseOpenHelper(new Class[0]) {
            @Override
            public void onCreate(ISQLiteDatabase db) {
                db.execSQL("CREATE TABLE app_prefs (_id INTEGER PRIMARY KEY, key TEXT, value TEXT)");
            }
        });
        v1.insert(AppPrefsContract.PATH, null, row("k", "v"));

        ISQLiteDatabase v2 = open("old.db", 2, new BaseOpenHelper(new Class[]{AppPrefsContract.class}));
        Cursor c = v2.query(AppPrefsContract.PATH, null, null, null, null, null, null);
        assertArrayEquals(new String[]{"_id", "key", "value", "remark"}, c.getColumnNames());
        assertTrue(c.moveToFirst());
        assertEquals("v", c.getString(c.getColumnIndex("value")));
        c.close();
    }

    @Test
    public void downgradeRecreatesTables() {
        ISQLiteDatabase v2 = open(MdmProvider.databaseName, 2,
                new BaseOpenHelper(new Class[]{AppPrefsContract.class}));
        v2.insert(AppPrefsContract.PATH, null, row("k", "v"));

        // MdmProvider opens it at version 1.
        assertNull(new AppPrefsDao(app).queryByKey("k"));
    }
}
