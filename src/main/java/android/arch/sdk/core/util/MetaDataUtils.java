package android.arch.sdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils
{
    /**
     * The version code of the installed app, 0 if it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getInstallVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * A string value of the application's manifest meta-data, or null when it is absent.
     */
    public static String getMetaData(Context context, String name)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(name))
            {
                return null;
            }
            Object value = info.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
