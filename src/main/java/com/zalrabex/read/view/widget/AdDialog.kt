/*
 * Shows an advertisement poster in a dialog, built from a SplashAd that showAd puts in the
 * fragment arguments. onCreate reads the ad back and dismisses at once if it is absent.
 * onCreateView loads the poster and wires its close button and poster taps. Every dismissal then
 * sends a close report to the API on a background coroutine.
 */
package com.zalrabex.read.view.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zalrabex.read.R
import com.zalrabex.read.helper.AppHelper
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.bean.SplashAd
import com.zalrabex.read.model.glide.GlideApp

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 广告弹窗
 */
class AdDialog : DialogFragment() {

    var adData: SplashAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments are missing or hold nothing under KEY_AD, the dialog closes itself
        // before any view is built.
        adData = arguments?.getParcelable(KEY_AD)
        if (adData == null) {
            dismissAllowingStateLoss()
            return
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ad_dialog, container, false)
        // The transparent window background leaves only the layout's own image visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivAd = view.findViewById<ImageView>(R.id.iv_ad)
        val ivClose = view.findViewById<ImageView>(R.id.ic_close)
        GlideApp.with(ivAd).load(adData?.poster).into(ivAd)

        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        ivAd.setOnClickListener {
            dismissAllowingStateLoss()
            // Dismissing first means a poster tap still goes through onDismiss, so the close is
            // reported even when the link is opened.
            AppHelper.openUrl(context, adData?.url)
        }

        return view
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        reportAdClose()
    }

    fun reportAdClose() {
        GlobalScope.launch {
            // Any request failure is only printed, so reporting never affects the dialog.
            if (adData == null) return@launch
            try {
                APIManager.get().api.reportAdDialogClose(adData!!.id).await()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {

        val KEY_AD = "ad"

        fun showAd(ad: SplashAd, fm: FragmentManager?): AdDialog {
            // An earlier dialog with the same tag is removed in this transaction, so only one ad
            // dialog stays shown.
            val ft = fm?.beginTransaction()
            // 移除上一个弹窗
            val prev = fm?.findFragmentByTag("ad_dialog")
            if (prev != null && ft != null) {
                ft.remove(prev)
            }
            ft?.addToBackStack(null)
            val args = Bundle()
            val df = AdDialog()
            args.putParcelable(KEY_AD, ad)
            df.arguments = args
            try {
                if (df.isAdded) {
                    df.dismiss()
                } else {
                    // show commits the transaction with its back-stack entry, so pressing back
                    // pops the dialog.
                    df.show(ft, "ad_dialog")
                }
            } catch (e: Exception) {
            }
            return df
        }
    }
}
