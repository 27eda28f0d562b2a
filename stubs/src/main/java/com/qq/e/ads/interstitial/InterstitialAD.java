// Stand-in for GDT ads (com.qq.e, not served here): an interstitial ad; every load answers onNoAD on the main thread.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    /**
     * The activity, app id and position id are ignored here; GDT's InterstitialAD requests an ad
     * with them.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final AbstractInterstitialADListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onNoAD(new AdError(5004, "no ad")));
        }
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
