package cm.android.app.prefs;

import cm.android.common.db.BaseBean;

class AppPrefsBean extends BaseBean {

    public String key;
    public String value;
    public String remark;

    /**
     * Total characters across key, value and remark. For example, "k", "true" and "" give 5; a
     * null remark, as AppPrefs.put leaves it, counts as "".
     */
    public int size() {
        return key.length() + value.length() + (remark == null ? 0 : remark.length());
    }
}
