// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project:
// only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: new Select().from(X.class)... */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
