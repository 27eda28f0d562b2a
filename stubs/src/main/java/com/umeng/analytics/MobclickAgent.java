// Stand-in for Umeng analytics (com.umeng.analytics, not served here): logs each call with android.util.Log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }

    /**
     * Only logs here, while Umeng saves its pending statistics before the process is killed.
     */
    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
