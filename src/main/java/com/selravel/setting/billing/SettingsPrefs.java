/*
 * Reads and writes boolean display settings through a lazily fetched shared PrefsStore; both
 * getters default to true when nothing is stored.
 */
package com.selravel.setting.billing;

import com.selravel.utils.prefs.PrefsStore;
import com.selravel.utils.prefs.SharedPrefs;

public class SettingsPrefs {
	private static PrefsStore prefs;

	public static void setMusicWindowOpen(boolean open) {
		if (prefs == null) {
			prefs = SharedPrefs.getInstance();
		}
		prefs.putBoolean("key_is_open_music_window", open);
	}

	public static boolean isMusicWindowOpen() {
		return getPrefs().getBoolean("key_is_open_music_window", true);
	}

	/**
	 * Only read here; no method in this class writes this key.
	 */
	public static boolean isPhoneOpen() {
		return getPrefs().getBoolean("key_is_open_phone", true);
	}

	private static PrefsStore getPrefs() {
		if (prefs == null) {
			prefs = SharedPrefs.getInstance();
		}
		return prefs;
	}

}
