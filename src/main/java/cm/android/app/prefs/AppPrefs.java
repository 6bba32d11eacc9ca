/*
 * Key-value settings store, kept as text rows through AppPrefsDao. Each value is written with
 * String.valueOf and read back as a string, or parsed for getBoolean. A missing key returns the
 * caller's default.
 */
package cm.android.app.prefs;

import android.content.Context;
import android.support.annotation.NonNull;

public class AppPrefs {

    private volatile static AppPrefs instance;
    private AppPrefsDao dao;

    private AppPrefs(Context context) {
        dao = new AppPrefsDao(context);
    }

    /**
     * Double-checked locking on the volatile field builds a single instance, and only the context
     * from the first call is ever used.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        AppPrefsBean bean = getBean(key);
        if (bean == null) {
            return defaultValue;
        } else {
            // Parsing ignores case, and any text other than "true" gives false, so put(key, 1)
            // reads back as false.
            return Boolean.parseBoolean(bean.value);
        }
    }

    public String getString(String key, String defaultValue) {
        AppPrefsBean bean = getBean(key);
        if (bean == null) {
            return defaultValue;
        } else {
            return bean.value;
        }
    }

    private AppPrefsBean getBean(String key) {
        return dao.queryByKey(key);
    }

    public void put(String key, @NonNull Object value) {
        AppPrefsBean bean = new AppPrefsBean();
        bean.key = key;
        bean.value = String.valueOf(value);
        dao.upsert(bean);
    }

}
