package com.selravel.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.channel.PriorityManager;
import android.arch.channel.RemoteConfig;
import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.net.SdkHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    /**
     * Stores a server config as the SDK does and starts the SDK's config and floor lists afresh
     * (Robolectric keeps statics), with its posts pointed at a closed local port.
     */
    public static void useRemoteConfig(String json) throws Exception {
        SdkHosts.baseUrl = "http://127.0.0.1:1";
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).put("key_server_config_string", json);
        for (Class<?> c : new Class<?>[]{RemoteConfig.class, PriorityManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void readsTheRemoteSettingsWithDefaults() throws Exception {
        useRemoteConfig("{}");
        AdSettings settings = AdSettings.getInstance();
        assertEquals(10, settings.getQuizRound());
        assertEquals(3, settings.getDefaultDonateDay());
        assertNull(settings.getBannerType("AUDIO_PAUSE"));
        assertFalse(settings.isInterstitialReloadMode("QUIZ_RESULT"));

        // A config the SDK stores later is read once fetchRemoteConfig reloads it.
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).put("key_server_config_string",
                "{\"quiz_round\":5,\"pause_ad_interval\":-1,\"banner_type_AUDIO_PAUSE\":\"LARGE_BANNER\","
                        + "\"interstitial_reload_QUIZ_RESULT\":true,\"back_cover_interval_MAIN_PAGE\":0}");
        settings.fetchRemoteConfig();
        assertEquals(5, settings.getQuizRound());
        assertEquals(-1L, settings.getPauseAdInterval());
        assertEquals("LARGE_BANNER", settings.getBannerType("AUDIO_PAUSE"));
        assertTrue(settings.isInterstitialReloadMode("QUIZ_RESULT"));
        assertEquals(0L, settings.getBackCoverInterval("MAIN_PAGE"));
        assertEquals(3, settings.getDefaultDonateDay());
    }
}
