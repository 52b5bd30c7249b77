package com.selravel.kjv.playback;

/**
 * Callbacks for the stages of a single download.
 */
public interface DownloadCallback {
    void onDownloadStarted();
    void onDownloadProgress(int totalSize);
    void onDownloadFailed();
    void onDownloadFinished(String filePath);
}
