/*
 * Shows a non-cancelable dialog that fetches one feed ad when its view is created. It fills the
 * image, icon, text and button from that ad, and registers the views so the SDK reports clicks.
 * Clicks set hasADClicked and are forwarded to the ClickCallback. The close button reports whether
 * any click happened and then dismisses. On a load failure, the dialog reports a close with no
 * click, shows a toast and dismisses itself.
 */
package com.zalrabex.reader.ad

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalrabex.common.ActivityStackManager
import com.zalrabex.common.util.NetworkUtils
import com.zalrabex.common.util.ToastUtils
import com.zalrabex.common.widget.RoundTextView
import com.zalrabex.read.R
import com.zalrabex.read.view.widget.ScaleImageView
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

class ReadAdDialog : DialogFragment() {

    companion object {
        fun show(fragmentManager: FragmentManager?, callBack: ClickCallback?): ReadAdDialog {
            val transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
            // An earlier dialog under this tag is removed in the same transaction that adds the
            // new one, so only one is shown.
            val prev: Fragment? = fragmentManager?.findFragmentByTag("read_ad_dialog")
            if (prev != null) {
                transaction?.remove(prev)
            }
            transaction?.addToBackStack(null)

            val dialog = ReadAdDialog()
            // Back presses and outside taps do not close it; the close button and a load failure
            // are the exits.
            dialog.isCancelable = false
            dialog.adClickCallback = callBack
            // Exceptions from showing are dropped and the dialog is still returned, so callers
            // cannot tell whether it appeared.
            try {
                if (dialog.isAdded) {
                    dialog.dismiss()
                } else {
                    dialog.show(transaction, "read_ad_dialog")
                }
            } catch (e: Exception) {
            }
            return dialog
        }
    }

    var adClickCallback: ClickCallback? = null
    /**
     * Set by either kind of click and read when the close button calls onDialogClosed.
     */
    var hasADClicked: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.read_ad_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AdManager.loadFeedAd(AdManager.getFeedCodeId(), context, object : AdManager.Callback {
            override fun onLoadFailed(msg: String) {
                // As on success, a dialog removed while loading has nothing to report or dismiss.
                if (!isAdded || isDetached) {
                    return
                }
                // The caller hears a close without a click before the toast and the dismiss.
                adClickCallback?.onDialogClosed(false)
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("出错啦, 请检查网络")
                } else {
                    ToastUtils.showShort("出错啦")
                }
                // dismissAllowingStateLoss works even after the host has saved its state, which
                // can happen while the ad loads.
                this@ReadAdDialog.dismissAllowingStateLoss()
            }

            override fun onLoadSuccess(ads: List<TTFeedAd>) {
                if (!isAdded || isDetached) {
                    return
                }
                if (ads.isNotEmpty()) {
                    // Only the first ad is used; AdManager already reports empty lists as
                    // failures.
                    bindAdView(ads.first())
                }
            }
        })
    }

    /**
     * Needs the fragment's view, since every lookup uses view!!; onLoadSuccess calls it only after
     * its added check.
     */
    fun bindAdView(feedAd: TTFeedAd?) {
        if (null == feedAd) {
            return
        }

        // Only the first image is loaded, and only when the SDK marks it valid.
        if (null != feedAd.imageList && feedAd.imageList.isNotEmpty()) {
            val ttImage = feedAd.imageList.first()
            if (ttImage.isValid) {
                Glide.with(view!!.findViewById<ScaleImageView>(R.id.iv_listitem_image))
                    .load(ttImage.imageUrl).into(view!!.findViewById<ScaleImageView>(R.id.iv_listitem_image))
            }
        }

        val textView = view!!.findViewById<TextView>(R.id.tv_listitem_ad_desc)
        textView.text = feedAd.description

        //可以被点击的view
        val clickViews: MutableList<View?> = ArrayList()
        // ad_root is both the click view and the registered root, so a tap anywhere on it counts
        // as an ad click.
        clickViews.add(view!!.findViewById<ConstraintLayout>(R.id.ad_root))

        //创意按钮view
        val creativeViews: MutableList<View?> = ArrayList()
        creativeViews.add(view!!.findViewById<Button>(R.id.btn_listitem_creative))

        val adListener: TTNativeAd.AdInteractionListener = object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: TTNativeAd) {
                hasADClicked = true
                adClickCallback?.onAdClick()
            }

            override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                hasADClicked = true
                adClickCallback?.onAdClick()
            }

            override fun onAdShow(ad: TTNativeAd) {
            }
        }

        val adRoot = view!!.findViewById<ConstraintLayout>(R.id.ad_root)
        feedAd.registerViewForInteraction(adRoot, clickViews, creativeViews, adListener)

        val iconImage = feedAd.icon
        if (iconImage != null && iconImage.isValid) {
            val url = iconImage.imageUrl
            Glide.with(view!!.findViewById<ImageView>(R.id.iv_listitem_icon)).load(url)
                .into(view!!.findViewById<ImageView>(R.id.iv_listitem_icon))
        }
        val creativeButton = view!!.findViewById<Button>(R.id.btn_listitem_creative)
        // The label is set here and does not come from the ad.
        creativeButton.text = "继续阅读"
        val interactionType = feedAd.interactionType
        //按广告交互类型显示或隐藏按钮
        when (interactionType) {
            2, 3 -> view!!.findViewById<Button>(R.id.btn_listitem_creative).visibility = View.VISIBLE
            4 -> {
                val activity =
                    ActivityStackManager.getInstance().currentActivity()!!
                feedAd.setActivityForDownloadApp(activity)
                view!!.findViewById<Button>(R.id.btn_listitem_creative).visibility = View.VISIBLE
            }
            5 -> {
                view!!.findViewById<Button>(R.id.btn_listitem_creative).visibility = View.VISIBLE
            }
            else -> view!!.findViewById<Button>(R.id.btn_listitem_creative).visibility = View.GONE
        }

        //关闭弹窗
        view!!.findViewById<RoundTextView>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reports whether either click handler fired during this dialog's life.
                adClickCallback?.onDialogClosed(hasADClicked)
                this@ReadAdDialog.dismissAllowingStateLoss()
            }
        })
    }

    interface ClickCallback {
        fun onAdClick()
        fun onDialogClosed(hasClickAd: Boolean)
    }
}
