package com.selravel.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selravel.AppApplication;

/**
 * The click-back cover: after a native ad is clicked the user leaves for the ad, and when an
 * activity of the app comes back within the interval, a transparent clickable cover lies over it
 * for what remains of the interval, so the first taps after returning hit nothing.
 */
public class ImpressionTracker {

    private static long coverUntil;
    private static Application registeredApp;

    public static void showFloatAd(long interval, String placement) {
        coverUntil = System.currentTimeMillis() + interval;
        Application app = AppApplication.getInstance();
        if (registeredApp != app) {
            registeredApp = app;
            app.registerActivityLifecycleCallbacks(new CoverCallbacks());
        }
    }

    private static void cover(Activity activity, long remaining) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View coverView = new View(activity);
        coverView.setBackgroundColor(0);
        coverView.setClickable(true);
        decor.addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(coverView);
            }
        }, remaining);
    }

    private static class CoverCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            long remaining = coverUntil - System.currentTimeMillis();
            if (remaining > 0) {
                coverUntil = 0;
                cover(activity, remaining);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
