/*
 * Splits book chapters into screen-sized pages and keeps the chapter list, the current chapter's
 * pages and the shown page in step with a PageView. A subclass supplies each chapter's
 * availability and a reader for its text; loadChapter turns that text into pages through
 * parsePages, and loadPages, page turns and bookmark jumps choose which page to hand to the view
 * through setCurrentPage. Pages of the chapters on either side are cached in prevPages and
 * nextPages, so switching chapter swaps lists instead of reparsing, and the following chapter is
 * preloaded after each load. chapterIndex, previousChapterIndex, lastPage and the caches are
 * shared by the turn methods and cancelPageTurn, which reverses the last turn from them.
 * onSizeChanged must set the content size before pages are parsed, because line breaking and page
 * filling use it.
 */
package com.zalrabex.reader.reading.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrabex.common.util.CollectionUtils;
import com.zalrabex.read.launcher.ChapterLauncher;
import com.zalrabex.read.model.bean.BookChapter;
import com.zalrabex.read.model.bean.BookInfo;
import com.zalrabex.read.view.actvitity.ReadLastUiActivity;
import com.zalrabex.reader.config.ReaderConfig;
import com.zalrabex.reader.ad.AdManager;
import com.zalrabex.reader.util.ChapterCacheChecker;
import com.zalrabex.reader.util.PageDataMapper;
import com.zalrabex.reader.util.StreamCloser;
import com.zalrabex.reader.util.TextFormatter;
import com.zalrabex.reader.data.ReadingRecordRepo;
import com.zalrabex.reader.data.bean.BookMark;
import com.zalrabex.reader.data.bean.LineInfo;
import com.zalrabex.reader.data.bean.PageAnimMode;
import com.zalrabex.reader.data.bean.PageData;
import com.zalrabex.reader.data.bean.ReadTheme;
import com.zalrabex.reader.data.bean.ReadingRecord;
import com.zalrabex.reader.setting.ReadSettingManager;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class PageLoader {
    protected List<BookChapter> chapters;
    protected Context context;
    protected BookInfo bookInfo;
    protected PageListener pageCallback;
    /**
     * Gates loadPages, jumpToPage, canTurnPage and setPageCallback; reset and destroy clear it.
     */
    protected boolean chaptersLoaded;
    protected int viewStatus = 1;
    protected int chapterIndex = 0;
    /**
     * True until loadPages is first called; onSizeChanged only retries loadPages once this is
     * false, so a load that bailed on an unprepared view is redone when the view gets its size.
     */
    private boolean pendingLoad = true;
    /**
     * Chapter index before the last chapter switch; cancelPageTurn compares it with chapterIndex
     * to tell which way the last turn crossed a chapter boundary.
     */
    private int previousChapterIndex = 0;
    /**
     * Set once the reading record or a bookmark has placed the current page, so later loads do not
     * move the reader back to the saved position.
     */
    private boolean positionRestored;
    private PageAnimMode pageAnimMode;
    private PageView pageView;
    private ReadSettingManager readSettings;
    private Disposable disposable;
    private int contentHeight;
    private int contentWidth;
    /**
     * Pages of the chapter after chapterIndex, filled by preloading or by stepping back a chapter;
     * null when not cached.
     */
    private List<PageData> nextPages;
    /**
     * Pages of the chapter before chapterIndex, kept when stepping forward a chapter; null when
     * not cached.
     */
    private List<PageData> prevPages;
    /**
     * Page shown before the most recent turn or restore, which cancelPageTurn puts back.
     */
    private PageData lastPage;
    private PageData currentPage;
    private ReadingRecord readingRecord;
    private List<PageData> pages;
    /**
     * Passed to drawHeader with every draw; set by setPageOffset.
     */
    private int pageOffset;
    /**
     * Day theme saved while night mode is on, restored when night mode is turned off.
     */
    private ReadTheme savedTheme;
    private ReadTheme theme;

    /**
     * Reads the animation mode and theme from ReadSettingManager before applying the mode, so the
     * view starts in the stored mode.
     */
    public PageLoader(PageView pageView, BookInfo bookInfo) {
        this.pageView = pageView;
        this.context = pageView.getContext();
        this.bookInfo = bookInfo;
        initSettings();
        applyPageMode();
    }


    /**
     * Returns to chapter 0 and status 1 and forgets the restored position; the page caches and
     * current page are cleared only while a view is still attached.
     */
    public void reset() {
        this.chapterIndex = 0;
        this.positionRestored = false;
        setViewStatus(1);
        if (pageView != null) {
            this.chaptersLoaded = false;
            this.prevPages = null;
            this.pages = null;
            this.nextPages = null;
            setCurrentPage(null);
            pageView.drawNewPage();
        }
    }

    private void initSettings() {
        // 加载配置
        readSettings = ReadSettingManager.getInstance();
        pageAnimMode = readSettings.getPageAnimMode();
        theme = readSettings.getReadTheme();
    }

    private void applyPageMode() {
        pageView.setPageMode(pageAnimMode);
    }


    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * 设置章节列表
     */
    public void setChapters(List<BookChapter> chapterList) {
        // A null list is ignored; otherwise the caller's list is kept by reference, so destroy
        // clearing it empties the caller's list too.
        if (chapterList == null) return;
        chapters = chapterList;
    }


    // =========================== 章节, 上一章, 下一章 ===========================
    public boolean prevChapter() {
        // At the first chapter nothing changes and false is returned. If the earlier chapter can't
        // be paged, an empty PageData is shown, so the view still gets a page.
        if (!hasPrevChapter()) return false;
        if (switchToPrevChapter()) {
            setCurrentPage(getPageAt(0));
        } else {
            setCurrentPage(new PageData());
        }
        pageView.drawNewPage();
        return true;
    }


    public boolean hasPrevChapter() {
        // True for any chapterIndex of 1 or more; the chapter list itself is not consulted.
        return chapterIndex - 1 >= 0;
    }


    public boolean nextChapter() {
        if (!hasNextChapter()) return false;
        if (switchToNextChapter()) {
            setCurrentPage(getPageAt(0));
        } else {
            setCurrentPage(new PageData());
        }
        pageView.drawNewPage();
        return true;
    }


    /**
     * Disposes any preload subscription from the old position and drops both neighbour caches
     * before loadPages loads the new chapter and starts a fresh preload.
     */
    public void setChapterIndex(int pos) {
        chapterIndex = pos;
        prevPages = null;
        if (disposable != null) disposable.dispose();
        nextPages = null;
        loadPages();
    }


    public void jumpToChapter(String cid) {
        // Linear search by chapter id; with no match the position is left unchanged.
        if (chapters == null) return;
        for (int i = 0; i < chapters.size(); i++) {
            if (TextUtils.equals(cid, chapters.get(i).getCid())) {
                setChapterIndex(i);
                break;
            }
        }
    }

    public boolean jumpToPage(int pageIndex) {
        // An index past the end gives a null current page, because getPageAt returns null out of
        // range.
        if (!chaptersLoaded) return false;
        setCurrentPage(getPageAt(pageIndex));
        pageView.drawNewPage();
        return true;
    }

    public boolean skipToPrevPage() {
        return pageView.turnToPrevPage();
    }

    public boolean skipToNextPage() {
        return pageView.turnToNextPage();
    }

    public void refreshView() {
        if (!pageView.isAnimRunning()) pageView.redrawFooter();
    }

    /**
     * The footer is only redrawn when no page animation is running; otherwise the new offset shows
     * at the next draw.
     */
    public void setPageOffset(int offset) {
        pageOffset = offset;
        if (!pageView.isAnimRunning()) pageView.redrawFooter();
    }

    /**
     * 设置文字相关参数
     */
    public void setTextSize(int textSize) {
        // The size is stored in the settings as well as in the view, then the chapter is
        // repaginated so pages match the new metrics.
        pageView.setTextSize(textSize);
        readSettings.setFontSize(textSize);
        reflowPages();
    }

    public void setLineSpace(int lineSpace) {
        pageView.setLineSpace(lineSpace);
        readSettings.setLineSpace(lineSpace);
        reflowPages();
    }

    /**
     * Drops both neighbour caches because their pages were cut for the old metrics; only the
     * current chapter is reparsed now.
     */
    private void reflowPages() {
        prevPages = null;
        nextPages = null;
        // Only a chapter that was paged into text (status 2) is reparsed; in other states the view
        // is just redrawn.
        if (chaptersLoaded && viewStatus == 2) {

            loadChapter(chapterIndex);

            if (pages == null) return;
            if (currentPage == null) return;

            // Keeps the page index when it still fits, else clamps to the last page: index 7 with
            // 5 new pages becomes index 4.
            if (currentPage.pageIndex >= pages.size()) {
                currentPage.pageIndex = pages.size() -1;
            }

            setCurrentPage(pages.get(currentPage.pageIndex));
        }
        pageView.drawNewPage();
    }

    // 是否夜间模式
    public void setNightMode(boolean isNightMode) {
        // The flag is written to settings and the view first; setTheme below then persists the
        // matching theme.
        readSettings.setNightMode(isNightMode);
        pageView.setNightMode(isNightMode);

        // 保存切换前的主题并切换到夜间主题
        if (isNightMode) {
            // 保存当前白天主题状态
            savedTheme = theme;
            setTheme(ReadTheme.THEME_NIGHT());

        } else {
            // 从夜间模式切回白天模式
            if (savedTheme != null) {
                setTheme(savedTheme);
                savedTheme = null;
            } else {
                // 如果没有备份的主题，使用当前主题；当前为夜间主题时用默认的黄色主题
                setTheme(theme == ReadTheme.THEME_NIGHT() ? ReadTheme.THEME_YELLOW() : theme);
            }

        }
    }

    /**
     * A null theme is ignored. Choosing any theme other than the night one turns night mode off
     * and drops the saved day theme through clearNightMode.
     */
    public void setTheme(ReadTheme theme) {
        if (theme != null) {
            this.theme = theme;
            readSettings.setReadTheme(theme);

            // 如果切换到非夜间主题，应该清除夜间模式状态
            if (this.theme != ReadTheme.THEME_NIGHT()) {
                clearNightMode();
            }

            pageView.setPageStyle(theme);
            pageView.drawNewPage();
        }
    }

    private void clearNightMode() {
        // 清除设置中的夜间模式状态
        readSettings.setNightMode(false);
        // 通知 pageView 退出夜间模式
        pageView.setNightMode(false);
        // 清空备份的主题状态
        savedTheme = null;
    }

    public void setPageAnimMode(PageAnimMode val) {
        pageAnimMode = val;
        pageView.setPageMode(pageAnimMode);
        readSettings.setPageAnimMode(pageAnimMode);
        pageView.drawNewPage();
    }

    /**
     * 设置页面切换监听
     */
    public void setPageCallback(PageListener callback) {
        // A listener set after chapters are already loaded is told at once through
        // onChaptersReady, so it doesn't miss the earlier load.
        this.pageCallback = callback;
        if (chaptersLoaded && null != pageCallback) {
            pageCallback.onChaptersReady(chapters);
        }
    }

    /*
     * 当前页面的状态
     */
    public int getViewStatus() {
        return viewStatus;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public List<BookChapter> getChapters() {
        return chapters;
    }

    public int getPageIndex() {
        // Returns 0 while no page is set.
        return currentPage != null ? currentPage.pageIndex : 0;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * Does nothing without a non-empty chapter list and a book. One ReadingRecord object is reused
     * across calls; the chapter id is only updated while chapterIndex is in range, and the element
     * range comes from the shown page.
     */
    public void saveReadingRecord() {
        if (chapters == null) return;
        if (chapters.isEmpty()) return;
        if (bookInfo == null) return;

        if (readingRecord == null) {
            readingRecord = new ReadingRecord();
        }
        readingRecord.setBookId(bookInfo.getBid());
        readingRecord.setChapterPos(chapterIndex);
        if (chapterIndex <= chapters.size() - 1) {
            String chapterId = chapters.get(chapterIndex).getCid();
            readingRecord.setChapterId(chapterId);
        }
        if (null != currentPage) {
            readingRecord.setStartElement(currentPage.startElement);
            readingRecord.setEndElement(currentPage.endElement);
        }

        ReadingRecordRepo.getInstance().saveRecord(readingRecord);
    }

    /**
     * Records the shown page's book, chapter, first paragraph and character range, then saves
     * through saveAsync; nothing is saved without chapters, a page or a book.
     */
    public void saveBookmark() {
        if (chapters == null) return;
        if (chapters.isEmpty()) return;
        if (currentPage == null) return;
        if (bookInfo == null) return;
        BookMark bookMark = new BookMark();
        bookMark.bookId = bookInfo.getBid();
        bookMark.chapterName = currentPage.title;
        bookMark.chapterId = chapters.get(chapterIndex).getCid();
        bookMark.parapghId = currentPage.startParagraphId;
        bookMark.startElement = currentPage.startElement;
        bookMark.endElement = currentPage.endElement;
        bookMark.saveAsync();
    }

    public void jumpToBookmark(BookMark bookMark) {
        if (chapters == null || chapters.isEmpty()) {
            Logger.d("章节列表为空");
            return;
        }
        // For a bookmark in the current chapter the loaded pages are searched without reloading;
        // the first page whose character range contains the bookmark's range is shown.
        if (TextUtils.equals(bookMark.chapterId, chapters.get(chapterIndex).getCid())) {
            if (this.pages == null) {
                Logger.d("page data is null cant jump");
                return;
            }
            for (PageData pageData : this.pages) {
                if (bookMark.startElement >= pageData.startElement
                        && bookMark.endElement <= pageData.endElement) {
                    setCurrentPage(pageData);
                    break;
                }
            }
            pageView.drawNewPage();
            return;
        }

        if (chapters == null)
            return;

        // Moves to the bookmark's chapter and drops the neighbour caches; if no chapter has the
        // id, the current chapter is reloaded instead.
        for (int i = 0; i < chapters.size(); i++) {
            BookChapter chapter = chapters.get(i);
            if (TextUtils.equals(bookMark.chapterId, chapter.getCid())) {
                chapterIndex = i;
                prevPages = null;
                if (disposable != null)disposable.dispose();
                nextPages = null;
                break;
            }
        }

        // Loads synchronously and preloads the next chapter; a chapter that can't be paged leaves
        // the view as it was.
        if (!loadCurrentChapter()) {
            return;
        }
        if (pages == null || pages.size() <= 0) {
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            PageData pageData = pages.get(i);
            if (bookMark.startElement >= pageData.startElement && bookMark.endElement <= pageData.endElement) {
                setCurrentPage(getPageAt(i));
                break;
            }
        }

        // Marking the position restored stops a later loadPages from replacing the bookmark page
        // with the reading record page.
        lastPage = currentPage;
        positionRestored = true;

        pageView.drawNewPage();


    }

    /**
     * Only the chapter index is taken here; loadPages finds the page matching the record's
     * character range. previousChapterIndex is set equal so cancelPageTurn sees no chapter move.
     */
    public void restoreReadingRecord(ReadingRecord readingRecord) {
        this.readingRecord = readingRecord;
        chapterIndex = this.readingRecord.getChapterPos();
        previousChapterIndex = chapterIndex;
    }

    /**
     * pendingLoad is cleared before the prepared check, so a call made too early is repeated by
     * onSizeChanged.
     */
    public void loadPages() {
        pendingLoad = false;
        if (pageView == null || !pageView.isPrepared()) return;
        if (!chaptersLoaded) {
            setViewStatus(1);
            pageView.drawNewPage();
            return;
        }
        // Status 7 marks a loaded but empty chapter list.
        if (chapters.isEmpty()) {
            setViewStatus(7);
            pageView.drawNewPage();
            return;
        }
        if (loadCurrentChapter()) {
            // The saved position is used once, only when the record points at this chapter; if no
            // page contains its range, the last page is shown.
            if (!positionRestored && readingRecord != null && TextUtils.equals(readingRecord.getChapterId(), chapters.get(chapterIndex).getCid())) {
                PageData page = findPageByElement(readingRecord.getStartElement(), readingRecord.getEndElement());
                if (page != null) {
                    setCurrentPage(page);
                } else {
                    setCurrentPage(getPageAt(pages.size() - 1));
                }
                lastPage = currentPage;
                positionRestored = true;
            } else {
                setCurrentPage(getPageAt(0));
            }
        } else {
            setCurrentPage(new PageData());
        }
        pageView.drawNewPage();
    }


    public void showError() {
        // positionRestored is cleared so the next successful load applies the reading record
        // again.
        setViewStatus(3);
        pageView.drawNewPage();
        positionRestored = false;
    }

    /**
     * Disposes the preload and empties the caches; pages is nulled before setCurrentPage(null), so
     * that call never reaches the detached view.
     */
    public void destroy() {
        chaptersLoaded = false;
        if (disposable != null) disposable.dispose();
        // 清理创建的资源

        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        if (nextPages != null) {
            nextPages.clear();
            nextPages = null;
        }
        this.pageView = null;
        setCurrentPage(null);
    }

    public boolean isPositionRestored() {
        return positionRestored;
    }


    // =========================== 子类实现部分 ===========================

    public abstract void prepare();

    /**
     * Returning false makes loadChapterPages return null, which loadChapter turns into status 1.
     */
    protected abstract boolean isChapterAvailable(BookChapter chapter);

    protected abstract BufferedReader openChapterReader(BookChapter chapter) throws Exception;

    // =========================== 分页业务实现部分 ===========================


    private List<PageData> loadChapterPages(int chapterPos) throws Exception {
        // A null result means the chapter isn't available; an exception from opening or parsing
        // goes up to loadChapter.
        BookChapter chapter = chapters.get(chapterPos);
        if (!isChapterAvailable(chapter)) {
            return null;
        }
        return parsePages(chapter, openChapterReader(chapter));
    }

    void drawPage(Bitmap bitmap, boolean footerOnly, boolean fullPage, boolean precache) {
        // Nothing is drawn until a background bitmap and a target bitmap both exist. With footerOnly
        // set, only the footer is repainted and the view invalidated.
        if (pageView.getBgBitmap() == null || bitmap == null) return;
        pageView.drawHeader(footerOnly, pageOffset, chaptersLoaded, chapters, chapterIndex);
        if (!footerOnly) pageView.setPageBitmap(bitmap, fullPage, precache);
        pageView.invalidate();
    }

    /**
     * Content size is the view size less padding on both sides: a width of 1080 with 40 padding
     * gives 1000. parsePages uses these values for line width and page height.
     */
    public void onSizeChanged(int w, int h) {
        contentWidth = w - ReaderConfig.pagePadding.horizontal * 2;
        contentHeight = h - pageView.getMarginHeight() * 2;
        pageView.setLayoutSize(w, h);
        pageView.setPageMode(pageAnimMode);
        // Before a position is restored, only a load that was already asked for is redone; a
        // position already restored is kept by repaginating.
        if (!positionRestored) {
            pageView.drawNewPage();
            if (!pendingLoad) loadPages();
        } else {
            // After a size change, the chapter is repaginated and the same page index is kept, or
            // the last page if that index is past the new page count.
            if (viewStatus == 2) {
                loadChapter(chapterIndex);
                if (currentPage != null) {
                    setCurrentPage(getPageAt(Math.min(currentPage.pageIndex, getPageCount() - 1)));
                }
            }
            pageView.drawNewPage();
        }
    }

    /**
     * Turns back inside the chapter when possible, keeping the old page for cancelPageTurn. At the
     * first page it either hands the previous chapter to ChapterLauncher or switches to it in
     * place and shows its last page.
     */
    boolean turnToPrevPage() {
        if (bookInfo == null) {
            return false;
        }
        if (!canTurnPage()) return false;
        if (viewStatus == 2) {
            PageData prev = getPrevPageInChapter();
            if (prev != null) {
                lastPage = currentPage;
                setCurrentPage(prev);
                pageView.drawNewPage();
                return true;
            }
        }
        if (!hasPrevChapter()) return false;

        // 上一章无法直接加载时，交给章节启动器处理
        if (canGoPrevChapter()) {

            setViewStatus(8);
            int prevIndex = getChapterIndex() - 1;
            BookChapter chapter = chapters.get(prevIndex);
            if (chapter != null) {
                ChapterLauncher.INSTANCE.openChapter(new WeakReference<>(context), bookInfo, chapter);
                return false;
            }
        }

        lastPage = currentPage;
        if (switchToPrevChapter()) {
            setCurrentPage(getLastPage());
        } else {
            setCurrentPage(new PageData());
        }
        pageView.drawNewPage();
        return true;
    }

    /**
     * True only when a previous chapter exists and ChapterCacheChecker reports it not cached.
     */
    public boolean canGoPrevChapter() {
        if (!hasPrevChapter()) {
            return false;
        }
        if (isPrevChapterCached()) {
            return false;
        }

        return true;
    }

    /**
     * The current pages become the next-chapter cache. Cached previous pages are swapped in and
     * listeners notified here, because only loadChapter notifies by itself. Returns false when the
     * chapter couldn't be paged.
     */
    boolean switchToPrevChapter() {
        previousChapterIndex = chapterIndex;
        chapterIndex -= 1;
        nextPages = pages;
        if (prevPages != null) {
            pages = prevPages;
            prevPages = null;
            notifyChapterChanged();
        } else {
            loadChapter(chapterIndex);
        }
        return pages != null;
    }

    /**
     * Only fires while chapterIndex is inside the chapter list; the page count is 0 when no pages
     * are loaded.
     */
    private void notifyChapterChanged() {
        if (pageCallback == null) return;
        if (CollectionUtils.isNotEmpty(this.chapters) && chapterIndex >= 0 && chapterIndex < chapters.size()) {
            pageCallback.onChapterSelected(
                    chapterIndex,
                    chapters.get(chapterIndex).getCid());
            pageCallback.onPageCountChanged(pages != null ? pages.size() : 0);
        }
    }

    /**
     * Mirror of turnToPrevPage going forward; past the last chapter it starts ReadLastUiActivity
     * and returns false instead of turning.
     */
    boolean turnToNextPage() {
        if (bookInfo == null) {
            return false;
        }
        if (!canTurnPage()) return false;
        if (viewStatus == 2) {
            PageData next = getNextPageInChapter();
            if (next != null) {
                lastPage = currentPage;
                setCurrentPage(next);
                pageView.drawNewPage();
                return true;
            }
        }
        // 没有下一章时打开尾页
        if (!hasNextChapter()) {
            ReadLastUiActivity.start(context, bookInfo);
            return false;
        }

        // 下一章无法直接加载时，交给章节启动器处理
        if (canGoNextChapter()) {
            setViewStatus(8);
            int nextIndex = getChapterIndex() + 1;
            BookChapter chapter = chapters.get(nextIndex);
            if (chapter != null) {
                ChapterLauncher.INSTANCE.openChapter(new WeakReference<>(context), getBookInfo(), chapter);
                return false;
            }
        }

        lastPage = currentPage;
        if (switchToNextChapter()) {
            setCurrentPage(pages.get(0));
        } else {
            setCurrentPage(new PageData());
        }
        pageView.drawNewPage();
        return true;
    }

    /**
     * Loads the current chapter synchronously, then starts preloading the next; true when the
     * chapter was paged.
     */
    boolean loadCurrentChapter() {
        loadChapter(chapterIndex);
        preloadNextChapter();
        return pages != null;
    }

    /**
     * The current pages become the previous-chapter cache; preloaded pages are used when present,
     * else the chapter is parsed now. The following chapter is preloaded either way.
     */
    boolean switchToNextChapter() {
        previousChapterIndex = chapterIndex;
        chapterIndex += 1;
        prevPages = pages;
        if (nextPages != null) {
            pages = nextPages;
            nextPages = null;
            notifyChapterChanged();
        } else {
            loadChapter(chapterIndex);
        }
        preloadNextChapter();
        return pages != null;
    }


    /**
     * Sets the status from the result: 2 for pages, 4 for a chapter with no text, 1 when
     * unavailable and 3 on an exception. Listeners are notified in every case.
     */
    private void loadChapter(int chapterPos) {
        try {
            pages = loadChapterPages(chapterPos);
            if (pages != null) {
                if (pages.isEmpty()) {
                    setViewStatus(4);
                    PageData pagePlaceHolder = new PageData();

                    // An empty chapter still gets one page with no lines, so getPageAt(0) and
                    // pages.get(0) have a page to return.
                    pagePlaceHolder.lineInfos = new ArrayList<>(1);
                    pages.add(pagePlaceHolder);
                } else {
                    setViewStatus(2);
                }
            } else {
                setViewStatus(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pages = null;
            setViewStatus(3);
        }
        notifyChapterChanged();
    }

    /**
     * Only runs for a next chapter the subclass reports as available; the previous preload is
     * disposed first.
     */
    private void preloadNextChapter() {
        int nextIndex = chapterIndex + 1;
        if (!hasNextChapter()) return;

        if (isChapterAvailable(chapters.get(nextIndex))) {
            if (disposable != null) disposable.dispose();
            // No scheduler is set, so the parse runs during subscribe on the calling thread. An
            // error leaves nextPages null, and switchToNextChapter then parses the chapter itself.
            Observable.create(new ObservableOnSubscribe<List<PageData>>() {
                @Override
                public void subscribe(ObservableEmitter<List<PageData>> emitter) throws Exception {
                    emitter.onNext(loadChapterPages(nextIndex));
                }
            }).map((Function<List<PageData>, List<PageData>>) PageDataMapper::transform)
                    .subscribe(new Observer<List<PageData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(List<PageData> result) {
                            nextPages = result;
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * 翻页取消后恢复到翻页前的页
     */
    void cancelPageTurn() {
        // A turn that moved forward into a new chapter (now on page 0 with a higher index) is
        // undone by going back to the previous chapter's last page.
        if (currentPage.pageIndex == 0 && chapterIndex > previousChapterIndex) {
            if (prevPages != null) {
                restorePrevPages();
            } else if (switchToPrevChapter()) {
                currentPage = getLastPage();
            } else {
                currentPage = new PageData();
            }
        } else if (pages != null && (currentPage.pageIndex != pages.size() - 1 || chapterIndex >= previousChapterIndex)) {
            currentPage = lastPage;
        } else if (nextPages != null) {
            restoreNextPages();
        } else if (switchToNextChapter()) {
            currentPage = pages.get(0);
        } else {
            currentPage = new PageData();
        }
        setCurrentPage(currentPage);
    }

    /**
     * Swaps indices and caches without reparsing: previous 3 and current 4 become current 3 and
     * previous 4, with chapter 4's pages kept as nextPages.
     */
    private void restorePrevPages() {
        int previous = previousChapterIndex;
        previousChapterIndex = chapterIndex;
        chapterIndex = previous;
        nextPages = pages;
        pages = prevPages;
        prevPages = null;
        notifyChapterChanged();
        setCurrentPage(getLastPage());
        lastPage = null;
    }


    public List<PageData> getPages() {
        return pages;
    }


    /**
     * Forward counterpart of restorePrevPages: the cached next pages become current and the reader
     * lands on their first page.
     */
    private void restoreNextPages() {
        int previous = previousChapterIndex;
        previousChapterIndex = chapterIndex;
        chapterIndex = previous;
        prevPages = pages;
        pages = nextPages;
        nextPages = null;
        notifyChapterChanged();
        setCurrentPage(getPageAt(0));
        lastPage = null;
    }

    /**
     * Fills pages top-down: each line is what breakText fits in contentWidth. A page is closed
     * when the next line's text size would leave no height. With remainingHeight 100, text size 40
     * and line space 10, lines fit at 60 and 10; the third gives -30 and starts a new page.
     * Positions count characters across the whole chapter, title included.
     */
    private List<PageData> parsePages(BookChapter chapter, BufferedReader reader) throws IOException {
        if (reader == null || chapter == null) return new ArrayList<>(0);
        List<PageData> result = new ArrayList<>();

        List<LineInfo> lineInfoList = new ArrayList<>();
        int remainingHeight = contentHeight;

        int charCount;
        // The title is handled as the first paragraph, with a trailing space, while title is 1.
        String paragraph = chapter.getTitle() + " ";
        int title = 1;
        int pos = 0;
        int titleLines = 0;
        int paragraphId = -1;
        int prevElement = 0;

        calcAdHeight();

        try {
            while (true) {

                if (title == 0) {
                    paragraph = reader.readLine();
                }
                if (paragraph == null) break;
                if (title == 0) {

                    // Every whitespace character inside the paragraph is removed, and blank
                    // paragraphs are skipped without using a paragraph id.
                    paragraph = paragraph.replaceAll("\\s", "");

                    if (paragraph.equals("")) continue;
                    paragraph = TextFormatter.format("  ") + paragraph + "\n";
                }
                paragraphId += 1;
                while (paragraph.length() > 0) {
                    // 放下这一行后剩余的高度
                    int lineBottom;
                    if (title == 1) {
                        lineBottom = (int) (remainingHeight - pageView.getTitlePaintSize());
                    } else {
                        lineBottom = (int) (remainingHeight - pageView.getTextPaintSize());
                    }

                    // A page's character range runs from where the previous page ended to the
                    // current position, so neighbouring pages share their boundary value.
                    if (lineBottom <= 0) {
                        PageData prevPage = new PageData();
                        prevPage.pageIndex = result.size();
                        prevPage.title = chapter.getTitle();
                        prevPage.startParagraphId = lineInfoList.get(0).getParagraphId();
                        prevPage.endParagraphId = lineInfoList.get(lineInfoList.size() - 1).getParagraphId();

                        if (isFirstPage(result.size())) {
                            // The first page gets an extra "ad" line entry with an empty character
                            // range at the current position.
                            lineInfoList.add(new LineInfo("ad", paragraphId, pos, pos));
                        }

                        prevPage.lineInfos = new ArrayList<>(lineInfoList);
                        prevPage.titleLines = titleLines;
                        result.add(prevPage);
                        prevPage.startElement = prevElement;
                        prevPage.endElement = pos;
                        prevElement = pos;
                        lineInfoList.clear();
                        remainingHeight = contentHeight;
                        titleLines = 0;
                        // The loop goes on with the same text against a fresh page height.
                        continue;
                    }
                    if (title == 1) {
                        charCount = pageView.getTitlePaint().breakText(paragraph, true, contentWidth, null);
                    } else {
                        charCount = pageView.getTextPaint().breakText(paragraph, true, contentWidth, null);
                    }
                    String line = paragraph.substring(0, charCount);

                    int startElement = pos;
                    // Line ranges include both ends: a 4-character title line covers 0 to 3, and
                    // the next line starts at 4.
                    int endElement = pos + line.length() - 1;
                    LineInfo lineStyleInfo = new LineInfo(line, paragraphId, startElement, endElement);
                    lineInfoList.add(lineStyleInfo);


                    if (title == 1) {
                        titleLines += 1;
                    }
                    remainingHeight = lineBottom - pageView.getLineSpace();
                    pos += line.length();
                    paragraph = paragraph.substring(charCount);
                }
                if (title == 0 && lineInfoList.size() != 0 && !TextUtils.isEmpty(paragraph)) {
                    remainingHeight -= pageView.getLineSpace();
                }
                if (title == 1) {
                    // Only the title gets the extra title gap; afterwards lines are read from the
                    // reader.
                    remainingHeight -= pageView.getTitleInterval();
                    title = 0;
                }
            }
            // Leftover lines form the final text page, which gets no ad line.
            if (lineInfoList.size() != 0) {
                PageData pageData = new PageData();
                pageData.pageIndex = result.size();
                pageData.title = chapter.getTitle();
                pageData.titleLines = titleLines;
                pageData.lineInfos = new ArrayList<>(lineInfoList);
                result.add(pageData);
                // Like every earlier page, the final text page records its first and last
                // paragraph ids.
                if (!pageData.lineInfos.isEmpty()) {
                    pageData.startParagraphId = pageData.lineInfos.get(0).getParagraphId();
                    pageData.endParagraphId = pageData.lineInfos.get(pageData.lineInfos.size() - 1).getParagraphId();
                }
                pageData.startElement = prevElement;
                pageData.endElement = pos;
                lineInfoList.clear();

                //是否在最后一页显示广告
                if (AdManager.INSTANCE.isReadLastPageAdEnabled()) {
                    PageData pageDataAd = new PageData();
                    pageDataAd.pageType = PageData.PageType.FULL_AD;
                    pageDataAd.pageIndex = result.size();
                    pageDataAd.title = chapter.getTitle();
                    pageDataAd.titleLines = titleLines;
                    pageDataAd.lineInfos = new ArrayList<>(lineInfoList);
                    result.add(pageDataAd);
                }


            }
        } finally {
            StreamCloser.close(reader);
        }
        return result;
    }


    /**
     * Uses four margins off the content width. With content width 1000 and margin 20, width is
     * 920, height 394 after truncation, and 409 is passed to the view.
     */
    private void calcAdHeight() {
        int width = contentWidth - pageView.getMarginWidth() * 2 * 2; // 减去左右边距
        // 广告高度为宽度的 9/21，再加 15
        int height = (int) (width * (9f / 21f));
        pageView.setAdHeight(height + 15);
    }

    /**
     * Returns the first page whose character range contains the given range, or null.
     */
    private PageData findPageByElement(int startElement, int endElement) {
        if (pages == null) return null;
        for (PageData page : pages) {
            if (startElement >= page.startElement && endElement <= page.endElement) {
                return page;
            }
        }
        return null;
    }

    /**
     * 返回当前章节中的某一页
     */
    private PageData getPageAt(int index) {
        // Lookup also tells the listener which page was selected and whether it is the last, even
        // for an out-of-range index; such an index returns null.
        if (null != pageCallback && pages != null) {
            pageCallback.onPageSelected(index, index == pages.size() - 1);
        }
        return pages != null && index < pages.size() ? pages.get(index) : null;
    }

    /**
     * Null at the chapter's first page; the listener is told of the chosen page.
     */
    private PageData getPrevPageInChapter() {
        if (currentPage == null) return null;
        int index = currentPage.pageIndex - 1;
        if (index < 0) {
            return null;
        }
        if (null != pageCallback) {
            pageCallback.onPageSelected(index, index == pages.size() - 1);
        }
        return pages.get(index);
    }

    /**
     * Null at the chapter's last page; the listener is told only when a page exists.
     */
    private PageData getNextPageInChapter() {
        if (currentPage == null) return null;
        int index = currentPage.pageIndex + 1;
        if (index < pages.size()) {
            if (null != pageCallback) {
                pageCallback.onPageSelected(index, index == pages.size() - 1);
            }
            return pages.get(index);
        }
        return null;
    }

    private PageData getLastPage() {
        int index = pages.size() - 1;
        if (pageCallback != null) {
            pageCallback.onPageSelected(index, index == pages.size() - 1);
        }
        return pages.get(index);
    }

    /**
     * One-based page number; 0 with no pages or no page set.
     */
    public int getPageNumber() {
        if (pages == null || currentPage == null) {
            return 0;
        }
        int index = currentPage.pageIndex + 1;
        return index > pages.size() ? 0 : index;
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.size();
    }

    public String getCurrentChapterId() {
        return chapters != null ? chapters.get(chapterIndex).getCid() : null;
    }

    /**
     * Also turns status 3 back into 1 and allows the turn, while statuses 5 and 6 block turning.
     */
    private boolean canTurnPage() {
        // A turn inside the chapter must not look to cancelPageTurn like an earlier chapter move.
        previousChapterIndex = chapterIndex;
        if (!chaptersLoaded) return false;
        else if (viewStatus == 3) {
            setViewStatus(1);
        } else if (viewStatus == 6 || viewStatus == 5) {
            return false;
        }
        return true;
    }

    /**
     * 设置页面的显示状态
     */
    public void setViewStatus(int status) {
        viewStatus = status;
        pageView.setViewStatus(status);
    }


    /**
     * parsePages asks this while closing each page; only index 0 gets the ad line.
     */
    boolean isFirstPage(int pageIndex) {
        return pageIndex == 0; //在第一页显示
    }

    /**
     * 将内容设置给contentview，使其绘制到画布上。
     */
    private void setCurrentPage(PageData page) {
        // The view only receives the page and page total while pages are loaded; otherwise the
        // page is just stored.
        this.currentPage = page;
        if (this.pages != null) {
            pageView.setPageData(this.currentPage, this.pages.size());
        }
    }


    /**
     * True only when a next chapter exists and ChapterCacheChecker reports it not cached.
     */
    public boolean canGoNextChapter() {
        if (!hasNextChapter()) {
            return false;
        }


        if (isNextChapterCached()) {
            return false;
        }

        return true;
    }


    public boolean hasNextChapter() {
        if (chapters == null) return false;
        return chapterIndex + 1 < chapters.size();
    }

    public boolean isNextChapterCached() {
        if (chapters == null || chapters.isEmpty()) return false;
        if (!hasNextChapter()) return false;

        int nextChapterIndex = chapterIndex + 1;
        if (nextChapterIndex >= chapters.size()) return false;

        BookChapter nextChapter = chapters.get(nextChapterIndex);
        return ChapterCacheChecker.isCached(nextChapter);
    }

    public boolean isPrevChapterCached() {
        if (chapters == null || chapters.isEmpty()) return false;
        if (!hasPrevChapter()) return false;

        int prevChapterIndex = chapterIndex - 1;
        if (prevChapterIndex >= chapters.size() || prevChapterIndex < 0) return false;

        BookChapter prevChapter = chapters.get(prevChapterIndex);
        return ChapterCacheChecker.isCached(prevChapter);
    }


    /**
     * onChapterSelected and onPageCountChanged come from notifyChapterChanged, onPageSelected from
     * page lookups, and onChaptersReady from setPageCallback.
     */
    public interface PageListener {

        void onChapterSelected(int chapterIndex, String chapterId);

        void onPageSelected(int pageIndex, boolean last);

        void onChaptersReady(List<BookChapter> chapter);

        void onChaptersLoaded(List<BookChapter> chapter);

        void onPageCountChanged(int total);
    }
}
