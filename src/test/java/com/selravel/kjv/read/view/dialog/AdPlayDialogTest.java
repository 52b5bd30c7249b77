/*
 * Shows the pause-ad dialog twice: once with no ad data, when show must leave it hidden, and once
 * with a KeyValue holding a loaded AdView. In the second case the same AdView must be the first
 * child of ad_container1, a positive last_audio_pause_ad_time must be saved in the default
 * preferences, and the close button must dismiss the dialog and run its close listener.
 */
package com.selravel.kjv.read.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selravel.mode.bean.KeyValue;
import com.selravel.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class AdPlayDialogTest {

    @Test
    public void showsThePauseAdUntilClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(activity);
        banner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        banner.setAdUnitId("ca-app-pub-0000000000000000/0000000023");
        // The banner is loaded and the looper idled before any dialog is built.
        banner.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();

        // No setAdData call, so this dialog has nothing to show.
        AdPlayDialog empty = new AdPlayDialog(activity);
        empty.show();
        assertFalse(empty.isShowing());

        KeyValue item = new KeyValue();
        item.setValue(banner);
        AdPlayDialog dialog = new AdPlayDialog(activity);
        dialog.setAdData(item);
        // A one-element array so the lambda can set the flag.
        final boolean[] closed = {false};
        dialog.setCloseListener(() -> closed[0] = true);
        dialog.show();
        assertTrue(dialog.isShowing());
        ViewGroup container = dialog.findViewById(R.id.ad_container1);
        assertSame(banner, container.getChildAt(0));
        // Only checked to be above 0, not against a clock value.
        assertTrue(SharedPrefs.getDefault().getLong("last_audio_pause_ad_time", 0L) > 0);

        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(closed[0]);
    }
}
