/*
 * Wraps one private SharedPreferences file behind a process-wide singleton tied to the application
 * context, with typed put and get pairs. Each put opens its own editor and finishes with apply, so
 * the value is in memory at once and reaches disk later. A get right after a put in the same
 * process therefore already sees the new value.
 */
package android.arch.sdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store (one SharedPreferences file), kept apart from the app's prefs.
 */
public class PrefsStore
{
    private static PrefsStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PrefsStore(Context context)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences("arch_sdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * One store per application context.
     */
    public static synchronized PrefsStore getInstance(Context context)
    {
        // Falls back to the given context when it has no application context. The cached store is
        // replaced only when that resolved context differs, so callers passing different
        // Activities share one instance.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
        {
            instance = new PrefsStore(app);
        }

        return instance;
    }

    public void put(String key, int value)
    {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value)
    {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, String value)
    {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue)
    {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue)
    {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs.getBoolean(key, defValue);
    }

    public boolean contains(String key)
    {
        return prefs.contains(key);
    }
}
