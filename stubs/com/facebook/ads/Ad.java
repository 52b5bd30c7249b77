/*
 * Stand-in for Facebook Audience Network's Ad interface (the SDK is not served on Maven Central):
 * the ad handed to NativeAdListener callbacks.
 */
package com.facebook.ads;

public interface Ad {
}
