// Stand-in for DBFlow 4 (not served here): a query's conditions, run now or through async().
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final Class<T> table;
    private final List<SQLOperator> operators = new ArrayList<>();

    Where(Class<T> table) {
        this.table = table;
    }

    public Where<T> and(SQLOperator operator) {
        operators.add(operator);
        return this;
    }

    private List<T> query(int limit) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (SQLOperator operator : operators) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            operator.appendCondition(sql, args);
        }
        return ModelAdapter.get(table).query(sql.toString(), args, limit);
    }

    public List<T> queryList() {
        return query(0);
    }

    /** The first matching row, or null. */
    public T querySingle() {
        List<T> list = query(1);
        return list.isEmpty() ? null : list.get(0);
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }
}
