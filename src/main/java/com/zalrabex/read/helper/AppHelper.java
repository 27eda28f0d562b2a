/*
 * Static app utilities: exiting the process, opening a url, an API level check, and plain-text
 * clipboard copy and read. openUrl tries the router, then a default-category fallback, then an
 * in-app web page, and reports whether any of them accepted the url.
 */
package com.zalrabex.read.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalrabex.common.ActivityStackManager;
import com.zalrabex.common.util.Abase;
import com.zalrabex.common.util.StringUtils;
import com.zalrabex.read.R;
import com.zalrabex.read.view.actvitity.WebActivity;
import com.zalrabex.router.Router;
import com.taobao.sophix.SophixManager;
import com.umeng.analytics.MobclickAgent;

public class AppHelper {
    /*****
     * 退出系统
     ***/
    public static void exitApp() {
        // Finishes every tracked activity, lets the analytics SDK record the process end, then
        // kills the process through the hotfix manager; the kill comes last because nothing runs
        // after it.
        ActivityStackManager.getInstance().finishAllActivity();
        MobclickAgent.onKillProcess(Abase.getContext());
        SophixManager.getInstance().killProcessSafely();
    }


    /*****
     * 打开一个url
     ***/
    public static boolean openUrl(Context context, String url) {
        // A null context or a blank url returns false before any handler is tried.
        if (context == null) {
            return false;
        }
        if (StringUtils.isTrimEmpty(url)) {
            return false;
        }
        // The router is tried first; only urls it rejects fall through.
        if (Router.open(context, url)) {
            return true;
        } else {
            // category links the router cannot open fall back to the default category
            if (url.startsWith("zalrabex://com.zalrabex.read/category")) {
                // The fallback's result is returned directly, so a rejected category url never
                // reaches the web branch below.
                return Router.open(context, "zalrabex://com.zalrabex.read/category/9999");
            }
        }
        // Any url that starts with http opens WebActivity with the url in the "url" extra, and
        // true is returned once the activity is started.
        if (url.startsWith("http") || url.startsWith("https")) {
            Intent intent = new Intent(context, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the
            // forward transition is applied only when the context is an Activity.
            boolean isActivity = context instanceof Activity;
            if (!isActivity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (isActivity) {
                ((Activity) context).overridePendingTransition(R.anim.activity_forward_enter, R.anim.activity_forward_exit);
            }
            return true;
        }
        // Non-http urls that the router rejects end here with false.
        return false;
    }


    /*****
     * 时候Android6.0以上
     * @return true Android 6.0 以上
     ***/
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /*****
     *复制
     * @param mTextTobeCopied 需要复制的内容
     * @param mCopyTag 复制的Tag
     * @param mContext 上下文
     ***/
    public static void copyText(Context mContext, String mCopyTag, String mTextTobeCopied) {
        ClipboardManager mClipManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(mCopyTag, mTextTobeCopied);
        // When there is no clipboard service, nothing is copied and no error is raised.
        if (mClipManager != null)
            mClipManager.setPrimaryClip(mClipData);
    }

    /*****
     *读取剪切版
     * @param mContext 上下文
     ***/
    public static String readClipboardText(Context mContext) {

        // Results: an empty string for a null context; null when there is no clipboard service, no
        // primary clip, no items, or no text in the first item; otherwise the first item's text.
        if (mContext == null) {
            return "";
        }
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return null;
        }
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }

        String clipString = null;
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() >= 1) {
            if (clip.getItemAt(0).getText() == null) {
                clipString = null;
            } else {
                clipString = clip.getItemAt(0).getText().toString();
            }
        }
        return clipString;
    }
}
