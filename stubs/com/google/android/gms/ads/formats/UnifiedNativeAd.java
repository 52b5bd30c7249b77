/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd: the native ad's assets that AdViewBinder shows.
 * Nothing in the app loads one (no floor requests AdMob native ads); the type is checked and bound.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
