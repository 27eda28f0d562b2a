/*
 * Shows one book's detail page. The book id comes from the fragment arguments, and each resume
 * requests the detail from the API. A successful response fills the header, checks the local shelf
 * record to label the add button and, after a short delay, fills the recommendation grid. A failed
 * response or an empty body replaces the progress wheel with a lazily inflated error view whose
 * button repeats the same request. Adding to the shelf saves a record, relabels the button and
 * posts a sticky event with code 11, which onEvent also handles; code 12 triggers another fetch.
 */
package com.zalrabex.read.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.annotation.Keep
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatImageView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrabex.common.animation.FadeEnter.FadeEnter
import com.zalrabex.common.animation.FadeExit.FadeExit
import com.zalrabex.common.bar.ImmersionBar
import com.zalrabex.common.util.Abase
import com.zalrabex.common.util.CollectionUtils
import com.zalrabex.common.util.ConvertUtils
import com.zalrabex.common.util.StringUtils
import com.zalrabex.common.util.ToastUtils
import com.zalrabex.common.widget.RoundTextView
import com.zalrabex.common.widget.RoundedImageView
import com.zalrabex.dialog.widget.StyledDialogBuilder
import com.zalrabex.read.R
import com.zalrabex.read.ad.AdSdkManager
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.event.Event
import com.zalrabex.read.event.EventDispatcher
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.BookDetail
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.data.BookShelfDataRepo
import com.zalrabex.read.model.glide.GlideApp
import com.zalrabex.read.view.actvitity.BookCatalogActivity
import com.zalrabex.read.view.actvitity.BookDetailActivity
import com.zalrabex.read.view.analytics.Analytics
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.base.BaseFragment
import com.zalrabex.read.view.widget.ExpandableTextView
import com.zalrabex.read.view.widget.ProgressWheel
import com.zalrabex.reader.ad.AdManager
import com.zalrabex.reader.reading.ReadActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.orhanobut.logger.Logger
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.AbstractBannerADListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.comm.util.AdError
import com.tencent.bugly.crashreport.CrashReport

import jp.wasabeef.glide.transformations.BlurTransformation

import okhttp3.ResponseBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

import java.math.RoundingMode
import java.text.DecimalFormat

import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction

/**
 * Build it through newInstance so that KEY_BOOK_ID is in the arguments; without an id, fetchData
 * closes the host activity instead of loading anything.
 */
class BookDetailFragment : BaseFragment() {
    /**
     * Read once in onCreate. A null or empty value makes every fetchData call finish the activity
     * instead of sending a request.
     */
    private var mBookId: String? = null
    /**
     * Created on the first showErrorView call from the stub and kept, because a ViewStub can be
     * inflated only once; after that its id no longer finds the stub.
     */
    var mErrorView: View? = null
    /**
     * Its text also acts as the shelf state: addBookShelf compares it with the joinedBookShelf
     * string to decide whether to save the book.
     */
    var mBtnAddBookshelf: TextView? = null
    /**
     * Null until the first successful fetch. While it is null, the read, shelf and catalog taps do
     * nothing, apart from the catalog tap logging an error.
     */
    var mBookDetail: BookDetail? = null
    var mLayoutHeader: View? = null
    var scrollView: NestedScrollView? = null
    /**
     * Bound to the looper of the thread that constructs the fragment. It carries the delayed grid
     * binding, and onDestroy empties its queue so that binding never runs after destruction.
     */
    val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBookId = arguments?.getString(KEY_BOOK_ID)
    }

    override fun inflate(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_book_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs a page view keyed by the book id each time the view is created, before any data has
        // arrived.
        Analytics.trackEvent(mBookId, "pv", null)
        initView()
    }


    private fun fetch3rdPartyAd() {
        if (!AdManager.isBookDetailAdEnabled())
            return

        if (AdManager.adType == AdManager.AdType.GDT) {
            val bv = BannerView(activity, ADSize.BANNER, "YOUR_GDT_APP_ID", AdManager.getBookstoreCodeId())
            bv.setRefresh(0)
            bv.setADListener(object : AbstractBannerADListener() {
                override fun onNoAD(adError: AdError?) {
                    if (!isAttach) return
                    Log.d("ad", "banner ad error ${adError?.errorMsg} code ${adError?.errorCode}")
                    requireView().findViewById<FrameLayout>(R.id.ad_container).visibility = View.GONE
                }

                override fun onADReceiv() {
                    if (!isAttach) return
                    requireView().findViewById<FrameLayout>(R.id.ad_container).visibility = View.VISIBLE
                }
            })
            requireView().findViewById<FrameLayout>(R.id.ad_container).addView(bv)
            bv.loadAD()
        } else {
            // 穿山甲
            val adSlot = AdSlot.Builder()
                .setCodeId(AdManager.getBookstoreCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build()
            AdSdkManager.getAdManager(Abase.getContext()).createAdNative(attachActivity)
                .loadBannerAd(adSlot, object : TTAdNative.BannerAdListener {
                    override fun onBannerAdLoad(ad: TTBannerAd?) {
                        if (!isAttach) return
                        if (ad == null) return
                        val expressView = ad.bannerView ?: return
                        requireView().findViewById<FrameLayout>(R.id.ad_container).removeAllViews()
                        requireView().findViewById<FrameLayout>(R.id.ad_container).addView(expressView)

                    }

                    override fun onError(code: Int, errMessage: String?) {
                        Log.d("ad", "banner ad error $errMessage code $code")
                    }
                })
        }

    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than once in onViewCreated refreshes the page, including the shelf
        // label, every time the user comes back to it.
        fetchData()
    }

    private fun initView() {
        if (context == null) return
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }
        mLayoutHeader = requireView().findViewById(R.id.layout_header)
        scrollView = requireView().findViewById(R.id.scroll_view)
        mBtnAddBookshelf = requireView().findViewById(R.id.btn_add_shelf)
        requireView().findViewById<ProgressWheel>(R.id.progress_view).visibility = View.VISIBLE
        showProgressView()
        // These handlers read mBookDetail when tapped rather than when set up, so they always act
        // on the latest fetched detail.
        requireView().findViewById<ConstraintLayout>(R.id.root_catalog).setOnClickListener {
            jumpToCatalogActivity()
        }
        // Reading needs a latest chapter; a book without one gets a message dialog instead of
        // opening the reader.
        requireView().findViewById<TextView>(R.id.btn_start_reading).setOnClickListener {
            if (mBookDetail != null) {
                val latestChapter = mBookDetail?.book?.latestChapter
                if (latestChapter != null) {
                    ReadActivity.start(
                        context,
                        mBookDetail?.book
                    )
                } else {
                    showDialog(context, "暂无可阅读章节")
                }
            }
        }

        // Adding also requires a latest chapter, so a book with no chapters cannot be put on the
        // shelf.
        requireView().findViewById<TextView>(R.id.btn_add_shelf).setOnClickListener {
            if (mBookDetail != null) {
                val latestChapter = mBookDetail?.book?.latestChapter
                if (latestChapter != null) {
                    if (mBookDetail?.book != null) {
                        addBookShelf(attachActivity!!, requireView().findViewById<TextView>(R.id.btn_add_shelf), mBookDetail?.book!!)
                    }
                } else {
                    showDialog(context, "暂无章节不可收藏")
                }
            }
        }

        // Fades the header in with scrolling. Up to 50dp, alpha is the scroll divided by 200dp, so
        // 40dp gives 0.2. Past 50dp the header is set fully opaque. At zero scroll the alpha is 0,
        // so the header and the toolbar title are hidden.
        scrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (headerScroll >= 0) {
                    if (headerScroll > ConvertUtils.dp2px(50f)) {
                        mLayoutHeader?.alpha = 1f
                        mLayoutHeader?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                    } else {
                        val alpha = headerScroll / ConvertUtils.dp2px(200f).toFloat()
                        mLayoutHeader?.alpha = alpha
                        if (alpha > 0) {
                            mLayoutHeader?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE

                        } else {
                            mLayoutHeader?.visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
                        }
                    }
                } else {
                    mLayoutHeader?.visibility = View.GONE
                }
            }

        })
    }


    /**
     * Absolute vertical scroll of the page in pixels, or 0 before initView has found the scroll
     * view.
     */
    private val headerScroll: Int
        get() = if (scrollView == null) {
            0
        } else Math.abs(scrollView!!.scrollY)


    /**
     * Shows a centred message that cannot be cancelled, with a single button labelled 取消. Returns
     * the builder, or returns null without showing anything when the context is null.
     */
    fun showDialog(context: Context?, title: String): StyledDialogBuilder? {
        if (context == null) return null
        val betterDialog = StyledDialogBuilder(context)
        betterDialog.run {
            setCancelable(false)
            isTitleShow(false)
            bgColor(ContextCompat.getColor(context, R.color.app_background))
            cornerRadius(10f)
            contentGravity(Gravity.CENTER)
            content(title)
            contentTextSize(18f)
            btnTextSize(18.0f, 18.0f)
            btnTextColor(ContextCompat.getColor(context,R.color.darkColorAccent), ContextCompat.getColor(context,R.color.colorAccent))
            widthScale(0.75f)
            showAnim(FadeEnter())
            dismissAnim(FadeExit())
            btnNum(1)
            btnText("取消")
            show()
        }
        // Set after show() so that a touch outside the dialog does not dismiss it either.
        betterDialog.setCanceledOnTouchOutside(false)
        return betterDialog
    }

    private fun deleteComment(bookId: String, bookName: String) {
        object : ResponseResultCallback<ResponseBody>() {
            override fun onSuccess(call: Call<ResponseBody>?, body: ResponseBody?) {

            }

            override fun onResponse204(call: Call<ResponseBody>?) {
                if (this@BookDetailFragment.isAdded) {
                    ToastUtils.showShort("删除成功")
                    fetchData()
                }
            }

            override fun onFail(call: Call<ResponseBody>?, error: APIError?) {
                super.onFail(call, error)
                if (this@BookDetailFragment.isAdded) {
                    ToastUtils.showShort("删除失败")
                }
            }
        }
    }

    /**
     * Passes the book, the latest chapter tip and false to the catalog screen, and needs a fetched
     * detail to do so.
     */
    private fun jumpToCatalogActivity() {
        if (mBookDetail != null) {
            BookCatalogActivity.start(
                context,
                mBookDetail!!.book,
                mBookDetail!!.latestChapterTip,
                false
            )
        } else {
            Logger.e("mBookDetail 为空无法跳转")
        }
    }

    /**
     * Each call sends a new request. A response that arrives after the fragment is no longer
     * attached is dropped by the isAttach checks in both callbacks.
     */
    private fun fetchData() {
        if (!TextUtils.isEmpty(mBookId)) {
            APIManager.get().api.getBookDetail(mBookId!!)
                .enqueue(object : ResponseResultCallback<BookDetail>() {
                    public override fun onSuccess(
                        call: Call<BookDetail>?,
                        bookDetail: BookDetail?
                    ) {
                        if (!isAttach()) return
                        if (bookDetail != null) {
                            // Stored before the header is filled so that the click handlers see
                            // the new detail as soon as it appears on screen.
                            mBookDetail = bookDetail
                            setupHeaderView(mBookDetail)
                            val id = mBookDetail?.book?.bid
                            // Looks up a local BookInfo row for this book and the current user id.
                            // A hit labels the button as already joined; a miss labels it as
                            // addable. The callback checks attachment again because the query
                            // finishes later.
                            BookInfo.hasRecord(
                                id,
                                AccountHelper.get().userId.toString(),
                                object :
                                    QueryTransaction.QueryResultSingleCallback<BookInfo> {
                                    override fun onSingleQueryResult(transaction: QueryTransaction<*>, result: BookInfo?) {
                                        handleRecordResult(transaction, result)
                                    }

                                    private fun handleRecordResult(transaction: QueryTransaction<*>, info: BookInfo?) {
                                        if (!isAttach()) return
                                        if (info != null) {
                                            mBtnAddBookshelf?.text = context?.getString(R.string.joinedBookShelf)
                                        } else {
                                            mBtnAddBookshelf?.text = context?.getString(R.string.addBookShelf)
                                        }
                                    }

                                })
                            // Grid binding waits 300ms on the shared handler, after the header is
                            // filled; onDestroy drops it if the fragment goes away first.
                            handler.postDelayed({
                                val recommends = bookDetail.recommends
                                bindGridTemplate(recommends)
                            }, 300)

                        } else {
                            // A null body counts as a failure and shows the retry view.
                            showErrorView()
                        }
                    }

                    override fun onFail(call: Call<BookDetail>?, error: APIError?) {
                        super.onFail(call, error)
                        if (!isAttach()) return
                        showErrorView()
                    }
                })
        } else {
            // Without a book id there is nothing to show, so the host activity is closed.
            Logger.d("bookid is null")
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, including the delayed grid
        // binding.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Fills a fixed two-row, three-column grid from the recommendations. An empty or null list
     * hides the whole grid section; otherwise the shared section header is retitled 猜你喜欢, restyled
     * and its extra function label hidden.
     */
    private fun bindGridTemplate(subBooks: List<BookInfo>?) {
        if (isDetached) return

        if (CollectionUtils.isEmpty(subBooks)) {
            requireView().findViewById<LinearLayout>(R.id.ll_grid_root).visibility = View.GONE
            return
        }
        requireView().findViewById<View>(R.id.longMain_line).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_header).text = "猜你喜欢"
        requireView().findViewById<TextView>(R.id.tv_header).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        requireView().findViewById<TextView>(R.id.tv_header)
            .setPadding(ConvertUtils.dp2px(15f), 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tv_function_block).visibility = View.GONE

        // Index i maps to cell i in row order: 0 to 2 are the first row and 3 to 5 the second.
        val bookHolders = SparseArray<View>()
        bookHolders.put(0, requireView().findViewById<View>(R.id.sub_col1))
        bookHolders.put(1, requireView().findViewById<View>(R.id.sub_col2))
        bookHolders.put(2, requireView().findViewById<View>(R.id.sub_col3))
        bookHolders.put(3, requireView().findViewById(R.id.sub_row2_col1))
        bookHolders.put(4, requireView().findViewById(R.id.sub_row2_col2))
        bookHolders.put(5, requireView().findViewById(R.id.sub_row2_col3))

        for (i in 0..5) {
            val bookHolderView = bookHolders[i]
            // The size check sits inside the loop, so the cells are bound only when the list has
            // at least six books. With one to five books the header is restyled but every cell
            // keeps the layout's content. Books beyond the sixth are not shown.
            if (bookHolderView!=null&&CollectionUtils.isNotEmpty(subBooks)) {
                if (subBooks!!.size >= 6) {
                    bindBasicBookHolder(bookHolderView, subBooks[i])
                }
            }
        }

    }

    /**
     * Sets the title, author and cover, and makes a tap open another detail screen for that book
     * id. A null book leaves the cell as it was.
     */
    private fun bindBasicBookHolder(bookHolder: View?, bookInfo: BookInfo?) {
        if (bookInfo != null) {
            bookHolder!!.findViewById<TextView>(R.id.tv_book_name).text = bookInfo.title
            val authorNameStr = bookInfo.authorNameStr
            bookHolder.findViewById<TextView>(R.id.tv_book_author).text = authorNameStr
            val bookCoverImageView = bookHolder.findViewById<ImageView>(R.id.iv_book_cover)
            if (bookCoverImageView != null) {
                Glide.with(bookHolder.context)
                    .load(bookInfo.poster)
                    .into(bookCoverImageView)
            }
            bookHolder.setOnClickListener { BookDetailActivity.start(context, bookInfo.bid) }
        }
    }

    /**
     * Inflates and configures the error layout only on the first call: the icon is moved 200dp
     * down and the retry button calls reloadData. Later calls only make it visible again. The
     * progress wheel is hidden every time.
     */
    private fun showErrorView() {
        if (mErrorView == null) {
            mErrorView = requireView().findViewById<ViewStub>(R.id.stub_error_layout).inflate()
            val iconImageView = mErrorView!!.findViewById<ImageView>(R.id.biz_statusview_loading_error_iv)
            val params =
                iconImageView.layoutParams as LinearLayout.LayoutParams
            params.topMargin = ConvertUtils.dp2px(200f)
            iconImageView.layoutParams = params
            val button = mErrorView!!.findViewById<View>(R.id.biz_statusview_loading_btn)
            button.setOnClickListener { reloadData() }
        }
        mErrorView?.visibility = View.VISIBLE
        hideProgressView()
    }

    private fun hideErrorView() {
        if (mErrorView != null) {
            mErrorView!!.visibility = View.GONE
        }
    }

    private fun showProgressView() {
        requireView().findViewById<ProgressWheel>(R.id.progress_view)?.setVisibility(View.VISIBLE)
    }

    private fun hideProgressView() {
        // The view is already gone when this runs from onDetach
        view?.findViewById<ProgressWheel>(R.id.progress_view)?.setVisibility(View.GONE)
    }


    override fun onDetach() {
        super.onDetach()
        hideProgressView()
    }

    /**
     * Retry path from the error button. It hides the error view and shows the wheel first; the
     * callbacks of the new request then decide which view comes back.
     */
    private fun reloadData() {
        hideErrorView()
        showProgressView()
        fetchData()
    }

    /**
     * Fills every header field from the detail, then reveals the content by showing the scroll
     * view and bottom bar and hiding the progress wheel. Null parts of the detail leave the
     * matching fields blank.
     */
    @SuppressLint("SetTextI18n")
    private fun setupHeaderView(bookDetail: BookDetail?) {
        // Sharp cover image, with the default vertical image as both the placeholder and the error
        // fallback, cross-faded in.
        GlideApp.with(requireView().findViewById<RoundedImageView>(R.id.iv_book_cover))
            .load(bookDetail?.book?.poster)
            .apply(
                RequestOptions()
                .placeholder(R.drawable.default_bg_vertical)
                .error(R.drawable.default_bg_vertical)
        )
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(requireView().findViewById<RoundedImageView>(R.id.iv_book_cover))

        // A second load of the same poster, blurred with radius 30 and sampling 3, fills the
        // header background. Its transparent placeholder leaves the background empty until the
        // image arrives.
        GlideApp.with(this)
            .load(bookDetail?.book?.poster)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(30 ,3)).placeholder(R.color.transparent))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(requireView().findViewById<AppCompatImageView>(R.id.iv_header_bg))


        requireView().findViewById<TextView>(R.id.toolbar_title).text = bookDetail?.book?.title
        requireView().findViewById<TextView>(R.id.tv_book_title).text =
            bookDetail?.book?.title


        // A null book falls back to "佚名".
        val book = bookDetail?.book

        requireView().findViewById<TextView>(R.id.tv_author_name).let {
            if (book != null) {
                it.text = book.authorNameStr
            } else {
                it.text = "佚名"
            }
        }

        // The counts are set only when the detail is non-null. The word count gets the 字 unit; the
        // view and favourite counts get no unit.
        bookDetail?.let {
            requireView().findViewById<TextView>(R.id.tv_word_count).text = getNumberSpannble(bookDetail.wordCount, "字")
            requireView().findViewById<TextView>(R.id.tv_pv_count).text = getNumberSpannble(bookDetail.pvCount)
            requireView().findViewById<TextView>(R.id.tv_fav_count).text = getNumberSpannble(bookDetail.favCount)
        }

        requireView().findViewById<TextView>(R.id.tv_serial_status).text = bookDetail?.book?.bookStatusStr

        val tags = bookDetail?.book?.categories

        // Only the first category is shown, in the first tag chip; the chip stays in its layout
        // state when there are no categories.
        if (CollectionUtils.isNotEmpty(tags)) {
            requireView().findViewById<RoundTextView>(R.id.tv_tags_name_1).visibility = View.VISIBLE
            requireView().findViewById<RoundTextView>(R.id.tv_tags_name_1).text = tags!![0]
        }

        requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).text = bookDetail?.book?.description
        // The listener shows the expand label only when the text needs collapsing. Each tap on the
        // label toggles the text, and the label then reads 展开全部 when collapsed and 收起全部 when
        // expanded.
        requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).setOnNeedCollapseExpandable(object :
            ExpandableTextView.OnNeedCollapseListener {
            override fun onNeedCollapse(needCollapse: Boolean) {
                if (needCollapse) {
                    requireView().findViewById<TextView>(R.id.tv_expandCollapse).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_expandCollapse).setOnClickListener {
                        requireView().findViewById<ExpandableTextView>(R.id.expand_text_view)!!.toggle()
                        if (requireView().findViewById<ExpandableTextView>(R.id.expand_text_view)!!.isCollapsed) {
                            requireView().findViewById<TextView>(R.id.tv_expandCollapse).text = "展开全部"
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_expandCollapse).text = "收起全部"
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_expandCollapse).visibility = View.GONE
                }

            }

        })

        // Toggles the description once, 500ms after binding. This toggle does not update the label
        // text; the label changes only on taps.
        requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).postDelayed({
            requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).toggle()
        }, 500)

        val tags2 = bookDetail?.book?.tags
        if (tags2 != null && tags2.isNotEmpty()) {
            // Only the first two tags are used, in chips 2 and 3; later entries fall through the
            // when and are ignored.
            tags2.forEachIndexed { index, s ->
                when (index) {
                    0 -> {
                        requireView().findViewById<RoundTextView>(R.id.tv_tags_name_2).text = s
                        requireView().findViewById<RoundTextView>(R.id.tv_tags_name_2).visibility = View.VISIBLE
                    }
                    1 -> {
                        requireView().findViewById<RoundTextView>(R.id.tv_tags_name_3).text = s
                        requireView().findViewById<RoundTextView>(R.id.tv_tags_name_3).visibility = View.VISIBLE
                    }
                }

            }
        }

        val bookStatusStr = bookDetail?.book?.bookStatusStr
        // A finished book, status 完结, shows its status in place of the latest chapter's update
        // time.
        if (StringUtils.equals(bookStatusStr, "完结")) {
            requireView().findViewById<TextView>(R.id.tv_last_update_time).text = bookStatusStr
        } else {
            requireView().findViewById<TextView>(R.id.tv_last_update_time).text =
                bookDetail?.book?.latestChapter?.updatedFormated
        }

        requireView().findViewById<TextView>(R.id.tv_lastUpdate_chapterName).text =
            bookDetail?.book?.latestChapter?.title

        scrollView?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bottom_root).visibility = View.VISIBLE
        requireView().findViewById<ProgressWheel>(R.id.progress_view).visibility = View.GONE

        val recommand = bookDetail?.book?.recDesc
        // An empty or null recommendation hides both the block and its divider. A non-empty one
        // shows the block but does not change the divider's visibility.
        if (TextUtils.isEmpty(recommand)) {
            requireView().findViewById<FrameLayout>(R.id.editor_recommand_root).visibility = View.GONE
            requireView().findViewById<View>(R.id.editor_bottom_divider).visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.editor_recommand_root).visibility = View.VISIBLE
            requireView().findViewById<RoundTextView>(R.id.tv_recommand_reason).text = recommand
        }
    }

    // Count text with a small bold suffix; values from 10000 up are shown in 万
    fun getNumberSpannble(num: Int, suffix: String = ""): SpannableStringBuilder {
        // Negative counts show 0 and counts below 10000 show unchanged. Larger counts are divided
        // by 10000 and rounded down to one decimal, using the default locale's decimal mark.
        var numStr: String? = null
        if (num < 0) {
            numStr = "0"
        } else if (num < 10000) {
            numStr = num.toString()
        } else {
            val df = DecimalFormat()
            df.maximumFractionDigits = 1
            df.groupingSize = 0
            df.roundingMode = RoundingMode.FLOOR
            numStr = df.format(num.toFloat() / 10000)
        }

        // The text is the number, a space, 万 when the count is 10000 or more, then the suffix. For
        // example, 123456 with 字 gives 12.3456, rounded down to 12.3, so the text reads 12.3 万字.
        val sb = StringBuilder()
        sb.append(numStr!!)
        sb.append(" ")
        if (num >= 10000) {
            sb.append("万")
        }
        sb.append(suffix)
        val ssb = SpannableStringBuilder(sb)

        // The span starts after the number and its space. In 12.3 万字 that is index 5, and subEnd
        // becomes 5 + 1 + 1 = 7, covering 万字. For 500 with no suffix, start and end are both 4, so
        // the span is empty.
        val subStart = numStr.length + 1

        val ssBig = AbsoluteSizeSpan(ConvertUtils.sp2px(10f))
        var subEnd: Int = subStart + suffix.length
        // This covers the "万" character appended above under the same num >= 10000 condition.
        // Both checks must stay equal or the span misses or overruns the text.
        if (num >= 10000) {
            subEnd += 1
        }
        // The unit part is set to 10sp and bold; the number keeps the TextView's own size.
        ssb.setSpan(ssBig, subStart, subEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), subStart, subEnd, 0)

        return ssb
    }

    override fun initImmersionBar() {
        try {
            // Replaces the host activity's immersion bar with one owned by this fragment: a
            // transparent status bar with dark icons. The host must be a BaseActivity. A failed
            // cast or any other throwable is reported to the crash service and logged instead of
            // crashing.
            val attachActivity = attachActivity as BaseActivity
            val immersionBar = attachActivity.immersionBar
            immersionBar?.destroy()
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar.transparentStatusBar()
                .statusBarDarkFont(true)
                .statusBarColor(R.color.transparent)
                .flymeOSStatusBarFontColor(R.color.textColorPrimary)
                .init()
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            Logger.t("CATCH_ERROR").e(t.toString())
        }

    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Uses the button text as the membership flag. If it already reads joinedBookShelf, only a
     * toast is shown. Otherwise the book is saved for the current user id, the label changes, the
     * add is tracked and the shelf event is posted.
     */
    fun addBookShelf(context: Context, textView: TextView, book: BookInfo) {

        if (StringUtils.equals(
                textView.text.toString(),
                context.getString(R.string.joinedBookShelf)
            )
        ) {
            ToastUtils.showShort(context.getString(R.string.joinedBookShelf))
        } else {
            BookShelfDataRepo.getInstance().saveBookShelfRecord(book, AccountHelper.get().userId.toString())
            ToastUtils.showShort("添加成功")
            textView.text = context.getString(R.string.joinedBookShelf)
            Analytics.trackEvent(
                context,
                "EXPLORE_ADDFAVORITES"
            )
            dispatchBookshelfAddedEvent()
        }

    }

    /**
     * A sticky post with code 11 and data true, the same pair onEvent treats as a shelf addition.
     * Being sticky, it also reaches subscribers that register later.
     */
    fun dispatchBookshelfAddedEvent() {
        val event = Event<Any>()
        event.code = 11
        event.data = true
        EventDispatcher.getInstance().postSticky(event)
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 100)
    @Keep
    fun onEvent(event: Event<*>?) {
        if (event == null) {
            return
        }
        when (event.code) {
            11 // book added to the bookshelf
            -> {
                if (isAttach) {
                    // Only true relabels the button; false or null leaves it as it is.
                    val isInBookshelf = event.data as Boolean?
                    if (isInBookshelf != null && isInBookshelf) {
                        requireView().findViewById<TextView>(R.id.btn_add_shelf).text = context?.getString(R.string.joinedBookShelf)
                    }
                }
            }

            12
            -> {
                // Code 12 reloads the detail, the same as a resume does.
                fetchData()
            }
            else -> {
            }
        }
    }

    companion object {

        val KEY_BOOK_ID = "book_id"
        /**
         * Returns null for a null or empty id, so callers get no fragment rather than one that
         * would close its activity.
         */
        fun newInstance(bookId: String?): BookDetailFragment? {
            var fragment: BookDetailFragment? = null
            if (!TextUtils.isEmpty(bookId)) {
                val args = Bundle()
                args.putString(KEY_BOOK_ID, bookId)
                fragment = BookDetailFragment()
                fragment.arguments = args
            }
            return fragment
        }
    }
}

/** Fragment.requireView() of later fragment libraries; support-fragment 28 lacks it. */
private fun android.support.v4.app.Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
