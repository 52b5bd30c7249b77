/*
 * Stand-in for Google Mobile Ads' InterstitialAd. loadAd fills at once (or fails for a malformed
 * ad unit id, see MobileAds); show() opens the full-screen placeholder in AdActivity and reports
 * opened, then closed when the user closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.isValidAdUnitId(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An interstitial is shown once; it must be loaded again for another showing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, new AdActivity.Listener() {
            @Override
            public void onOpened() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
