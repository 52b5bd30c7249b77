/*
 * Receives results from AdLoader: the loaded ad object with its floor and placement, all-failed,
 * reward, close and click events. It also offers optional hooks for a container, fallback floors
 * and a banner size. Subclasses must implement onAdLoaded and onAllFailed. The other hooks default
 * to doing nothing or returning null, which AdLoader and blockTouchesBriefly treat as absent.
 */
package com.selravel.manger.ad;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selravel.manger.AdSettings;
import com.selravel.view.ImpressionTracker;

import java.util.ArrayList;

public abstract class AdCallback {

    /**
     * The ad object's type follows the floor: AdView for admobbanner, InterstitialAd for
     * admobinter, NativeAd for fbnative, RewardedVideoAd for admobrewarded and AppLovinAd for
     * al_inter floors.
     */
    protected abstract void onAdLoaded(String floor, Object ad, String placementId);

    protected abstract void onAllFailed();

    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {

    }

    public void onAdClosed(String floor) {

    }

    /**
     * A null container makes blockTouchesBriefly return without adding anything.
     */
    public FrameLayout getContainer() {
        return null;
    }

    /**
     * Null lets AdLoader fall back to the single floor admobbanner_floor3 when no priority list is
     * available.
     */
    public ArrayList<String> getFloors() {
        return null;
    }

    public com.google.android.gms.ads.AdSize getBannerSize() {
        return null;
    }

    // Covers a native ad with a transparent clickable view for the configured time, swallowing taps meanwhile.
    public void blockTouchesBriefly(final String floor, String placement) {
        final FrameLayout container = getContainer();
        if (container == null) {
            return;
        }
        if (floor.equals("fbnative_floor1") || floor.equals("fbnative_floor2") || floor.equals("fbnative_floor3")) {
            final View overlayView = new View(container.getContext());
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            overlayView.setClickable(true);
            container.addView(overlayView, new LinearLayout.LayoutParams(container.getWidth(), container.getHeight()));
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // with a looper, such as the main thread. The overlay is removed once the placement's
            // impression cover interval elapses.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlayView.setVisibility(View.GONE);
                    container.removeView(overlayView);
                }
            }, AdSettings.getInstance().getImpressionCoverInterval(placement));
        }
    }

    /**
     * Only fbnative floors are tracked, and only when the configured interval for the placement is
     * positive.
     */
    public void onAdClicked(String floor, String placement) {
        if ("fbnative_floor1".equals(floor) || "fbnative_floor2".equals(floor) || "fbnative_floor3".equals(floor)) {
            long time = AdSettings.getInstance().getBackCoverInterval(placement);
            if (time > 0) {
                ImpressionTracker.showFloatAd(time, placement);
            }
        }
    }

}
