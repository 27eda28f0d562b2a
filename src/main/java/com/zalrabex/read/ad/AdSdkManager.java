/*
 * Three static entry points that all return TTAdSdk.getAdManager(), so callers using any of the
 * names share one ad manager.
 */
package com.zalrabex.read.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Hands out the Pangle ad manager. The three names are the same call.
 */
public class AdSdkManager {

    public static TTAdManager getAdManager(Context context) {
        return TTAdSdk.getAdManager();
    }

    public static TTAdManager getManager(Context context) {
        return getAdManager(context);
    }

    public static TTAdManager getInstance(Context context) {
        return getAdManager(context);
    }
}
