package com.selravel.kjv.video;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;
import com.selravel.kjv.playback.AudioPlayer;

import java.io.File;

/**
 * Where the audio proxy keeps the chapters it streamed, and under which names: "video-cache" under the
 * app's external cache folder (or the internal one when there is no external storage), each chapter
 * under the name it gets in the audio folder, from its url ".../<book + 1>/<chapter + 1>.mp3".
 */
public class VideoCacheFileNamer implements FileNameGenerator {

    public static File getVideoCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, "video-cache");
    }

    @Override
    public String generate(String url) {
        String[] segments = url.split("/");
        int book = Integer.parseInt(segments[segments.length - 2]) - 1;
        int chapter = Integer.parseInt(segments[segments.length - 1].replace(".mp3", "")) - 1;
        return AudioPlayer.getInstance().getMp3FileName(book, chapter);
    }
}
