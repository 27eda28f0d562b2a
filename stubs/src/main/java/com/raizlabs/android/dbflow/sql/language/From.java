// Stand-in for DBFlow 4 (not served here): the table of a query.
package com.raizlabs.android.dbflow.sql.language;

public class From<T> {
    private final Class<T> table;

    From(Class<T> table) {
        this.table = table;
    }

    /** All operators are joined with AND. */
    public Where<T> where(SQLOperator... operators) {
        Where<T> where = new Where<>(table);
        for (SQLOperator operator : operators) {
            where.and(operator);
        }
        return where;
    }
}
