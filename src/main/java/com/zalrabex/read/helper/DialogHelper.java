/*
 * Shows a one-button styled alert dialog and manages a single shared loading dialog. Requests to
 * show and dismiss the loading dialog are posted through the application's MainThreadPoster, so
 * they run in the order they were posted and touch the shared dialog only from that poster's
 * Handler. isLoadingDialogShowing reads the dialog directly.
 */
package com.zalrabex.read.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.zalrabex.common.ActivityStackManager;
import com.zalrabex.common.animation.FadeEnter.FadeEnter;
import com.zalrabex.common.animation.FadeExit.FadeExit;
import com.zalrabex.common.util.Abase;
import com.zalrabex.dialog.listener.DialogAction;
import com.zalrabex.dialog.widget.StyledDialogBuilder;
import com.zalrabex.read.R;
import com.zalrabex.read.app.BaomiApplication;
import com.zalrabex.read.view.widget.LoadingDialog;

public class DialogHelper {
    /**
     * The loading dialog currently tracked; each show replaces it, and it is set to null when a
     * dismiss finds it showing.
     */
    private static LoadingDialog loadingDialog;

    /*****
     * 设置对话框
     ***/
    public static StyledDialogBuilder showAlertDialog(Context context, String title, String confirmText, DialogAction l) {
        // A null context returns null, so callers must check before they use the builder.
        if (context == null) {
            return null;
        }
        // No title is shown: the title argument becomes centered content text under one button
        // labelled confirmText, in a dialog 75% of the width wide.
        StyledDialogBuilder styledDialogBuilder = new StyledDialogBuilder(context);
        styledDialogBuilder
                .isTitleShow(false)
                .bgColor(ContextCompat.getColor(context, R.color.app_background))
                .cornerRadius(10.0f)
                .contentGravity(Gravity.CENTER)
                .content(title)
                .btnNum(1)
                .contentTextColor(ContextCompat.getColor(context, R.color.textColorPrimary))
                .contentTextSize(18.0f)
                .btnTextSize(new float[]{18.0f, 18.0f})
                .btnText(new String[]{confirmText})
                .btnTextColor(new int[]{ContextCompat.getColor(context, R.color.colorAccent)})
                .widthScale(0.75f)
                .showAnim(new FadeEnter())
                .dismissAnim(new FadeExit())
                .show();
        // The click listener is optional and is attached after show(); without it no button
        // listener is set here.
        if (l != null) {
            styledDialogBuilder.setOnBtnClickListeners(l);
        }
        return styledDialogBuilder;
    }

    /*****
     * 显示loading Dialog
     ***/
    public static void showLoadingDialog(final Context context, final String msg, final boolean isCancelable) {
        if (context == null) {
            return;
        }
        // The context is captured now and used when the task runs, not when this method is called.
        BaomiApplication.mainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // Any previous loading dialog is dismissed and dropped first, so at most one is
                // tracked at a time.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (context == null) {
                    return;
                }
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setMessage(msg);
                loadingDialog.setCancelable(isCancelable);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.showAnim(new FadeEnter())
                        .dismissAnim(new FadeExit())
                        .widthScale(0.75f)
                        .show();
            }
        });
    }

    public static boolean isLoadingDialogShowing() {
        // Reads the field directly rather than through the poster, so a show that is posted but
        // not yet run still reports false.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void showLoading(boolean isCancelable) {
        // Shows the dialog on the activity ActivityStackManager reports as current, with the
        // loading string resource as the message; a null current activity shows nothing.
        showLoadingDialog(ActivityStackManager.getInstance().currentActivity(), Abase.getResources().getString(R.string.loading), isCancelable);
    }

    /*****
     * 关闭loading Dialog
     ***/
    public static void dismissLoadingDialog() {
        BaomiApplication.mainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // A dialog that exists but is not showing stays in the field; the next show
                // dismisses and replaces it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

}
