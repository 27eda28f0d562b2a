// Stand-in for DBFlow 4 (not served here): "column = value", the value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String column;
    private final T value;

    public Operator(String column, T value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendCondition(StringBuilder sql, List<String> args) {
        sql.append('`').append(column).append('`');
        if (value == null) {
            sql.append(" IS NULL");
        } else {
            sql.append(" = ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
    }
}
