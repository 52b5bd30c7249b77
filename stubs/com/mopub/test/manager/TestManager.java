package com.mopub.test.manager;

import android.content.Context;

/**
 * Stand-in for the optional test-data companion library that SdkBootstrap probes for (not served
 * by any registry). It keeps the values it is given and sends nothing anywhere.
 */
public class TestManager
{
    /** The version of this stand-in's updateData contract (both upload and param URLs). */
    private static final int TEST_VERSION = 11;

    private static TestManager instance;

    private final Context context;
    private boolean initialized;
    private int sdkVersion;
    private String channel;
    private String subChannel;
    private String uploadUrl;
    private String paramUrl;

    private TestManager(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized TestManager getInstance(Context context)
    {
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new TestManager(context);
        }
        return instance;
    }

    public static int getTestVersion()
    {
        return TEST_VERSION;
    }

    public void init()
    {
        initialized = true;
    }

    public void updateData(int sdkVersion, String channel, String subChannel, String uploadUrl, String paramUrl)
    {
        this.sdkVersion = sdkVersion;
        this.channel = channel;
        this.subChannel = subChannel;
        this.uploadUrl = uploadUrl;
        this.paramUrl = paramUrl;
    }
}
