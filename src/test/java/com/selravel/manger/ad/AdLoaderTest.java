/*
 * Tests the ad loaders against the AdMob SDK under Robolectric. setUp stores a server config JSON
 * of ad ids keyed by placement, floor and age group, and resets the RemoteConfig and
 * PriorityManager singletons so they read it. Recorder and InterstitialRecorder append each
 * callback to events as a string and keep the last loaded ad, so each test compares the event
 * sequence. The tests cover trying floors in order, no requests for donated users, the remote id
 * taking precedence over the bundled file, and when interstitials report closed.
 */
package com.selravel.manger.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.channel.PriorityManager;
import android.arch.channel.RemoteConfig;
import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.net.SdkHosts;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selravel.utils.DonationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /**
     * Shared by both recorder classes; tests clear it between phases.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last ad a recorder received; showAndClose casts it to InterstitialAd.
     */
    private Object loadedAd;
    private Application app;

    /**
     * Stores a server config as the SDK does and starts the SDK's config and floor lists afresh
     * (Robolectric keeps statics), with its posts pointed at a closed local port.
     */
    private static void useRemoteConfig(String json) throws Exception {
        SdkHosts.baseUrl = "http://127.0.0.1:1";
        // Writes the JSON under the key the SDK reads its server config from.
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).put("key_server_config_string", json);
        for (Class<?> c : new Class<?>[]{RemoteConfig.class, PriorityManager.class}) {
            // Each class's static instance is nulled so a copy built from an earlier config is not
            // reused.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Remote ids for both user age groups; the stand-in SDKs fail an id that is not well formed.
        StringBuilder json = new StringBuilder("{");
        // Both age groups get the same ids, so the results do not depend on which group the user
        // falls in.
        for (String age : new String[]{"old", "new"}) {
            json.append("\"adid_AUDIO_PAUSE_admobbanner_floor1_").append(age).append("\":\"broken\",")
                    .append("\"adid_FLOOR_TEST_admobbanner_floor2_").append(age).append("\":\"broken\",")
                    .append("\"adid_FLOOR_TEST_admobbanner_floor3_").append(age).append("\":\"ca-app-pub-1/3\",")
                    .append("\"adid_FLOOR_TEST_admobrewarded_floor1_").append(age).append("\":\"broken\",")
                    .append("\"adid_FLOOR_TEST_admobrewarded_floor2_").append(age).append("\":\"ca-app-pub-1/5\",");
        }
        // The loop always appends at least one entry, so the last character is a comma and becomes
        // the closing brace.
        json.setCharAt(json.length() - 1, '}');
        useRemoteConfig(json.toString());
    }

    private class Recorder extends AdCallback {
        private final ArrayList<String> floors;

        Recorder(String... floors) {
            // The floors are copied in the given order, and that order is the order AdLoader tries
            // them.
            this.floors = new ArrayList<>(Arrays.asList(floors));
        }

        @Override
        protected void onAdLoaded(String floor, Object ad, String placementId) {
            events.add("loaded " + floor);
            loadedAd = ad;
        }

        @Override
        protected void onAllFailed() {
            events.add("all failed");
        }

        @Override
        public void onAdClosed(String floor) {
            events.add("closed " + floor);
        }

        @Override
        public ArrayList<String> getFloors() {
            return floors;
        }
    }

    private class InterstitialRecorder extends InterstitialCallback {
        @Override
        public void onAdLoaded(Object ad, int type) {
            events.add("loaded");
            loadedAd = ad;
        }

        @Override
        public void onAdOpened(int type) {
            events.add("opened");
        }

        @Override
        public void onAdClosed(int type) {
            events.add("closed");
        }

        @Override
        public void onNoAdAvailable() {
            events.add("none");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floorsAreTriedInOrderAndTheFirstFillReachesTheCallback() {
        // No id for the first floor (skipped), a broken id for the second (fails), then a fill.
        new AdLoader("FLOOR_TEST", new Recorder("admobbanner_floor1", "admobbanner_floor2",
                "admobbanner_floor3", "admobinter_floor1")).start(app);
        idle();
        assertEquals(Arrays.asList("loaded admobbanner_floor3"), events);
        assertTrue(loadedAd instanceof AdView);

        events.clear();
        new AdLoader("FLOOR_TEST", new Recorder("admobbanner_floor1", "admobbanner_floor2")).start(app);
        idle();
        // When every floor fails, the callback gets a single all-failed event and no per-floor
        // events.
        assertEquals(Arrays.asList("all failed"), events);

        // A rewarded floor that fails moves on to the next one as well.
        events.clear();
        new AdLoader("FLOOR_TEST", new Recorder("admobrewarded_floor1", "admobrewarded_floor2")).start(app);
        idle();
        assertEquals(Arrays.asList("loaded admobrewarded_floor2"), events);
    }

    @Test
    public void aDonatedUserGetsNoAdRequest() {
        // Marked as donated before either loader starts. Neither loader then reports anything at
        // all, not even "all failed" or "none".
        DonationUtils.markDonated();
        new AdLoader("AUDIO_PAUSE", new Recorder("admobbanner_floor3")).start(app);
        new InterstitialLoader(app, "QUIZ_RESULT", new InterstitialRecorder()).start();
        idle();
        assertEquals(new ArrayList<String>(), events);
    }

    @Test
    public void adIdsComeFromTheBundledFileAndTheRemoteIdWins() {
        // AUDIO_PAUSE floor2 is not in the remote config, so its id comes from the bundled file.
        // Floor1 is in both, and the remote "broken" wins. Floor1 of the interstitial has no id
        // anywhere, so the result is null.
        assertEquals("ca-app-pub-0000000000000000/0000000022", AdConfig.getAdUnitId("AUDIO_PAUSE", "admobbanner_floor2"));
        assertEquals("broken", AdConfig.getAdUnitId("AUDIO_PAUSE", "admobbanner_floor1"));
        assertNull(AdConfig.getAdUnitId("AUDIO_PAUSE", "admobinter_floor1"));
    }

    /** Shows the loaded interstitial in the SDK's full-screen activity, then closes it. */
    private void showAndClose(Runnable afterOpen) {
        ((InterstitialAd) loadedAd).show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        afterOpen.run();
        screen.get().finish();
        screen.pause().stop().destroy();
    }

    @Test
    public void bothInterstitialLoadersReportClosedOnlyWhenTheAdCloses() {
        new InterstitialLoader(app, "QUIZ_RESULT", new InterstitialRecorder()).start();
        idle();
        // While the ad is open only loaded and opened have been reported; closed comes after
        // destroy.
        showAndClose(() -> assertEquals(Arrays.asList("loaded", "opened"), events));
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);

        events.clear();
        // No remote id is set for admobinter_floor3, so this loader uses the id from the bundled
        // file.
        new AdLoader("QUIZ_RESULT", new Recorder("admobinter_floor3")).start(app);
        idle();
        showAndClose(() -> assertEquals(Arrays.asList("loaded admobinter_floor3"), events));
        // The floor loader's close event names the floor that filled.
        assertEquals(Arrays.asList("loaded admobinter_floor3", "closed admobinter_floor3"), events);
    }
}
