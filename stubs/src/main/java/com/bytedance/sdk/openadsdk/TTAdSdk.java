// Stand-in for Pangle (com.bytedance.sdk.openadsdk, not served here): the entry point that gives the TTAdManager.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    /** For tests: while true, every ad load answers onError. */
    public static volatile boolean failAll;

    private TTAdSdk() {
    }

    /**
     * This stub has no init step; Pangle's TTAdSdk has to be initialised with TTAdSdk.init first.
     */
    public static TTAdManager getAdManager() {
        return StandInAds.MANAGER;
    }
}
