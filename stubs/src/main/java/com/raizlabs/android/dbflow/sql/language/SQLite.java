// Stand-in for DBFlow 4 (not served here): the start of a query, SQLite.select().from(X.class).where(...).
package com.raizlabs.android.dbflow.sql.language;

public final class SQLite {
    private SQLite() {
    }

    public static Select select() {
        return new Select();
    }
}
