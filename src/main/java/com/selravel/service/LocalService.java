/*
 * Runs as a sticky service that keeps the optional toolbar notification in the foreground and
 * drives the daily verse reminder. onCreate starts the notification when it is supported, touches
 * the alarm and screen managers, registers AlarmReceiver for the two reminder actions, schedules
 * the first reminder and subscribes to EventBus; onDestroy undoes these steps. Each daily reminder
 * broadcast shows a notification and schedules the next one. Language change events rebuild the
 * notification under the saved locale.
 */
package com.selravel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selravel.base.BaseService;
import com.selravel.config.Constants;
import com.selravel.event.LanguageChangeEvent;
import com.selravel.manger.AlarmScheduler;
import com.selravel.manger.ScreenReceiverManager;
import com.selravel.notification.NotificationHelper;
import com.selravel.notification.ToolsBarNotifier;
import com.selravel.message.model.Message2;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.LanguageHelper;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalService extends BaseService {
    private AlarmReceiver alarmReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.arch.channel.ChannelHelper.postBaseDataIfNeeded();
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    private void initManagers() {
        AlarmScheduler.getInstance(this);
        ScreenReceiverManager.getInstance(this);
    }

    /**
     * A dynamic receiver: it is registered in onCreate and unregistered in onDestroy, so it
     * handles reminders only while the service exists.
     */
    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AlarmScheduler.remindAction.equalsIgnoreCase(intent.getAction())) {

                // A missing "key" extra falls back to Constants.Limits.DAILY_REMINDER_KEY, and only
                // that value shows the verse notification.
                long key = intent.getLongExtra("key", Constants.Limits.DAILY_REMINDER_KEY);
                Message2 message = new Message2();
                if (key == Constants.Limits.DAILY_REMINDER_KEY) {
                    message.setTitle(LocalService.this.getResources().getString(R.string.notification_verse_title));
                    message.setContent(LocalService.this.getResources().getString(R.string.notification_verse_desc));
                    message.setType(1);

                    AnalyticsTracker.startAnalyticsSession(context);
                    AnalyticsTracker.logEvent("Verse Alarm通知-展示");
                    AnalyticsTracker.endAnalyticsSession(context);

                    // Shown with type 1 and the verse title and text set just above.
                    NotificationHelper.getInstance(LocalService.this.getApplicationContext()).showNotification(message);

                    //再开启下一次
                    AlarmScheduler.getInstance(LocalService.this.getApplicationContext()).scheduleDailyReminder();
                }
            } else {
                // The only other action in the filter is remindActionName, which is matched
                // ignoring case and is only logged.
                String actionName = AlarmScheduler.remindActionName;
                if (actionName.equalsIgnoreCase(intent.getAction())) {
                    AnalyticsTracker.logEvent("广播收到其他ACTION事件");
                }
            }
        }
    }

    /**
     * Starts or stops the foreground toolbar notification.
     */
    public void updateToolbarNotification(Boolean ongoing) {
        // true starts the foreground notification and false stops it, both through the shared
        // ToolsBarNotifier.
        if (ongoing) {
            ToolsBarNotifier.getInstance().startForegroundNotification(this);
        } else {
            ToolsBarNotifier.getInstance().stopForegroundNotification(this);
        }
    }

    @Override
    public void onCreate() {
        boolean supported = ToolsBarNotifier.isSupported();
        updateToolbarNotification(supported);
        initManagers();
        alarmReceiver = new AlarmReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AlarmScheduler.remindAction);
        intentFilter.addAction(AlarmScheduler.remindActionName);
        // The filter accepts both actions, and AlarmReceiver tells them apart in onReceive.
        registerReceiver(alarmReceiver, intentFilter);
        AlarmScheduler.getInstance(getApplicationContext()).scheduleDailyReminder();
        // EventBus rejects a second registration of the same subscriber, so the registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenReceiverManager.getInstance(this).unregister();
        updateToolbarNotification(false);
        // Null only if onCreate did not get as far as creating the receiver.
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(LanguageChangeEvent languageChangeEvent) {
        // The saved locale is applied first; the notification is then started again, or stopped if
        // the toolbar notification is unsupported.
        LanguageHelper.applySavedLocale(this);
        updateToolbarNotification(ToolsBarNotifier.isSupported());
    }

}
