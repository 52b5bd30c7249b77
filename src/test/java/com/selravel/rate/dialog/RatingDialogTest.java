/*
 * Robolectric tests of RatingDialog shown over an AboutActivity. Five stars open the store page
 * when an app can handle the market link; three stars, or five stars with no such app, start
 * RatingActivity with a zero-based "size" extra, and the screen then shows the matching evaluation
 * text.
 */
package com.selravel.rate.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.selravel.about.AboutActivity;
import com.selravel.rate.activity.RatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * The activity the dialog is shown over. It is set by show() and used to read the activities
     * that the dialog starts.
     */
    private Activity host;

    private RatingDialog show() {
        // Each call builds a new host, so a dialog shown twice in one test has its own host and
        // its own record of started activities.
        host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RatingDialog dialog = new RatingDialog(host);
        dialog.show();
        return dialog;
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        RatingDialog dialog = show();
        // The expected store link is built from the host's package name.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + host.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // A ResolveInfo is registered for the market intent so the package manager reports an app
        // that can open it. Without it the five-star path falls back to the rating screen, as the
        // second test shows.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(market, store);

        dialog.findViewById(R.id.btn_star5).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
        // Opening the store also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fewerStarsOrNoStoreOpenTheRatingScreen() {
        RatingDialog dialog = show();
        dialog.findViewById(R.id.btn_star3).performClick();
        Intent rating = shadowOf(host).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        // The extra is zero-based: three stars give size 2 here, and five stars give 4 below.
        assertEquals(2, rating.getIntExtra("size", -1));
        RatingActivity screen = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
        // Size 2 shows the "neither" evaluation text on the rating screen.
        assertEquals(screen.getString(R.string.rate_evaluation_neither),
                ((TextView) screen.findViewById(R.id.tv_evaluation)).getText().toString());

        // No store app: five stars fall back to the rating screen at five.
        dialog = show();
        // No ResolveInfo was registered in this test, so five stars cannot reach a store.
        dialog.findViewById(R.id.btn_star5).performClick();
        rating = shadowOf(host).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(4, rating.getIntExtra("size", -1));
    }
}
