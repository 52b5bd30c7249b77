/*
 * Starts the SDK from an Application. init stores the application, its context and a listener in
 * static fields, checks the package name, records SDK version 11 and starts the services in a
 * fixed order. The crash handler comes first, then optional ad library setup, channel data,
 * priorities, the optional test manager, remote config and event caching.
 * refreshAfterChannelChange repeats the network-facing steps with forced refreshes.
 */
package android.arch.channel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.util.AppUtils;
import android.arch.sdk.core.util.MetaDataUtils;

import com.mopub.test.manager.TestManager;

/**
 * Entry point of the SDK: init must run before any other class here, since they read the static
 * context it sets.
 */
public class SdkBootstrap
{
    /**
     * Read directly by the other classes in this package; null until init runs.
     */
    protected static Context context;
    protected static InitListener listener;
    protected static Application application;

    private static int initialized;

    protected static void refreshAfterChannelChange()
    {
        // Each step is forced, so config is fetched again even within its four-hour interval.
        PriorityManager.getInstance().fetchPriorities(true);
        updateTestData(true);
        RemoteConfig.getInstance().refreshIfDue(true);
    }

    public static void init(final Application application, InitListener initListener)
    {
        SdkBootstrap.application = application;
        SdkBootstrap.context = application.getApplicationContext();
        SdkBootstrap.listener = initListener;

        // Creates the preference store before any later step uses it.
        PrefsStore.getInstance(SdkBootstrap.context);

        // Any package name other than the fixed one stops initialisation with an exception before
        // any service starts.
        if (!context.getPackageName().equalsIgnoreCase("kjv.offline.holy.bible.king.james"))
        {
            throw new IllegalArgumentException("Package name mismatch, did you use the wrong SDK? [kjv.offline.holy.bible.king.james => " + context.getPackageName() + "]");
        }

        saveSdkVersion();

        initServices();
    }

    /**
     * isRefresh true skips TestManager.init(), so init runs only on the startup path; the refresh
     * path only pushes data.
     */
    private static void updateTestData(boolean isRefresh)
    {
        if (AppUtils.isEnabled(context))
        {
            // The test manager library is optional
            boolean hasTestManager = true;
            // Catching Throwable also covers a NoClassDefFoundError when the library is absent
            // from the build.
            try
            {
                TestManager.getInstance(context);
            }
            catch (Throwable e)
            {
                hasTestManager = false;
            }

            if (hasTestManager)
            {
                if (!isRefresh)
                {
                    TestManager.getInstance(context).init();
                }

                try
                {
                    // Test manager version 11 or later gets the upload URL and the full parameter
                    // URL; older versions get null and the host alone. If the version call itself
                    // throws, the older form is used.
                    if (TestManager.getTestVersion() >= 11)
                    {
                        TestManager.getInstance(context).updateData(
                                ChannelHelper.getSdkVersion(),
                                ChannelHelper.getChannel(),
                                ChannelHelper.getSubChannel(),
                                "https://uploadinfo.sdkservice.example/EncryptPost.aspx",
                                "https://paramsystem.sdkservice.example/EncryptPost.aspx"
                        );
                    }
                    else
                    {
                        TestManager.getInstance(context).updateData(
                                ChannelHelper.getSdkVersion(),
                                ChannelHelper.getChannel(),
                                ChannelHelper.getSubChannel(),
                                null,
                                "https://paramsystem.sdkservice.example"
                        );
                    }
                }
                catch (Throwable e)
                {
                    TestManager.getInstance(context).updateData(
                            ChannelHelper.getSdkVersion(),
                            ChannelHelper.getChannel(),
                            ChannelHelper.getSubChannel(),
                            null,
                            "https://paramsystem.sdkservice.example"
                    );
                }
            }
        }
    }

    private static void saveSdkVersion()
    {
        // Stored under key_sdk_version as the number 11.
        PrefsStore.getInstance(context).put("key_sdk_version", 11);
    }

    private static void initServices()
    {
        // Installed first, so a crash in any later step is logged.
        CrashHandler.getInstance();

        try
        {
            // The ad library is initialised only when the manifest declares an application ID.
            // Class.forName turns a missing library into a ClassNotFoundException, which is
            // ignored.
            String admobApplicationId = MetaDataUtils.getMetaData(context, "com.google.android.gms.ads.APPLICATION_ID");
            if (!TextUtils.isEmpty(admobApplicationId))
            {
                Class.forName("com.google.android.gms.ads.MobileAds");
                com.google.android.gms.ads.MobileAds.initialize(context, admobApplicationId);
            }
        }
        catch (ClassNotFoundException ignored)
        {
        }

        ChannelHelper.init();

        PriorityManager.getInstance().refresh();

        updateTestData(false);

        // Creating the instance registers the unlock receiver and fetches config when none is
        // cached.
        RemoteConfig.getInstance();

        EventCache.init(context);
    }

    public interface InitListener
    {
        void onInit();

        void onConfigChanged(boolean changed);

        void onChannelChanged();
    }
}
