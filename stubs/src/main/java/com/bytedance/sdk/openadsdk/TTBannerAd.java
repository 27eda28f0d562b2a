// Stand-in for Pangle (com.bytedance.sdk.openadsdk, not served here): a banner ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    View getBannerView();
}
