/*
 * Runs as a WorkManager job. It reads the current uid's shelf rows from the DBFlow table and sends
 * each bid with its stored updated value as one JSON array. It then matches the reply back to the
 * rows by bid. An IOException asks WorkManager to retry, while a non-success HTTP status ends the
 * job as failed. An empty shelf sends nothing, and an empty body writes nothing; both end as
 * success.
 */
package com.zalrabex.read.sync

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.helper.GsonHelper
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.bean.BookInfo_Table

import java.io.IOException

/**
 * Sends the account's shelf books to books/favs/sync and writes the latest chapter and update
 * time the server answers back into the shelf rows; each changed row is updated, so the shelf's
 * model listener re-queries and re-sorts.
 */
class FetchBookUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val uid = AccountHelper.get().getUid()
        val shelf = SQLite.select().from(BookInfo::class.java)
                .where(BookInfo_Table.uid.eq(uid))
                .queryList()
        if (shelf.isEmpty()) {
            return Result.success()
        }
        val data = GsonHelper.toJson(shelf.map { mapOf("bid" to it.bid, "updated" to it.updated) })
        val response = try {
            APIManager.get().getApi().getBookUpdateNotices(data).execute()
        } catch (e: IOException) {
            return Result.retry()
        }
        if (!response.isSuccessful) {
            return Result.failure()
        }
        val books = response.body()?.books ?: return Result.success()
        // Rows are indexed by bid, so each server entry finds its row without a nested search.
        val rows = shelf.associateBy { it.bid }
        for (remote in books) {
            // Books the server returns that are not on this shelf are ignored.
            val row = rows[remote.bid] ?: continue
            // The chapter JSON is chosen in order: the serialized latestChapter object, else the
            // server's raw lastChapterJson string, else the value already stored. A missing field
            // therefore never clears the row.
            val chapterJson = remote.latestChapter?.let { GsonHelper.toJson(it) }
                    ?: remote.lastChapterJson ?: row.lastChapterJson
            val updated = remote.updated ?: row.updated
            // Rows where neither value changed are skipped, so no write happens for books with
            // nothing new.
            if (chapterJson == row.lastChapterJson && updated == row.updated) {
                continue
            }
            row.lastChapterJson = chapterJson
            row.updated = updated
            row.update()
        }
        return Result.success()
    }
}
