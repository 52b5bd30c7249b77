package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics (not served by any registry): only the call the app makes.
 * A non-fatal exception is written to the log instead of being reported to a crash service.
 */
public class Crashlytics
{
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable)
    {
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
