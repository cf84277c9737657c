// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project:
// only the members this app calls.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the app's database and creates the registered models' tables. */
public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;
    private static SQLiteDatabase sDatabase;

    /** Opens the configured database (closing any earlier one) and creates missing tables. */
    public static synchronized void initialize(Configuration configuration) {
        dispose();
        sHelper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null,
                configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sDatabase = sHelper.getWritableDatabase();
        for (Class<?> type : configuration.modelClasses) {
            TableInfo.createTable(sDatabase, type);
        }
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sDatabase = null;
    }

    /** The open database (null before initialize); used by Model and the query classes. */
    public static synchronized SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
