package com.selravel.manger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selravel.service.SystemBroadcastReceiver;

/**
 * Screen on/off and unlock broadcasts can only be received by a registered receiver; this
 * registers the app's SystemBroadcastReceiver for them while LocalService runs.
 */
public class ScreenReceiverManager {
    private static ScreenReceiverManager instance;
    private final Context context;
    private BroadcastReceiver receiver;

    private ScreenReceiverManager(Context context) {
        this.context = context;
        receiver = new SystemBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public static synchronized ScreenReceiverManager getInstance(Context context) {
        // One per app: a new application (as each Robolectric test makes) gets a new one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ScreenReceiverManager(app);
        }
        return instance;
    }

    public void unregister() {
        synchronized (ScreenReceiverManager.class) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            instance = null;
        }
    }
}
