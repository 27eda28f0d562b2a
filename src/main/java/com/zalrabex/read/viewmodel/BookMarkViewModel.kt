/*
 * Keeps the bookmark list of one book in bookMarks and reloads it from the database whenever the
 * book id is set or any BookMark row is saved or deleted. A MutableLiveData observer and a
 * DirectModelNotifier listener both call queryBookMarks. That method runs an async DBFlow select
 * and publishes the result list. Both registrations are made in init and removed in onCleared.
 */
package com.zalrabex.read.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.text.TextUtils

import com.zalrabex.reader.data.bean.BookMark
import com.zalrabex.reader.data.bean.BookMark_Table
import com.raizlabs.android.dbflow.runtime.DirectModelNotifier
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction

class BookMarkViewModel(private val context: Application) : AndroidViewModel(context) {
    val bookMarks = MutableLiveData<List<BookMark>>()
    var bookId = MutableLiveData<String>()

    /**
     * Reacts to changes of any BookMark, whichever book it belongs to, by reloading the whole list
     * for the current bookId.
     */
    private var bookMarkListener = object : DirectModelNotifier.ModelChangedListener<BookMark> {
        override fun onModelChanged(model: BookMark, action: BaseModel.Action) {
            queryBookMarks(bookId.value)
        }

        override fun onTableChanged(tClass: Class<*>?, action: BaseModel.Action) {
            // table-level changes are ignored
        }
    }

    /** A bookId set after creation is queried at once. */
    private val bookIdObserver = Observer<String> { queryBookMarks(it) }

    init {
        // At construction bookId has no value yet, so this call hits the empty check and does
        // nothing.
        queryBookMarks(bookId.value)
        bookId.observeForever(bookIdObserver)
        DirectModelNotifier.get().registerForModelChanges(BookMark::class.java, bookMarkListener)
    }

    override fun onCleared() {
        super.onCleared()
        bookId.removeObserver(bookIdObserver)
        DirectModelNotifier.get().unregisterForModelChanges(BookMark::class.java, bookMarkListener)
    }

    /**
     * 查询书签
     */
    private fun queryBookMarks(bookId: String?) {
        // A null or empty id skips the query, so bookMarks keeps whatever list it last held.
        if (!TextUtils.isEmpty(bookId)) {
            SQLite.select().from(BookMark::class.java)
                    .where(BookMark_Table.bookId.eq(bookId))
                    .async()
                    .queryListResultCallback(object : QueryTransaction.QueryResultListCallback<BookMark> {
                        override fun onListQueryResult(transaction: QueryTransaction<*>?, tResult: MutableList<BookMark>) {
                            // Replaces the whole previous list with the full query result for this
                            // id.
                            bookMarks.value = tResult
                        }
                    }).execute()
        }
    }

}
