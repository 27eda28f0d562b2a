// Stand-in for Baidu Mobads (com.baidu.mobad.feeds, not served here): one native ad of a feed.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    /** Reports a tap on the ad shown in view. */
    void handleClick(View view);

    /** Reports that the ad was shown in view. */
    void recordImpression(View view);
}
