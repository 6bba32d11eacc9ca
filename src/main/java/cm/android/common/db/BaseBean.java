/*
 * Base for row objects, carrying the integer _id primary key value.
 */
package cm.android.common.db;

public class BaseBean {

    protected int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
