/*
 * Runs an ad waterfall for one placement, mapping each floor name to a request on one ad network.
 * Floor names come from PriorityManager, or else from the callback or a default floor. The floor
 * list, each floor's refresh interval and its ad unit ID are fixed at construction. start resets
 * the index and loadNextFloor requests the current floor. Each network listener reports success to
 * AdCallback.onAdLoaded, while a failure calls advance, which bumps floorIndex and tries the next
 * floor, so the chain continues through listener callbacks. Running past the last floor, or
 * reaching a floor named none, calls onAllFailed.
 */
package com.selravel.manger.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.selravel.manger.AdSettings;
import com.selravel.utils.AppPackageUtils;
import com.selravel.utils.DonationUtils;
import com.selravel.utils.concurrent.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdLoader {

    private final String placement;
    /**
     * Per-floor refresh interval from AdSettings, read once in initFloorState. loadNextFloor
     * compares it with the time since that floor's last request.
     */
    private final HashMap<String, Long> floorIntervals = new HashMap<>();
    /**
     * Millisecond timestamp of each floor's latest request, starting at 0.
     */
    private final HashMap<String, Long> lastRequestTimes = new HashMap<>();
    /**
     * Ad unit ID per floor, resolved once at construction. Later AdSettings overrides, or the user
     * crossing the new/old threshold, take effect only in a newly built AdLoader.
     */
    private final HashMap<String, String> floorAdIds = new HashMap<>();
    /**
     * Position in floors of the floor being tried; start resets it and advance increments it.
     */
    private int floorIndex = 0;
    private AdCallback callback;
    private List<String> floors;
    /**
     * Holds only the most recent banner. Each banner floor replaces it, and destroy() acts on this
     * one.
     */
    private AdView bannerAd;
    private RewardedVideoAd rewardAd;
    /**
     * Floor of the latest rewarded load. The shared rewarded listener reads it, so its events
     * carry the current floor rather than the first.
     */
    private String rewardFloor;


    /**
     * callback must be assigned before fetchFloors, because filterFloors reads
     * callback.getFloors() for its fallback list.
     */
    public AdLoader(String placement, AdCallback callback) {
        this.callback = callback;
        this.placement = placement;
        floors = fetchFloors(placement);
        initFloorState(floors, placement);
    }

    /**
     * Maps the placement's configured banner type name to an AdSize, and a configured type takes
     * precedence over the caller's defaultSize. For example, type MEDIUM_RECTANGLE with a caller
     * size of LARGE_BANNER gives MEDIUM_RECTANGLE. An unknown name yields BANNER.
     */
    private AdSize resolveAdSize(AdSize defaultSize) {
        String type = AdSettings.getInstance().getBannerType(placement);
        if (type == null) {
            // With no configured type, the caller's size is used, or BANNER if that is null as well.
            return defaultSize != null ? defaultSize : AdSize.BANNER;
        }
        switch (type) {
            case "BANNER":
                return AdSize.BANNER;
            case "LARGE_BANNER":
                return AdSize.LARGE_BANNER;
            case "MEDIUM_RECTANGLE":
                return AdSize.MEDIUM_RECTANGLE;
            case "SMART_BANNER":
                return AdSize.SMART_BANNER;
            default:
                return AdSize.BANNER;
        }
    }


    /**
     * If PriorityManager throws, the empty list created here reaches filterFloors, which then
     * substitutes the fallback floors.
     */
    private List<String> fetchFloors(String placement) {
        List<String> priorityList = Collections.synchronizedList(new ArrayList<String>());
        try {
            priorityList = android.arch.channel.PriorityManager.getInstance().getPriorityList(placement, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterFloors(priorityList);
    }

    /**
     * Fallback order is the callback's floors if it supplies any, else the single floor
     * admobbanner_floor3. For example, with none of the listed packages installed, a list
     * [fbnative_floor1] ends up empty, so start goes straight to onAllFailed.
     */
    private List<String> filterFloors(List<String> priorityList) {
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = Collections.synchronizedList(new ArrayList<String>());
            if (callback != null && callback.getFloors() != null) {
                priorityList.addAll(callback.getFloors());
            } else {
                priorityList.add("admobbanner_floor3");
            }
        }
        if (!isSocialAppInstalled()) {
            // remove(Object) drops only the first occurrence of each name.
            priorityList.remove("fbnative_floor1");
            priorityList.remove("fbnative_floor2");
            priorityList.remove("fbnative_floor3");
        }
        return priorityList;
    }

    /**
     * An empty ad ID or an unrecognised floor name skips to the next floor via advance. A floor
     * named none ends the waterfall at once with onAllFailed, even if later floors exist.
     */
    private void loadFloor(final Context context, final String floor, String adId) {
        if (TextUtils.isEmpty(adId)) {
            advance(context);
            return;
        }
        switch (floor) {
            case "admobbanner_floor1":
            case "admobbanner_floor2":
            case "admobbanner_floor3":
                loadBanner(context, floor, adId);
                return;
            case "admobinter_floor1":
            case "admobinter_floor2":
            case "admobinter_floor3":
                loadInterstitial(context, floor, adId);
                return;
            case "fbnative_floor1":
            case "fbnative_floor2":
            case "fbnative_floor3":
                loadNative(context, floor, adId);
                return;
            case "admobrewarded_floor1":
            case "admobrewarded_floor2":
            case "admobrewarded_floor3":
                loadRewarded(context, floor, adId);
                return;
            case "al_inter_floor1":
            case "al_inter_floor2":
            case "al_inter_floor3":
            case "al_inter_floor4":
            case "al_inter_floor5":
                loadAppLovin(context, floor, adId);
                return;
            case "none":
                if (callback != null) {
                    callback.onAllFailed();
                }
                return;
            default:
                advance(context);
        }
    }

    /**
     * Duplicate floor names share one map entry, so they share an interval, a last request time
     * and an ad ID.
     */
    private void initFloorState(List<String> floors, String placement) {
        for (String floor : floors) {
            floorIntervals.put(floor, AdSettings.getInstance().getAdRefreshInterval(floor, placement));
            lastRequestTimes.put(floor, 0L);
            floorAdIds.put(floor, AdConfig.getAdUnitId(placement, floor));
        }
    }

    /**
     * The rewarded object and its listener are created once and reused. The listener reports the
     * floor of the latest load, and a failed load moves on to the next floor.
     */
    private RewardedVideoAd loadRewarded(final Context context, final String floor, final String adId) {
        rewardFloor = floor;
        // The rewarded instance is fetched and given its listener only on the first rewarded
        // floor. Later rewarded floors reuse it, and the listener's advance(context) keeps the
        // context from that first call.
        if (rewardAd == null) {
            rewardAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (callback != null) {
                        callback.onAdLoaded(rewardFloor, rewardAd, placement);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    advance(context);
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (callback != null) {
                        callback.onRewarded(rewardItem);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (callback != null) {
                        callback.onAdClosed(rewardFloor);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    // Leaving the application is reported to the callback as a click.
                    if (callback != null) {
                        callback.onAdClicked(rewardFloor, placement);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        }
        if (rewardAd != null) {
            rewardAd.loadAd(adId, new AdRequest.Builder().build());
        }
        return rewardAd;
    }

    // A floor is only requested again once its refresh interval has passed.
    private void loadNextFloor(Context context) {
        // Running past the end reports onAllFailed, and so does an empty floor list.
        if (floorIndex >= floors.size()) {
            if (callback != null) {
                callback.onAllFailed();
            }
            return;
        }
        String floor = floors.get(floorIndex);
        // The first request always passes, because lastRequestTimes starts at 0. The time is stamped
        // after the request is issued, not when it succeeds.
        if (System.currentTimeMillis() - lastRequestTimes.get(floor) > floorIntervals.get(floor)) {
            // Only reached once the gap exceeds the interval. For example, with an interval of
            // 30000 ms, a restart 10000 ms after the previous request skips this block, so nothing
            // is requested and neither advance nor a callback follows.
            loadFloor(context, floor, floorAdIds.get(floor));
            // This stamp is written after loadFloor returns. If loadFloor advanced synchronously
            // (empty ID or unknown floor), later floors were already tried and stamped before this
            // one.
            lastRequestTimes.put(floor, System.currentTimeMillis());
        }
    }

    /**
     * Checks five listed packages; an exception from any lookup counts as installed, so the
     * fbnative floors are kept.
     */
    private static boolean isSocialAppInstalled() {
        try {
            if (AppPackageUtils.isInstalled("com.facebook.katana")
                    || AppPackageUtils.isInstalled("com.facebook.lite")
                    || AppPackageUtils.isInstalled("com.instagram.android")
                    || AppPackageUtils.isInstalled("com.facebook.orca")
                    || AppPackageUtils.isInstalled("com.facebook.mlite")) {
                return true;
            }
        } catch (Exception ignored) {
            return true;
        }
        return false;
    }

    /**
     * advance and loadNextFloor call each other whenever floors are skipped synchronously, so the
     * stack grows by one level per skipped floor.
     */
    private void advance(Context context) {
        floorIndex++;
        loadNextFloor(context);
    }

    /**
     * Each call creates a new NativeAd. The listener sends impressions to blockTouchesBriefly and
     * clicks to onAdClicked. When the context is a finishing Activity, load and error results are
     * dropped: there is no onAdLoaded and no advance.
     */
    private void loadNative(final Context context, final String floor, String adId) {
        final NativeAd nativeAd = new NativeAd(context, adId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        } else {
                            advance(context);
                            return;
                        }
                    } else {
                        advance(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (callback != null) {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) {
                                return;
                            } else {
                                callback.onAdLoaded(floor, nativeAd, AdLoader.this.placement);
                                return;
                            }
                        } else {
                            callback.onAdLoaded(floor, nativeAd, AdLoader.this.placement);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback != null) {
                    callback.onAdClicked(floor, placement);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (callback != null) {
                    callback.blockTouchesBriefly(floor, placement);
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    private void loadBanner(final Context context, final String floor, final String adId) {
        bannerAd = new AdView(context);
        // Without a callback, the banner falls back to size BANNER and no configured type is
        // consulted.
        bannerAd.setAdSize(callback != null ? resolveAdSize(callback.getBannerSize()) : AdSize.BANNER);
        bannerAd.setAdUnitId(adId);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing() || callback == null) {
                            return;
                        } else {
                            // Passes the bannerAd field, which is the AdView created for this
                            // floor unless another banner floor has since replaced it.
                            callback.onAdLoaded(floor, bannerAd, placement);
                        }
                    } else {
                        if (callback == null) {
                            return;
                        }
                        callback.onAdLoaded(floor, bannerAd, placement);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                try {
                    if (bannerAd != null) {
                        // Destroys the failed banner before the next floor creates a new one
                        // in the bannerAd field.
                        bannerAd.destroy();
                    }
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        } else {
                            advance(context);
                            return;
                        }
                    } else {
                        advance(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (callback != null) {
                    callback.onAdClicked(floor, placement);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (callback != null) {
                    callback.blockTouchesBriefly(floor, placement);
                }
            }
        });
        bannerAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates a new InterstitialAd per request. Close and click events are forwarded together with
     * the floor, and a finishing Activity suppresses both the load result and the advance on
     * failure.
     */
    private void loadInterstitial(final Context context, final String floor, String adId) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    } else {
                        if (callback != null) {
                            callback.onAdLoaded(floor, interstitial, AdLoader.this.placement);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onAdLoaded(floor, interstitial, AdLoader.this.placement);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    } else {
                        advance(context);
                    }
                } else {
                    advance(context);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) {
                    callback.onAdClosed(floor);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (callback != null) {
                    callback.onAdClicked(floor, placement);
                }
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests an AppLovin zone by ID. A received ad goes to onAdLoaded unless the Activity is
     * finishing, and a failure advances to the next floor.
     */
    private void loadAppLovin(final Context context, final String floor, String adId) {
        try {
            AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(adId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(final AppLovinAd appLovinAd) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            if (callback != null) {
                                callback.onAdLoaded(floor, appLovinAd, AdLoader.this.placement);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onAdLoaded(floor, appLovinAd, AdLoader.this.placement);
                        }
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    try {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) {
                                return;
                            } else {
                                advance(context);
                            }
                        } else {
                            advance(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception from the SDK is handled by posting advance through
            // TaskExecutor with zero delay instead of calling it inside the catch. A null context
            // that is not an Activity stops the waterfall here.
            TaskExecutor.postDelayed(0L, new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            advance(context);
                        }
                    } else {
                        if (context != null) {
                            advance(context);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the latest banner is destroyed; native, interstitial, rewarded and AppLovin objects are
     * not touched here.
     */
    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * If the user has donated, nothing is loaded and no callback fires. Otherwise the index is
     * reset, so start can rerun the waterfall from the first floor, subject to each floor's
     * refresh interval.
     */
    public void start(Context context) {
        if (DonationUtils.hasDonated()) {
            return;
        }
        floorIndex = 0;
        loadNextFloor(context);
    }
}
