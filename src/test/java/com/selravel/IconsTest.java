/*
 * Robolectric tests, run with native graphics so that views render to real pixels. They open
 * activities, draw each window into a bitmap and compare the pixel at an icon's centre with the
 * colour of the bar behind it, or with the other buttons' centres. drawn renders and samples the
 * pixel, and barColour finds the nearest ancestor with a plain colour background. An icon passes
 * only if its centre pixel differs.
 */
package com.selravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.selravel.kjv.audio.PlayService;
import com.selravel.kjv.read.NoteActivity;
import com.selravel.kjv.read.listen.ListenActivity;
import com.selravel.main.activity.ReadMarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import kjv.offline.holy.bible.king.james.R;

/** Icons as drawn on the screen: each shows against its bar, and the player's buttons differ. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {

    /** The colour drawn at the centre of a view. */
    private static int drawn(Activity activity, View view) {
        // The whole decor view is drawn, not just the icon, so the sampled pixel includes
        // backgrounds and anything drawn over the icon.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the icon's top-left in the bitmap's coordinates; for example,
        // a 48×48 icon at (16, 40) is sampled at (40, 64).
        return bitmap.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static int barColour(View icon) {
        View bar = (View) icon.getParent();
        // Climbs until it finds a ColorDrawable background, so the icon needs such an ancestor;
        // bars with other backgrounds are skipped over.
        while (!(bar.getBackground() instanceof ColorDrawable)) {
            bar = (View) bar.getParent();
        }
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    @Test
    public void titleBarIconsShowAgainstTheirBar() {
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
                new Intent().putExtra("title", "Genesis 1:1")).setup().visible().get();
        for (int id : new int[]{R.id.iv_back, R.id.iv_ok}) {
            View icon = note.findViewById(id);
            // Only the centre pixel is compared, so a glyph that is empty at its centre, or drawn
            // in the bar's colour, fails here.
            assertNotEquals(barColour(icon), drawn(note, icon));
        }
        ReadMarkActivity marks = Robolectric.buildActivity(ReadMarkActivity.class,
                new Intent().putExtras(ReadMarkActivity.buildJumpBundle("Notes", 3))).setup().visible().get();
        // The back control here is the first child of the fm_back container.
        View back = ((ViewGroup) marks.findViewById(R.id.fm_back)).getChildAt(0);
        assertNotEquals(barColour(back), drawn(marks, back));
    }

    @Test
    public void playerButtonsEachLookTheirOwn() {
        // bindService to PlayService then fails, so the player opens without that service bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class));
        ListenActivity player = Robolectric.buildActivity(ListenActivity.class).setup().visible().get();
        Set<Integer> colours = new HashSet<>();
        for (int id : new int[]{R.id.iv_last, R.id.iv_play, R.id.iv_next, R.id.iv_module}) {
            colours.add(drawn(player, player.findViewById(id)));
        }
        // Four distinct centre colours are required; any two buttons drawn alike make the set
        // smaller.
        assertEquals(4, colours.size());
    }
}
