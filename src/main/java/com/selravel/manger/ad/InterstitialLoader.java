/*
 * Loads one AdMob interstitial for a placement by walking a floor list from PriorityManager, or
 * else from the callback or a default floor. start resets the position and reads the placement's
 * reload mode, then loadFloor requests the current floor. A failed load goes through
 * retryOrAdvance, which may retry once before moving on. Loaded ads, opens and closes reach
 * InterstitialCallback with type 1, and a floor named none reports onNoAdAvailable.
 */
package com.selravel.manger.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selravel.manger.AdSettings;
import com.selravel.utils.DonationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialLoader {

    private String placement;
    private List<String> floors = null;
    private String currentFloor;
    private int index = 0;
    private Context context;
    private InterstitialCallback callback;
    private boolean reloadMode = false;
    /**
     * True after the current index has had its single reload-mode retry; cleared when the index
     * advances or start runs.
     */
    private boolean retried = false;


    /**
     * callback is stored before loadFloors, because getFloors reads callback.getFloors() for the
     * fallback list.
     */
    public InterstitialLoader(Context context, String placement, InterstitialCallback callback) {
        this.context = context;
        this.callback = callback;
        loadFloors(context, placement);
    }

    /**
     * Resolved on every request, so the AdSettings overrides and new/old user group in effect at
     * load time apply.
     */
    private String getAdUnit(String floor) {
        return AdConfig.getAdUnitId(placement, floor);
    }

    /**
     * A null or empty list is replaced by the callback's floors, or by admobinter_floor3 when the
     * callback supplies none.
     */
    private List<String> getFloors(Context context) {
        if (floors == null || floors.size() == 0) {
            floors = Collections.synchronizedList(new ArrayList<String>());
            if (callback != null && callback.getFloors() != null) {
                floors.addAll(callback.getFloors());
            } else {
                floors.add("admobinter_floor3");
            }
        }
        return floors;
    }

    private void loadFloors(Context context, String placement) {
        floors = Collections.synchronizedList(new ArrayList<String>());
        this.placement = placement;
        try {
            floors = android.arch.channel.PriorityManager.getInstance().getPriorityList(placement, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        floors = getFloors(context);
    }

    // In reload mode a failed floor is retried once before moving to the next one.
    private void retryOrAdvance() {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Example with reload mode and floors [A, B] that all fail: A, A again, B, B again, then
        // index 2 ends the walk, four requests in all. Without reload mode each floor is tried
        // once. A finishing Activity or a null context stops the walk.
        if (reloadMode && !retried) {
            retried = true;
        } else {
            index++;
            retried = false;
        }
        loadFloor(context);
    }

    private void loadFloor(Context context) {
        try {
            // Past the last floor the walk ends with no callback.
            if (index >= floors.size()) {
                return;
            }
            // This default remains if floors.get throws.
            currentFloor = "admobinter_floor3";
            try {
                currentFloor = floors.get(index);
            } catch (Exception e) {
                currentFloor = "admobinter_floor3";
            }
            // Names are compared ignoring case, so ADMOBINTER_FLOOR1 also loads.
            if ("admobinter_floor3".equalsIgnoreCase(currentFloor)
                    || "admobinter_floor1".equalsIgnoreCase(currentFloor)
                    || "admobinter_floor2".equalsIgnoreCase(currentFloor)) {
                loadInterstitial(context);
            } else if (("none".equalsIgnoreCase(currentFloor))) {
                if (callback != null) {
                    callback.onNoAdAvailable();
                }
            } else {
                // Non-interstitial floor names are skipped through retryOrAdvance. In reload mode, that
                // means the same index is tried twice first.
                retryOrAdvance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitial(final Context context) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        // The ad unit is looked up from currentFloor at request time; the listener does not
        // capture the floor.
        interstitial.setAdUnitId(getAdUnit(currentFloor));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
                if (callback != null) {
                    // A loaded ad reaches the callback unless the context is a finishing Activity;
                    // showing it is left to the callback.
                    callback.onAdLoaded(interstitial, 1);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                retryOrAdvance();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) {
                    callback.onAdClosed(1);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (callback != null) {
                    callback.onAdOpened(1);
                }
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }


    /**
     * A donation suppresses all loading and callbacks. Reload mode is re-read on each start, so a
     * settings change applies to the next run.
     */
    public void start() {
        if (DonationUtils.hasDonated()) {
            return;
        }
        index = 0;
        reloadMode = AdSettings.getInstance().isInterstitialReloadMode(placement);
        retried = false;
        loadFloor(context);
    }
}
