// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project:
// only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;

/** Base of every stored class; rows are keyed by an "Id INTEGER PRIMARY KEY AUTOINCREMENT" column. */
public abstract class Model {
    private Long mId;

    protected Model() {
    }

    /** The row id, or null before the first successful save. */
    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row when it has no id yet, otherwise updates the row with this id. */
    public final void save() {
        String table = TableInfo.tableName(getClass());
        ContentValues values = TableInfo.toValues(this);
        if (mId == null) {
            long id = ActiveAndroid.getDatabase().insert(table, null, values);
            if (id != -1) {
                mId = id;
            }
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] { mId.toString() });
        }
    }

    /** Deletes the row with this id; does nothing for an unsaved object. */
    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(TableInfo.tableName(getClass()), "Id=?",
                    new String[] { mId.toString() });
        }
    }
}
