package com.danikula.videocache.file;

/**
 * Stand-in for AndroidVideoCache's FileNameGenerator (the library is not served by any registry): names
 * the cache file of a url inside the proxy's cache directory.
 */
public interface FileNameGenerator {

    String generate(String url);
}
