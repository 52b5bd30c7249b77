package com.selravel.manger;

import android.arch.channel.RemoteConfig;

/**
 * The app's remote settings for ads, the quiz round and the donate prompt, read from the server
 * config the bundled SDK keeps (RemoteConfig). Every getter answers its default while the config
 * lacks the key. Per-placement keys end with the placement name, for example
 * "impression_cover_interval_MAIN_PAGE".
 */
public class AdSettings {

    private static AdSettings instance;

    private AdSettings() {
    }

    public static AdSettings getInstance() {
        if (instance == null) {
            synchronized (AdSettings.class) {
                if (instance == null) {
                    instance = new AdSettings();
                }
            }
        }
        return instance;
    }

    private RemoteConfig config() {
        return RemoteConfig.getInstance();
    }

    /** Reloads the config the SDK last stored, so the getters read its newest values. */
    public void fetchRemoteConfig() {
        config().getConfigString();
    }

    /** Milliseconds a transparent cover swallows taps on a native ad after its impression. */
    public long getImpressionCoverInterval(String placement) {
        return config().getLong("impression_cover_interval_" + placement, 1000L);
    }

    /** Milliseconds the click-back cover lasts after a native ad was clicked; 0 turns it off. */
    public long getBackCoverInterval(String placement) {
        return config().getLong("back_cover_interval_" + placement, 2000L);
    }

    /** Least milliseconds between two opening ads. */
    public long getOpenFbAdTime() {
        return config().getLong("open_fb_ad_time", 0L);
    }

    /** Days after the first launch when the donate screen is offered once; -1 never. */
    public int getDefaultDonateDay() {
        return config().getInt("default_donate_day", 3);
    }

    /** Least milliseconds between two pause ads in the player; -1 never. */
    public long getPauseAdInterval() {
        return config().getLong("pause_ad_interval", 5 * 60 * 1000L);
    }

    /** Questions in one quiz round. */
    public int getQuizRound() {
        return config().getInt("quiz_round", 10);
    }

    /** Rewarded hint ads offered per quiz; 0 turns the hint off. */
    public int getQuizRewardAdTimes() {
        return config().getInt("quiz_reward_ad_times", 3);
    }

    /** Days after install from which a user counts as "old" for the ad id choice. */
    public long getDistanceDays() {
        return config().getLong("distance_days", 7L);
    }

    /** The remote ad unit id for a floor of a placement and a user age group ("old"/"new"), or null. */
    public String getAdId(String floor, String placement, String ageGroup) {
        return config().getString("adid_" + placement + "_" + floor + "_" + ageGroup, null);
    }

    /** BANNER, LARGE_BANNER, MEDIUM_RECTANGLE or SMART_BANNER; null keeps the caller's size. */
    public String getBannerType(String placement) {
        return config().getString("banner_type_" + placement, null);
    }

    /** Least milliseconds before a floor of a placement is requested again. */
    public Long getAdRefreshInterval(String floor, String placement) {
        return config().getLong("ad_refresh_interval_" + placement + "_" + floor, 0L);
    }

    /** Whether a failed interstitial floor is retried once before the next floor. */
    public boolean isInterstitialReloadMode(String placement) {
        return config().getBoolean("interstitial_reload_" + placement, false);
    }
}
