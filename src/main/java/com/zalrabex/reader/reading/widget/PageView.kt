/*
 * Renders a book page and turns touches into page turns, paragraph selection, note taps and menu
 * actions. The PageAnim chosen by setPageMode owns the page bitmaps and does every draw.
 * PageRenderer (pageLayout) holds the layout settings, line geometry, note areas and ad areas, and
 * paints content into those bitmaps. The PageLoader supplies pages and is told to turn or cancel
 * through the animation callback. onTouchEvent sends each gesture to the selection handles, to the
 * animation for dragging, or to tap handling on release, and a delayed runnable turns a still
 * press into a paragraph selection. Detaching stops the animation and drops the loader, the
 * listener and the animation.
 */
package com.zalrabex.reader.reading.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.baidu.mobad.feeds.NativeResponse
import com.zalrabex.common.util.CollectionUtils
import com.zalrabex.common.util.ConvertUtils
import com.zalrabex.common.util.ToastUtils
import com.zalrabex.read.helper.AppHelper
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.reader.data.bean.BookNoteCount
import com.zalrabex.reader.data.bean.CharElement
import com.zalrabex.reader.data.bean.LineInfo
import com.zalrabex.reader.data.bean.PageAnimMode
import com.zalrabex.reader.data.bean.PageData
import com.zalrabex.reader.data.bean.ReadTheme
import com.zalrabex.reader.reading.popup.ActionPopup
import com.zalrabex.reader.reading.animation.CoverPageAnim
import com.zalrabex.reader.reading.animation.NonePageAnim
import com.zalrabex.reader.reading.animation.PageAnim
import com.zalrabex.reader.reading.animation.PageAnimation
import com.zalrabex.reader.reading.animation.PageAnimation.Direction
import com.zalrabex.reader.reading.animation.SimulationPageAnim
import com.zalrabex.reader.reading.animation.SlidePageAnim
import com.orhanobut.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/**
 * Draw the page, correspond to the class [PageAnimation]
 *
 */
class PageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object Factory {}

    //屏幕宽高
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Reset on each down and set once the finger passes the touch slop; only then are move events
     * passed to the animation.
     */
    private var touchMoved = false//触摸是否移到
    /**
     * Built once, on the first tap that reaches the zone check, from the size at that moment: the
     * middle third of the width at full height. For a width of 1080 this spans x 360 to 720.
     */
    private var middleZone: RectF? = null//菜单中间区域

    private var pageAnim: PageAnim? = null//图片切换视图
    private var touchListener: TouchListener? = null//触摸事件回调
    //页面工具
    private var pageProvider: PageLoader? = null
    /**
     * Set true only by onSizeChanged when a loader already exists; drawNewPage and redrawFooter do
     * nothing while it is false.
     */
    @set:JvmName("setPrepare")
    var isPrepared = false
    /**
     * Picks the line list for hit tests (backupLineInfos when true, lineInfos otherwise) and the
     * bitmap refreshPage draws into; drawNewPage sets it back to true.
     */
    private var useCurrentPage = true//使用当前页视图对象

    //广告使用
    var bdAdDatas: List<NativeResponse>? = null
    var adHeight = 660

    /**
     * The paint, margin and spacing properties below read and write straight through to this
     * renderer.
     */
    private val pageLayout = PageRenderer(this)
    /**
     * Current highlight; it counts as present whenever it has at least one area rectangle,
     * whatever its text.
     */
    private var selection = TextSelection()
    /**
     * Both places that compute selection areas (the long-press selection and a handle drag) do so
     * only while this is true.
     */
    private var selectionActive = false

    private var pageData: PageData? = null

    //view
    private var popup: ActionPopup? = null//悬浮窗口

    /**
     * Cleared when a move passes the slop and after every up or cancel; an up that still sees it
     * set goes to onTouchUp and skips tap handling.
     */
    @Volatile
    private var tapPending = false//是否单击，防止与长按冲突
    /**
     * Start point of the current gesture; the long-press selection, the drag slop checks and the
     * middle-zone test all use this point, not the latest one.
     */
    private var downX=0
    private var downY=0
    /**
     * True from a down on a selection handle until the next up.
     */
    private var selectingText=false
    @Volatile
    private var longPressTask: LongPressRunnable?=null
    @Volatile
    private var longPressActive=false
    /**
     * Taken from the listener's answer to onTouchDown; while false, later events of the gesture
     * only remove the pending long press.
     */
    private var touchEnabled=true

    //接口
    private var bookNoteListener: BookNoteClickListener? = null
    private var shareListener: ShareListener? = null

    /**
     * Read-only views of the renderer's paints and margins; titleInterval reports the renderer's
     * halfLineHeight.
     */
    val titlePaint: Paint get() = pageLayout.titlePaint
    val textPaint: Paint get() = pageLayout.textPaint
    val titlePaintSize: Float get() = pageLayout.titlePaint.textSize
    val textPaintSize: Float get() = pageLayout.textPaint.textSize
    val marginHeight: Int get() = pageLayout.marginTop
    val marginWidth: Int get() = pageLayout.marginLeft
    var lineSpace: Int
        get() = pageLayout.lineSpacing
        set(value) {pageLayout.lineSpacing=value }
    val titleInterval: Int get() = pageLayout.halfLineHeight
    /**
     * Draw target for drawNewPage and redrawFooter, and for refreshPage while useCurrentPage is
     * set; null when there is no animation.
     */
    private val nextBitmap: Bitmap? get() = pageAnim?.getNextBitmap()
    /**背景*/
    val bgBitmap: Bitmap? get() = pageAnim?.getBgBitmap()

    // 2 与 8 为页面加载器的状态值
    fun canStartDrag(): Boolean = pageProvider?.let {
        // False when there is no loader; otherwise needs loader status 2 and no active selection,
        // so a highlight blocks page dragging.
        it.viewStatus == 2 && it.viewStatus != 8 && !hasSelection()
    }?:false

    fun isAnimRunning(): Boolean = pageAnim?.isRunning() ?: false

    /**
     * 分页回调
     */
    private val animCallback: PageAnimation.PageAnimCallback =
        object : PageAnimation.PageAnimCallback {
            // Answers come from the loader's turn calls through hasPrevPage and hasNextPage, and
            // the listener is notified first.
            override fun hasPrev(): Boolean = hasPrevPage()
            override fun hasNext(): Boolean = hasNextPage()
            // Sent on to finishPageTurn, which calls cancelPageTurn on the loader.
            override fun onTurnFinished() {
                finishPageTurn()
            }
        }

    /**
     * Stores the size used by setPageMode, startPageTurn and the middle zone; a loader that
     * already exists is marked prepared and resized. A loader created later gets the stored size
     * from getOrCreatePageProvider instead.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        if (pageProvider != null) {
            isPrepared = true
            pageProvider!!.onSizeChanged(viewWidth, viewHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // All drawing goes to the animation, so setPageMode must have succeeded before the first
        // draw.
        pageAnim!!.draw(canvas)
    }

    private fun notifySelectionEnd(x: Int, y: Int) = touchListener?.onSelectionEnd(x, y)

    // --- Touch
    // ---------------------------------------------------------------------
    /**
     * 长按选择段落
     */
    private fun selectWordAtTouch(): Boolean {
        // Set before the lookup, so later moves count as selection moves even when no paragraph is
        // found.
        longPressActive = true
        val lines: List<LineInfo> =
            if (useCurrentPage) pageLayout.backupLineInfos else pageLayout.lineInfos
        // With no laid-out lines, a redraw with caching on is asked for before the hit test.
        if (lines.isEmpty()) refreshPage(true)
        // The down point picks a line, and every line with that line's paragraphId becomes the
        // candidate selection.
        val selectText = getParagraphLines(Point(downX, downY), lines)
        if (CollectionUtils.isNotEmpty(selectText)) {
            // The left cursor skips the first line's whiteSpaceOffset characters and the right
            // cursor ends at the last line's endIndex. For example, startIndex 120 with offset 2
            // gives pos 122.
            leftCursor.pos =
                selectText.first().startIndex + selectText.first().whiteSpaceOffset
            rightCursor.pos = selectText.last().endIndex
            val adapaterList = if (useCurrentPage) pageLayout.backupLineInfos else pageLayout.lineInfos
            // activeCursor and otherCursor point at the left and right cursors until a handle
            // press reassigns them.
            if (selectionActive) {
                selection = pageLayout.getSelectArea(
                    activeCursor.pos, otherCursor.pos, adapaterList
                )
                if (selection.areas.isNotEmpty()) {
                    val startLineRect = selection.areas.first()
                    val endLineRect = selection.areas.last()
                    // Returning here skips onLongPressCheck; the listener is asked only when no
                    // paragraph or no area came out.
                    updateCursorRects(startLineRect, endLineRect)
                    refreshPage(false)
                    return true
                }
            }
        }
        return touchListener?.onLongPressCheck(downX, downY, useCurrentPage)!!
    }

    private fun updateCursorRects(startLineRect: Rect, endLineRect: Rect) {
        // Each handle is 2 × handleSize (120 px) wide, centred on the selection's outer edge, and
        // reaches handleSize/2 above and below the line. A start line at left 40 with top 200 and
        // bottom 260 gives a handle from -20 to 100 across and from 170 to 290 down.
        leftCursor.handleRect.left = startLineRect.left - handleSize
        leftCursor.handleRect.top = startLineRect.top - handleSize / 2
        leftCursor.handleRect.right = leftCursor.handleRect.left + handleSize * 2
        leftCursor.handleRect.bottom = startLineRect.bottom + handleSize / 2
        rightCursor.handleRect.left = endLineRect.right - handleSize
        rightCursor.handleRect.top = endLineRect.top - handleSize / 2
        rightCursor.handleRect.right = rightCursor.handleRect.left + handleSize * 2
        rightCursor.handleRect.bottom = endLineRect.bottom + handleSize / 2
        leftCursor.lineRect.bottom = startLineRect.bottom
        // The caret rises above the start line by a fraction of the line height, and its width is
        // a fraction of the caret height. With the same 200..260 line: top 172, height 88, width
        // 27.28, right 53, left 25.
        leftCursor.lineRect.top = (startLineRect.top - startLineRect.height() * 0.462f).toInt()
        val width = leftCursor.lineRect.height() * 0.31
        leftCursor.lineRect.right = (startLineRect.left.toDouble() + width / 2).toInt()
        leftCursor.lineRect.left = (leftCursor.lineRect.right.toDouble() - width).toInt()
        // The right caret reuses the left caret's height and width but hangs down from the end
        // line's top.
        val height = leftCursor.lineRect.height()
        rightCursor.lineRect.left = (endLineRect.right.toDouble() - width / 2).toInt()
        rightCursor.lineRect.top = endLineRect.top
        rightCursor.lineRect.bottom = rightCursor.lineRect.top + height
        rightCursor.lineRect.right = (rightCursor.lineRect.left.toDouble() + width).toInt()
    }

    /**
     * 执行选中段落操作
     *
     * @param point 点击的坐标
     */
    private fun getParagraphLines(point: Point, lines: List<LineInfo>): ArrayList<LineInfo> {
        // Empty when the point hits no line; otherwise holds every line sharing the hit
        // paragraphId, in list order, even lines that are not next to each other.
        val selectList = ArrayList<LineInfo>()
        val clickInfo = findLineAt(point, lines)
        if (clickInfo != null) {
            for (info in lines) {
                if (info.paragraphId == clickInfo.paragraphId) selectList.add(info)
            }
        }
        return selectList
    }

    private fun findLineAt(point: Point, lines: List<LineInfo>): LineInfo? {
        // The scan goes on after a match and both edges are inclusive, so on a shared boundary row
        // the later line wins.
        var clickInfo: LineInfo? = null
        for (info in lines) {
            if (info.areaRect.bottom >= point.y && info.areaRect.top <= point.y) {
                clickInfo = info
            }
        }
        return clickInfo
    }

    /**
     * 设置提示文字大小
     */
    fun setTipTextSize(size: Int) {
        // These setters only pass values to the renderer; none of them calls refreshPage.
        pageLayout.setHeaderTextSize(size)
    }

    /**
     * 设置文字大小
     */
    fun setTextSize(size: Int) {
        pageLayout.fontSize = size
    }

    fun setLetterSpace(space: Float) {
        pageLayout.letterSpacing = space
    }

    fun setNightMode(isNight: Boolean) {
        pageLayout.nightMode = isNight
    }

    /**
     * 设置页面样式
     */
    fun setPageStyle(pageStyle: ReadTheme?) {
        // A null theme keeps the current one.
        if (pageStyle != null) pageLayout.readTheme = pageStyle
    }

    fun setLayoutSize(w: Int, h: Int) {
        pageLayout.setSize(w, h)
    }

    fun setViewStatus(status: Int) {
        pageLayout.pageState = status
    }

    fun setPageData(data: PageData?, size: Int) {
        // Also kept here because isFirstPage and the note range check in handleTap read it.
        this.pageData = data
        pageLayout.setPageData(data, size)
    }

    fun setChapterNoteCount(noteCountSet: SparseArray<BookNoteCount>) {
        pageLayout.setNoteCounts(noteCountSet)
        // Unlike the style setters, this redraws at once.
        refreshPage(false)
    }

    fun setPageBitmap(
        targetBitmap: Bitmap,
        fullPage: Boolean,
        precache: Boolean
    ) = pageLayout.drawContent(targetBitmap, fullPage, precache)

    fun drawHeader(
        footerOnly: Boolean,
        pageOffset: Int,
        chaptersLoaded: Boolean,
        chapters: List<BookChapter>?,
        chapterIndex: Int
    ) {
        // Does nothing for a null chapter list; otherwise draws onto the animation's background
        // bitmap, which must exist.
        if (chapters != null) pageLayout.drawHeader(
            bgBitmap!!, footerOnly, pageOffset, chaptersLoaded, chapters, chapterIndex
        )
    }

    /**
     * 设置翻页的模式
     */
    fun setPageMode(pageMode: PageAnimMode) {
        // Ignored until a size is known, because each animation is built with the current width
        // and height; a later size change does not rebuild it.
        if (viewWidth == 0 || viewHeight == 0) return
        // Any mode not listed falls back to the simulation animation.
        pageAnim = when (pageMode) {
            PageAnimMode.SIMULATION -> SimulationPageAnim(
                viewWidth, viewHeight, this, animCallback
            )
            PageAnimMode.COVER -> CoverPageAnim(
                viewWidth, viewHeight, this, animCallback
            )
            PageAnimMode.SLIDE -> SlidePageAnim(
                viewWidth, viewHeight, this, animCallback
            )
            PageAnimMode.NONE -> NonePageAnim(
                viewWidth, viewHeight, this, animCallback
            )
            else -> SimulationPageAnim(viewWidth, viewHeight, this, animCallback)
        }
    }

    /**
     * Reports true even when startPageTurn stops early for lack of a page.
     */
    fun turnToPrevPage(): Boolean {
        startPageTurn(Direction.PRE)
        return true
    }

    fun turnToNextPage(): Boolean {
        startPageTurn(Direction.NEXT)
        return true
    }
    private fun startPageTurn(direction: Direction) {
        // A running animation is aborted. Then a made-up touch is placed at the bottom-right
        // corner for next, or the bottom-left for previous, as if a finger had pressed there.
        abortPageAnim()
        if (direction == Direction.NEXT) {
            val x = viewWidth.toFloat()
            val y = viewHeight.toFloat()
            pageAnim!!.setStartPoint(x, y)
            pageAnim!!.setTouchPoint(x, y)
            //这里主要判断是否有下一页，如果有才进行绘制动画
            val hasNext = hasNextPage()
            // For next, the loader is asked before the direction is set; for previous, after. With
            // no page there is no animation and no invalidate.
            pageAnim!!.setDirection(direction)
            if (!hasNext) {
                return
            }
        } else {
            val x = 0f
            val y = viewHeight.toFloat()
            pageAnim!!.setStartPoint(x, y)
            pageAnim!!.setTouchPoint(x, y)
            pageAnim!!.setDirection(direction)
            if (!hasPrevPage()) {
                return
            }
        }
        // computeScroll moves the animation forward on later frames, and postInvalidate schedules
        // the first redraw.
        pageAnim!!.startAnim()
        postInvalidate()
    }

    /**
     * 长按事件
     */
    private fun postLongPress() {
        // One runnable is reused and any earlier posting is removed, so only the latest down's
        // timeout can fire.
        if (longPressTask == null) longPressTask = LongPressRunnable()
        removeCallbacks(longPressTask)
        postDelayed(
            longPressTask, ViewConfiguration.getLongPressTimeout().toLong()
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A down always passes, so the listener can enable touch again for the new gesture.
        if (!touchEnabled && event.action != MotionEvent.ACTION_DOWN) {
            removeCallbacks(longPressTask)
            return true
        }
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = x//记录初始位置
                downY = y
                touchMoved = false
                // The listener's answer decides whether the rest of this gesture is handled.
                touchEnabled = touchListener?.onTouchDown(x,y)!!
                //检测点击的是左侧还是右侧手柄
                if (leftCursor.handleRect.contains(x, y)) {
                    // A press on a handle skips the animation and the long press; the pressed
                    // handle becomes activeCursor and the other one stays fixed.
                    dragging = false
                    selectingText = true//标记正在拖动
                    activeCursor = leftCursor
                    otherCursor = rightCursor
                    return true
                } else if (rightCursor.handleRect.contains(x, y)) {
                    dragging = false
                    selectingText = true//标记正在拖动
                    activeCursor = rightCursor
                    otherCursor = leftCursor
                    return true
                }
                // A plain press goes to the animation and starts as a possible tap; a long press
                // is scheduled only when nothing is selected.
                pageAnim!!.onTouchEvent(event)
                dragging = true
                selectingText = false
                longPressActive=false
                if(!hasSelection())postLongPress()
            }
            MotionEvent.ACTION_MOVE -> {
                // With a slop of 16, a move from x 100 to 117 counts as moved, and a move to 116
                // does not.
                val config = ViewConfiguration.get(context)
                val touchSlop = config.scaledTouchSlop
                val hasMoved =
                    abs(downX - x) > touchSlop || abs(downY - y) > touchSlop
                //只要偏移就不当做点击，影响文字选择
                if (hasMoved) tapPending = false
                if(longPressActive){
                    touchListener?.onSelectionMove(x, y)
                }else{
                    // Within the slop, each move reports the down point through onDragMove. The
                    // first move past it cancels the long press and clears dragging, so from then
                    // on onTouchMove gets the live point.
                    if (dragging) {
                        if (hasMoved){
                            if(longPressTask!=null)removeCallbacks(longPressTask)
                            dragging = false
                        }
                        touchListener?.onDragMove(downX, downY)// 传递位置信息
                    }
                    if(!dragging) touchListener?.onTouchMove(x, y)
                }
                if (selectingText) {
                    // The finger is mapped to a character, and the dragged cursor takes its
                    // startEle.
                    val charElement = findCharAt(event.x, event.y)
                    if (charElement != null) {
                        activeCursor.pos = charElement.startEle//更新点击处的索引
                        // If the cursors meet, the fixed one steps back one character, so both at
                        // 50 leaves the other at 49.
                        if (activeCursor.pos == otherCursor.pos) {
                            otherCursor.pos -= 1//防止索引相等
                        }
                        // Only the left and right references swap; activeCursor still names the
                        // dragged handle, and the handles are placed by order.
                        if (leftCursor.pos > rightCursor.pos) {
                            val tempCursor = leftCursor
                            leftCursor = rightCursor
                            rightCursor = tempCursor
                        }
                        val adapaterList = if (useCurrentPage) pageLayout.backupLineInfos else pageLayout.lineInfos
                        if(selectionActive){
                            selection = pageLayout.getSelectArea(
                                activeCursor.pos, otherCursor.pos, adapaterList
                            )
                            if (selection.areas.isNotEmpty()) {
                                val startLineRect = selection.areas.first()
                                val endLineRect = selection.areas.last()
                                updateCursorRects(startLineRect, endLineRect)
                                refreshPage(false)
                                // Handled handle drags end here, so the page animation never sees
                                // them.
                                return true
                            }
                        }
                    }
                }
                if (!touchMoved) {
                    // Measured from the float position against the same slop; once true it stays
                    // true for the gesture.
                    touchMoved =
                        abs(downX - event.x) > touchSlop || abs(downY - event.y) > touchSlop
                }
                if (touchMoved && canStartDrag()) {
                    pageAnim!!.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                selectingText = false//文字选择模式结束
                // Exactly one path runs: a still tap goes to onTouchUp, a finished long press goes
                // to onSelectionEnd, and otherwise the long press is dropped and a press that
                // never left the slop may be used up by handleTap.
                if (tapPending) {//没有移动
                    touchListener?.onTouchUp(x, y)
                } else if (longPressActive) {
                    notifySelectionEnd(x, y)
                } else {
                    cancelLongPress()
                    if (dragging && handleTap(x, y)) return true
                }
                // Reached after every up that handleTap does not use up, so a selection from a
                // long press or a handle drag gets its menu here.
                showSelectionMenu()
                tapPending = false
                dragging = false
                cancelLongPress()
                // The animation sees the up only while dragging is allowed, which excludes any
                // active selection.
                if (canStartDrag()) pageAnim!!.onTouchEvent(event)
            }
            MotionEvent.ACTION_CANCEL -> {
                // Resets tap, drag and long-press state but keeps the selection.
                tapPending = false
                dragging = false
                longPressActive = false
                cancelLongPress()
                touchListener?.onTouchCancel()
            }
        }
        return true
    }

    /**
     * Overrides View's method; runs on every up and cancel and on detach.
     */
    override fun cancelLongPress() {
        if (longPressTask != null) {
            removeCallbacks(longPressTask)
            longPressTask = null
        }
    }

    /**
     * Smallest gap, in pixels, kept between the menu anchor and the view's top or bottom.
     */
    private val menuOffset = ConvertUtils.dp2px(76f)

    private fun showSelectionMenu() {
        if (hasSelection()) {
            val startLineRect = selection.areas.first()
            val endLineRect = selection.areas.last()
            // popupX is half the width left after taking away a fixed dp amount. On a 1080 px view
            // where that amount is 684 px, x is 198.
            val popupWidth = viewWidth - ConvertUtils.dp2px(228f)
            val popupX = popupWidth / 2 //左右居中位置
            val menu: Int
            var popupY = endLineRect.bottom + 100
            val isTop: Boolean
            // The first choice is a selection taller than half the view, which puts the menu just
            // below the middle. Otherwise the menu goes above the selection when a spot 100 px
            // below it is closer than menuOffset to the bottom, and below it in all other cases.
            // For example, with height 2000 and a selection from 300 to 1200, the menu goes below
            // at 1300.
            if (endLineRect.bottom - startLineRect.top > viewHeight * 0.5) {
                popupY = viewHeight / 2 + ConvertUtils.dp2px(57f) //菜单的位置
                menu = popupY
                isTop = true
            } else if (viewHeight - popupY < menuOffset) {
                popupY = startLineRect.top - ConvertUtils.dp2px(80f)
                menu = popupY
                isTop = false
            } else {
                if (popupY < menuOffset) popupY = endLineRect.bottom + menuOffset
                menu = popupY
                isTop = true
            }
            popup?.dismiss()//先取消菜单
            popup = ActionPopup.ActionPopupFactory.show(
                this@PageView, popupX, menu, menuListener, isTop
            )
        }
    }

    fun setADData(bdAdDatas: List<NativeResponse>?) {
        // A null list only clears this field; the renderer is not told.
        this.bdAdDatas = bdAdDatas
        if (this.bdAdDatas != null) {
            pageLayout.loadAds(this.bdAdDatas!!)
        }
    }

    fun setAdView(adView: View) {
        pageLayout.setAdView(adView)
    }

    private fun getLinesForParagraph(id: Int): List<LineInfo> {
        // Walks the loader's pages in order and collects the first run of lines with this id,
        // returning at the first different line after it; the run may cross pages. Empty when
        // there is no loader or no match.
        val adapaterList = java.util.ArrayList<LineInfo>()

        pageProvider?.pages?.forEach {
            it.lineInfos.forEach { line->
                if (line.paragraphId == id) {
                    adapaterList.add(line)
                } else if (adapaterList.isNotEmpty()) {
                    return adapaterList
                }
            }
        }
        return adapaterList
    }

    private fun handleTap(x: Int, y: Int): Boolean {
        // Checks run in order: listener, ad area, note rectangles, clearing the selection, middle
        // zone. The first hit uses up the tap.
        touchListener?.onTapDown(x, y)
        val ad = pageLayout.adArea
        // Ad clicks count only when pageIndex is 0.
        if (ad != null && isFirstPage) if (ad.contains(x, y)) {
            pageLayout.currentAd?.handleClick(this@PageView)
            return true
        }
        val size = pageLayout.noteAreas.size()
        for (i in 0 until size) {
            val ann = pageLayout.noteAreas.valueAt(i)
            // A note is tested only when isInRange places its index range in the current page
            // data.
            if (pageLayout.isInRange(pageData, ann.startIndex, ann.endIndex)) {
                if (ann != null) for (rect in ann.areas) {
                    //检测笔记是否被点击
                    if (rect.contains(x, y)) {
                        //点的位置为一个笔记
                        val adapaterList = getLinesForParagraph(ann.lineIndex)
                        if (adapaterList.isNotEmpty()) {
                            ann.startIndex = adapaterList.first().startIndex
                            //这里根据行来进行拼接笔记
                            val str = StringBuilder()
                            for (info in adapaterList) str.append(info.lineStr)
                            ann.text = str.toString()
                            //触发点击事件
                            bookNoteListener?.onNoteClick(ann, 10102)
                            return true
                        }
                    }
                }
            }
        }
        if (selection.areas.isNotEmpty() && selection.areas.none { it.contains(x, y) }) {//没在选中区域里面则清除选中
            // Clearing uses up the tap, so a tap outside a selection never reaches the middle
            // zone.
            clearSelection()
            return true
        }
        //处理中心区域点击
        if (middleZone == null) middleZone = RectF(
            (viewWidth / 3).toFloat(), 0f,
            (viewWidth / 3 * 2).toFloat(), viewHeight.toFloat()
        )
        // The zone test uses the down point, while onCenterAreaTouch gets the release point.
        if (middleZone!!.contains(
                downX.toFloat(), downY.toFloat()
            )
        ) {
            touchListener?.onCenterAreaTap()
            touchListener?.onCenterAreaTouch(x, y)
            return true
        }

        // Returning false lets onTouchEvent go on to the menu and the animation's up handling.
        return false
    }

    /**
     * 判断是否是第一章
     */
    private val isFirstPage: Boolean
        get() = pageData?.pageIndex == 0
    private fun findCharAt(touchX: Float, touchY: Float): CharElement? {
        // On the touched line, a point at the first character's height but left of it snaps to
        // that character, and a point right of the last character snaps to the last one. Otherwise
        // an exact character box is needed, or the result is null.
        val adapaterList =
            if (useCurrentPage) pageLayout.backupLineInfos else pageLayout.lineInfos
        val x = touchX.toInt()
        val y = touchY.toInt()
        val selectLine = findLineAt(Point(x, y), adapaterList)
        if (selectLine != null && !selectLine.content.isEmpty()) {
            val start = selectLine.content.first()
            val end = selectLine.content.last()
            if (y >= start.yStart && y <= start.yEnd) {
                if (start.xStart > touchX) {
                    return start
                } else if (end.xEnd < touchX) return end
            }
        }
        if (selectLine != null && selectLine.content != null) for (e in selectLine.content) {
            if (Rect(e.xStart, e.yStart, e.xEnd, e.yEnd).contains(x, y)) return e
        }
        return null
    }
    @Volatile
    private var dragging = false//是否是拖动
    /**
     * Handle width is twice this, and the handle reaches half of this above and below the line.
     */
    private val handleSize = 60
    /**
     * Swapped during handle drags, so after each move that hits a character, leftCursor holds the
     * lower position.
     */
    var leftCursor: Cursor = Cursor()
    var rightCursor: Cursor = Cursor()
    private var activeCursor: Cursor = leftCursor
    private var otherCursor: Cursor = rightCursor

    private fun hasPrevPage(): Boolean {
        // Both need a loader and notify the listener first; the loader's boolean becomes the
        // animation's hasPrev or hasNext answer.
        touchListener?.onPrevPageRequest()
        return pageProvider!!.turnToPrevPage()
    }

    private fun hasNextPage(): Boolean {
        touchListener?.onNextPageRequest()
        return pageProvider!!.turnToNextPage()
    }

    /**
     * The listener hears of the given-up turn before the provider goes back to its earlier page.
     */
    private fun finishPageTurn() {
        touchListener?.onPageTurnEnd()
        pageProvider!!.cancelPageTurn()
    }

    override fun computeScroll() {
        // The framework calls this on each draw, and the animation moves its scroll forward here.
        pageAnim!!.scrollAnim()
        super.computeScroll()
    }

    fun setupPageAnimScrollListener(listener: PageAnim.ScrollListener?) {
        // Ignored without an animation; setPageMode builds a new animation without this listener.
        if (pageAnim != null) {
            pageAnim!!.scrollListener = listener
        }
    }

    fun abortPageAnim() = pageAnim!!.abortAnim()

    fun drawNewPage() {
        if (!isPrepared) return
        // changePage runs on the animation before the loader draws into the new next bitmap with
        // caching on.
        if (pageAnim is PageAnim) pageAnim!!.changePage()
        useCurrentPage = true
        pageProvider!!.let {
            it.drawPage(nextBitmap, false, useCurrentPage, true)
        }
    }

    fun redrawFooter() {
        // Draws into the same target as drawNewPage, but passes true as the second argument, turns
        // caching off and skips changePage.
        if (!isPrepared) return
        pageProvider!!.let {
            val bitmap=nextBitmap
            it.drawPage(bitmap, true, useCurrentPage, false)
        }
    }

    fun refreshPage(picCache: Boolean) {
        // Does nothing while detached; draws into the next bitmap when useCurrentPage is set,
        // otherwise into the current-page bitmap.
        if (isAttachedToWindow) {
            val bitmap = if (useCurrentPage) nextBitmap else pageAnim!!.getCurPageBitmap()
            pageProvider!!.drawPage(bitmap, false, useCurrentPage, picCache)
        }
    }

    /**
     * This toggles note visibility; isShowingNotes reports that same flag.
     */
    fun toggleNotes() {
        pageLayout.toggleShowNotes()
        refreshPage(false)
    }

    fun isShowingNotes(): Boolean {
        return pageLayout.isShowNotes
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops and clears the animation, closes the menu and drops the long press, then releases
        // the listener, loader and animation and clears the view registry.
        if (pageAnim != null) {
            pageAnim!!.abortAnim() //取消动画
            pageAnim!!.clear()
        }
        popup?.dismiss()
        cancelLongPress()
        touchListener = null
        pageProvider = null
        pageAnim = null
        PageViewCache.PageViewRegistry.clear()
    }

    fun getOrCreatePageProvider(book: BookInfo): PageLoader {
        // Returns any existing loader whatever book is passed; only the first call builds one, and
        // it passes the size if either dimension is known.
        if (pageProvider != null) {
            return pageProvider!!
        }
        pageProvider = BookPageProvider(this, book)
        if (viewWidth != 0 || viewHeight != 0) {
            pageProvider!!.onSizeChanged(viewWidth, viewHeight)
        }
        return pageProvider!!
    }

    fun setBookNoteClickListener(listener: BookNoteClickListener) {
        bookNoteListener = listener
    }

    fun setShareLongImgClickListener(listener: ShareListener) {
        shareListener = listener
    }

    fun setTouchListener(listener: TouchListener) {
        touchListener = listener
    }

    fun hasSelection(): Boolean = !selection.isEmpty()

    /**
     * onTouchDown's answer gates each gesture, and onLongPressCheck is asked only when a long
     * press selects nothing. onCenterAreaTouch, onTapDown and onSelectionMove have empty defaults.
     */
    interface TouchListener {
        fun onCenterAreaTouch(x:Int,y:Int) {}
        fun onTouchDown(x:Int, y:Int):Boolean
        fun onTapDown(x:Int, y:Int){}
        fun onTouchUp(x:Int, y:Int)
        fun onTouchMove(x:Int,y: Int)
        fun onTouchCancel()
        fun onSelectionMove(x:Int,y: Int) {}
        fun onSelectionEnd(x:Int,y: Int)
        fun onLongPressCheck(x:Int,y: Int,flag:Boolean): Boolean
        fun onCenterAreaTap()
        fun onPageTurnEnd()
        fun onPrevPageRequest()
        fun onNextPageRequest()
        fun onDragMove(x:Int, y:Int)
    }

    interface BookNoteClickListener {
        /**
         * type is 10101 from the menu's note action and 10102 from a tap on an existing note.
         */
        fun onNoteClick(selection: TextSelection, type: Int)
    }
    interface ShareListener {
        fun onShareText(text: String)
    }


    private inner class LongPressRunnable : Runnable {
        /**
         * Runs on the UI thread through postDelayed; the boolean result is dropped.
         */
        override fun run() {
            selectWordAtTouch()
        }
    }

    //处理用户选择的文字或图片信息
    class TextSelection {
        /**
         * Copy-on-write, so an iterator taken through selectDrawArea sees a snapshot even if the
         * list is cleared meanwhile.
         */
        val areas = CopyOnWriteArrayList<Rect>()
        var startIndex = 0
        var endIndex = 0
        var text = ""
        var paragraphId: Int = 0
        var lineIndex: Int = 0

        companion object Factory {
            fun copy(from: TextSelection): TextSelection {
                // Shares the same Rect objects and leaves lineIndex at 0.
                val to = TextSelection()
                to.startIndex = from.startIndex
                to.endIndex = from.endIndex
                to.paragraphId = from.paragraphId
                to.text = from.text
                to.areas.addAll(from.areas)
                return to
            }
        }
        fun isEmpty() = areas.isEmpty()

        fun clearSelection() {
            // Resets every field except lineIndex.
            startIndex = 0
            endIndex = 0
            areas.clear()
            text = ""
            paragraphId = 0
        }

    }

    inner class Cursor {
        /**
         * pos is the index passed to getSelectArea; handleRect is the touch target and lineRect
         * the caret bar, both set by updateCursorRects.
         */
        var pos: Int = 0
        val handleRect: Rect = Rect()
        val lineRect: Rect = Rect()
        fun reset() {
            handleRect.setEmpty()
            lineRect.setEmpty()
            pos = 0
        }
    }
    fun clearSelection(){
        // Clears the selection in place, closes the menu, empties both cursor rects so handle hits
        // stop, and redraws.
        selection.clearSelection()
        popup?.dismiss()
        leftCursor.reset()
        rightCursor.reset()
        refreshPage(false)
    }

    /**
     * Copy and share read the live text; the note action sends a copy, so a later clear does not
     * empty what the listener holds.
     */
    private var menuListener: ActionPopup.ActionPopupListener = object : ActionPopup.ActionPopupListener {
            override fun onCopy() {
                AppHelper.copyText(context, "read", selection.text)
                ToastUtils.showShort("复制成功")
            }
            override fun onShare() {
                if (!selection.text.isEmpty()) shareListener?.onShareText(selection.text)
                else Logger.d("选中文字为空")
            }

            override fun onNote() = bookNoteListener?.onNoteClick(TextSelection.copy(selection), 10101) ?: Unit
            override fun onDismiss() {}
        }
    val selectDrawArea:List<Rect>
        get()= selection.areas
}
