/*
 * Reads and writes app_prefs rows by key, using the content URI and projection from
 * AppPrefsContract and handing the queries to BaseDao. queryByKey turns the first matching row
 * into an AppPrefsBean. upsert writes the key, value and remark for a key, and deleteByKey reports
 * whether any row was removed.
 */
package cm.android.app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cm.android.app.prefs.AppPrefsTable.AppPrefsContract;
import cm.android.common.db.BaseDao;
import cm.android.common.db.DBUtil;

class AppPrefsDao extends BaseDao {

    public AppPrefsDao(Context context) {
        super(AppPrefsContract.CONTENT_URI, AppPrefsContract.PROJECTION, context);
    }

    public AppPrefsBean queryByKey(String key) {
        String selection = AppPrefsContract.COLUMN_KEY + " = ? ";
        String[] args = {key};

        Cursor c = super.query(selection, args, null);
        try {
            // A null cursor or no match gives null, which AppPrefs treats as an absent key. The
            // finally block closes the cursor even on the early return.
            if (c != null && c.moveToFirst()) {
                return convert(c);
            }
        } finally {
            DBUtil.closeQuietly(c);
        }
        return null;
    }

    private AppPrefsBean convert(Cursor c) {

        // Columns are looked up by name, so the order of PROJECTION does not matter here.
        int id = c.getInt(c.getColumnIndex(AppPrefsContract._ID));
        AppPrefsBean bean = new AppPrefsBean();
        bean.set_id(id);
        bean.key = c.getString(c.getColumnIndex(AppPrefsContract.COLUMN_KEY));
        bean.value = c.getString(c.getColumnIndex(AppPrefsContract.COLUMN_VALUE));
        bean.remark = c.getString(c.getColumnIndex(AppPrefsContract.COLUMN_REMARK));

        return bean;
    }

    public void upsert(AppPrefsBean bean) {
        String selection = AppPrefsContract.COLUMN_KEY + " = ? ";
        String[] args = {bean.key};

        ContentValues values = new ContentValues();
        values.put(AppPrefsContract.COLUMN_KEY, bean.key);
        values.put(AppPrefsContract.COLUMN_VALUE, bean.value);
        // A null remark, as AppPrefs.put leaves it, is written as null.
        values.put(AppPrefsContract.COLUMN_REMARK, bean.remark);

        super.upsert(values, selection, args);
    }

    public boolean deleteByKey(String key) {
        String selection = AppPrefsContract.COLUMN_KEY + " = ? ";
        String[] args = {key};

        int count = delete(selection, args);
        return count > 0;
    }

}
