package com.zalrabex.read.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.zalrabex.reader.data.bean.BookMark
import com.zalrabex.reader.data.bean.BookMark_Table
import com.raizlabs.android.dbflow.d.d
import com.raizlabs.android.dbflow.sql.language.p
import com.raizlabs.android.dbflow.structure.BaseModel
import com.raizlabs.android.dbflow.structure.b.a.f

/**
 * Shows the bookmarks of the book whose id is in bookId, and re-queries them whenever a BookMark
 * row changes.
 */
class BookMarkViewModel(private val context: Application) : AndroidViewModel(context) {
    val bookMarks = MutableLiveData<List<BookMark>>()
    var bookId = MutableLiveData<String>()

    /**
     * The same instance is passed in init and in onCleared, so it must not be reassigned between
     * them.
     */
    private var bookMarkListener = object : d.b<BookMark> {
        // Re-queries for the current bookId on any row event, even for marks of other books.
        override fun a(model: BookMark, action: BaseModel.Action) {
            queryBookMarks(bookId.value)
        }

        override fun a(tClass: Class<*>?, action: BaseModel.Action) {
            // table-level changes are ignored
        }
    }

    init {
        queryBookMarks(bookId.value)
        d.a().a(BookMark::class.java, bookMarkListener)
    }

    override fun onCleared() {
        super.onCleared()
        d.a().b(BookMark::class.java, bookMarkListener)
    }

    /**
     * 查询书签
     */
    private fun queryBookMarks(bookId: String?) {
        // A null or empty id skips the query and leaves bookMarks unchanged.
        if (!TextUtils.isEmpty(bookId)) {
            p.a().a(BookMark::class.java)
                    .a(BookMark_Table.bookId.a(bookId))
                    .f()
                    .a(object : f.c<BookMark> {
                        override fun onListQueryResult(transaction: f<Any>?, tResult: MutableList<BookMark>) {
                            // Replaces the whole list rather than merging.
                            bookMarks.value = tResult
                        }
                    }).b()
        }
    }

}
