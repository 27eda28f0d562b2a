// Stand-in for DBFlow 4 (not served here): one condition of a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends this condition to sql, with "?" for each value, and the values to args. */
    void appendCondition(StringBuilder sql, List<String> args);
}
