/*
 * Sets the daily reminder time through its TimePickerDialog and checks that it shows and is stored
 * as "21:05" in verse_alarm, after a default of 08:00. Pausing the screen must schedule the alarm;
 * the test reads its trigger hour and minute, checks that it lies in the future and within a day,
 * and checks the action and the long "key" extra of the intent its PendingIntent holds.
 */
package com.selravel.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selravel.manger.AlarmScheduler;
import com.selravel.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class BibleRemindActivityTest {

    @Test
    public void aPickedTimeIsKeptAndTheDailyAlarmIsSetOnLeaving() {
        ActivityController<BibleRemindActivity> controller = Robolectric.buildActivity(BibleRemindActivity.class).setup();
        BibleRemindActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.alarm_time);
        assertEquals("08:00", time.getText().toString());

        activity.findViewById(R.id.alarm_layout).performClick();
        // The latest dialog is the picker opened by the click above.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the picker's callback has updated the label and preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21:05", time.getText().toString());
        assertEquals("21:05", SharedPrefs.getInstance().getString("verse_alarm", null));

        // The alarm is only checked after pause, which is when the screen must have set it.
        controller.pause();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // Strictly in the future and at most a day ahead: whichever 21:05 comes next.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 24L * 60 * 60 * 1000);
        // The intent the alarm will fire, read back from the PendingIntent's shadow.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmScheduler.remindAction, fired.getAction());
        assertEquals(1000L, fired.getLongExtra("key", 0));
    }
}
