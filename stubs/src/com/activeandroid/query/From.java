// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project:
// only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A query on one model table. Where-arguments are bound as parameters, never put in the SQL text. */
public final class From {
    private final Class<? extends Model> mType;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type) {
        mType = type;
    }

    /** clause uses ? placeholders; Boolean binds as 1/0, Date as epoch ms, others as their text. */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Boolean) {
                mArgs[i] = ((Boolean) arg) ? "1" : "0";
            } else if (arg instanceof Date) {
                mArgs[i] = String.valueOf(((Date) arg).getTime());
            } else {
                mArgs[i] = arg == null ? null : arg.toString();
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    /** The first matching row, or null when none matches. */
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(ActiveAndroid.getDatabase(),
                TableInfo.tableName(mType), mWhere, mArgs);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().query(TableInfo.tableName(mType), null, mWhere, mArgs,
                null, null, mOrderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add((T) TableInfo.load(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
