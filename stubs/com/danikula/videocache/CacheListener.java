package com.danikula.videocache;

import java.io.File;

/**
 * Stand-in for AndroidVideoCache's CacheListener (the library is not served by any registry): told how much of a
 * url the proxy has cached, in percent, with the cache file.
 */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
