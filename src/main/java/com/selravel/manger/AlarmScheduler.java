package com.selravel.manger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selravel.config.Constants;
import com.selravel.utils.DateUtils;
import com.selravel.utils.prefs.SharedPrefs;

/**
 * Sets the daily verse reminder: an alarm that broadcasts {@link #remindAction} with a long
 * "key" extra, received by LocalService.
 */
public class AlarmScheduler {
    public static final String remindAction = "com.selravel.action.VERSE_REMIND";
    public static final String remindActionName = "com.selravel.action.REMIND_OTHER";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static AlarmScheduler instance;
    private final Context context;

    private AlarmScheduler(Context context) {
        this.context = context;
    }

    public static synchronized AlarmScheduler getInstance(Context context) {
        // One per app: a new application (as each Robolectric test makes) gets a new one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AlarmScheduler(app);
        }
        return instance;
    }

    /** Sets the reminder at the time kept under "verse_alarm" ("HH:mm", default "08:00"). */
    public void scheduleDailyReminder() {
        String time = SharedPrefs.getInstance().getString("verse_alarm", "08:00");
        setAlarm(Constants.Limits.DAILY_REMINDER_KEY, DateUtils.parseTimeOfToday(time));
    }

    /**
     * One alarm per key; setting it again replaces it. A time already past moves on by whole
     * days, so the alarm rings at that time of day next.
     */
    public void setAlarm(long key, long triggerAtMillis) {
        long now = System.currentTimeMillis();
        while (triggerAtMillis <= now) {
            triggerAtMillis += DAY_MILLIS;
        }
        Intent intent = new Intent(remindAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) key, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
