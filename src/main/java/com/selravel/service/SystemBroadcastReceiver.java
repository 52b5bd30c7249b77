/*
 * Starts LocalService by component name whenever a broadcast arrives, dropping any broadcast that
 * comes within 500 ms of the last accepted one.
 */
package com.selravel.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.selravel.notification.ToolsBarNotifier;

public class SystemBroadcastReceiver extends BroadcastReceiver {
    private String bibleName = "Bible";
    private static long lastTriggerTime;

    protected final String tag;

    /**
     * lastTriggerTime is static, so the window spans all instances. For example, calls at 1000,
     * 1300 and 1600 ms accept the first and third: 300 does not exceed 500, but 600 does.
     */
    private static boolean allowTrigger() {
        long now = System.currentTimeMillis();
        if(now - lastTriggerTime > 500) {
            lastTriggerTime = now;
            return true;
        }
        return false;
    }

    public SystemBroadcastReceiver() {
        tag = getClass().getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!allowTrigger()) return;
        Intent localService = new Intent();
        localService.setComponent(new ComponentName(context.getPackageName(),
                "com.selravel.service.LocalService"));
        // On Android O and later, when the toolbar notification is supported, a foreground start
        // is posted 5 seconds later on a Handler for the current thread's looper. Otherwise a
        // plain start is attempted, and any exception is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ToolsBarNotifier.isSupported()) {
            // delay start Service
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startForegroundService(localService);
                }
            }, 5000);
        } else {
            try {
                context.startService(localService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
