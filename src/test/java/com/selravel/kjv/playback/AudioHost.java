package com.selravel.kjv.playback;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selravel.AppApplication;
import com.selravel.kjv.read.ReaderTestSupport;
import com.selravel.kjv.read.listen.FloatBallManager;
import com.selravel.kjv.read.listen.ListenActivity;
import com.selravel.service.AudioDownloadService;
import com.selravel.stubs.AudioFileServer;
import com.selravel.utils.prefs.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The host's part for the audio tests: a fresh player each test, the stand-in audio server, waiting. */
public class AudioHost {

    /** Drops the app's audio singletons kept from an earlier test, whose application is gone. */
    public static void reset() throws Exception {
        ReaderTestSupport.reset();
        for (Class<?> type : new Class<?>[]{AudioPlayer.class, FloatBallManager.class, DownloadManager.class, AudioDownloader.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field downloader = AppApplication.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        downloader.set(null, null);
        AudioPlayer.serviceBound = false;
        AudioPlayer.playbackEnded = false;
        FloatBallManager.closedByUser = false;
        ListenActivity.resumed = false;
        ListenActivity.notifyIntent = null;
        AudioDownloadService.downloadQueue.clear();
        AudioDownloadService.stopped = false;
    }

    /** Serves the given chapter files ("kjv/1/1.mp3", ...) and points the app's audio urls at them. */
    public static AudioFileServer serve(String... paths) throws IOException {
        File root = Files.createTempDirectory("audio-bible").toFile();
        for (String path : paths) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes(path));
        }
        AudioFileServer server = new AudioFileServer(root).start();
        SharedPrefs.getGlobalPrefs().putString("audio_base_url", server.getBaseUrl());
        return server;
    }

    /** Stand-in mp3 bytes for a chapter: enough to go through the proxy in several pieces. */
    public static byte[] bytes(String path) {
        byte[] data = new byte[40_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (path.hashCode() + i);
        }
        return data;
    }

    /** Runs the main looper and waits (up to 10 s) while background threads work, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
