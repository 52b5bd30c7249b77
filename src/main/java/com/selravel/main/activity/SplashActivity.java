/*
 * Splash screen that routes the app on launch. initData reads the "from" and "to" extras and opens
 * the target at once for toolbar and delayed-verse launches, unless an open-screen ad is showing.
 * onCreate starts a splash ad load and a handler sequence: wait 1 s, animate the bottom text, wait
 * 1 s, then call routeToNext. routeToNext opens OpenScreenAdActivity if SplashAdListener has
 * cached a native ad; otherwise it opens the target or, for to 0, MainActivity or a one-time
 * donation page. On resume, navigated and waitingForHome decide whether the screen logs a view,
 * finishes or routes again.
 */
package com.selravel.main.activity;

import android.arch.channel.ChannelHelper;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.kjv.read.listen.ListenPlaceholder;
import com.selravel.manger.AdSettings;
import com.selravel.manger.ad.AdCallback;
import com.selravel.manger.ad.AdLoader;
import com.selravel.quiz.activity.QuizOverviewActivity;
import com.selravel.setting.PayActivity;
import com.selravel.setting.SettingActivity;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.DonationUtils;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.display.AppInitializer;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.DiyText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {
    private DiyText bottomText;
    /**
     * When true, onResume leaves the splash instead of logging a view.
     */
    private boolean navigated = false;
    /**
     * Drives the timed splash sequence through messages 0 and 1.
     */
    private Handler splashHandler = new SplashHandler(this);
    /**
     * Set to false by a ListenPlaceholder event; once navigation has happened, onResume then only
     * finishes.
     */
    private boolean waitingForHome = true;

    @Override
    public int getLayoutId() {
        return LanguageHelper.isPortuguese() ? R.layout.activity_splash_pt : R.layout.activity_splash;
    }

    /**
     * Maps the numeric target to a screen, and values with no case fall back to MainActivity.
     * Cases 3, 4 and 5 open ReadMarkActivity with a title and the numbers 3, 2 and 1. Every case
     * passes "from" along, sets CLEAR_TOP and finishes the splash.
     */
    private void startTargetActivity(int to) {
        Intent intent;
        switch (to) {
            case 1:
                intent = new Intent(this, MainActivity.class);
                break;
            case 13:
                intent = new Intent(this, ReadMainActivity.class);
                intent.putExtra("do", 0);
                break;
            case 6:
                intent = new Intent(this, DailyHistoryActivity.class);
                break;
            case 2:
                intent = new Intent(this, SettingActivity.class);
                break;
            case 3:
                intent = new Intent(this, ReadMarkActivity.class);
                intent.putExtras(ReadMarkActivity.buildJumpBundle(getResources().getString(R.string.more_notes), 3));
                break;
            case 4:
                intent = new Intent(this, ReadMarkActivity.class);
                intent.putExtras(ReadMarkActivity.buildJumpBundle(getResources().getString(R.string.more_bookmarks), 2));
                break;
            case 5:
                intent = new Intent(this, ReadMarkActivity.class);
                intent.putExtras(ReadMarkActivity.buildJumpBundle(getResources().getString(R.string.more_highlights), 1));
                break;
            case 10:
                intent = new Intent(this, QuizOverviewActivity.class);
                break;
            case 7:
                intent = new Intent(this, SearchActivity.class);
                // SearchActivity treats to 0 as a request to send back presses to MainActivity.
                intent.putExtra("to", 0);
                break;
            case 8:
                intent = new Intent(this, ReadMainActivity.class);
                break;
            default:
                intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void loadSplashAd() {
        // The placement name and the floors from SplashAdListener define the load; a loaded native
        // ad ends up in OpenScreenAdActivity's static fields.
        new AdLoader("SPLASH_EX", new SplashAdListener()).start(this);
    }

    /**
     * Back is ignored, so the splash leaves only by routing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void initData(Bundle extras) {
        AdSettings.getInstance().fetchRemoteConfig();
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            // A missing extra gives 0, which routeToNext treats as opening MainActivity or the
            // donation page.
            to = intent.getIntExtra("to", 0);
            if ("from_toolsbar".equals(from) && 1 == to) {
                AnalyticsTracker.logToolbarClick("Splash");
            }

            // Only toolbar and delayed-verse launches skip the splash sequence, and only while no
            // open-screen ad is showing.
            if (from != null && !OpenScreenAdActivity.isShowing() && (from.equals("from_toolsbar") || from.equals("from_delay_verse"))) {
                startTargetActivity(to);
            }
        }
    }

    @Override
    public void initView(View view) {
        bottomText = findViewById(R.id.tv_bottom);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void listenToHome(ListenPlaceholder event) {
        waitingForHome = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so initialization is done before the base class sets up the
        // layout.
        AppInitializer.initialize(this);
        ChannelHelper.onActivityResume(this);
        super.onCreate(savedInstanceState);
        // Registered so listenToHome receives events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        loadSplashAd();
        bottomText.setTypeface(Typeface.SERIF);
        bottomText.getPaint().setFakeBoldText(true);
        // Message 0 after 1 s starts the text animation step of the sequence.
        splashHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        splashHandler.removeCallbacks(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before any navigation a resume just logs the splash view. After it, the screen either
        // finishes or routes to main or donation again.
        if (navigated) {
            if (!waitingForHome) {
                finish();
            } else {
                openMainOrDonate();
            }
        } else {
            AnalyticsTracker.logSplashView();
        }
    }

    private void routeToNext() {
        // A cached ad goes through OpenScreenAdActivity, which receives "to" and "from" so it can
        // continue to the same target.
        if (OpenScreenAdActivity.pendingAd != null) {
            Intent intent = new Intent(SplashActivity.this, OpenScreenAdActivity.class);
            intent.putExtra("to", to);
            intent.putExtra("from", from);
            startActivity(intent);
            finish();
        } else {
            if (to == 0) {
                openMainOrDonate();
            } else {
                startTargetActivity(to);
            }
        }
    }

    private void openMainOrDonate() {
        // Whole days since the time returned by ChannelHelper.getFirstLaunchTime(); e.g. 3.5 days of milliseconds truncates
        // to 3.
        long totalTime = System.currentTimeMillis() - ChannelHelper.getFirstLaunchTime();
        int duration = (int) (totalTime / (1000 * 60 * 60 * 24));
        // -1 from AdSettings turns the donation page off entirely.
        int defaultDonateDay = AdSettings.getInstance().getDefaultDonateDay();
        Intent intent;
        // The page is shown at most once: the flag is stored before PayActivity opens, and users
        // who have donated are skipped. For example, with a donate day of 7, a user on day 7 or
        // later sees it one time.
        if (defaultDonateDay != -1 && duration >= defaultDonateDay && !SharedPrefs.getDonatePrefs().getBoolean("is_turn_donate", false) && !DonationUtils.hasDonated()) {
            SharedPrefs.getDonatePrefs().putBoolean("is_turn_donate", true);
            intent = new Intent(SplashActivity.this, PayActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity. Messages that
     * arrive after it is gone or finishing are ignored.
     */
    static class SplashHandler extends Handler {

        WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isFinishing())
                return;
            final SplashActivity activity = activityRef.get();
            // Message 0 plays the bottom text animation and sends message 1 one second after it
            // ends; message 1 routes to the next screen.
            switch (msg.what) {
                case 0:
                    activity.bottomText.playAnimation(new DiyText.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            activity.splashHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    });
                    break;
                case 1:
                    activity.routeToNext();
                    break;
                default:
            }
        }
    }

    /**
     * Passed to AdLoader and stores any loaded native ad in OpenScreenAdActivity's static fields
     * for routeToNext to find.
     */
    private static class SplashAdListener extends AdCallback {
        @Override
        public ArrayList<String> getFloors() {
            // The floor names are handed to the loader in this order.
            ArrayList<String> floors = new ArrayList<>();
            floors.add("fbnative_floor1");
            floors.add("fbnative_floor2");
            floors.add("fbnative_floor3");
            return floors;
        }

        @Override
        public void onAdLoaded(String floor, Object ad, String placementId) {
            // Only a NativeAd is cached. Its load time is recorded and the click flag reset so
            // OpenScreenAdActivity sees a fresh ad.
            if (ad instanceof NativeAd) {
                OpenScreenAdActivity.adLoadTime = System.currentTimeMillis();
                OpenScreenAdActivity.pendingAd = ad;
                OpenScreenAdActivity.isAdClicked = false;
            }
        }

        @Override
        public void blockTouchesBriefly(String floor, String placement) {
            super.blockTouchesBriefly(floor, placement);
        }

        /**
         * Nothing is cached here, so routeToNext opens the target directly unless an earlier ad is
         * still in pendingAd.
         */
        @Override
        public void onAllFailed() {

        }

        @Override
        public void onAdClicked(String floor, String placement) {
            super.onAdClicked(floor, placement);
            // Marks the cached ad as clicked.
            OpenScreenAdActivity.isAdClicked = true;
        }
    }
}
