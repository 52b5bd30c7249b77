/*
 * Stand-in for Google Mobile Ads' banner AdView. loadAd fills the view at once with the
 * placeholder creative in the chosen AdSize, or fails for a malformed ad unit id (see MobileAds).
 * The impression is logged once the loaded banner is on screen; a tap reports a click.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Posts each load to the main thread, places a sized placeholder and reports one impression per
 * load once attached.
 */
public class AdView extends FrameLayout {

    /**
     * Defaults to BANNER, whereas the SDK has no default and loadAd throws IllegalStateException
     * without a size or ad unit id.
     */
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
                removeAllViews();
                View creative = MobileAds.placeholder(getContext());
                creative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdClicked();
                            adListener.onAdOpened();
                        }
                    }
                });
                addView(creative, new LayoutParams(toPx(adSize.getWidth()), toPx(adSize.getHeight() < 0 ? 50 : adSize.getHeight())));
                loaded = true;
                impressionLogged = false;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                if (isAttachedToWindow()) {
                    logImpression();
                }
            }
        });
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            logImpression();
        }
    }

    private void logImpression() {
        if (!impressionLogged && adListener != null) {
            impressionLogged = true;
            adListener.onAdImpression();
        }
    }

    private int toPx(int dp) {
        if (dp < 0) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
