/*
 * Robolectric tests of the settings screen: changing the Bible language through its list dialog,
 * and switching on the floating window by way of the overlay permission. A language change is
 * checked four ways: the saved language, a LanguageChangeEvent counted by a subscriber on the
 * default EventBus, an alarm being scheduled, and the activity being recreated. The @Before step
 * clears AlarmScheduler's static instance so each test gets one for its own application. The
 * window test follows the intents from the switch to GetPermissionBackActivity and on to the
 * system overlay settings, then grants the permission and resumes the screen.
 */
package com.selravel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selravel.event.LanguageChangeEvent;
import com.selravel.manger.AlarmScheduler;
import com.selravel.setting.billing.SettingsPrefs;
import com.selravel.utils.LanguageHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    public static class LanguageEvents {
        public final List<LanguageChangeEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(LanguageChangeEvent event) {
            received.add(event);
        }
    }

    @Before
    public void freshScheduler() throws Exception {
        // The scheduler keeps the first application it sees; each test has a new one.
        Field instance = AlarmScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing null as the target sets the static field, so this test's first use of the
        // scheduler does not reuse one built for an earlier application.
        instance.set(null, null);
    }

    private static void pickLanguage(Activity settings, int item) {
        settings.findViewById(R.id.layout_language).performClick();
        // The click opens a ListDialog, and the latest dialog Robolectric recorded is taken to be
        // that one.
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // The row is built by the adapter and clicked on its own, so this reaches only a click
        // listener set on the row view, not an item-click listener on the ListView.
        list.getAdapter().getView(item, null, list).performClick();
        // Runs the work the pick posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingToPortugueseAndBackSavesPostsReschedulesAndRecreates() {
        LanguageEvents events = new LanguageEvents();
        EventBus.getDefault().register(events);
        try {
            ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
            SettingActivity first = controller.get();
            AlarmManager alarms = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);

            pickLanguage(first, 1);
            assertEquals("pt", LanguageHelper.getBibleLanguage());
            assertEquals(1, events.received.size());
            // Some alarm must now be pending; which one is not checked.
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
            // After a recreate, controller.get() gives the new activity, so a different instance
            // shows the screen was rebuilt.
            assertNotSame(first, controller.get());
            assertEquals("Português", ((TextView) controller.get().findViewById(R.id.tv_language)).getText().toString());

            pickLanguage(controller.get(), 0);
            assertEquals("en", LanguageHelper.getBibleLanguage());
            // Each real change posts exactly one event, so the count goes from 1 to 2.
            assertEquals(2, events.received.size());
            assertEquals("English", ((TextView) controller.get().findViewById(R.id.tv_language)).getText().toString());

            // Picking the language already in use changes nothing.
            SettingActivity current = controller.get();
            pickLanguage(current, 0);
            assertEquals(2, events.received.size());
            assertTrue(current == controller.get());
        } finally {
            // Unregistering in finally keeps the default bus, which outlives this test, from
            // holding this subscriber after a failed assertion.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void floatingWindowSwitchGoesThroughTheOverlayPermission() throws Exception {
        // Sets the shadow value that Settings.canDrawOverlays reads; with false, the test expects
        // the switch to ask for the permission instead of turning on.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        CompoundButton windowSwitch = settings.findViewById(R.id.sw_window);
        assertFalse(windowSwitch.isChecked());
        assertFalse(SettingsPrefs.isMusicWindowOpen());

        windowSwitch.performClick();
        Intent trampoline = shadowOf(settings).getNextStartedActivity();
        assertEquals(GetPermissionBackActivity.class.getName(), trampoline.getComponent().getClassName());
        // The test expects open code 4, and the caller's simple class name as the way back.
        assertEquals(4, trampoline.getIntExtra(GetPermissionBackActivity.EXTRA_OPEN, -1));
        assertEquals("SettingActivity", trampoline.getStringExtra(GetPermissionBackActivity.EXTRA_FROM));

        // Starting the trampoline with the captured intent makes it open the system overlay
        // settings page for this package.
        GetPermissionBackActivity back = Robolectric.buildActivity(GetPermissionBackActivity.class, trampoline).setup().get();
        Intent overlaySettings = shadowOf(back).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        assertEquals("package:" + settings.getPackageName(), overlaySettings.getDataString());

        // The home key stops the permission poller.
        back.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Broadcasts reach receivers through the main looper, so the looper is idled before the
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GetPermissionBackActivity.isWaitingForOverlay);
        // Real time passes here while the paused main looper's clock stays still.
        Thread.sleep(200);

        // Permission granted, back on the settings screen: the window is switched on.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming runs onResume again, where the granted permission can be picked up
        // without recreating the activity.
        controller.pause().resume();
        // Advances the looper clock by one second, running any tasks posted with delays up to
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // windowSwitch is still the live view, since the activity was only paused and resumed.
        assertTrue(windowSwitch.isChecked());
        assertTrue(SettingsPrefs.isMusicWindowOpen());
    }
}
