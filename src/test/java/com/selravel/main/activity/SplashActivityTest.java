/*
 * Covers the splash screen's routing. runSplash builds the splash, advances the main looper 5 s,
 * checks that it is finishing, and returns the intent it started. The tests cover four cases: the
 * bottom-text animation and the table from "to" codes to screens with the extras forwarded, the
 * immediate launch from the toolbar, a splash ad that is fetched and handed to the opening-ad
 * screen, and a donate screen shown once after enough days since first launch.
 */
package com.selravel.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.channel.ChannelHelper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.quiz.activity.QuizOverviewActivity;
import com.selravel.setting.PayActivity;
import com.selravel.setting.SettingActivity;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.DiyText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // pendingAd is static, so an ad left by another test would send the splash to the
        // opening-ad screen instead of its normal target.
        OpenScreenAdActivity.pendingAd = null;
    }

    /** Starts the splash with the extras, lets the 1 s wait, the text animation and 1 s more pass. */
    private Intent runSplash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // 5 s covers the 1 s wait, the text animation and the second 1 s, so the splash must have
        // started its next screen by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent splashIntent(int to) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("to", to);
    }

    @Test
    public void animatesTheBottomTextThenRoutesEachToCodeToItsScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent(1)).setup().get();
        DiyText bottom = splash.findViewById(R.id.tv_bottom);
        // The bottom text stays hidden until the animation runs.
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(splash.getString(R.string.splash_bottom), bottom.getText().toString());
        // Starting the splash records a first-launch time.
        assertTrue(ChannelHelper.getFirstLaunchTime() > 0);

        // Each row pairs a "to" code with the expected screen; codes 3, 4 and 5 all open
        // ReadMarkActivity and differ only in jump_type, and 99 and 0 fall back to MainActivity.
        Object[][] table = {
                {1, MainActivity.class}, {2, SettingActivity.class}, {3, ReadMarkActivity.class},
                {4, ReadMarkActivity.class}, {5, ReadMarkActivity.class}, {6, DailyHistoryActivity.class},
                {7, SearchActivity.class}, {8, ReadMainActivity.class}, {10, QuizOverviewActivity.class},
                {13, ReadMainActivity.class}, {99, MainActivity.class}, {0, MainActivity.class}};
        for (Object[] row : table) {
            // Each code gets a freshly built splash, so intents from earlier rows cannot be read
            // here.
            Intent next = runSplash(splashIntent((Integer) row[0]));
            assertEquals("to=" + row[0], ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // Code 3 opens notes (3), 4 opens bookmarks (2) and 5 opens highlights (1), the same kind
        // codes the More page uses.
        assertEquals(3, runSplash(splashIntent(3)).getIntExtra("jump_type", 0));
        assertEquals(2, runSplash(splashIntent(4)).getIntExtra("jump_type", 0));
        assertEquals(1, runSplash(splashIntent(5)).getIntExtra("jump_type", 0));
        // Search gets to=0, which SearchActivityTest shows makes back return to MainActivity.
        assertEquals(0, runSplash(splashIntent(7)).getIntExtra("to", -1));
        // Code 13 also opens ReadMainActivity, but with a "do" extra of 0.
        assertEquals(0, runSplash(splashIntent(13)).getIntExtra("do", -1));
    }

    @Test
    public void toolbarLaunchOpensItsTargetAtOnce() {
        Intent intent = splashIntent(2).putExtra("from", "from_toolsbar");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The intent is read without any looper idle, so a toolbar launch starts its target during
        // setup with no wait.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_toolsbar", next.getStringExtra("from"));
    }

    @Test
    public void splashAdIsRequestedThenShownOnTheOpeningAdScreen() {
        // The native floors are asked for only where a Facebook app is installed.
        PackageInfo facebook = new PackageInfo();
        // Registering this package name makes the package manager report it as installed, which
        // the splash checks before asking for the native floors.
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);

        Intent next = runSplash(splashIntent(6));
        assertTrue(OpenScreenAdActivity.pendingAd instanceof NativeAd);
        assertEquals(OpenScreenAdActivity.class.getName(), next.getComponent().getClassName());
        // The opening-ad screen receives the original "to" so that after the ad it can continue to
        // the right target.
        assertEquals(6, next.getIntExtra("to", 0));
    }

    @Test
    public void donateScreenShowsOnceAfterTheConfiguredDays() throws Exception {
        // 4 * 24 * 3600 = 345,600 fits in an int, and the trailing 1000L makes the last product a
        // long, giving 345,600,000 ms.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        // firstLaunchTime is a private static field, so it is set by reflection with a null
        // target.
        Field first = ChannelHelper.class.getDeclaredField("firstLaunchTime");
        first.setAccessible(true);
        first.setLong(null, fourDaysAgo);
        // Clearing the flag makes the donate screen due again.
        SharedPrefs.getDonatePrefs().putBoolean("is_turn_donate", false);

        assertEquals(PayActivity.class.getName(), runSplash(splashIntent(0)).getComponent().getClassName());
        // The second run, with the same launch time, goes to MainActivity, so the donate screen
        // appears only once.
        assertEquals(MainActivity.class.getName(), runSplash(splashIntent(0)).getComponent().getClassName());
        // Resets the static time so later tests do not inherit a launch four days ago.
        first.setLong(null, 0L);
    }
}
