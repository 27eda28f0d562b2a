/*
 * Hosts CategoryFragment in category_host_content and passes the whole intent extras to it as
 * arguments.
 */
package com.zalrabex.read.view.actvitity

import android.os.Bundle
import com.zalrabex.read.R
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.fragment.CategoryFragment

/**
 * Shows CategoryFragment for the category in the "cid" extra (the router opens it for
 * zalrabex://com.zalrabex.read/category/{cid}).
 */
class CategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_host)
        // After a re-creation the fragment manager restores the fragment itself, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            val fragment = CategoryFragment()
            // The extras carry "cid", the argument CategoryFragment reads.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.category_host_content, fragment).commit()
        }
    }
}
