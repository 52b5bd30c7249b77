/*
 * Bound service that starts playback as soon as a client binds. onBind takes the Portuguese URL or
 * the default URL from the shared AudioPlayer singleton, plays it, and returns a binder whose
 * getService hands back this instance. On Android O and later, onCreate puts the service in the
 * foreground. onDestroy releases the player and clears AudioPlayer's playService field so the
 * singleton stops referencing this service.
 */
package com.selravel.kjv.audio;

import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.selravel.base.BaseService;
import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.utils.LanguageHelper;

/**
 * the background play service
 */
public class PlayService extends BaseService {
    private LocalBinder binder;

    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    public PlayService() {
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        String url;
        if (LanguageHelper.isPortuguese()) {
            url = AudioPlayer.getInstance().getJfaAudioUrl();
            AudioPlayer.getInstance().playUrl(url);
        } else {
            url = AudioPlayer.getInstance().getAudioUrl();
            AudioPlayer.getInstance().playUrl(url);
        }

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification uses ID 512. It reuses the player's notification when one
        // exists, otherwise updatePlayNotification(false) builds one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(512, AudioPlayer.getInstance().notification != null ? AudioPlayer.getInstance().notification : AudioPlayer.getInstance().updatePlayNotification(false));
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before its back-reference to this service is cleared.
        AudioPlayer.getInstance().releasePlayer();
        AudioPlayer.getInstance().playService = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
