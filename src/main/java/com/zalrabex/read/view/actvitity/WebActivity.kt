/*
 * Hosts a Webfragment that shows a URL passed in by the caller. Launcher.open puts the URL under
 * "url" in a Bundle and starts the activity with forward animations. onCreate then hands the
 * intent extras to the fragment as its arguments. A back press goes to the fragment first and
 * closes the activity only when the fragment does not handle it.
 */
package com.zalrabex.read.view.actvitity

import android.app.Activity
import android.os.Bundle
import com.zalrabex.common.util.ActivityUtils
import com.zalrabex.common.util.FragmentUtils
import com.zalrabex.common.util.StringUtils
import com.zalrabex.read.R
import com.zalrabex.read.helper.DialogHelper
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.fragment.Webfragment

class WebActivity : BaseActivity() {
    companion object Launcher {

        fun open(from: Activity?, url: String) {
            // A null activity or a blank URL (empty or whitespace only) returns without starting
            // anything.
            if (from == null || StringUtils.isTrimEmpty(url)) return

            val data = Bundle()
            data.putString("url", url)
            ActivityUtils
                .startActivity(data, from, WebActivity::class.java, R.anim.activity_forward_enter, R.anim.activity_forward_exit)
        }
    }

    private var fragment: Webfragment? = null

    /**
     * 不需要title
     * @return true以显示 false以隐藏
     */
    override fun hasActionBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)

        initView()

        // The "url" extra set in open reaches the fragment through intent.extras.
        fragment = Webfragment.newInstance(Webfragment::class.java, intent.extras)
        FragmentUtils.replaceFragment(supportFragmentManager, fragment!!, R.id.content, false)
    }

    override fun onResume() {
        super.onResume()
        // Dismisses any loading dialog still showing when this screen comes back to the front.
        if (DialogHelper.isLoadingDialogShowing()) {
            DialogHelper.dismissLoadingDialog()
        }
    }

    override fun onBackPressed() {
        if (fragment == null) {
            super.onBackPressed()
            return
        }

        // The activity closes only when the fragment's onBackPressed returns false.
        if (!fragment!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

}
