/*
 * Builds PageStoreFragment with the intent extras as arguments and the title TextView, then places
 * it in page_store_content.
 */
package com.zalrabex.read.view.actvitity

import android.os.Bundle
import android.widget.TextView
import com.zalrabex.read.R
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.fragment.PageStoreFragment

/**
 * Shows PageStoreFragment for the page in the PageStoreFragment.PAGE_ID extra (the router opens
 * it for zalrabex://com.zalrabex.read/page/{page_id}), with a title bar the fragment fills in.
 */
class PageStoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_store)
        // A new fragment each time, also after a restore, so that it always has the title view
        // before it creates its presenter.
        val fragment = PageStoreFragment()
        fragment.arguments = intent.extras
        // The title view is handed to the fragment before the transaction commits, so it is set
        // before the fragment runs any lifecycle step.
        fragment.setTitleTextView(findViewById<TextView>(R.id.page_store_title))
        supportFragmentManager.beginTransaction().replace(R.id.page_store_content, fragment).commit()
    }
}
