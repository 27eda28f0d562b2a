// Stand-in for DBFlow 4 (not served here): a column of a table, as the generated *_Table classes declare it.
package com.raizlabs.android.dbflow.sql.language;

public class Property<T> {
    private final Class<?> table;
    private final String column;

    public Property(Class<?> table, String column) {
        this.table = table;
        this.column = column;
    }

    public Class<?> getTable() {
        return table;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(column, value);
    }
}
