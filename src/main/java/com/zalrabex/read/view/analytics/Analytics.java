/*
 * A static wrapper around MobclickAgent whose only state is the current page name. trackPage pairs
 * page-end and page-start calls. Every event overload ends in trackEvent(Context, ...), which
 * drops the event when the context is null. The bookId overload takes the app context from Abase.
 * track and onEvent(Context, String) are aliases of trackEvent.
 */
package com.zalrabex.read.view.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.common.util.Abase;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and event tracking through Umeng's MobclickAgent.
 */
public class Analytics {
    /**
     * Name of the page started last and not yet ended; null before the first trackPage. It changes
     * only under the class lock.
     */
    private static String currentPage;

    /**
     * Ends the page tracked before and starts this one.
     */
    public static synchronized void trackPage(Activity activity, String page) {
        // The first call has no earlier page, so it only starts one.
        if (currentPage != null) {
            MobclickAgent.onPageEnd(currentPage);
        }
        currentPage = page;
        // Passing the same page twice ends it and then starts it again.
        MobclickAgent.onPageStart(page);
    }

    public static void trackEvent(Context context, String eventId) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, params);
        }
    }

    /**
     * An event about one book: the book id goes in as the "bid" parameter.
     */
    public static void trackEvent(String bookId, String eventId, Map<String, String> params) {
        // A new map, so the caller's params are never changed by the added bid.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        if (bookId != null) {
            // The bid goes in after the caller's params, so it overrides any "bid" key given in
            // params.
            map.put("bid", bookId);
        }
        trackEvent(Abase.getContext(), eventId, map);
    }

    public static void track(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    /**
     * The values may be of any type (numbers too); they are sent as strings.
     */
    public static void onEvent(Context context, String eventId, Map<?, ?> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" and a number such
                // as 3 into "3". Keys that map to the same string keep the last value.
                map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        trackEvent(context, eventId, map);
    }
}
