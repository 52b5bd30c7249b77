package com.selravel.manger.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * Fills the native ad layouts (fb_ad_history_detail, fb_ad_open, admob_ad_history_detail,
 * audio_play_ad_layout) from a loaded native ad: title, body, call to action and, for Audience
 * Network, the media.
 */
public class AdViewBinder {

    /**
     * Binds an Audience Network ad into adView and registers it for clicks and impressions. The
     * label names the placement; every placement is bound the same way.
     */
    public void showNativeAd(NativeAd nativeAd, NativeAdLayout nativeAdLayout, ViewGroup adView, String label) {
        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        TextView callToAction = adView.findViewById(R.id.native_ad_call_to_action);
        MediaView media = adView.findViewById(R.id.native_ad_media);
        title.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        callToAction.setText(nativeAd.getAdCallToAction());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        clickableViews.add(media);
        nativeAd.registerViewForInteraction(adView, media, clickableViews);
    }

    /** Binds an AdMob native ad into its UnifiedNativeAdView. */
    public void populateGoogleAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        TextView callToAction = adView.findViewById(R.id.native_ad_call_to_action);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
    }
}
