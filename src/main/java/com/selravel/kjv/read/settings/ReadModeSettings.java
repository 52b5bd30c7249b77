/*
 * Persists the reading mode as an int under "read_mode", defaulting to 1; ColorAdapter shows day
 * icons for 1 and night icons for 0.
 */
package com.selravel.kjv.read.settings;

import com.selravel.utils.prefs.SharedPrefs;

/**
 * 功能: 阅读模式
 */
public class ReadModeSettings {

    public static int getReadMode() {
        return SharedPrefs.getInstance().getInt("read_mode", 1);
    }

    public static void setReadMode(int mode) {
        SharedPrefs.getInstance().putInt("read_mode", mode);
    }
}
