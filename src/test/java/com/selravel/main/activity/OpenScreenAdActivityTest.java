/*
 * Drives the opening-ad screen under Robolectric. A native ad is put in the activity's static
 * pendingAd slot, the activity is built with "to" and "from" extras, and the main looper is
 * drained so posted work runs. The test then checks three things: the ad layout and a short-lived
 * clickable cover in the ad container, that the slot is emptied once the ad is shown, and that
 * close starts the screen picked by "to", forwards "from" and finishes.
 */
package com.selravel.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class OpenScreenAdActivityTest {

    private OpenScreenAdActivity showAd(int to) {
        // The slot is static and read when the screen is created, so it must be filled before
        // buildActivity or the screen has no ad to show.
        OpenScreenAdActivity.pendingAd = new NativeAd(RuntimeEnvironment.getApplication(), "1_2");
        Intent intent = new Intent().putExtra("to", to).putExtra("from", "from_toolsbar");
        OpenScreenAdActivity screen = Robolectric.buildActivity(OpenScreenAdActivity.class, intent).setup().get();
        // Runs the callbacks posted during creation, including the impression that adds the cover
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void showsTheCachedAdThenCloseContinuesToTheTarget() {
        OpenScreenAdActivity screen = showAd(6);
        ViewGroup container = screen.findViewById(R.id.ad_container);
        assertTrue(container.getChildAt(0) instanceof NativeAdLayout);
        // The impression lays a clickable cover over the ad for the configured 1 s.
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(1).isClickable());
        // Advancing 2 s passes the 1 s cover time, so its removal runs and the child count drops
        // from 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, container.getChildCount());
        assertNull(OpenScreenAdActivity.pendingAd);
        assertTrue(OpenScreenAdActivity.isShowing());
        assertFalse(screen.isFinishing());

        // With to=6 the close button continues to DailyHistoryActivity, the same target the splash
        // gives code 6.
        screen.findViewById(R.id.close).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DailyHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_toolsbar", next.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }
}
