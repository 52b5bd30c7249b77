/*
 * Hosts MoreFragment in an AboutActivity and clicks its buttons one by one. click() creates the
 * host and the fragment on its first call and reuses them after that, returning the intent the
 * click started. Feedback and share are checked through the inner intent in EXTRA_INTENT, the way
 * a chooser carries it. Rate starts nothing and opens a RatingDialog instead.
 */
package com.selravel.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selravel.about.AboutActivity;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.main.activity.ReadMarkActivity;
import com.selravel.rate.dialog.RatingDialog;
import com.selravel.setting.PayActivity;
import com.selravel.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private AppCompatActivity host;
    private MoreFragment more;

    private Intent click(int button) {
        // Created once per test, so every click's launch queues on the same activity shadow.
        if (host == null) {
            host = Robolectric.buildActivity(AboutActivity.class).setup().get();
            more = new MoreFragment();
            // commitNow attaches the fragment at once, so getView() is not null on the first
            // click.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();
        }
        more.getView().findViewById(button).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Intent marks = click(R.id.btn_bookmarks);
        assertEquals(ReadMarkActivity.class.getName(), screen(marks));
        // The three mark buttons share one screen: bookmarks 2, highlights 1, notes 3.
        assertEquals(2, marks.getIntExtra("jump_type", 0));
        assertEquals(host.getString(R.string.more_bookmarks), marks.getStringExtra("jump_title"));
        assertEquals(1, click(R.id.btn_highlights).getIntExtra("jump_type", 0));
        assertEquals(3, click(R.id.btn_notes).getIntExtra("jump_type", 0));

        assertEquals(ReadMainActivity.class.getName(), screen(click(R.id.btn_progress)));
        assertEquals(PayActivity.class.getName(), screen(click(R.id.btn_pay)));
        Intent settings = click(R.id.btn_setting);
        assertEquals(SettingActivity.class.getName(), screen(settings));
        assertEquals("FROM_MORE_PAGE", settings.getStringExtra("from"));
        assertEquals(AboutActivity.class.getName(), screen(click(R.id.btn_about)));
        // The host is itself an AboutActivity, so tv_version is found in the host's own layout.
        assertEquals("Version 1.0", ((TextView) host.findViewById(R.id.tv_version)).getText().toString());

        Intent feedback = click(R.id.btn_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // The mail intent has only the mailto: scheme and no address.
        assertEquals("mailto:", feedback.getDataString());
        Intent share = click(R.id.btn_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(host.getPackageName()));

        // The returned intent is ignored: this button shows a dialog rather than starting a
        // screen.
        click(R.id.btn_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }
}
