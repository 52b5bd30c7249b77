/*
 * On Android O and later, this service moves itself to the foreground with the player's
 * notification. On every version, it registers an AudioActionReceiver for the five notification
 * actions. The receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the service.
 */
package com.selravel.kjv.receiver;

import android.content.IntentFilter;
import android.os.Build;

import com.selravel.base.BaseService;
import com.selravel.kjv.playback.AudioPlayer;

public class AudioNotifyService extends BaseService {
    private AudioActionReceiver actionReceiver;
    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Reuses the player's cached notification and only builds one through
            // updatePlayNotification(false) when none exists; 512 is the notification id.
            startForeground(512,AudioPlayer.getInstance().notification == null ? AudioPlayer.getInstance().updatePlayNotification(false) : AudioPlayer.getInstance().notification);
        }
        actionReceiver = new AudioActionReceiver();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("play");
        actionFilter.addAction("close");
        actionFilter.addAction("next");
        actionFilter.addAction("last");
        actionFilter.addAction("turn");
        registerReceiver(actionReceiver, actionFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }
}
