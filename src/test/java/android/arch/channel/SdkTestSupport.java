package android.arch.channel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.sdk.core.net.SdkHosts;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support: Robolectric keeps static state between tests, so the SDK's singletons and cached
 * values are cleared before the SDK is started again against the local server stand-in.
 */
final class SdkTestSupport
{
    private SdkTestSupport()
    {
    }

    static void startSdk(Application app, String serverBase, SdkBootstrap.InitListener listener) throws Exception
    {
        SdkHosts.baseUrl = serverBase;
        reset();
        SdkBootstrap.init(app, listener);
    }

    /** Clears the SDK's singletons and cached values, so the next start builds them afresh. */
    static void reset() throws Exception
    {
        Field handler = EventBatcher.class.getDeclaredField("handler");
        handler.setAccessible(true);
        if (handler.get(null) != null)
        {
            // The flush the app's own start-up scheduled would send the same rows a second time.
            ((Handler) handler.get(null)).removeCallbacksAndMessages(null);
        }
        for (Class<?> c : new Class<?>[]{RemoteConfig.class, PriorityManager.class, UpdateManager.class, EventBatcher.class, EventDatabase.class})
        {
            set(c, "instance", null);
        }
        for (String name : new String[]{"channel", "subChannel", "countryCode"})
        {
            set(ChannelHelper.class, name, "");
        }
        for (String name : new String[]{"firstLaunchTime", "firstServerTime", "lastServerTime", "launchNumber", "serverOffset"})
        {
            set(ChannelHelper.class, name, 0L);
        }
        set(ChannelHelper.class, "firstInstallVersion", 0);
        for (String name : new String[]{"basePostingFlag", "referrerClient", "referrerListener"})
        {
            set(ChannelHelper.class, name, null);
        }
    }

    /** Runs the main looper until the condition holds (background HTTP answers arrive there), 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }

    private static void set(Class<?> c, String name, Object value) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
