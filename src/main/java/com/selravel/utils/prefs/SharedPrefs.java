package com.selravel.utils.prefs;

/**
 * The app's preference stores. Accessors that share keys return the same store:
 * the play position is written through getInstance and read through getPlayPrefs,
 * the pause-ad time is written through getGlobalPrefs and read through getDefault,
 * and the donate flag is kept through both getDonatePrefs and getSettingPrefs.
 */
public class SharedPrefs {

    private static final PrefsStore appPrefs = new PrefsStore("bible_prefs");
    private static final PrefsStore globalPrefs = new PrefsStore("global_prefs");
    private static final PrefsStore settingsPrefs = new PrefsStore("setting_prefs");
    private static final PrefsStore userPrefs = new PrefsStore("user_prefs");

    /** Reading, audio, quiz and reminder values. */
    public static PrefsStore getInstance() {
        return appPrefs;
    }

    public static PrefsStore getPlayPrefs() {
        return appPrefs;
    }

    /** Values kept for the whole app: rating prompt, usage records, player settings. */
    public static PrefsStore getGlobalPrefs() {
        return globalPrefs;
    }

    public static PrefsStore getDefault() {
        return globalPrefs;
    }

    /** The Bible language and the once-only donate screen flag. */
    public static PrefsStore getSettingsPrefs() {
        return settingsPrefs;
    }

    public static PrefsStore getSettingPrefs() {
        return settingsPrefs;
    }

    public static PrefsStore getDonatePrefs() {
        return settingsPrefs;
    }

    /** The user's donation state. */
    public static PrefsStore getUserPrefs() {
        return userPrefs;
    }
}
