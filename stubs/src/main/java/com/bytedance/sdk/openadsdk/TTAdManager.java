// Stand-in for Pangle (com.bytedance.sdk.openadsdk, not served here): makes TTAdNative loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);

    void requestPermissionIfNecessary(Context context);
}
