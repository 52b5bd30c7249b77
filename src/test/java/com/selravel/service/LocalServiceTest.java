/*
 * Robolectric tests of LocalService and SystemBroadcastReceiver. Creating the service alone
 * schedules an alarm; firing it posts the verse notification and schedules the next one. The
 * service also holds an ongoing foreground notification and rebuilds it when a LanguageChangeEvent
 * arrives on the default EventBus. Both the app start and a boot broadcast start the service,
 * through a receiver that throttles triggers with a static timestamp, which the tests clear by
 * reflection.
 */
package com.selravel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selravel.event.LanguageChangeEvent;
import com.selravel.main.activity.SplashActivity;
import com.selravel.utils.LanguageHelper;

import com.selravel.kjv.read.ReaderTestSupport;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

    @Before
    public void setUp() {
        // Shared reader state is reset so that language and settings saved by one test do not
        // affect the next.
        ReaderTestSupport.reset();
    }

    @Test
    public void theAlarmPostsTheVerseNotificationAndSetsTheNextOne() {
        // Only create() is run, so everything checked below is set up during creation.
        ServiceController<LocalService> controller = Robolectric.buildService(LocalService.class).create();
        LocalService service = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        // The alarm read here is the one scheduled during creation.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the work posted by the alarm before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The verse notification is posted with id 1.
        Notification verse = shadowOf(notifications).getNotification(1);
        assertEquals("Verse of today", verse.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(verse.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("from_delay_verse", open.getStringExtra("from"));
        // The tap opens SplashActivity with "from_delay_verse" and a "to" extra of 6.
        assertEquals(6, open.getIntExtra("to", 0));
        // Firing the alarm schedules the next one, so the reminders keep going.
        assertNotNull(alarms.peekNextScheduledAlarm());
        controller.destroy();
    }

    @Test
    public void keepsTheToolbarNotificationAndRedoesItInTheNewLanguage() {
        ServiceController<LocalService> controller = Robolectric.buildService(LocalService.class).create();
        LocalService service = controller.get();
        Notification toolbar = shadowOf(service).getLastForegroundNotification();
        assertNotNull(toolbar);
        // The foreground notification is ongoing, so the user cannot swipe it away.
        assertTrue((toolbar.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        LanguageHelper.saveBibleLanguage("pt");
        // The service picks up the posted event because it is registered on the default EventBus.
        EventBus.getDefault().post(new LanguageChangeEvent());
        // The service's resources switch to the newly saved language.
        assertEquals("pt", service.getResources().getConfiguration().locale.getLanguage());
        // A new notification object replaces the old one, built in the new language.
        assertNotSame(toolbar, shadowOf(service).getLastForegroundNotification());

        controller.destroy();
        // Destroying the service stops the foreground state and unregisters it from the EventBus.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(!EventBus.getDefault().isRegistered(service));
    }

    @Test
    public void theAppStartAndASystemBroadcastStartTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        allowNextTrigger(); // the receiver lets one trigger through per 500 ms of wall time, across tests too
        // Six seconds of looper time lets the delayed start made at app start go through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second read returns null, so the app start launched the service only once.
        assertNull(shadowOf(app).getNextStartedService());

        allowNextTrigger();
        new SystemBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * The field is static, so setLong takes null as its target. A value of 0 makes the last
     * trigger lie far outside the 500 ms window, so the next trigger passes.
     */
    private static void allowNextTrigger() throws Exception {
        Field last = SystemBroadcastReceiver.class.getDeclaredField("lastTriggerTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }
}
