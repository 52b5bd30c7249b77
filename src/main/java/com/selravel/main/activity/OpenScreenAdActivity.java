/*
 * Shows a full-screen native ad handed over through the static pendingAd field, then forwards to a
 * screen picked by the "to" extra. initData builds nextIntent from that code. onCreate binds the
 * ad, adds a short tap-blocking cover once the impression is logged, and clears pendingAd. The
 * close button, or a resume after an ad click, calls launchNextScreen, which starts nextIntent and
 * finishes this screen. Back presses are ignored. The public static fields keep their values
 * across instances and can be read and set from elsewhere.
 */
package com.selravel.main.activity;

import android.arch.channel.ChannelHelper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.manger.AdSettings;
import com.selravel.manger.ad.AdViewBinder;
import com.selravel.quiz.activity.QuizOverviewActivity;
import com.selravel.setting.PayActivity;
import com.selravel.setting.SettingActivity;
import com.selravel.utils.DonationUtils;
import com.selravel.utils.display.AppInitializer;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.ImpressionTracker;

import kjv.offline.holy.bible.king.james.R;

public class OpenScreenAdActivity extends BaseActivity {

    private Intent nextIntent;
    private FrameLayout adContainer;
    private FrameLayout closeButton;
    /**
     * Epoch milliseconds read by isAdIntervalElapsed. Nothing in this class assigns it.
     */
    public static long adLoadTime;
    /**
     * Ad to display, set from elsewhere. Only a NativeAd is shown, and onCreate nulls the field
     * after binding so the same ad is not bound by a later instance.
     */
    public static Object pendingAd;
    /**
     * Set by the ad's click callback and consumed in onResume, which moves on and resets it.
     */
    public static boolean isAdClicked;
    /** True from this screen's creation until it is destroyed; the splash then keeps its own run. */
    private static boolean showing;

    /**
     * Maps the target code to the next screen. Code 0 goes through prepareNextIntent, which picks
     * the donation page or the main screen. Codes 3, 4 and 5 open the mark list as notes,
     * bookmarks or highlights, with jump types 3, 2 and 1. Any code without a case, such as 1 or
     * 9, opens MainActivity.
     */
    private void buildNextIntent(int target) {
        switch (target) {
            case 0:
                prepareNextIntent();
                break;
            case 2:
                nextIntent = new Intent(this, SettingActivity.class);
                break;
            case 3:
                nextIntent = new Intent(this, ReadMarkActivity.class);
                nextIntent.putExtras(ReadMarkActivity.buildJumpBundle(getResources().getString(R.string.more_notes), 3));
                break;
            case 4:
                nextIntent = new Intent(this, ReadMarkActivity.class);
                nextIntent.putExtras(ReadMarkActivity.buildJumpBundle(getResources().getString(R.string.more_bookmarks), 2));
                break;
            case 5:
                nextIntent = new Intent(this, ReadMarkActivity.class);
                nextIntent.putExtras(ReadMarkActivity.buildJumpBundle(getResources().getString(R.string.more_highlights), 1));
                break;
            case 6:
                nextIntent = new Intent(this, DailyHistoryActivity.class);
                break;
            case 7:
                nextIntent = new Intent(this, QuickLocateActivity.class);
                nextIntent.putExtra("to", 0);
                break;
            case 8:
                nextIntent = new Intent(this, ReadMainActivity.class);
                break;
            case 10:
                nextIntent = new Intent(this, QuizOverviewActivity.class);
                break;
            case 13:
                nextIntent = new Intent(this, ReadMainActivity.class);
                nextIntent.putExtra("do",0);
                break;
            default:
                nextIntent = new Intent(this, MainActivity.class);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_ad_layout;
    }

    @Override
    public void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "to" extra the code is 0, so the default path is prepareNextIntent.
            to = intent.getIntExtra("to", 0);
            from = intent.getStringExtra("from");
            buildNextIntent(to);
        }
    }

    /**
     * Does nothing while nextIntent is null. Otherwise it copies the "from" source onto the next
     * intent, adds CLEAR_TOP, starts it and finishes this screen.
     */
    public void launchNextScreen() {
        if (nextIntent != null) {
            nextIntent.putExtra("from", from);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    public void initView(View view) {
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        adContainer = findViewById(R.id.ad_container);
    }

    /**
     * Empty, so back never leaves this screen. Only the close button or a return after an ad click
     * moves on.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.close) {
            launchNextScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppInitializer.initialize(this);
        super.onCreate(savedInstanceState);
        // Set before the early return, so isShowing reports true even when no ad is bound.
        showing = true;
        // Without a NativeAd, nothing is bound and adContainer is left as it is.
        if (pendingAd == null || !(pendingAd instanceof NativeAd)) {
            return;
        }
        final NativeAd nativeAd = (NativeAd) pendingAd;
        // adContainer must already have been found by initView at this point.
        adContainer.removeAllViews();
        AdViewBinder adViewBinder = new AdViewBinder();
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                // Lays a clickable view the size of the container over the ad, which takes taps
                // until it is removed after the SPLASH_EX impression cover interval. 0x000000 has
                // alpha 0, so the cover is transparent.
                final View view = new View(adContainer.getContext());
                view.setBackgroundColor(0x000000);
                view.setClickable(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adContainer.getWidth(), adContainer.getHeight());
                adContainer.addView(view, layoutParams);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        adContainer.removeView(view);
                    }
                }, AdSettings.getInstance().getImpressionCoverInterval("SPLASH_EX"));
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The flag lets onResume move on when the user comes back from the ad. A positive
                // back-cover interval also starts a float ad through ImpressionTracker.
                isAdClicked = true;
                long interval = AdSettings.getInstance().getBackCoverInterval("SPLASH_EX");
                if (interval > 0) {
                    ImpressionTracker.showFloatAd(interval, "SPLASH_EX");
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onAdLoaded(Ad ad) {}
        });
        // The layout is inflated with adContainer only for its layout params and is not attached.
        // It is bound to the ad, wrapped in a NativeAdLayout, and then added to the container.
        ViewGroup adView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.fb_ad_open, adContainer, false);
        NativeAdLayout nativeAdLayout = new NativeAdLayout(this);
        adViewBinder.showNativeAd(nativeAd, nativeAdLayout, adView, "SPLASH_EX");
        nativeAdLayout.addView(adView);
        adContainer.addView(nativeAdLayout);
        pendingAd = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAdClicked) {
            launchNextScreen();
            // Reset after launching, so a later resume of this instance does not launch again.
            isAdClicked = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * True once the configured interval has passed since adLoadTime. While adLoadTime is
     * still 0, the elapsed value is the full current epoch time.
     */
    public static boolean isAdIntervalElapsed() {
        long interval = AdSettings.getInstance().getOpenFbAdTime();
        // With an interval of 30,000 ms and adLoadTime 1,000,000, this returns true from 1,030,000
        // on.
        return System.currentTimeMillis() - adLoadTime >= interval;
    }

    private void prepareNextIntent() {
        // Whole days since ChannelHelper.getFirstLaunchTime(), with the remainder dropped. At 86,400,000 ms per day,
        // 200,000,000 ms gives 2.
        int day = (int) ((System.currentTimeMillis() - ChannelHelper.getFirstLaunchTime()) / (24 * 3600 * 1000));

        int donateDay = AdSettings.getInstance().getDefaultDonateDay();

        // The donation screen opens at most once. It needs a configured day other than -1, at
        // least that many whole days since first launch, the is_turn_donate flag unset and no
        // donation made, and the flag is set as it opens. With donateDay 3 and day 2, the next
        // screen is still MainActivity.
        if (donateDay != -1 && day >= donateDay && !SharedPrefs.getSettingPrefs().getBoolean("is_turn_donate", false) && !DonationUtils.hasDonated()) {
            SharedPrefs.getSettingPrefs().putBoolean("is_turn_donate", true);
            nextIntent = new Intent(this, PayActivity.class);
        } else {
            nextIntent = new Intent(this, MainActivity.class);
        }
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
