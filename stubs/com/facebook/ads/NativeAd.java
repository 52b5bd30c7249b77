/*
 * Stand-in for Facebook Audience Network's NativeAd (the SDK is not served on Maven Central).
 * loadAd fills at once, on the main thread, with placeholder assets (the word "Ad"), or reports
 * no fill for a placement id that is not of the form "<digits>_<digits>". It makes no network
 * call. registerViewForInteraction puts the placeholder in the MediaView, reports a click for a
 * tap on the clickable views, and logs the impression once the ad's view is on screen.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    private final String placementId;
    private NativeAdListener listener;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || !placementId.matches("\\d+_\\d+")) {
                    if (listener != null) {
                        listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                    listener.onMediaDownloaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.showPlaceholder();
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(click);
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    logImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void logImpression() {
        if (!impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }
}
