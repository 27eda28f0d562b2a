/*
 * Checks two view models against the DBFlow tables and the stub server. BookMarkViewModel's
 * bookMarks follows the saved marks of the book its bookId names, whether the marks are saved
 * before or after the view model exists. BookShelfViewModel syncs the shelf with the server, gives
 * the matched book its latest chapter and update time, and leaves the update time of the other
 * rows unchanged.
 */
package com.zalrabex.read

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.viewmodel.BookMarkViewModel
import com.zalrabex.read.viewmodel.BookShelfViewModel
import com.zalrabex.reader.data.bean.BookMark
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

@RunWith(RobolectricTestRunner::class)
class ShelfDataTest {
    @Before
    fun up() = TestHost.connect()

    @Test
    fun bookMarksOfABookFollowSaves() {
        val vm = BookMarkViewModel(getApplication())
        vm.bookId.value = "1001"
        // A mark of another book is saved first, so the list must be filtered by bookId and not
        // merely be non-empty.
        BookMark().apply { bookId = "1002"; chapterId = "1" }.saveAsync()
        BookMark().apply { bookId = "1001"; chapterId = "2" }.saveAsync()
        val marks = TestHost.waitFor("marks") { vm.bookMarks.value?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("2"), marks.map { it.chapterId })
        BookMark().apply { bookId = "1001"; chapterId = "3" }.saveAsync()
        TestHost.waitFor("second") { vm.bookMarks.value?.takeIf { it.size == 2 } }
        // A view model set up after both saves still sees two marks, so the list is read from the
        // table and not only from save notifications.
        val later = BookMarkViewModel(getApplication())
        later.bookId.value = "1001"
        TestHost.waitFor("set later") { later.bookMarks.value?.takeIf { it.size == 2 } }
    }

    @Test
    fun syncUpdatesLatestChapters() {
        shelfRow("1001", "2020-01-01 00:00:00")
        shelfRow("1009", "2020-01-01 00:00:00")
        shelfRow("1002", "2020-01-01 00:00:00", "other")
        val vm = BookShelfViewModel(getApplication())
        val b = TestHost.waitFor("sync") { vm.books.value?.firstOrNull()?.takeIf { it.latestChapter != null } }
        assertEquals("1001", b.bid)
        assertEquals("第四章 旧仓库", b.latestChapter.title)
        assertEquals("2024-05-18 20:30:00", b.updated)
        val rows = SQLite.select().from(BookInfo::class.java).where().queryList()
        // The rows for 1009 and 1002 keep their old time, so only the synced book is rewritten.
        assertEquals(listOf("2020-01-01 00:00:00", "2020-01-01 00:00:00"), rows.filter { it.bid != "1001" }.map { it.updated })
    }
}
