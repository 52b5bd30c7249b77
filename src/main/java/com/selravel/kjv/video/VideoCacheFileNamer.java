package com.selravel.kjv.video;

import android.content.Context;

import java.io.File;

/**
 * Where the audio proxy keeps the chapters it streamed: "video-cache" under the app's external cache
 * folder, or under the internal one when there is no external storage.
 */
public class VideoCacheFileNamer {

    public static File getVideoCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, "video-cache");
    }
}
