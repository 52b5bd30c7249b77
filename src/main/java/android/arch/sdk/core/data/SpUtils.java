/*
 * Keeps static typed access to one private SharedPreferences file. init stores the handle in a
 * static field that every get and put reads, so calling either before init throws
 * NullPointerException.
 */
package android.arch.sdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static store for the ad priority cache, in its own SharedPreferences file. init must run first.
 */
public class SpUtils
{
    private static SharedPreferences prefs;

    public static void init(Context context)
    {
        // A second init replaces the handle with another one for the same file name, so repeat
        // calls are harmless.
        prefs = context.getApplicationContext().getSharedPreferences("arch_sdk_priority", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    public static long getLong(String key, long defValue)
    {
        return prefs.getLong(key, defValue);
    }

    public static void put(String key, String value)
    {
        prefs.edit().putString(key, value).apply();
    }

    public static void put(String key, long value)
    {
        prefs.edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }
}
