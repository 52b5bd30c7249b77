/*
 * Stand-in for AppLovin's AppLovinAdService. loadNextAdForZoneId fills at once, on the main
 * thread, with a placeholder ad, or fails for an empty zone id; it makes no network call.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    /** Reported when the zone id is empty. */
    private static final int INVALID_ZONE = -7;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zoneId == null || zoneId.isEmpty()) {
                    listener.failedToReceiveAd(INVALID_ZONE);
                } else {
                    listener.adReceived(new AppLovinAd() {
                    });
                }
            }
        });
    }
}
