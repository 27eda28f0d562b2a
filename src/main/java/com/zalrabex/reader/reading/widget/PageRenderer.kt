/*
 * Holds the paints and layout metrics for drawing a reading page into a bitmap, and records where
 * each line and character landed so selections can be hit-tested. drawHeader paints the
 * background, chapter title and page number; drawContent then paints the lines of the PageData
 * given by setPageData over it, filling lineInfos and each line's content and areaRect.
 * getSelectArea reads those records back. The theme, sizes and spacing held here must be set
 * before a draw, since each draw reads them.
 */
package com.zalrabex.reader.reading.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import com.baidu.mobad.feeds.NativeResponse
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.reader.config.ReaderConfig
import com.zalrabex.reader.data.bean.BookNoteCount
import com.zalrabex.reader.data.bean.CharElement
import com.zalrabex.reader.data.bean.LineInfo
import com.zalrabex.reader.data.bean.PageData
import com.zalrabex.reader.data.bean.ReadTheme
import com.zalrabex.reader.setting.ReadSettingManager

/**
 * Paints pages for PageView: the background with the chapter title above and the page number
 * below, then the lines of the current PageData, laid out as PageLoader measured them (each line
 * takes its paint's text size plus the line spacing; the title is followed by halfLineHeight).
 */
class PageRenderer(private val view: PageView) {
    /**
     * Pixels per sp on this display; every text size is multiplied by it.
     */
    private val sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, view.resources.displayMetrics)
    private val settings = ReadSettingManager.getInstance()

    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFakeBoldText = true }
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The translucent fill laid over the selection rectangles.
     */
    private val selectPaint = Paint().apply { color = 0x664D8BEE }

    /** The height of the header band, and of the footer band. */
    val marginTop = (40 * view.resources.displayMetrics.density).toInt()
    /**
     * The left x of every line and of the header text; the page number keeps the same distance
     * from the right edge.
     */
    val marginLeft = ReaderConfig.pagePadding.horizontal
    var lineSpacing = settings.lineSpace
    /**
     * The extra gap after the last title line, half the body text size.
     */
    val halfLineHeight: Int get() = (textPaint.textSize / 2).toInt()

    /** The lines of the page last drawn in full, and of the page last drawn. */
    var backupLineInfos: List<LineInfo> = emptyList()
    var lineInfos: List<LineInfo> = emptyList()

    val noteAreas = SparseArray<PageView.TextSelection>()
    var isShowNotes = true
        private set
    private var noteCounts: SparseArray<BookNoteCount>? = null

    var adArea: Rect? = null
    var currentAd: NativeResponse? = null
    private var adView: View? = null

    /** The text size in sp; the title is 4 sp larger. */
    var fontSize = 0
        set(value) {
            // Both paints change together: 18 gives body text of 18 sp and a title of 22 sp.
            field = value
            textPaint.textSize = value * sp
            titlePaint.textSize = (value + 4) * sp
        }
    /**
     * Only the body paint is read and written; the title paint keeps its own spacing.
     */
    var letterSpacing: Float
        get() = textPaint.letterSpacing
        set(value) {
            textPaint.letterSpacing = value
        }
    var nightMode = settings.isNightMode
    var readTheme: ReadTheme = settings.readTheme
    /**
     * Chooses what drawContent shows: 2 draws the page's lines, any other value draws its
     * STATUS_TEXT message, or an empty string for a state missing there.
     */
    var pageState = 1

    private var width = 0
    private var height = 0
    private var pageData: PageData? = null
    private var pageCount = 0

    init {
        // The setter runs here, so both paints are sized from the stored setting.
        fontSize = settings.fontSize
        setHeaderTextSize(12)
    }

    /**
     * Night mode overrides the chosen theme for both background and text colour.
     */
    private val theme: ReadTheme get() = if (nightMode) ReadTheme.THEME_NIGHT() else readTheme

    fun setHeaderTextSize(size: Int) {
        headerPaint.textSize = size * sp
    }

    fun setSize(w: Int, h: Int) {
        width = w
        height = h
    }

    /**
     * size is the chapter's page count, shown in the footer.
     */
    fun setPageData(data: PageData?, size: Int) {
        pageData = data
        pageCount = size
    }

    fun setNoteCounts(counts: SparseArray<BookNoteCount>) {
        noteCounts = counts
    }

    fun loadAds(ads: List<NativeResponse>) {
        // Only the first ad is kept; an empty list clears it.
        currentAd = ads.firstOrNull()
    }

    fun setAdView(adView: View) {
        this.adView = adView
    }

    fun toggleShowNotes() {
        isShowNotes = !isShowNotes
    }

    /**
     * Both ends are inclusive; a null page is never in range.
     */
    fun isInRange(page: PageData?, start: Int, end: Int): Boolean =
        page != null && start >= page.startElement && end <= page.endElement

    /**
     * Paints the background with the chapter title and the page number. With footerOnly, only the
     * footer band is repainted.
     */
    fun drawHeader(
        bitmap: Bitmap, footerOnly: Boolean, pageOffset: Int, chaptersLoaded: Boolean,
        chapters: List<BookChapter>, chapterIndex: Int
    ) {
        val canvas = Canvas(bitmap)
        headerPaint.color = theme.textColor
        // Clipping first makes drawColor repaint only the footer band, leaving the page's text
        // untouched.
        if (footerOnly) canvas.clipRect(0, height - marginTop, width, height)
        canvas.drawColor(theme.bgColor)
        // Puts the baseline near the middle of the band: a 120 pixel band and 36 pixel text give y
        // 78.
        val textY = (marginTop + headerPaint.textSize) / 2
        // The title is skipped until chapters are loaded or when the index is out of range, so an
        // empty catalog leaves the header blank.
        if (!footerOnly && chaptersLoaded && chapterIndex in chapters.indices) {
            canvas.drawText(chapters[chapterIndex].title ?: "", marginLeft.toFloat(), textY, headerPaint)
        }
        val page = pageData
        // The number shows only while a page is displayed and is one-based: index 0 of 12 reads
        // 1/12.
        if (pageState == 2 && page != null && pageCount > 0) {
            val number = "${page.pageIndex + 1}/$pageCount"
            val x = width - marginLeft - headerPaint.measureText(number)
            // The same offset inside the footer band as the title has in the header.
            canvas.drawText(number, x, height - marginTop + textY, headerPaint)
        }
    }

    /**
     * Draws the current page's lines (or the status message while no page is shown), recording
     * each line's and character's area, then the selection highlight.
     */
    fun drawContent(bitmap: Bitmap, fullPage: Boolean, precache: Boolean) {
        val canvas = Canvas(bitmap)
        val page = pageData
        // Without a shown page, lineInfos is cleared so no stale line can be selected.
        if (pageState != 2 || page == null) {
            canvas.drawColor(theme.bgColor)
            val message = STATUS_TEXT[pageState] ?: ""
            textPaint.color = theme.textColor
            // Centred across; the baseline is at mid-height.
            canvas.drawText(message, (width - textPaint.measureText(message)) / 2, height / 2f, textPaint)
            lineInfos = emptyList()
            return
        }
        textPaint.color = theme.textColor
        titlePaint.color = theme.textColor
        // Text starts just under the header band.
        var y = marginTop.toFloat()
        // Lines whose text is "ad" take no space and are not measured.
        page.lineInfos.forEachIndexed { i, line ->
            if (line.lineStr == "ad") return@forEachIndexed
            // The first titleLines lines use the title paint.
            val paint = if (i < page.titleLines) titlePaint else textPaint
            val top = y
            // y moves from the line's top to its baseline by the text size, and the recorded area
            // runs down to baseline plus descent: from y 120 with 48 pixel text the baseline is
            // 168, and with spacing 30 the next line starts at 198.
            y += paint.textSize
            canvas.drawText(line.lineStr, marginLeft.toFloat(), y, paint)
            measureLine(line, paint, top.toInt(), (y + paint.descent()).toInt())
            y += lineSpacing
            // After the last title line, half a text height separates title from body.
            if (i == page.titleLines - 1) y += halfLineHeight
        }
        // The page's own LineInfo objects are kept, so the measured content is shared with
        // PageData.
        lineInfos = page.lineInfos
        // Only full-page draws update the backup, so a partial redraw keeps the last full page's
        // lines.
        if (fullPage) backupLineInfos = lineInfos
        // The highlight is drawn last so it lies over the text.
        for (rect in view.selectDrawArea) canvas.drawRect(rect, selectPaint)
    }

    private fun measureLine(line: LineInfo, paint: Paint, top: Int, bottom: Int) {
        // Each char becomes a CharElement from its left x to left x plus its width, with element
        // index line.startIndex + k: startIndex 40 makes the third char element 42.
        val widths = FloatArray(line.lineStr.length)
        paint.getTextWidths(line.lineStr, widths)
        var x = marginLeft.toFloat()
        val chars = ArrayList<CharElement>(widths.size)
        for (k in widths.indices) {
            chars.add(CharElement(line.startIndex + k, x.toInt(), top, (x + widths[k]).toInt(), bottom))
            x += widths[k]
        }
        // content and areaRect are replaced on every draw, so they match the latest layout.
        line.content = chars
        line.areaRect.set(marginLeft, top, x.toInt(), bottom)
    }

    /** The areas and text of the characters between two element indexes, in either order. */
    fun getSelectArea(start: Int, end: Int, lines: List<LineInfo>): PageView.TextSelection {
        // Order does not matter: dragging back from 50 to 20 gives the same selection as 20 to 50.
        val selection = PageView.TextSelection()
        selection.startIndex = minOf(start, end)
        selection.endIndex = maxOf(start, end)
        val text = StringBuilder()
        for (line in lines) {
            // Each line adds one rectangle from its first to its last selected char, so a
            // selection across lines gives one rect per line.
            val chars = line.content.filter { it.startEle in selection.startIndex..selection.endIndex }
            if (chars.isEmpty()) continue
            selection.areas.add(Rect(chars.first().xStart, chars.first().yStart, chars.last().xEnd, chars.last().yEnd))
            // Offsets are relative to the line: with startIndex 40 and chars 42..45 selected, this
            // appends lineStr from 2 up to, not including, 6.
            text.append(line.lineStr, chars.first().startEle - line.startIndex, chars.last().startEle - line.startIndex + 1)
        }
        selection.text = text.toString()
        return selection
    }

    companion object {
        /**
         * Messages keyed by pageState.
         */
        private val STATUS_TEXT = mapOf(1 to "正在加载…", 3 to "加载失败，请重试", 4 to "本章暂无内容", 7 to "暂无章节", 8 to "正在加载…")
    }
}
