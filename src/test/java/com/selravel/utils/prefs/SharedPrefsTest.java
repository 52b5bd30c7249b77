package com.selravel.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    /** Keys written through one accessor and read through another must meet. */
    @Test
    public void sharedKeysMeetAcrossAccessors() {
        SharedPrefs.getInstance().putInt("play_book_index", 42);
        assertEquals(42, SharedPrefs.getPlayPrefs().getInt("play_book_index", 0));

        SharedPrefs.getGlobalPrefs().putLong("last_audio_pause_ad_time", 1234L);
        assertEquals(1234L, SharedPrefs.getDefault().getLong("last_audio_pause_ad_time", 0L));

        SharedPrefs.getDonatePrefs().putBoolean("is_turn_donate", true);
        assertTrue(SharedPrefs.getSettingPrefs().getBoolean("is_turn_donate", false));
    }
}
