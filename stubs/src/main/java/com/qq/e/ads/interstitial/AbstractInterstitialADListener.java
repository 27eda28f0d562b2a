// Stand-in for GDT ads (com.qq.e, not served here): the callbacks of an InterstitialAD.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();
}
