// Stand-in for DBFlow 4 (not served here): runs a query on the calling thread and hands its
// result to the callbacks in a later message of the main thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

/**
 * Unlike DBFlow's QueryTransaction, this one is not an ITransaction, so its execute takes no
 * database and is called directly rather than through a transaction queue.
 */
public class QueryTransaction<T> {
    private final Where<T> where;
    private final QueryResultListCallback<T> listCallback;
    private final QueryResultSingleCallback<T> singleCallback;

    public interface QueryResultListCallback<T> {
        void onListQueryResult(QueryTransaction transaction, List<T> tResult);
    }

    public interface QueryResultSingleCallback<T> {
        void onSingleQueryResult(QueryTransaction transaction, T t);
    }

    public QueryTransaction(Where<T> where, QueryResultListCallback<T> listCallback,
                            QueryResultSingleCallback<T> singleCallback) {
        this.where = where;
        this.listCallback = listCallback;
        this.singleCallback = singleCallback;
    }

    public void execute() {
        final List<T> list = listCallback != null ? where.queryList() : null;
        final T single = singleCallback == null ? null
                : list == null ? where.querySingle() : list.isEmpty() ? null : list.get(0);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listCallback != null) {
                listCallback.onListQueryResult(this, list);
            }
            if (singleCallback != null) {
                singleCallback.onSingleQueryResult(this, single);
            }
        });
    }
}
