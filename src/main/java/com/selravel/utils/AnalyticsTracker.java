/*
 * Wraps the Flurry analytics SDK. initAnalytics configures the agent, and each log method builds a
 * small string-to-string parameter map from its argument or from stored settings. It then hands
 * that map to sendEvent, or calls logEvent with no parameters. Both senders post the event at once
 * when a Flurry session is active, and otherwise retry once on a Handler after 500 ms. Some log
 * methods open and close their own session around the send; the rest rely on a session already
 * started through startAnalyticsSession.
 */
package com.selravel.utils;

import android.content.Context;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.selravel.AppApplication;
import com.selravel.kjv.read.settings.ReadSettings;
import com.selravel.setting.billing.SettingsPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Analytics event logging helpers.
 */
public class AnalyticsTracker {

    /**
     * Builds the agent with SDK logging turned off and the key given on the next line; it needs to
     * run before the log methods are used.
     */
    public static void initAnalytics(Context context) {
        new FlurryAgent.Builder().withLogEnabled(false).build(context, "YOUR_ANALYTICS_API_KEY");
    }

    public static void logEvent(final String event) {
        // When FlurryAgent.isSessionActive() is false the event is retried once after 500 ms and sent then without
        // checking again.
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(event);
        } else {
            // new Handler() binds to the calling thread's Looper, so this path, and the same one
            // in sendEvent, needs a thread that has a Looper, such as the main thread, or
            // construction throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(event);
                }
            }, 500);
        }
    }

    /**
     * Same single 500 ms retry as logEvent, but attaches the parameter map; the delayed runnable
     * holds a reference to the map, so callers should not change it after the call.
     */
    public static void sendEvent(final String event, final Map<String, String> map) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(event, map);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(event, map);
                }
            }, 500);
        }
    }

    /**
     * Paired with endAnalyticsSession; the helpers below that open a session themselves call both
     * around exactly one sendEvent.
     */
    public static void startAnalyticsSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void endAnalyticsSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logEditAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("type", action);
        sendEvent("Bible页面-编辑操作", map);
    }

    public static void logHighlightAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("type", action);
        sendEvent("Bible页面-Highlights操作", map);
    }

    /**
     * Opens a session on the application context, sends the count as a decimal string (for example
     * 12 becomes "12"), and closes the session again.
     */
    public static void logAnsweredCount(int number) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("number", number + "");
        sendEvent("当前已答数目", map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void logWrongCount(int number) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("number", number + "");
        sendEvent("当前错题数目", map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * Maps the numeric category to a label before sending: -1 gives Wrong, 1 to 5 give Begin
     * through Expert, and 0 or any other value, for example 7, gives All.
     */
    public static void logQuizCategory(int category) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        String type;
        switch (category) {
            case 0:
                type = "All";
                break;
            case -1:
                type = "Wrong";
                break;
            case 1:
                type = "Begin";
                break;
            case 2:
                type = "Novice";
                break;
            case 3:
                type = "Intermediate";
                break;
            case 4:
                type = "Advanced";
                break;
            case 5:
                type = "Expert";
                break;
            default:
                type = "All";
                break;
        }
        map.put("type", type);
        sendEvent("进入当前题库种类", map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void logToolbarClick(String action) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("type", action);
        sendEvent("工具栏-点击", map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * Sends under the caller's event name with the duration as a decimal string, for example 1500
     * becomes "1500".
     */
    public static void logTimeEvent(String eventName, long millis) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(millis));
        sendEvent(eventName, map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void logSearchAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("item", action);
        sendEvent("Bible Search页面-搜索", map);
    }

    /**
     * Only three referral values set the from key; any other value, including null, still sends
     * the event, but with an empty map.
     */
    public static void logResultPageView(String referral) {
        Map<String, String> map = new HashMap<>();
        if ("from_verse".equals(referral)) {
            map.put("from", "Verse");
        } else if ("from_devotion".equals(referral)) {
            map.put("from", "Devotion");
        } else if ("from_bible_read".equals(referral)) {
            map.put("from", "Mark");
        }
        sendEvent("结果页-展示", map);
    }

    public static void logBookmarkAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("type", action);
        sendEvent("Bible页面-BookMarks操作", map);
    }

    public static void logNoteAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("type", action);
        sendEvent("Bible页面-Note操作", map);
    }

    public static void logAlarmSet(String time) {
        Map<String, String> map = new HashMap<>();
        map.put("time", time);
        sendEvent("Verse Alarm-设置", map);
    }

    /**
     * Unlike the other session-wrapping helpers, this one opens and closes the session on the
     * context passed in rather than on the application context.
     */
    public static void logPlayNotificationButton(Context context, String action) {
        startAnalyticsSession(context);
        Map<String, String> map = new HashMap<>();
        map.put("button", action);
        sendEvent("音频播放-通知工具栏", map);
        endAnalyticsSession(context);
    }

    public static void logAudioBibleButton(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("button", action);
        sendEvent("音频播放-Bible页面", map);
    }

    public static void logMoreClick(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("item", action);
        sendEvent("More页面-点击", map);
    }

    /**
     * Unlike logResultPageView, an unrecognised source returns early and no event is sent.
     */
    public static void logDailyVerseView(String from) {
        Map<String, String> map = new HashMap<>();
        if ("from_delay_verse".equals(from)) {
            map.put("from", "Notification");
        } else if ("from_main".equals(from)) {
            map.put("from", "Main");
        } else if ("from_history".equals(from)) {
            map.put("from", "History");
        } else {
            return;
        }
        sendEvent("每日Verse页面展示", map);
    }

    /**
     * Reports the reader settings as they are at call time, not values passed in by the caller.
     */
    public static void logBibleFontChange() {
        Map<String, String> map = new HashMap<>();
        map.put("font", ReadSettings.getFontName());
        map.put("text_size", String.valueOf(ReadSettings.getTextSize()));
        // Formats with two decimals and Locale.ENGLISH, so the separator is always a dot; for
        // example 1.5 becomes "1.50" whatever the device locale.
        map.put("line_spacing", String.format(Locale.ENGLISH, "%.2f", ReadSettings.getTextSpace()));
        int textStyle = ReadSettings.getTextStyle();
        // Style 1 is sent as B and 0 as N; any other value leaves text_style out of the map.
        if (1 == textStyle) {
            map.put("text_style", "B");
        } else if (textStyle == 0) {
            map.put("text_style", "N");
        }
        sendEvent("Bible页面-Font操作", map);
    }

    /**
     * Mode 1 is reported as Day and 0 as Night; other values send the event with an empty map.
     */
    public static void logBibleModeChange(int mode) {
        Map<String, String> map = new HashMap<>();
        if (mode == 1) {
            map.put("type", "Day");
        } else if (mode == 0) {
            map.put("type", "Night");
        }
        sendEvent("Bible页面-Mode操作", map);
    }

    public static void logPhoneCallSettings() {
        Map<String, String> map = new HashMap<>();
        // Sends the stored phone setting as On or Off, not a value passed in by the caller.
        map.put("switch", SettingsPrefs.isPhoneOpen() ? "On" : "Off");
        sendEvent("设置页-Phone Call", map);
    }

    /**
     * Only positions 0 and 1 are logged, as parameterless events through logEvent; other positions
     * send nothing.
     */
    public static void logTabView(int position) {
        if (position == 0) {
            logEvent("首页-展示");
        } else if (position == 1) {
            logEvent("More页面-展示");
        }
    }

    public static void logSplashView() {
        Map<String, String> map = new HashMap<>();
        // Reports the stored Bible language string, which is DEFAULT when none has been saved.
        map.put("language_app", LanguageHelper.getBibleLanguage());
        sendEvent("Splash页面展示", map);
    }

    public static void logBibleSearchView(int type) {
        Map<String, String> map = new HashMap<>();
        // Types 0 and 1 set the item key; other types send an empty map.
        if (type == 0) {
            map.put("item", "Quick Locate");
        } else if (type == 1) {
            map.put("item", "Overview");
        }
        sendEvent("Bible Search页面-展示", map);
    }

    public static void logHomeCardClick(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("card", action);
        sendEvent("首页-点击", map);
    }

    /**
     * Passes the status through unchanged, inside its own session on the application context.
     */
    public static void logFloatingWindowPermission(String status) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        sendEvent("悬浮窗授权状态", map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void logLanguageSetting(String lang) {
        startAnalyticsSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("language", lang);
        sendEvent("设置语言", map);
        endAnalyticsSession(AppApplication.getInstance().getApplicationContext());
    }
}
