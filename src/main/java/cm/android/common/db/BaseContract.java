/*
 * Contracts extending this inherit the _id column, marked as id and INTEGER.
 */
package cm.android.common.db;

import cm.android.common.db.annotation.Column;
import cm.android.common.db.annotation.Id;

public interface BaseContract {

    @Id
    @Column("INTEGER")
    String _ID = "_id";
}
