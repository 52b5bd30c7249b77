/*
 * Receives a download's start, progress, failure and saved file path.
 */
package com.selravel.kjv.playback;

public interface DownloadCallback {
    void onStart();
    void onProgress(int progress);
    void onFailed();
    void onSuccess(String filePath);
}
