// Stand-in for Pangle (com.bytedance.sdk.openadsdk, not served here): a feed (list) ad.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
