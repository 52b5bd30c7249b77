/*
 * Stand-in for Google Mobile Ads' AdRequest (the SDK is not served on Maven Central). A request
 * carries nothing here: the stand-in ads make no network call.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** Reported to AdListener.onAdFailedToLoad when the ad unit id is malformed. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
