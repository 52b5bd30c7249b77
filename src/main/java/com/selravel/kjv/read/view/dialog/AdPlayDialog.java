/*
 * Shows one prepared ad in a non-cancelable transparent dialog and lets the user close it with a
 * button. The ad object stored by setAdData decides both the layout and how the ad view is built
 * and added to the container in onCreate, and show() refuses to open without it. The close button
 * cancels the dialog and then notifies the OnCloseListener. Whenever ad data is present at
 * creation, the current time is saved to global prefs.
 */
package com.selravel.kjv.read.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.selravel.manger.ad.AdViewBinder;
import com.selravel.mode.bean.KeyValue;
import com.selravel.utils.prefs.SharedPrefs;

import kjv.offline.holy.bible.king.james.R;

public class AdPlayDialog extends Dialog {

    private Context context;
    private OnCloseListener closeListener;
    private KeyValue adData;
    private ViewGroup adContainer;
    private ImageView closeButton;

    public interface OnCloseListener {
        void onClose();
    }

    public AdPlayDialog(Context context) {
        this(context, R.style.Theme_Transparent);

    }

    public AdPlayDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Back presses and outside touches don't close the dialog; the close button is the only
        // way out.
        setCancelable(false);
        this.context = context;
    }

    public void setCloseListener(OnCloseListener listener) {
        // A null listener is ignored, so an earlier listener stays in place.
        if (listener != null) {
            closeListener = listener;
        }
    }

    public void setAdData(KeyValue data) {
        this.adData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout depends on the ad object's type: an AdView gets the banner layout,
        // anything else the generic one.
        if (adData != null) {
            setContentView(
                    adData.getValue() instanceof AdView ? R.layout.audio_play_ad_banner :
                            R.layout.audio_play_ad);
        }
        adContainer = findViewById(R.id.ad_container1);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs first, so the dialog is already closing when onClose is called.
                cancel();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        // Any exception while binding is caught and printed, leaving the dialog open with its
        // close button.
        try {
            if (adData != null) {
                AdViewBinder binder = new AdViewBinder();
                if (adData.getValue() instanceof UnifiedNativeAd) {
                    // The inflated UnifiedNativeAdView is filled from the ad by AdViewBinder, then
                    // added to the container.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.audio_play_ad_layout, null);
                    binder.populateGoogleAd((UnifiedNativeAd) adData.getValue(), adView);
                    adContainer.addView(adView);
                } else if (adData.getValue() instanceof AdView) {
                    // This value is already a View; it is sized to wrap its content and added as
                    // it is.
                    View adView = (View) adData.getValue();
                    adView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    adContainer.addView(adView);
                } else if (adData.getValue() instanceof NativeAd) {
                    // The Facebook NativeAd is bound into the inflated layout together with the
                    // entry's label, and that layout is wrapped in a NativeAdLayout before being
                    // added.
                    ViewGroup facebookAdView =
                            (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fb_ad_history_detail, null);
                    NativeAdLayout nativeAdLayout = new NativeAdLayout(getContext());
                    binder.showNativeAd((NativeAd) adData.getValue(), nativeAdLayout, facebookAdView
                            , adData.getLabel());
                    nativeAdLayout.addView(facebookAdView);
                    adContainer.addView(nativeAdLayout);
                }

                // Runs for any non-null ad data, whichever branch matched, so the timestamp below
                // is written whenever data is present.
                adContainer.setBackground(null);
                // Remember when the pause ad was last shown
                SharedPrefs.getGlobalPrefs().putLong("last_audio_pause_ad_time", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // Without ad data the dialog is never shown, so setAdData must be called before show.
        if (adData != null) {
            super.show();
        }
    }
}
