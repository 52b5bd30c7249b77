/*
 * Opens DailyHistoryActivity as if from the notification and checks that its list is empty, that
 * the reminder button starts BibleRemindActivity, and that back starts MainActivity and finishes
 * the screen.
 */
package com.selravel.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class DailyHistoryActivityTest {

    @Test
    public void showsAnEmptyListAndItsReminderButtonOpensTheReminder() {
        // The daily verses are an encoded asset that is not decoded here: the list stays empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyHistoryActivity.class)
                .putExtra("from", "from_delay_verse");
        DailyHistoryActivity activity = Robolectric.buildActivity(DailyHistoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_history);
        // No rows are laid out because the list has no items.
        assertEquals(0, list.getChildCount());

        activity.findViewById(R.id.font_reminder).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // back button's launch.
        assertEquals(BibleRemindActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opened from the notification, back goes to the home screen.
        activity.findViewById(R.id.font_back).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
