/*
 * Stand-in for Google Mobile Ads' MobileAds entry point (the SDK is not served on Maven Central).
 * The stand-in ads fill every well-formed request at once, on the main thread, with a plain
 * placeholder (a solid view with the word "Ad"), and make no network call. A request whose ad unit
 * id is not of the form "ca-app-pub-<digits>/<digits>" fails as an invalid request, as the SDK's
 * does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static String applicationId;

    private MobileAds() {
    }

    /** Keeps the app id from the manifest; there is no server to register it with. */
    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAdImpl(context);
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static boolean isValidAdUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    /** The placeholder creative: a solid block with the word "Ad". */
    static View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF607D8B);
        return view;
    }

    private static class RewardedVideoAdImpl implements RewardedVideoAd {
        private final Context context;
        private RewardedVideoAdListener listener;
        private boolean loaded;

        RewardedVideoAdImpl(Context context) {
            this.context = context;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest request) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isValidAdUnitId(adUnitId)) {
                        if (listener != null) {
                            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        }
                        return;
                    }
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        /** The placeholder "video" counts as watched when the user closes it. */
        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            AdActivity.show(context, new AdActivity.Listener() {
                @Override
                public void onOpened() {
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                    }
                }

                @Override
                public void onClicked() {
                    if (listener != null) {
                        listener.onRewardedVideoAdLeftApplication();
                    }
                }

                @Override
                public void onClosed() {
                    if (listener != null) {
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem() {
                        });
                        listener.onRewardedVideoAdClosed();
                    }
                }
            });
        }
    }
}
