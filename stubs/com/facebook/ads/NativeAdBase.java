/*
 * Stand-in for Facebook Audience Network's NativeAdBase: holds the MediaCacheFlag a load asks for.
 */
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        NONE, ALL
    }
}
