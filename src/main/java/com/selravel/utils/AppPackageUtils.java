package com.selravel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selravel.AppApplication;

/**
 * Package and version helpers.
 */
public class AppPackageUtils {

    /**
     * Returns the first install time (epoch millis) for this app. Returns 0 on failure.
     */
    public static long getFirstInstallTime(Context context) {
        // Stays 0 when the lookup throws, so callers cannot tell a failure from an epoch
        // timestamp.
        long firstInstallTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * Returns the current package name for the app context.
     */
    public static String getAppPackageName() {
        return AppApplication.getInstance().getPackageName();
    }

    /**
     * Checks whether a given package is installed.
     */
    public static boolean isInstalled(String pkg) {
        // A null name is answered without asking the PackageManager.
        if (pkg == null) return false;
        try {
            // Any lookup failure, not only NameNotFoundException, is reported as not installed.
            PackageInfo pi = AppApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            return pi != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the current app version name from PackageManager.
     */
    public static String getVersionName() {
        // Stays empty only when the lookup throws NameNotFoundException; a null versionName from
        // the package is returned as null.
        String versionName = "";
        try {
            PackageInfo info = AppApplication.getInstance().getPackageManager().getPackageInfo(
                    AppPackageUtils.getAppPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
