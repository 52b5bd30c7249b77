package com.selravel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import android.arch.channel.SdkBootstrap;

import com.danikula.videocache.HttpProxyCacheServer;
import com.selravel.greendao.DaoMaster;
import com.selravel.greendao.DaoSession;
import com.selravel.kjv.video.VideoCacheFileNamer;
import com.selravel.service.SystemBroadcastReceiver;
import com.selravel.utils.AnalyticsTracker;

import java.util.ArrayList;

/** The app: holds the user database session and the audio cache proxy, and starts the bundled SDK. */
public class AppApplication extends Application {

    private static AppApplication instance;
    private static HttpProxyCacheServer downloader;

    /** Daily verses loaded once by the history screen, kept for the process. */
    public static ArrayList<Object> dailyVerseList;

    private DaoSession daoSession;

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** The local proxy that streams chapter audio and keeps what it streamed in the video cache dir. */
    public static synchronized HttpProxyCacheServer getDownloader() {
        if (downloader == null) {
            downloader = new HttpProxyCacheServer.Builder(instance)
                    .cacheDirectory(VideoCacheFileNamer.getVideoCacheDir(instance))
                    .fileNameGenerator(new VideoCacheFileNamer())
                    .build();
        }
        return downloader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "bible-user.db").getWritableDb()).newSession();
        SdkBootstrap.init(this, new SdkBootstrap.InitListener() {
            @Override
            public void onInit() {
            }

            @Override
            public void onConfigChanged(boolean changed) {
            }

            @Override
            public void onChannelChanged() {
            }
        });
        AnalyticsTracker.initAnalytics(this);
        // the background service (toolbar notification, daily verse alarm) starts with the app too, not only after a reboot
        sendBroadcast(new Intent(this, SystemBroadcastReceiver.class));
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
