/*
 * Keeps the current account's books in books, sorted newest-updated first, and sets emptyState
 * when that list is empty. queryBooks runs an async DBFlow select on the account uid and passes
 * the rows to a coroutine. The coroutine sorts the rows and parses each latest chapter on a
 * background dispatcher, then publishes both LiveData values on the main dispatcher. Saves or
 * deletes of any BookInfo re-run the query after a 30 ms delay on the Handler. Construction also
 * enqueues a background update fetch, and onCleared drops pending refreshes and the listener.
 */
package com.zalrabex.read.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zalrabex.common.util.TimeUtils
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.helper.GsonHelper
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.bean.BookInfo_Table
import com.zalrabex.read.sync.FetchBookUpdateWorker
import com.raizlabs.android.dbflow.runtime.DirectModelNotifier
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction

import java.util.Collections
import java.util.Comparator

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BookShelfViewModel(private val context: Application) : AndroidViewModel(context) {

    val books = MutableLiveData<List<BookInfo>>()
    val emptyState = MutableLiveData<Boolean>()

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * ViewModel.
     */
    var handler = Handler()
    private var updateListener = object : DirectModelNotifier.ModelChangedListener<BookInfo> {
        override fun onModelChanged(model: BookInfo, action: BaseModel.Action) {
            // Debounces bursts of changes: five saves 10 ms apart leave only the last post, giving
            // one query 30 ms after the final save.
            handler.removeCallbacks(refreshRunnable)
            handler.postDelayed(refreshRunnable, 30)
        }

        override fun onTableChanged(tClass: Class<*>?, action: BaseModel.Action) {
            // table-level changes are ignored
        }
    }

    private val refreshRunnable = Runnable {
        queryBooks()
    }

    init {
        // Starts false, so an empty state is not shown before the first query returns.
        emptyState.value = false
        queryBooks()
        DirectModelNotifier.get().registerForModelChanges(BookInfo::class.java, updateListener)
        pullBookUpdate()
    }

    private val comparator = UpdateDateComparator()

    override fun onCleared() {
        super.onCleared()
        // A null token removes every pending refreshRunnable, so no query is started after the
        // ViewModel is cleared.
        handler.removeCallbacksAndMessages(null)
        DirectModelNotifier.get().unregisterForModelChanges(BookInfo::class.java, updateListener)
    }

    /**
     * 拉取更新
     */
    fun pullBookUpdate() {
        // REPLACE cancels any pending or running work under the same unique name, so repeated
        // calls leave a single fetch queued.
        WorkManager.getInstance().beginUniqueWork("pull_book_update",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(FetchBookUpdateWorker::class.java).addTag("pull_bookshelf").build())
                .enqueue()
    }

    /**
     * 查询当前账号的所有书籍
     */
    fun queryBooks() {
        // The uid is read on each call, so a later refresh picks up the account that is current at
        // that moment.
        SQLite.select().from(BookInfo::class.java)
                .where(BookInfo_Table.uid.eq(AccountHelper.get().getUid().toString()))
                .async()
                .queryListResultCallback(object : QueryTransaction.QueryResultListCallback<BookInfo> {
                    override fun onListQueryResult(transaction: QueryTransaction<*>?, tResult: MutableList<BookInfo>) {
                        assembleBookListAndUpdate(tResult)
                    }
                }).execute()
    }

    private fun assembleBookListAndUpdate(booklist: List<BookInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            val sort = sortedBookListByModifyDateAsync(booklist).await()
            books.value = sort
            emptyState.value = sort.isEmpty()
        }
    }

    private fun sortedBookListByModifyDateAsync(booklist: List<BookInfo>): Deferred<List<BookInfo>> =
            GlobalScope.async(Dispatchers.Default) {
                // Sorts the query's own list in place and returns that same list.
                Collections.sort(booklist, comparator)
                for (b in booklist) {
                    // Fills latestChapter on each book by parsing its stored lastChapterJson.
                    b.latestChapter = GsonHelper.fromJson(b.lastChapterJson, BookChapter::class.java)
                }
                booklist
            }

    /**
     * Orders non-null books first, and among them books with a parsable date come before those
     * where string2Date gives null. Dated books are ordered newest first.
     */
    class UpdateDateComparator : Comparator<BookInfo?> {
        override fun compare(o1: BookInfo?, o2: BookInfo?): Int = compareByUpdated(o1, o2)
        fun compareByUpdated(o1: BookInfo?, o2: BookInfo?): Int {

            if (o1 != null && o2 != null) {
                val date1 = TimeUtils.string2Date(o1.updated)
                val date2 = TimeUtils.string2Date(o2.updated)
                return when {
                    // Positive when o1 is older, so the newer book comes first; equal dates are equal.
                    date1 != null && date2 != null -> date2.compareTo(date1)
                    // A dated book sorts before an undated one.
                    date1 != null && date2 == null -> -1
                    date1 == null && date2 != null -> 1
                    else -> 0
                }
            } else if (o1 != null && o2 == null) {
                // A non-null book sorts before a null entry.
                return -1
            } else if (o1 == null && o2 != null) {
                return 1
            }
            return 0
        }
    }
}
