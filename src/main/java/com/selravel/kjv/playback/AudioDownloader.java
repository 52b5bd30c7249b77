/*
 * Downloads one audio file over HTTP into a directory as a process-wide singleton, reporting
 * start, progress, success and failure to a DownloadCallback. Callers chain setUrl, setSavePath
 * and an optional setFileName, then call start or setDelay, which run a DownloadTask on the
 * calling thread until the transfer ends. A nonzero delay first reports a small fake progress
 * share and scales byte progress to fill the rest; cancellation is a task flag checked at several
 * points.
 */
package com.selravel.kjv.playback;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.selravel.AppApplication;
import com.selravel.utils.AnalyticsTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class AudioDownloader {
    public String threadName = null;
    private static AudioDownloader instance;
    private DownloadCallback listener;
    private String url;
    private String savePath;
    private String fileName;
    private DownloadTask task;

    private DownloadHandler handler = new DownloadHandler();
    private boolean downloading;
    /**
     * Milliseconds spent on the fake progress before the transfer; 0 skips that phase.
     */
    private long delay;
    private long lastStartTime = 0;
    private int attempts = 0;

    private AudioDownloader() {
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so two first
     * callers don't both create one.
     */
    public static AudioDownloader getInstance() {
        if (null == instance) {
            synchronized (AudioDownloader.class) {
                if (null == instance) {
                    instance = new AudioDownloader();
                }
            }
        }
        return instance;
    }

    public AudioDownloader setListener(DownloadCallback l) {
        listener = l;
        return instance;
    }

    public AudioDownloader setUrl(String url) {
        UrlHelper.validateUrl(url);
        this.url = url;
        return instance;
    }

    /**
     * Stores the delay and immediately starts a download with it, so url and savePath are expected
     * to be set already.
     */
    public void setDelay(long mDelay) {
        delay = mDelay;
        start();
    }

    public AudioDownloader setSavePath(String path) {
        UrlHelper.validatePath(path);
        this.savePath = path;
        return instance;
    }

    /**
     * Marks any previous task cancelled, replaces it and runs the new one synchronously; run
     * returns only once the download has finished, failed or been cancelled.
     */
    public void start() {
        if (null == task) {
            task = new DownloadTask();
        } else {
            task.setCancelled(true);
            task = null;
            task = new DownloadTask();
        }
        task.run();
    }

    public AudioDownloader setFileName(String fileName) {
        this.fileName = fileName;
        UrlHelper.validateFileName(fileName);
        return instance;
    }

    /**
     * Cancels the current task through its flag and clears the target, so the next download needs
     * fresh setter calls; the listener and delay are kept.
     */
    public void reset() {
        if (null != task) {
            task.setCancelled(true);
            task = null;
        }
        savePath = null;
        url = null;
        fileName = null;
        downloading = false;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public class DownloadTask implements Runnable {
        /**
         * Polled during the fake phase, before connecting and before writing each chunk read.
         */
        boolean cancelled;

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            threadName = Thread.currentThread().getName();
            downloading = true;
            if (null == fileName) {
                fileName = UrlHelper.getFileName(url);
            }
            // Without a network the attempt fails at once with onFailed, and onStart is never
            // sent.
            if (!UrlHelper.isNetworkAvailable(AppApplication.getInstance().getApplicationContext())) {
                downloading = false;
                if (instance.listener != null) instance.listener.onFailed();
                return;
            } else {
                if (instance.listener != null) instance.listener.onStart();
            }
            downloading = true;
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            int reservedPercent = 0;
            // Fake phase: reservedPercent is 10 to 19, and two steps report half then all of it,
            // each followed by sleeping half the delay. For 14 and a 2000 ms delay: report 7, wait
            // 1000 ms, report 14, wait 1000 ms.
            if (0 != delay) {
                try {
                    reservedPercent = 10 + new Random().nextInt(10);
                    for (int i = 0; i < 2; i++) {
                        if (handler != null) {
                            if (cancelled) break;
                            if (instance.listener != null)
                                instance.listener.onProgress((int) (reservedPercent * (0.5f + 0.5f * i)));
                            Thread.sleep(delay / 2);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Interruption discards the fake share, so real progress is then mapped to
                    // 0..100 unscaled.
                    reservedPercent = 0;
                }
            }
            try {
                if (cancelled) {
                    return;
                }
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestProperty("User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                conn.setConnectTimeout(10000);
                is = conn.getInputStream();
                long totalSize = -1;
                // savePath is treated as a directory and created with its parents if absent; the
                // file inside it is overwritten.
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File targetFile = new File(file + File.separator + fileName);
                fos = new FileOutputStream(targetFile);

                // From API 24 the long content length is read directly; earlier, the header is
                // parsed, and a missing or bad header leaves totalSize at -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    totalSize = conn.getContentLengthLong();
                } else {
                    String contentLength = conn.getHeaderField("content-length");
                    try {
                        totalSize = Long.parseLong(contentLength);
                    } catch (Exception ignored) {
                    }
                }
                // Stretch the size so the progress already reported before the transfer fits into 100%
                if (-1 != totalSize) {
                    // Example: 860000 bytes with reservedPercent 14 gives 860000 / 86 * 100 =
                    // 1000000, so the last chunk reports 14 + 100 * 860000 / 1000000 = 100.
                    totalSize = (long) ((float) totalSize / (100 - reservedPercent) * 100);
                }
                long totalRead = 0;
                byte[] buffer = new byte[1024];
                int len;
                // Each chunk is counted, reported and then written; with an unknown size no
                // progress is sent during the transfer.
                while ((len = is.read(buffer)) != -1) {
                    if (cancelled) break;
                    totalRead += len;
                    if (-1 != totalSize) {
                        if (handler != null) {
                            int progress = (int) (reservedPercent + 100 * totalRead / totalSize);
                            if (instance.listener != null) {
                                instance.listener.onProgress(progress);
                            }
                        }
                    }
                    fos.write(buffer, 0, len);
                }
                // A cancelled transfer deletes the partial file and sends no callback.
                if (cancelled) {
                    if (targetFile.exists()){
                        targetFile.delete();
                    }
                } else {
                    if (targetFile.exists()) {
                        downloading = false;
                        if (instance.listener != null) {
                            instance.listener.onSuccess(savePath + File.separator + fileName);
                        }
                    } else {
                        downloading = false;
                        if (instance.listener != null) instance.listener.onFailed();
                    }
                }
            } catch (Exception e) {
                // Any failure while connecting, opening the file or transferring, including a null
                // savePath or a malformed url, ends in onFailed.
                downloading = false;
                if (instance.listener != null) instance.listener.onFailed();
            } finally {
                // Cleanup runs on every path, including the early return for cancellation; close
                // errors are only printed.
                if (conn != null) {
                    conn.disconnect();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Maps message codes to listener calls: 0 start, 1 success with a String path, 2 progress with
     * an Integer, -1 failure; other codes are ignored.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<AudioDownloader> owner;

        @Override
        public void handleMessage(Message message) {
            AudioDownloader downloader = owner.get();
            if (downloader != null && null != downloader.listener && downloader.task != null) {
                switch (message.what) {
                    case 1:
                        if (message.obj instanceof String) {
                            downloader.listener.onSuccess((String) message.obj);
                        }
                        break;
                    case 2:
                        if (message.obj != null) {
                            int progress = (int) message.obj;
                            downloader.listener.onProgress(progress);
                        }
                        break;
                    case 0:
                        // Besides notifying the listener, a start logs one analytics event in its
                        // own session and records lastStartTime.
                        downloader.listener.onStart();
                        AnalyticsTracker.startAnalyticsSession(AppApplication.getInstance().
                                getApplicationContext());
                        AnalyticsTracker.logEvent("download页面-音频下载开始");
                        AnalyticsTracker.endAnalyticsSession(AppApplication.getInstance().
                                getApplicationContext());
                        downloader.lastStartTime = System.currentTimeMillis();
                        break;
                    case -1:
                        downloader.listener.onFailed();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
