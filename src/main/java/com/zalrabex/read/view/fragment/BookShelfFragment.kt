/*
 * Shows the user's shelf of books as a three-column grid and lets them open a book, or enter a
 * multi-select mode to delete several at once. onCreate builds the view model and adapter before
 * any view exists, and observers push each new book list and empty-state flag into them.
 * onViewCreated then attaches that adapter to the grid and wires the select-all, delete and done
 * buttons. The adapter reports taps and select-mode changes back through the Callback methods,
 * which toggle the sign-in button, the delete bar and the host activity's bottom navigation.
 * Event-bus events either pull book updates or clear the grid and re-query the shelf.
 */
package com.zalrabex.read.view.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrabex.common.util.Abase
import com.zalrabex.common.util.ConvertUtils
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.common.util.ToastUtils
import com.zalrabex.read.R
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.event.Event
import com.zalrabex.read.helper.AppConstants
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.data.BookShelfDataRepo
import com.zalrabex.read.view.actvitity.MainActivity
import com.zalrabex.read.view.analytics.Analytics
import com.zalrabex.read.view.base.BaseFragment
import com.zalrabex.read.view.bookstore.BookShelfAdapter
import com.zalrabex.read.view.widget.GridSpacingDecoration
import com.zalrabex.read.viewmodel.BookShelfViewModel
import com.zalrabex.reader.reading.ReadActivity

import kotlinx.android.synthetic.main.fragment_bookshelf.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookShelfFragment : BaseFragment(), BookShelfAdapter.Callback {

    /**
     * Assigned in onCreate, so every view callback relies on onCreate having run first.
     */
    private lateinit var mViewModel: BookShelfViewModel
    /**
     * Holds the book list and the selection state; it starts from whatever list the view model
     * already has and is then kept current by the books observer.
     */
    private lateinit var mAdapter: BookShelfAdapter


    override fun inflate(inflater: LayoutInflater, container: ViewGroup?, saveInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bookshelf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter already exists here because onCreate runs before onViewCreated.
        recycler_view.adapter = mAdapter
        val manager = GridLayoutManager(context, 3)
        recycler_view.layoutManager = manager
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The column count of 3 matches the layout manager, and the sizes are converted from dp to
        // pixels so the gaps scale with screen density.
        recycler_view.addItemDecoration(GridSpacingDecoration(3,
                ConvertUtils.dp2px(11f),
                ConvertUtils.dp2px(0f), false))

        btn_select_all.setOnClickListener {
            mAdapter.selectAll()
        }
        // Turns the selected adapter positions into BookInfo objects, asks the repository to
        // delete them for the current account's uid, then leaves select mode. With nothing
        // selected it only shows a toast asking the user to pick a book. The analytics event is
        // sent in both cases.
        btn_delete.setOnClickListener {
            if (mAdapter.getSelectedPositions().isEmpty()) {
                ToastUtils.showShort("请选中一本书")
            } else {
                val positions = mAdapter.getSelectedPositions()
                val selectedBooks = mutableListOf<BookInfo>()
                for (position in positions) {
                    selectedBooks.add(mAdapter.getData()[position])
                }
                val account = AccountHelper.get()
                BookShelfDataRepo.getInstance().deleteBookShelfRecords(selectedBooks, account.uid.toString())
                mAdapter.exitSelectMode()
            }
            Analytics.track(Abase.getContext(),"FAVORITES_DELETE")
        }
        btn_done.setOnClickListener { mAdapter.exitSelectMode() }
        setupEmptyView()
    }

    /**
     * The sign-in button is visible only when the stored flag is true; a missing flag counts as
     * false.
     */
    private fun configSignInVisibiltyByPref() {
        val isLogin = PreferencesUtil.get(AppConstants.SIGNIN_FLAG_KEY, false)
        if (isLogin) {
            btn_signin.visibility = View.VISIBLE
        } else {
            btn_signin.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(BookShelfViewModel::class.java)
        // The view model's current list may still be null at this point; the books observer below
        // hands the adapter each list that arrives later.
        mAdapter = BookShelfAdapter(mViewModel.books.value)
        mAdapter.setCallback(this)
        mViewModel.books.observe(this, Observer<List<BookInfo>> {
            mAdapter.setBooks(it)
        })

        // A null value is handled like false, so the empty layout stays hidden until the view
        // model reports true.
        mViewModel.emptyState.observe(this, Observer<Boolean> {
            error_img.setImageResource(R.drawable.default_no_data)
            if (it != null && it) {
                error_layout.visibility = View.VISIBLE
            } else {
                error_layout.visibility = View.GONE
            }
        })
    }

    override fun onVisibilityChangedToUser(isVisibleToUser: Boolean,
                                           isInit: Boolean,
                                           isFirst: Boolean) {
        super.onVisibilityChangedToUser(isVisibleToUser, isInit, isFirst)
    }

    override fun onPause() {
        super.onPause()
        // Returns the grid to its first row whenever the fragment pauses.
        recycler_view.scrollToPosition(0)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // When the fragment is hidden, the scroll to the top is posted on the list with a 300
            // ms delay rather than run at once.
            recycler_view.postDelayed({ recycler_view.scrollToPosition(0) }, 300)
        }
    }


    /**
     * Adapter callback for a tap outside select mode: it opens the reader on that book and logs
     * the click.
     */
    override fun onNormalItemClick(book: BookInfo) {
        ReadActivity.start(context, book)
        Analytics.track(Abase.getContext(),"FAVORITES_CLICK")
    }

    override fun onSelectedCountChange(count: Int) {
        // The delete label carries the selection count, e.g. 3 selected books gives 删除 (3).
        val text = "删除 ($count)"
        btn_delete.text = text
    }

    /**
     * Shows the multi-select controls, hides sign-in, and slides the delete bar to its resting
     * position over 250 ms. The bottom navigation is hidden only when the host is MainActivity.
     */
    override fun onEnterSelectMode() {
        group_multi_select.visibility = View.VISIBLE
        btn_signin.visibility = View.GONE
        fl_delete.visibility = View.VISIBLE
        fl_delete.animate()
                .translationY(0f)
                .setDuration(250)
                .start()
        val parent = attachActivity
        if (parent is MainActivity) {
            parent.hideBottomNavigation()
        }

    }

    override fun onExitSelectMode() {

        group_multi_select.visibility = View.GONE
        // Sign-in comes back only if the stored flag is true, matching the rule used elsewhere in
        // this fragment.
        val isLogin = PreferencesUtil.get(AppConstants.SIGNIN_FLAG_KEY, false)
        if (isLogin) {
            btn_signin.visibility = View.VISIBLE
        }
        fl_delete?.visibility = View.GONE
        // Moving the bar down by its own height means the next onEnterSelectMode animation slides
        // it in from below.
        fl_delete.translationY = fl_delete.height.toFloat()
        val parent = attachActivity
        if (parent is MainActivity) {
            parent.showBottomNavigation()
        }
    }

    /**
     * Lets the host consume a back press. It returns true, after leaving select mode, only when
     * the fragment is attached, visible and in select mode; otherwise it returns false and the
     * activity handles the press.
     */
    fun onBackPressed(): Boolean {
        if (isAttach()) {
            if (isFragmentVisible() && mAdapter.isSelectMode()) {
                mAdapter.exitSelectMode()
                val isLogin = PreferencesUtil.get(AppConstants.SIGNIN_FLAG_KEY, false)
                if (isLogin) {
                    btn_signin.visibility = View.VISIBLE
                }
                return true
            }
        }
        return false
    }

    /**
     * Turns the empty-state text into a link. Span range 6 to 8 covers characters 6 and 7, 书库, and
     * tapping them switches the host MainActivity to its bookstore.
     */
    private fun setupEmptyView() {
        error_reload_text.visibility = View.GONE
        val ssb = SpannableStringBuilder("什么都没有去书库看看")
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val parent = attachActivity
                if (parent is MainActivity) {
                    parent.showBookstore()
                }
            }

            // The accent colour, the 14dp size and the removed underline apply only to the linked
            // characters.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.colorAccent)
                ds.textSize = ConvertUtils.dp2px(14f).toFloat()
                ds.isUnderlineText = false
            }
        }, 6, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        error_text.text = ssb
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        error_text.movementMethod = LinkMovementMethod.getInstance()
    }

    fun onAddBookClick() {
        val parent = attachActivity
        if (parent is MainActivity) {
            parent.showBookstore()
        }
    }

    /**
     * Receives bus events on the posting thread with priority 100. Null events and codes other
     * than 1 and 2 are ignored.
     */
    @Keep
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 100)
    fun onEvent(event: Event<*>?) {
        if (event == null) {
            return
        }
        // 1: pull book updates, 2: bookshelf contents changed and must be re-queried
        when (event.code) {
            1 -> {
                mViewModel.pullBookUpdate()
            }
            2 -> {
                if (isAttach()) {
                    // The adapter's list is cleared in place and redrawn before the query, so the
                    // grid stays empty until the books observer delivers the new list. Nothing
                    // happens when the fragment is not attached.
                    mAdapter.getData().clear()
                    mAdapter.notifyDataSetChanged()
                    mViewModel.queryBooks()
                }
            }
        }
    }

    /**
     * Returning true opts this fragment into event-bus registration, which onEvent depends on.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }
}
