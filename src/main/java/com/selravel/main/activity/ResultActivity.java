/*
 * Shows a completion screen. After a short delay a tick view animates; when that animation ends,
 * three texts fade in, and two seconds later the activity closes and shows an interstitial ad if
 * one is held. The "from" and "data" intent extras are read in initData and decide which message
 * the first tip shows. onCreate uses the view fields right after super.onCreate, so initView must
 * have set them by then. The same "from" value is logged to analytics on every resume.
 */
package com.selravel.main.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.selravel.base.BaseActivity;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.tickview.TickView;
import com.selravel.view.tickview.TickViewCallbacks;
import com.selravel.view.tickview.TickViewListener;

import kjv.offline.holy.bible.king.james.R;

public class ResultActivity extends BaseActivity {

    /**
     * Source tag from the intent. It may be null; initView treats anything other than the two
     * known tags as the devotion case.
     */
    private String from;

    /**
     * Filled into the chapters-read message, and only when the source is Bible reading.
     */
    private String data;
    private View wellDoneView;
    private TextView tipsOneView;
    private TextView tipsTwoView;
    private TickView tickView;
    private Object adObject;

    /**
     * Called from the tick view's animation end. The well-done view fades in over 800 ms, then
     * both tips fade in over 500 ms, so the fade-in takes 1.3 s before the 2 s hold begins.
     */
    private void startFinishAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(wellDoneView, "alpha", 0, 1);
        animator1.setDuration(800);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tipsOneView, "alpha", 0, 1);
        animator2.setDuration(500);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(tipsTwoView, "alpha", 0, 1);
        animator3.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        // play(animator3).with(animator2) starts the two tip fades together, and after(animator1)
        // holds both until the well-done fade has finished.
        animatorSet.play(animator3).with(animator2).after(animator1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeps the finished screen visible for 2 s after the fade-in ends, then closes
                // the activity and shows the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResultActivity.this.finish();
                        showAd();
                    }
                }, 2 * 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Only acts when the held object is an InterstitialAd; any other value or null leaves it untouched.
     */
    private void showAd() {
        if (adObject != null) {
            if (adObject instanceof InterstitialAd) {
                ((InterstitialAd) adObject).show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_finish;
    }

    @Override
    public void initData(Bundle extras) {
        // Both extras are null when the intent lacks them; "data" is then formatted as it stands.
        from = getIntent().getStringExtra("from");
        data = getIntent().getStringExtra("data");
    }

    /**
     * Empty override with no super call, so the back key does nothing and the screen closes only
     * through the timed finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void initView(View view) {
        wellDoneView = view.findViewById(R.id.txt_well_done);
        tipsOneView = view.findViewById(R.id.txt_finish_tips1);
        tipsTwoView = view.findViewById(R.id.txt_finish_tips2);
        tickView = view.findViewById(R.id.tick_view);
        if ("from_bible_read".equals(from)) {
            tipsOneView.setText(String.format(getString(R.string.result_read_chapters), data));
        } else if ("from_verse".equals(from)) {
            // The stored verse count defaults to 0 when the preference has never been written.
            int finishCount = SharedPrefs.getInstance().getInt("verse_finish_count", 0);
            tipsOneView.setText(String.format(getString(R.string.verse_read), finishCount + ""));
        } else {
            // Any source other than the two tags above, null included, shows the stored devotion
            // count, which also defaults to 0.
            int finishCount = SharedPrefs.getInstance().getInt("devotion_finish_count", 0);
            tipsOneView.setText(String.format(getString(R.string.devotion_read), finishCount + ""));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three texts start fully transparent so the animators can fade them from 0 to 1;
        // otherwise they would flash visible before the tick finished.
        wellDoneView.setAlpha(0f);
        tipsOneView.setAlpha(0f);
        tipsTwoView.setAlpha(0f);
        // The tick is checked 200 ms after creation; the tick animator listener below reacts when
        // that animation ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tickView.setChecked(true);
            }
        }, 200);
        tickView.getConfig().setOnCheckedChangeListener(new TickViewListener() {
            @Override
            public void onCheckedChanged(TickView tickView, boolean isChecked) {
            }
        }).setTickAnimatorListener(new TickViewCallbacks.TickViewCallbackAdapter() {
            @Override
            public void onAnimationStart(TickView tickView) {
                super.onAnimationStart(tickView);
            }

            @Override
            public void onAnimationEnd(TickView tickView) {
                super.onAnimationEnd(tickView);
                // Links the tick animation to the text fade-in, which in turn ends with finish and
                // the ad.
                startFinishAnimation();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first one, with the same source tag.
        AnalyticsTracker.logResultPageView(from);
    }
}
