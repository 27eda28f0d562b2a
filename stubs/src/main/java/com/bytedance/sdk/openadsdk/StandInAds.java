// Stand-in for Pangle (com.bytedance.sdk.openadsdk, not served here): the plain ads behind the
// interfaces. Each load answers on the main thread; TTAdSdk.failAll makes it answer onError.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class StandInAds implements TTAdManager {
    static final StandInAds MANAGER = new StandInAds();

    private static final int NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad (TTAdSdk.failAll)";
    private static final long SPLASH_MILLIS = 3000;

    private StandInAds() {
    }

    @Override
    public TTAdNative createAdNative(Context context) {
        return new Loader(context);
    }

    /**
     * Does nothing in this stub, unlike Pangle, where this call asks the user for the runtime
     * permissions the SDK wants.
     */
    @Override
    public void requestPermissionIfNecessary(Context context) {
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    private static TextView word(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static final class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        @Override
        public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
            final boolean fail = TTAdSdk.failAll;
            post(() -> {
                if (fail) {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                // No ad request is made here, unlike Pangle: the ads are built locally, one per
                // AdSlot count and at least one.
                for (int i = 1; i <= Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new FeedAd(adSlot.getCodeId(), i));
                }
                listener.onFeedAdLoad(ads);
            }, 0);
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
            final boolean fail = TTAdSdk.failAll;
            post(() -> {
                if (fail) {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                } else {
                    listener.onSplashAdLoad(new SplashAd(word(context, "Ad")));
                }
            }, 0);
        }

        @Override
        public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
            final boolean fail = TTAdSdk.failAll;
            post(() -> {
                if (fail) {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                } else {
                    final View view = word(context, "Ad");
                    listener.onBannerAdLoad(() -> view);
                }
            }, 0);
        }

        @Override
        public void loadInteractionAd(AdSlot adSlot, InteractionAdListener listener) {
            final boolean fail = TTAdSdk.failAll;
            post(() -> {
                if (fail) {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                } else {
                    listener.onInteractionAdLoad(activity -> {
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(word(activity, "Ad"));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    });
                }
            }, 0);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            final boolean fail = TTAdSdk.failAll;
            post(() -> {
                if (fail) {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                } else {
                    listener.onFullScreenVideoAdLoad(new VideoAd());
                    listener.onFullScreenVideoCached();
                }
            }, 0);
        }
    }

    private static final class FeedAd implements TTFeedAd {
        private final String codeId;
        private final int number;

        FeedAd(String codeId, int number) {
            this.codeId = codeId;
            this.number = number;
        }

        @Override
        public String getTitle() {
            return "Ad " + number + " of " + codeId;
        }

        @Override
        public String getDescription() {
            return "Stand-in ad for slot " + codeId;
        }

        @Override
        public List<TTImage> getImageList() {
            // Gives one image with no url and zero size, so isValid() is false; Pangle returns the
            // ad's own creative images.
            return Collections.singletonList(new TTImage(0, 0, null));
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(0, 0, null);
        }

        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               AdInteractionListener listener) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(v -> listener.onAdClicked(v, this));
                }
            }
            for (View view : creativeViews) {
                if (view != null) {
                    view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
                }
            }
        }

        /**
         * Ignored in this stub; Pangle keeps the activity for its app-download prompts.
         */
        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }
    }

    private static final class SplashAd implements TTSplashAd {
        private final View view;

        SplashAd(View view) {
            this.view = view;
        }

        @Override
        public View getSplashView() {
            return view;
        }

        /** Shows at once; the timer ends after SPLASH_MILLIS. */
        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            view.setOnClickListener(v -> listener.onAdClicked(v, 3));
            post(() -> listener.onAdShow(view, 3), 0);
            post(listener::onAdTimeOver, SPLASH_MILLIS);
        }
    }

    private static final class VideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        /** Plays through: onAdShow, onVideoComplete, then onAdClose. */
        @Override
        public void showFullScreenVideoAd(Activity activity) {
            // No video is played and the activity is ignored here; Pangle plays the video in its
            // own full-screen activity.
            final FullScreenVideoAdInteractionListener l = listener;
            if (l != null) {
                post(l::onAdShow, 0);
                post(l::onVideoComplete, 0);
                post(l::onAdClose, 0);
            }
        }
    }
}
