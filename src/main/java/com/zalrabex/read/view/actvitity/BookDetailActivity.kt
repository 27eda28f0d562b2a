/*
 * Passes the bid extra to BookDetailFragment.newInstance and places the fragment in
 * book_detail_content, where the fragment does the loading and drawing. start accepts any context
 * and even a null bid, because a missing id only closes the screen once it opens.
 */
package com.zalrabex.read.view.actvitity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalrabex.read.R
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.fragment.BookDetailFragment

/**
 * Hosts BookDetailFragment for one book id; with no id there is no fragment and the screen closes.
 */
class BookDetailActivity : BaseActivity() {

    override fun hasActionBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_detail)
        initView()
        // After a re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState != null) return
        val fragment = BookDetailFragment.newInstance(intent.getStringExtra(KEY_BID))
        // A null fragment finishes the activity at once, so an empty screen is never left open.
        if (fragment == null) {
            finish()
            return
        }
        // replace, not add, so the container never holds two detail fragments.
        supportFragmentManager.beginTransaction()
            .replace(R.id.book_detail_content, fragment)
            .commit()
    }

    companion object {
        private const val KEY_BID = "bid"

        @JvmStatic
        fun start(context: Context?, bid: String?) {
            if (context == null) return
            val intent = Intent(context, BookDetailActivity::class.java)
            intent.putExtra(KEY_BID, bid)
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
