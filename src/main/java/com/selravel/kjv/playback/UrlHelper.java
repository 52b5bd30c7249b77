/*
 * Static helpers for download URLs and file names. The validators throw NullPointerException on
 * empty input and IllegalArgumentException on malformed input. isNetworkAvailable reports only
 * whether an active network exists.
 */
package com.selravel.kjv.playback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class UrlHelper {

    public static String extractFileName(String url, boolean full) {

        validateUrl(url);

        String[] firstArray = url.split( "/" );
        if(full){
            return firstArray[ firstArray.length -1 ];
        } else {
            String fn = firstArray[ firstArray.length - 1 ];
            String[] secondArray = fn.split( "\\." );
            return secondArray[0];
        }
    }

    public static void validateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("the url can't be null");
        }
        // The prefix check accepts https too.
        if (!url.startsWith("http"))
            throw new IllegalArgumentException("url error");
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Whether that network is actually connected is not checked.
        return activeNetworkInfo != null;
    }

    public static void validatePath(String path) {
        if (TextUtils.isEmpty( path )) {
            throw new NullPointerException("the path can't be null");
        }
    }

    public static void validateFileName(String fileName) {
        if (TextUtils.isEmpty( fileName )) {
            throw new NullPointerException("the fileName can't be null");
        }
        if (fileName.contains("/")) {
            throw new IllegalArgumentException("File name has illegal char '/'");
        }
    }

    /**
     * Returns the last segment with its extension.
     */
    public static String getFileName(String url) {
        return extractFileName(url, true);
    }
}
