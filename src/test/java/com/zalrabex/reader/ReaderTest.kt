/*
 * Opens ReadActivity on book 1001 with chapter texts written straight into the cache, turns pages
 * with synthetic touches and compares the CJK text shown. The tests cover chapter order through to
 * the end screen, the saved reading record and bookmarks, the settings dialog, cancelled swipes
 * and a chapter that fails to load. reset runs before and after every test: it drops the settings
 * singleton by reflection, deletes the chapter cache and reconnects to the stub server, so no test
 * sees another's state. The helpers wait for the page provider to have pages with viewStatus 2
 * before reading.
 */
package com.zalrabex.reader

import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_MOVE
import android.view.View
import android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.zalrabex.read.R
import com.zalrabex.read.TestHost
import com.zalrabex.read.TestHost.pump
import com.zalrabex.read.helper.AppConstants
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.actvitity.ReadLastUiActivity
import com.zalrabex.reader.data.bean.BookMark
import com.zalrabex.reader.data.bean.PageAnimMode
import com.zalrabex.reader.data.bean.ReadTheme
import com.zalrabex.reader.reading.ReadActivity
import com.zalrabex.reader.reading.ReaderSettingMoreActivity
import com.zalrabex.reader.reading.widget.PageView
import com.zalrabex.reader.setting.ReadSettingDialog
import com.zalrabex.reader.setting.ReadSettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The reader (ReadActivity, PageView, PageLoader) and its settings dialog, on book 1001 (4 chapters). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest {
    private val book = BookInfo().apply { bid = "1001"; title = "雾港灯塔" }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each cached chapter body is 500 generated CJK characters, so the text read back can be
     * compared exactly.
     */
    private val t1 = txt(1)
    private val t2 = txt(2)
    private lateinit var act: ReadActivity
    private lateinit var pv: PageView
    /**
     * A getter, so each use asks the current pv, which open replaces when it builds a new
     * activity.
     */
    private val l get() = pv.getOrCreatePageProvider(book)
    private val settings get() = ReadSettingManager.getInstance()

    /** The settings singleton and the chapter cache outlive a test. */
    @Before
    @After
    fun reset() {
        // Clears the private static instance by reflection so the settings singleton is created
        // again.
        ReadSettingManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        File(AppConstants.BOOK_CACHE_DIR).deleteRecursively()
        TestHost.connect()
    }

    /**
     * Character i of chapter n is '一' plus (i × 7 + n) mod 900; for n = 1, position 0 is '一' + 1
     * and position 1 is '一' + 8. All stay below '龥', so shown keeps every one of them.
     */
    private fun txt(n: Int) = String(CharArray(500) { '一' + (it * 7 + n) % 900 })

    /** Caches chapter cid's text as ChapterLauncher would. */
    private fun cache(cid: Int, text: String) {
        // The file name pairs cid with the hashCode of the content URL under the stub server's
        // base URL; another base URL would give another name.
        val url = TestHost.server.baseUrl() + "books/1001/chapters/$cid/content"
        File(AppConstants.BOOK_CACHE_DIR, "${cid}_${url.hashCode()}.txt").apply { parentFile.mkdirs() }.writeText(text)
    }

    /**
     * ReadActivity.start issues an intent that Robolectric records; the activity is then built
     * from that intent.
     */
    private fun open() = ReadActivity.start(app, book).let {
        val ctl = Robolectric.buildActivity(ReadActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        act = ctl.get()
        pv = act.findViewById(R.id.read_pv_page)
        ctl
    }.also { waitShown() }

    private fun waitShown() = TestHost.waitFor("a page") { l.pages?.takeIf { l.viewStatus == 2 } }

    /** The CJK text of the page shown. */
    private fun shown() = l.pages[l.pageIndex].lineInfos.joinToString("") { it.lineStr }.filter { it in '一'..'龥' }

    private fun touch(vararg xs: Float) = xs.forEachIndexed { i, x ->
        val a = if (i == 0) 0 else if (i == xs.size - 1) 1 else ACTION_MOVE
        pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, 200f, 0))
    }

    /** Taps the right side until the chapter changes, the page stops loading or an activity starts. */
    private fun readChapter(): String {
        var s = ""
        val c = l.chapterIndex
        // Each pass collects the shown page and taps forward; the loop ends when the chapter
        // changes, no page is shown, or an activity such as the end screen was started.
        while (l.chapterIndex == c && l.viewStatus == 2 && shadowOf(act).peekNextStartedActivity() == null) {
            s += shown()
            touch(300f, 300f)
            pump()
        }
        return s
    }

    @Test
    fun readsThroughChaptersFetchingUncachedOnesToTheEnd() {
        cache(1, t1); cache(2, t2)
        open()
        assertEquals(0, l.pageIndex)
        // The page starts with the chapter heading, stripped to its CJK characters, and then the
        // first nine cached characters.
        assertTrue(shown().startsWith("第一章雾里的灯" + t1.take(9)))
        assertEquals("第一章雾里的灯$t1", readChapter())
        assertEquals(1 to 0, l.chapterIndex to l.pageIndex)
        assertEquals("第二章锁着的门$t2", readChapter())
        // Chapter 3 is not cached: ChapterLauncher fetches it and the reader moves there.
        waitShown()
        assertEquals(2 to 0, l.chapterIndex to l.pageIndex)
        assertTrue(shown().startsWith("第三章老周的日记沈砚没有回头"))
        readChapter(); waitShown()
        assertEquals(3, l.chapterIndex)
        assertTrue(readChapter().endsWith("正朝着他挥手"))
        // Reading past the last chapter starts ReadLastUiActivity, which shows the book title.
        val end = shadowOf(act).nextStartedActivity
        assertEquals(ReadLastUiActivity::class.java.name, end.component!!.className)
        val last = Robolectric.buildActivity(ReadLastUiActivity::class.java, end).setup().get()
        assertTrue(TestHost.texts(last.window.decorView).contains("雾港灯塔"))
    }

    @Test
    fun savesAndRestoresTheReadingRecordAndJumpsToABookmark() {
        cache(1, t1); cache(2, t2)
        val ctl = open()
        // One tap moves to page 1 of chapter 0 before marking, so the bookmark holds a page other
        // than the first.
        touch(300f, 300f)
        val marked = shown()
        l.saveBookmark()
        readChapter(); touch(300f, 300f)
        val page = shown()
        // After the activity is destroyed and reopened, the reader returns to chapter 1, page 1,
        // the page shown last.
        ctl.pause().stop().destroy()
        open()
        assertEquals(1 to 1, l.chapterIndex to l.pageIndex)
        assertEquals(page, shown())
        val mark = SQLite.select().from(BookMark::class.java).where().querySingle()
        l.jumpToBookmark(mark)
        assertEquals(0 to 1, l.chapterIndex to l.pageIndex)
        assertEquals(marked, shown())
        touch(300f, 300f)
        // A second jump, made from page 2, returns to the same mark.
        l.jumpToBookmark(mark)
        assertEquals(0 to 1, l.chapterIndex to l.pageIndex)
        while (l.pageIndex < l.pageCount - 1) touch(300f, 300f)
        val pages = l.pageCount
        pv.layout(0, 0, pv.width * 3, pv.height * 3) // a larger view has fewer pages; the last stays shown
        assertTrue(l.pageCount < pages)
        assertEquals(l.pageCount, l.pageNumber)
    }

    @Test
    fun settingsDialogChangesTheReader() {
        cache(1, t1)
        open()
        l.setNightMode(true)
        // Reads the background bitmap at (1, 1); night mode gives it a red channel under 20.
        val bg = { pv.bgBitmap!!.getPixel(1, 1) }
        assertTrue(Color.red(bg()) < 20)
        // A tap at x 160 opens the settings dialog instead of turning the page.
        touch(160f, 160f)
        val d = ShadowDialog.getLatestDialog() as ReadSettingDialog
        val font = d.findViewById<TextView>(R.id.read_setting_tv_font)
        val pages = l.pageCount
        assertEquals("4", font.text)
        repeat(6) { d.findViewById<View>(R.id.read_setting_tv_font_plus).performClick() }
        // Six presses move the label only five steps, from 4 to 9, so 9 is the top; the size is 10
        // + 2 × label, which gives 28 here and 12 at label 1 after nine minus presses.
        assertEquals("9" to 28, font.text to settings.fontSize)
        assertEquals(28f, pv.textPaintSize)
        // A larger font spreads the chapter over more pages, and a smaller one over fewer.
        assertTrue(l.pageCount > pages)
        repeat(9) { d.findViewById<View>(R.id.read_setting_tv_font_minus).performClick() }
        assertEquals("1" to 12, font.text to settings.fontSize)
        assertTrue(l.pageCount < pages)
        d.findViewById<View>(R.id.row_spacing3).performClick()
        assertEquals(ReadSettingManager.LINE_SPACE_3 to ReadSettingManager.LINE_SPACE_3, settings.lineSpace to pv.lineSpace)
        d.findViewById<View>(R.id.read_setting_rb_cover).performClick()
        assertEquals(PageAnimMode.COVER, settings.pageAnimMode)
        val system = d.findViewById<CheckBox>(R.id.reader_brightness_default)
        assertTrue(system.isChecked)
        d.findViewById<SeekBar>(R.id.read_setting_sb_brightness).progress = 30
        // Progress 30 becomes a window brightness of 0.3 and unticks the system-brightness box;
        // ticking it again restores BRIGHTNESS_OVERRIDE_NONE.
        assertEquals(0.3f, act.window.attributes.screenBrightness)
        assertEquals(false to false, system.isChecked to settings.isBrightnessDefault)
        system.performClick()
        assertEquals(BRIGHTNESS_OVERRIDE_NONE, act.window.attributes.screenBrightness)
        assertTrue(settings.isBrightnessDefault)
        // Brightness changes leave night mode on.
        assertTrue(settings.isNightMode)
        // The view is marked pressed before the click; choosing the brown theme turns night mode
        // off.
        d.findViewById<View>(R.id.reader_bg_3).apply { isPressed = true; performClick() }
        assertEquals(false to ReadTheme.THEME_BROWN(), settings.isNightMode to settings.readTheme)
        // The blue channel is compared in blocks of 8, so any value in the same block as 0xA7
        // passes.
        assertEquals(0xA7 / 8, Color.blue(bg()) / 8)
        d.findViewById<View>(R.id.read_setting_tv_more).performClick()
        val more = shadowOf(act).nextStartedActivity
        assertEquals(ReaderSettingMoreActivity::class.java.name, more.component!!.className)
        // The more button starts exactly one activity.
        assertEquals(null, shadowOf(act).nextStartedActivity)
        val m = Robolectric.buildActivity(ReaderSettingMoreActivity::class.java, more).setup().get()
        m.findViewById<View>(R.id.setting_more_volume_key).performClick()
        // Once volume-key paging is turned on in the more screen, volume down turns to page 1.
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null)
        assertEquals(1, l.pageIndex)
    }

    /** Settings stored before the reader opens: the dialog shows them, and night mode turns off to a day theme. */
    @Test
    fun storedSettingsShowInTheDialogAndNightModeTurnsOff() {
        cache(1, t1)
        settings.pageAnimMode = PageAnimMode.COVER; settings.lineSpace = ReadSettingManager.LINE_SPACE_3
        settings.readTheme = ReadTheme.THEME_NIGHT(); settings.isNightMode = true
        open()
        touch(160f, 160f)
        // Both radio groups show the stored values: the cover animation and the third line
        // spacing.
        val checked = { id: Int -> ShadowDialog.getLatestDialog().findViewById<RadioGroup>(id).checkedRadioButtonId }
        assertEquals(R.id.read_setting_rb_cover, checked(R.id.read_setting_rg_page_mode))
        assertEquals(R.id.row_spacing3, checked(R.id.reader_linespace))
        l.setNightMode(false)
        // Leaving night mode picks the yellow theme, whose background has a red channel above 200.
        assertEquals(false to ReadTheme.THEME_YELLOW(), settings.isNightMode to settings.readTheme)
        assertTrue(Color.red(pv.bgBitmap!!.getPixel(1, 1)) > 200)
    }

    @Test
    fun cancelledSwipesKeepThePage() {
        cache(1, t1); cache(2, t2)
        open()
        while (l.pageIndex < l.pageCount - 1) touch(300f, 300f)
        val last = l.pageIndex
        // A swipe from 300 that moves to 200 and back to 250 before release is cancelled, so the
        // last page of chapter 0 stays.
        touch(300f, 200f, 250f, 250f)
        assertEquals(0 to last, l.chapterIndex to l.pageIndex)
        touch(300f, 300f)
        // A backward swipe from 100 to 200 that returns to 150 is cancelled too, so the reader
        // stays at chapter 1, page 0.
        touch(100f, 200f, 150f, 150f)
        assertEquals(1 to 0, l.chapterIndex to l.pageIndex)
        touch(300f, 300f)
        touch(100f, 200f, 150f, 150f)
        assertEquals(1 to 1, l.chapterIndex to l.pageIndex)
        // Taps at x 100 turn back: two of them go from chapter 1, page 1 to chapter 0's last page.
        touch(100f, 100f); touch(100f, 100f)
        assertEquals(0 to last, l.chapterIndex to l.pageIndex)
    }

    /** A chapter that could not be fetched is reported, and a turn goes on to the next chapter, not to the book's end. */
    @Test
    fun aChapterThatCannotBeFetchedIsNotTheEnd() {
        File(AppConstants.BOOK_CACHE_DIR).writeText("") // the cache folder cannot be made
        ReadActivity.start(app, book)
        act = Robolectric.buildActivity(ReadActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        pv = act.findViewById(R.id.read_pv_page)
        // Chapter 0 cannot be stored, so the reader reports it with a toast.
        assertEquals("章节加载失败", TestHost.waitFor("a toast") { ShadowToast.getTextOfLatestToast() })
        File(AppConstants.BOOK_CACHE_DIR).delete(); cache(2, t2) // the next chapter can be read
        settings.isVolumeKeyPaging = true
        // Volume down moves on to chapter 1 instead of starting the end screen.
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null)
        assertEquals(null, shadowOf(act).nextStartedActivity)
        assertEquals(1, l.chapterIndex)
    }
}
