/*
 * Decompresses one GZIP-compressed asset into a file by streaming it through GZIPInputStream in 1
 * KB chunks.
 */
package com.selravel.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Utility for extracting a GZIP-compressed asset into a target file.
 *
 * Reads from assets through GZIPInputStream and writes to the provided target path.
 */
public class GzipAssetExtractor {

    public static void extractGzipAsset(Context context, String assetPath, File targetFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        GZIPInputStream gzipIn = null;
        try {
            is = context.getAssets().open(assetPath);
            gzipIn = new GZIPInputStream(is);
            fos = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzipIn.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or corrupt data, is only reported to
            // Crashlytics, so the caller gets no signal and the target file may be partly written.
            com.crashlytics.android.Crashlytics.logException(e);
        } finally {
            // Closes in reverse order of opening; a failed close is only printed, so the remaining
            // streams still get closed.
            closeQuietly(gzipIn);
            closeQuietly(fos);
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
