// Stand-in for Pangle (com.bytedance.sdk.openadsdk, not served here): an interstitial ("interaction") ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTInteractionAd {
    void showInteractionAd(Activity activity);
}
