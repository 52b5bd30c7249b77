/*
 * Tests MainActivity's tabs, its tab extra, its double-back exit, its one-time rating prompt and
 * its reaction to a language change. Tabs are checked through fragments tagged by class name being
 * hidden or shown. The rating test sets ChannelHelper's static firstLaunchTime by reflection and
 * restores it afterwards; the language test reads AudioDownloadService's static stopped flag after
 * an EventBus post.
 */
package com.selravel.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.channel.ChannelHelper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selravel.event.LanguageChangeEvent;
import com.selravel.main.fragment.HomeFragment;
import com.selravel.main.fragment.MoreFragment;
import com.selravel.rate.dialog.RatingDialog;
import com.selravel.service.AudioDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup, such as fragment transactions and
        // dialogs, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Fragment fragment(MainActivity main, Class<?> type) {
        // Fragments are found by the tag equal to their class name.
        return main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void tabsSwitchBetweenHomeAndMore() {
        MainActivity main = start(new Intent());
        assertFalse(fragment(main, HomeFragment.class).isHidden());
        assertTrue(fragment(main, MoreFragment.class).isHidden());

        main.findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, HomeFragment.class).isHidden());
        assertFalse(fragment(main, MoreFragment.class).isHidden());
        // The selected tab's label is 12 sp, so 12 times scaledDensity in pixels.
        assertEquals(12f * main.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) main.findViewById(R.id.tv_tab_more)).getTextSize(), 0.01f);

        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment(main, HomeFragment.class).isHidden());
        assertTrue(fragment(main, MoreFragment.class).isHidden());
    }

    @Test
    public void tabExtraOpensThatTab() {
        // Tab 1 is More.
        MainActivity main = start(new Intent().putExtra("tab", 1));
        assertTrue(fragment(main, HomeFragment.class).isHidden());
        assertFalse(fragment(main, MoreFragment.class).isHidden());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity main = start(new Intent());
        // The first back only shows the quithint toast; the second, sent right after, finishes the
        // screen.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingPromptShowsOnceSixHoursAfterFirstLaunch() throws Exception {
        Field first = ChannelHelper.class.getDeclaredField("firstLaunchTime");
        first.setAccessible(true);
        // Seven hours ago, past the six-hour mark.
        first.setLong(null, System.currentTimeMillis() - 7 * 3600 * 1000L);
        try {
            start(new Intent());
            assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
            // Cleared so the second launch's dialog, if any, would be the latest.
            ShadowDialog.reset();
            start(new Intent());
            // No dialog on the second launch: the prompt shows once.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Restored to 0 so later tests see no launch time.
            first.setLong(null, 0L);
        }
    }

    @Test
    public void languageChangeStopsTheDownloads() {
        start(new Intent());
        // Reset first so only this post can set the static flag.
        AudioDownloadService.stopped = false;
        EventBus.getDefault().post(new LanguageChangeEvent());
        assertTrue(AudioDownloadService.stopped);
    }
}
