// Stand-in for GDT ads (com.qq.e, not served here): a banner view; every load answers onNoAD on the main thread.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    /**
     * The size, app id and position id are ignored, and no ad is ever requested, unlike GDT's
     * BannerView.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Refresh interval in seconds; 0 means none. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final AbstractBannerADListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onNoAD(new AdError(5004, "no ad")));
        }
    }
}
