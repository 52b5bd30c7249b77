/*
 * Stand-in for AppLovin's AppLovinAd (the SDK is not served here): an ad received from the ad
 * service. The app only hands it on to its callback.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
