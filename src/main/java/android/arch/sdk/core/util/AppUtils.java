/*
 * Static checks on the device and host app: network connectivity, whether the host app is enabled,
 * and whether another package is installed. Each check answers false on a null or missing input
 * rather than reporting an error.
 */
package android.arch.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class AppUtils
{
    public static boolean isNetworkAvailable(Context context)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager or no active network counts as offline. Any exception, such as a
            // SecurityException when the network-state permission is missing, also gives false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Whether the host application is enabled (ApplicationInfo.enabled); a disabled app sends
     * nothing.
     */
    public static boolean isEnabled(Context context)
    {
        return context != null && context.getApplicationInfo() != null && context.getApplicationInfo().enabled;
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        if (context == null || TextUtils.isEmpty(packageName))
        {
            return false;
        }
        try
        {
            // Flags 0 asks only for basic package info. NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
