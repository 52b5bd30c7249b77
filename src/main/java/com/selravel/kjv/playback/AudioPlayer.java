/*
 * Plays chapter audio for the current book and chapter through one shared MediaPlayer, and keeps
 * the on-screen notification, the play service and subscribers in step with it. A chapter already
 * saved on the device is prepared straight from its file; otherwise the URL goes through a caching
 * proxy that fills a cache file, which is later moved into the audio folder. Preparing, cache
 * clearing and download set-up run as messages 1, 2 and 3 on a background HandlerThread, so
 * initHandler must run before playUrl or removeTimeoutCallback. The fields bookIndex,
 * chapterIndex, playMode and mediaPlayer are shared by playback, notification and
 * chapter-navigation methods. Chapter changes restart PlayService through the ServiceConnection
 * given to setServiceConnection.
 */
package com.selravel.kjv.playback;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.selravel.AppApplication;
import com.selravel.kjv.audio.AudioIndex;
import com.selravel.kjv.audio.PlaybackFlag;
import com.selravel.kjv.audio.PlaybackOptions;
import com.selravel.kjv.audio.PlaybackProgress;
import com.selravel.kjv.audio.PlayService;
import com.selravel.kjv.read.listen.FloatBallManager;
import com.selravel.kjv.read.listen.ListenActivity;
import com.selravel.kjv.read.listen.ReadPositionEvent;
import com.selravel.kjv.read.settings.AudioFileUtils;
import com.selravel.kjv.video.VideoCacheFileNamer;
import com.selravel.manger.BibleManager;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.ToastUtils;
import com.selravel.utils.network.NetworkUtil;
import com.selravel.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * One shared instance receives audio-focus, cache-progress and download callbacks, so each of
 * those paths reads and changes the same player and chapter state.
 */
public class AudioPlayer implements CacheListener, PlaybackController.FocusListener, DownloadCallback {
    /**
     * Both notification builders and the channel created in buildNotification use this id, so they
     * all post into one channel.
     */
    public static String CHANNEL_ID = "bible";
    public static String CHANNEL_NAME = "bible_name";
    /**
     * Set true when playback gives up: no network, download timeout or a source that fails to open
     * or prepare. playUrl sets it back to false.
     */
    public static boolean playbackEnded;

    @Override
    public void onFocusLost() {
        // Passing false leaves the user-pause flag false, so onFocusGained will start playback
        // again when focus returns.
        if (isPlaying()) {
            togglePause(false);
        }
    }

    public ProgressListener progressListener;
    /**
     * Receives the play percentage from updateProgress (0 to 100 of the duration) and play/pause
     * changes from onPlayStateChanged.
     */
    public static interface ProgressListener {
        void onPercentChanged(int percent);

        void onPlayStateChanged(boolean isPlaying);
    }
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void onPlayStateChanged(boolean isPlaying) {
        if (this.progressListener != null) {
            this.progressListener.onPlayStateChanged(isPlaying);
        }
    }
    private static AudioPlayer instance;
    public Context getContext() {
        return AppApplication.getInstance().getApplicationContext();
    }

    /**
     * Lazily creates the single instance on first call; later calls return that same object, and
     * all player state lives on it.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * The saved base from the "audio_base_url" preference is joined to a pattern whose two slots
     * getAudioUrl fills with one-based book and chapter numbers.
     */
    private String getAudioUrlTemplate() {
        return SharedPrefs.getGlobalPrefs().getString("audio_base_url", "http://cdn.example/audio-bible/") + "kjv/%1$d/%2$d.mp3";
    }

    private MediaPlayer mediaPlayer;
    private ServiceConnection serviceConnection;
    private NotificationManager notificationManager;

    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews remoteViews;

    public Notification notification;
    private boolean preparing;
    /**
     * Millisecond offset where playback was paused or last seeked; togglePause seeks back to it on
     * resume unless it is 0. releasePlayer and stopPlayback reset it.
     */
    private int pausePosition= 0;
    private long lastClickTime = 0;

    /**
     * 0 moves through the whole Bible, 1 loops chapters within the current book, and 2 makes
     * playNextAuto replay the same chapter.
     */
    public int playMode = 0;
    public int getBookIndex() {
        return bookIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
    /**
     * Both indexes are zero-based; file names and URLs add one to the chapter (and URLs also to
     * the book) when building names.
     */
    private int bookIndex = 0;
    private int chapterIndex = 0;
    private Handler playerHandler;
    /**
     * Started once by initHandler, which guards on playerHandler being null, because starting a
     * HandlerThread a second time throws.
     */
    public HandlerThread playerThread = new HandlerThread("playerThread");
    private boolean downloading = false;
    private long downloadStartTime;
    /**
     * Set when a streamed download begins in message 3; downloadTimeout clears it when it ends
     * playback.
     */
    public boolean downloadPending = false;
    private HttpProxyCacheServer downloader;
    public static boolean serviceBound;
    public PlayService playService;

    /**
     * Matches by substring: true if any listed path contains this chapter's mp3 name. The
     * Portuguese or default folder listing is chosen by the current language. A null or empty
     * listing gives false.
     */
    public boolean isDownloaded() {
        if (LanguageHelper.isPortuguese()) {
            List<String> paths = AudioFileUtils.listPtFiles(AppApplication.getInstance().getApplicationContext());
            String name = getMp3FileName(bookIndex, chapterIndex);
            boolean downloaded = false;
            if (paths != null && paths.size() > 0) {
                for (String path : paths) {
                    if (path.contains(name)) {
                        downloaded = true;
                    }
                }
            }
            return downloaded;
        } else {
            List<String> paths = AudioFileUtils.listAudioFiles(AppApplication.getInstance().getApplicationContext());
            String name = getMp3FileName(bookIndex, chapterIndex);
            boolean downloaded = false;
            if (paths != null && paths.size() > 0) {
                for (String path : paths) {
                    if (path.contains(name)) {
                        downloaded = true;
                    }
                }
            }
            return downloaded;
        }
    }

    /**
     * Target path for the chapter's saved mp3 in the language-specific audio folder; it is read by
     * playUrl and written by onSuccess.
     */
    private String getAudioPath() {
        String path = "";
        if (LanguageHelper.isPortuguese()) {
            path = AudioFileUtils.getAudioPathPt(AppApplication.getInstance().getApplicationContext()) + File.separator + getMp3FileName(bookIndex, chapterIndex);
        } else {
            path = AudioFileUtils.getAudioPath(AppApplication.getInstance().getApplicationContext()) + File.separator + getMp3FileName(bookIndex, chapterIndex);
        }
        return path;
    }

    /**
     * Last buffer percentage passed to playerCallback: 0 when a download starts, 100 for a local
     * or fully cached file, or the live value from the buffering listener.
     */
    public int bufferPercent;
    /**
     * Delay before downloadTimeout fires after a stream download starts; it is static, so the
     * setting applies to every download.
     */
    public static long downloadTimeoutMillis = 30_000L;
    /**
     * Created when the singleton is constructed; progressUpdater reschedules itself on it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Millisecond offset applied once after the next prepare, then cleared; stopPlayback fills it
     * when pauseType is 1.
     */
    public long seekPosition;
    private PlayerCallback playerCallback;

    /**
     * Each new source gets a new MediaPlayer; the old one is stopped and released first. preparing
     * stays true until onPrepared finishes or the source fails, and releasePlayer relies on it.
     */
    private void resetMediaPlayer() {
        // The old player is stopped and released before replacement, so only one MediaPlayer holds
        // decoder resources at a time.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        preparing = true;
        // At the end of a chapter, playNextAuto picks the next chapter by playMode. The
        // notification is then shown as paused and progress is reset to 0 until the restarted
        // service plays again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextAuto();
                updatePlayNotification(false);
                updateProgress(0);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // bufferPercent is updated only while a PlayerCallback is set, so with no callback
                // it keeps its previous value.
                if (playerCallback != null) {
                    playerCallback.onBufferingUpdate(percent);
                    bufferPercent = percent;
                }
            }
        });
        // Returning true marks the error as handled, which by MediaPlayer's contract stops the
        // completion listener from firing. An error therefore does not move on to the next
        // chapter.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Start-up work is posted back onto the player thread so it runs in order with the
                // prepare and download messages handled there.
                playerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Playback starts only when the focus request returns 1 and a player still
                        // exists; in any other case this runnable returns with ready false and
                        // preparing still true.
                        if (playbackController == null || playbackController.requestFocus(AudioPlayer.this) != 1 || mediaPlayer == null) {
                            return;
                        }
                        ready = true;
                        AnalyticsTracker.logAudioBibleButton("PLay");
                        String title = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(bookIndex, chapterIndex);
                        // A PlaybackFlag(true) here pairs with the PlaybackFlag(false) posted by
                        // playUrl and message 1, marking the chapter as ready to play.
                        EventBus.getDefault().post(new PlaybackFlag(true));
                        buildNotification(title);
                        mediaPlayer.start();
                        playing = true;
                        // Starts the 100 ms progress loop; it has to come after playing starts,
                        // because the loop stops itself as soon as isPlaying is false.
                        progressUpdater.run();
                        EventBus.getDefault().post(new AudioIndex(1));
                        onPlayStateChanged(true);
                        updatePlayNotification(true);
                        // Only from this point may releasePlayer stop and release the player,
                        // because preparing is now false.
                        preparing = false;
                        FloatBallManager.getInstance(AppApplication.getInstance()).show();
                        // The seek runs after start so a position saved by stopPlayback(1) resumes
                        // mid-chapter; clearing it stops the next chapter from inheriting it.
                        if (AudioPlayer.this.seekPosition != 0) {
                            mediaPlayer.seekTo((int) seekPosition);
                            seekPosition = 0;
                        }
                    }
                });
            }
        });
    }

    private PlaybackController playbackController = new PlaybackController();

    /**
     * Tears down the current session: drops a pending download listener, gives up audio focus,
     * cancels the download timeout and queues a cache wipe. It releases the player only if it is
     * not still preparing.
     */
    public void releasePlayer() {
        pausePosition = 0;
        if (downloading && downloader != null) {
            downloading = false;
            downloader.unregisterCacheListener(this);
        }
        if (playbackController != null) {
            playbackController.abandonFocus();
        }
        if (playerHandler != null) {
            playerHandler.removeCallbacks(downloadTimeout);
            // Message 2 clears the video-cache folder on the player thread, so partly downloaded
            // chapters are discarded with the session.
            playerHandler.sendEmptyMessage(2);
        }
        // A player still being prepared is left alone and keeps running. The next resetMediaPlayer
        // or endFailedSource releases it.
        if (mediaPlayer != null && !preparing) {
            playing = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onFocusGained() {
        // When audio focus comes back, playback resumes, but only if the user did not pause it.
        if (!isPausedByUser() && !isPlaying()) {
            togglePause(false);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Notification refreshes are throttled to at most one per second, for example skipping a
        // call 800 ms after the last update. lastNotifyTime starts at 0, so the first call passes.
        if (System.currentTimeMillis() - lastNotifyTime <= 1_000L) return;
        if (notification == null || notificationManager == null || remoteViews == null) return;
        lastNotifyTime = System.currentTimeMillis();
        String progressLabel = AppApplication.getInstance().getApplicationContext().getResources().getText(R.string.down_text_1).toString();
        remoteViews.setTextViewText(R.id.tv_down_percent, progressLabel + " " + progress + "%");
        // Id 512 is shared by the play and download notifications, so each one replaces the other
        // in the shade.
        notificationManager.notify(512, notification);
    }

    @Override
    public void onCacheAvailable(File file, String url, int progress) {
        // Only a fully cached URL triggers the move; partial progress updates return without doing
        // anything.
        if (downloader != null && downloader.isCached(url)) {
            // The cache file is expected under the chapter's mp3 name, so moving it into the
            // language's audio folder makes isDownloaded true for later plays.
            String cacheName = VideoCacheFileNamer.getVideoCacheDir(getContext()).getAbsolutePath() + File.separator + getMp3FileName(bookIndex, chapterIndex);
            String targetName = "";
            if (LanguageHelper.isPortuguese()) {
                targetName = AudioFileUtils.getAudioPathPt(getContext()) + File.separator + getMp3FileName(bookIndex, chapterIndex);
            } else {
                targetName = AudioFileUtils.getAudioPath(getContext()) + File.separator + getMp3FileName(bookIndex, chapterIndex);
            }
            AudioFileUtils.renameFile(cacheName, targetName);
            // The logged duration is in whole seconds since the download started, for example
            // 45,600 ms gives 45. A start time of 0 logs 0.
            if (downloadStartTime == 0) {
                AnalyticsTracker.logTimeEvent("Bible页面-音频下载成功", 0);

            } else {
                AnalyticsTracker.logTimeEvent("Bible页面-音频下载成功", (System.currentTimeMillis() - downloadStartTime) / 1000);
            }
        }
    }

    @Override
    public void onFailed() {
        if (notificationManager != null) {
            notificationManager.cancel(512);
        }
        // Every file in the default audio listing whose path contains this chapter's mp3 name is
        // deleted, so a failed partial file is not later taken as downloaded.
        List<String> list = AudioFileUtils.listAudioFiles(AppApplication.getInstance().getApplicationContext());
        String name = String.format(getMp3FileName(bookIndex, chapterIndex));
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.contains(name)) {
                    AudioFileUtils.deleteFile(s);
                }
            }
        }
        // The toast tells a failed download apart from having no connection at all.
        ToastUtils.showStringRes(NetworkUtil.isConnected(AppApplication.getInstance().getApplicationContext()) ? R.string.down_failed : R.string.down_net_useless);
    }

    @Override
    public void onSuccess(String filePath) {
        // The finished ".abc" cache file for the chapter is renamed to the chapter's mp3 path,
        // then isDownloaded confirms the move before playback is restarted.
        AudioFileUtils.renameFile(AudioFileUtils.getVideoCachePath(getContext()) + File.separator + getChapterFileName(bookIndex, chapterIndex),
                getAudioPath());
        if (isDownloaded()) {
            updatePlayNotification(true);
            if (serviceConnection != null) {
                final Intent intent = new Intent(getContext(), PlayService.class);
                if (serviceBound) {
                    try {
                        getContext().unbindService(serviceConnection);
                    } catch (Exception ignored) {
                    }
                    serviceBound = false;
                }
                if (playService != null) {
                    playService.stopForeground(true);
                    playService.stopSelf();
                }
                // On Android O and later the service is started as a foreground service 200 ms
                // later on a fresh Handler, while the bind below happens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getContext().startForegroundService(intent);
                        }
                    }, 200);
                } else {
                    getContext().startService(intent);
                }
                try {
                    getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception exception) {
                }
            }
        } else if (notificationManager != null) {
            notificationManager.cancel(512);
        }
    }

    @Override
    public void onStart() {
        showDownloadNotification();
    }

    /**
     * Same naming as getMp3FileName but with an ".abc" extension. Book index 0, chapter index 2 of
     * a book named X gives "X-0-3.abc".
     */
    private String getChapterFileName(int bookIndex, int chapterIndex) {
        return BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getName() + "-" + bookIndex + "-" + (chapterIndex + 1) + ".abc";
    }

    /**
     * The book index stays zero-based and the chapter becomes one-based. Book index 0, chapter
     * index 2 of a book named X gives "X-0-3.mp3".
     */
    public String getMp3FileName(int bookIndex, int chapterIndex) {
        return BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getName() + "-" + bookIndex + "-" + (chapterIndex + 1) + ".mp3";
    }

    /**
     * False from playUrl until onPrepared starts playback; downloadTimeout stops playback only if
     * this is still false.
     */
    public boolean ready = false;

    /**
     * Creates the player thread and its message handler on the first call only. Later calls do
     * nothing.
     */
    public void initHandler() {
        if (playerHandler == null) {
            playerThread.start();
            playerHandler = new Handler(playerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message 1 prepares the data source that prepareSource already set. Any
                    // failure ends the source through endFailedSource.
                    if (msg.what == 1) {
                        if (mediaPlayer != null) {
                            try {
                                ready = false;
                                EventBus.getDefault().post(new PlaybackFlag(false));
                                // prepare() blocks until the source is ready, which is why it runs
                                // on playerThread rather than the calling thread. For a proxied
                                // stream this wait can be long.
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                                endFailedSource();
                            }
                        }
                    } else if (msg.what == 2) {
                        // Message 2 removes every file under the video-cache folder.
                        String cache_path = VideoCacheFileNamer.getVideoCacheDir(getContext()).getAbsolutePath();
                        File f = new File(cache_path);
                        if (f.exists()) {
                            deleteRecursively(f);
                        }
                    } else if (msg.what == 3) {
                        // Message 3 carries the remote URL in msg.obj and ends in prepareSource
                        // unless the device is offline.
                        String url = (String) msg.obj;
                        downloading = true;
                        downloader = AppApplication.getDownloader();
                        // The proxy gives back an address the MediaPlayer can read while the proxy
                        // downloads and caches the remote file.
                        String path = downloader.getProxyUrl(url);
                        // Not yet fully downloaded: start the download and arm downloadTimeout,
                        // which ends playback if onPrepared has not set ready within
                        // downloadTimeoutMillis (30 seconds by default).
                        if (!downloader.isCached(url)) {
                            if (NetworkUtil.isConnected(AppApplication.getInstance().getApplicationContext())) {
                                if (playerCallback != null) {
                                    playerCallback.onBufferingUpdate(0);
                                    bufferPercent = 0;
                                }
                                downloader.registerCacheListener(AudioPlayer.this, url);
                                downloadStartTime = System.currentTimeMillis();
                                downloadPending = true;
                                playerHandler.postDelayed(downloadTimeout, downloadTimeoutMillis);
                            } else {
                                ToastUtils.showStringRes(R.string.down_net_useless);
                                if (playerCallback != null) {
                                    playerCallback.onStop();
                                    updatePlayNotification(false);
                                    bufferPercent = 0;
                                    playbackEnded = true;
                                    if (playerCallback != null) {
                                        playerCallback.onBufferingUpdate(0);
                                    }
                                    if (serviceBound) {
                                        try {
                                            getContext().unbindService(serviceConnection);
                                        } catch (Exception ignored) {
                                        }
                                        serviceBound = false;
                                    }
                                    if (playService != null) {
                                        playService.stopSelf();
                                    }
                                }
                                // Returning here skips prepareSource, so no MediaPlayer is created
                                // for this chapter.
                                return true;
                            }
                        } else {
                            // Already cached, so buffering is reported as complete before
                            // preparing.
                            if (playerCallback != null) {
                                playerCallback.onBufferingUpdate(100);
                                bufferPercent = 100;
                            }
                        }
                        prepareSource(path);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * playerHandler must already exist through initHandler, or this call throws.
     */
    public void removeTimeoutCallback() {
        playerHandler.removeCallbacks(downloadTimeout);
    }

    /**
     * Sets the source on a fresh player and queues message 1 for the prepare. If no handler
     * exists, the source is set but never prepared.
     */
    private void prepareSource(String path) {
        resetMediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            if (playerHandler != null) {
                playerHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            endFailedSource();
        }
    }

    /**
     * A source that cannot be opened or prepared ends playback: the player is released, the screen
     * is told, and play starts the service again.
     */
    private void endFailedSource() {
        // Clearing preparing here matters because releasePlayer skips any player still marked as
        // preparing.
        preparing = false;
        playbackEnded = true;
        mediaPlayer.release();
        mediaPlayer = null;
        if (playerCallback != null) {
            playerCallback.onStop();
        }
    }

    public int getPausePosition() {
        return pausePosition;
    }

    public boolean playing = false;
    /**
     * While the player is playing it reports the position and reposts itself every 100 ms on
     * mainHandler. Once playback stops, the next run ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (getInstance().isPlaying()) {
                updateProgress(getInstance().getCurrentPosition());
                mainHandler.postDelayed(progressUpdater, 100);
            }
        }
    };
    /**
     * Fires downloadTimeoutMillis after a stream download starts. If onPrepared has set ready by
     * then, it does nothing; otherwise it ends the session much like the offline branch of message
     * 3.
     */
    private Runnable downloadTimeout = new Runnable() {
        @Override
        public void run() {
            if (!ready && playerCallback != null) {
                playerCallback.onStop();
                downloadPending = false;
                updatePlayNotification(false);
                playbackEnded = true;
                if (serviceBound) {
                    try {
                        getContext().unbindService(serviceConnection);
                    } catch (Exception ignored) {
                    }
                    serviceBound = false;
                }
                if (playService != null) {
                    playService.stopSelf();
                }
            }
        }
    };

    /**
     * The percent uses integer maths, for example a position of 30,000 ms of 120,000 ms gives 25.
     * It is skipped when getDuration returns 0, while the PlayerCallback still gets the raw
     * position and duration.
     */
    private void updateProgress(long currentPosition) {
        if (this.progressListener != null) {
            long duration = getDuration();
            if (duration > 0) {
                this.progressListener.onPercentChanged((int) ((100 * currentPosition) / duration));
            }
        }
        if (this.playerCallback != null) {
            PlaybackProgress progress = new PlaybackProgress();
            progress.setDuration(getInstance().getDuration());
            progress.setPosition(currentPosition);
            playerCallback.onProgress(progress);
        }
    }

    /**
     * Plays the current chapter. A downloaded file is prepared right away on the calling thread
     * and audioUrl is ignored; otherwise the URL goes to the player thread as message 3.
     */
    public void playUrl(String audioUrl) {
        EventBus.getDefault().post(new PlaybackFlag(false));
        ready = false;
        playbackEnded = false;
        // The notification is shown as paused until onPrepared switches it to playing.
        updatePlayNotification(false);
        if (isDownloaded()) {
            String audioSource = getAudioPath();
            if (playerCallback != null) {
                playerCallback.onBufferingUpdate(100);
                bufferPercent = 100;
            }
            prepareSource(audioSource);
        } else {
            Message message = Message.obtain();
            message.obj = audioUrl;
            message.what = 3;
            playerHandler.sendMessage(message);
        }
    }

    /**
     * Both numbers are one-based, so book index 0 and chapter index 2 fill the pattern's slots
     * with 1 and 3.
     */
    public String getAudioUrl() {
        return String.format(getAudioUrlTemplate(), Integer.valueOf(bookIndex + 1), Integer.valueOf(chapterIndex + 1));
    }

    /**
     * Built by joining strings rather than from the template: book index 4, chapter index 0 gives
     * the base followed by "jfa/5/1.mp3".
     */
    public String getJfaAudioUrl() {
        return SharedPrefs.getGlobalPrefs().getString("audio_base_url", "http://cdn.example/audio-bible/") + "jfa/" + (bookIndex + 1) + "/" + (chapterIndex + 1) + ".mp3";
    }

    /**
     * Records the chapter to play in the fields and in preferences; it starts no playback.
     */
    public void saveChapterPosition(int bookIndex, int chapterIndex) {
        this.bookIndex = bookIndex;
        this.chapterIndex = chapterIndex;
        SharedPrefs.getInstance().putInt("play_book_index", bookIndex);
        SharedPrefs.getInstance().putInt("play_chapter_index", chapterIndex);
    }

    /**
     * Rebuilds the playback notification each call. The builder is reused, but the RemoteViews are
     * made fresh, and the result is both stored in the notification field and posted under id 512.
     */
    public Notification buildNotification(String title) {
        notificationManager = (NotificationManager) getContext().getSystemService("notification");
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getContext(), CHANNEL_ID);
        }
        // Each button uses its own request code (0 to 3, and 4 for the activity), so the
        // PendingIntents stay separate instead of replacing one another; FLAG_UPDATE_CURRENT
        // refreshes their extras.
        PendingIntent intentClose = PendingIntent.getBroadcast(getContext(), 0, new Intent("close"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent intentLast = PendingIntent.getBroadcast(getContext(), 1, new Intent("last"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent intentNext = PendingIntent.getBroadcast(getContext(), 2, new Intent("next"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent intentPlay = PendingIntent.getBroadcast(getContext(), 3, new Intent("play"), PendingIntent.FLAG_UPDATE_CURRENT);
        Intent activityIntent = new Intent(AppApplication.getInstance().getApplicationContext(), ListenActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("turn_channel", 1);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(getContext(), 4, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.audio_view);
        remoteViews.setTextViewText(R.id.tv_name, title);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, intentClose);
        remoteViews.setOnClickPendingIntent(R.id.iv_last, intentLast);
        remoteViews.setOnClickPendingIntent(R.id.iv_play, intentPlay);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, intentNext);
        remoteViews.setOnClickPendingIntent(R.id.layout_content, activityPendingIntent);
        // From Android O a notification needs a channel. Creating the channel again with the same
        // id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        notification = notificationBuilder.setSmallIcon(R.drawable.ico_small_lunacher).setContent(remoteViews).build();
        // FLAG_NO_CLEAR keeps the notification from being swiped or cleared away; it is removed
        // through cancel(512).
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(512, notification);
        return notification;
    }

    /**
     * Called from onStart. It swaps the shared remoteViews and notification for a
     * download-progress layout at 0%, which onProgress then updates.
     */
    private void showDownloadNotification() {
        String progressLabel = getContext().getResources().getText(R.string.down_text_1).toString();
        notificationManager = (NotificationManager) getContext().getSystemService("notification");
        remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.audio_view_dialog);
        remoteViews.setTextViewText(R.id.tv_name, BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(bookIndex, chapterIndex));
        remoteViews.setTextViewText(R.id.tv_down_percent, progressLabel + " " + "0%");
        notification = new NotificationCompat.Builder(getContext(), CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).setContent(remoteViews).build();
        // Plain assignment replaces any flags the builder set, keeping only ongoing and no-clear.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(512, notification);
    }

    private long lastNotifyTime;

    /**
     * Builds a fresh playback notification, then sets the play button icon from the playing state
     * and posts it again. It returns the notification built by buildNotification.
     */
    public Notification updatePlayNotification(boolean playing) {
        String title = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(bookIndex, chapterIndex);
        Notification notification = buildNotification(title);
        if (notificationManager != null && this.notification != null && remoteViews != null) {
            if (playing) {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ico_w_play_play);
            } else {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ico_w_play_pause);
            }
            notificationManager.notify(512, this.notification);
        }

        return notification;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Ends the session for the user: unbinds and stops the service, removes the notification and
     * the floating ball, and tells listeners playback stopped. The MediaPlayer itself is not
     * released here.
     */
    public void stopPlayback(int pauseType) {
        FloatBallManager.closedByUser = false;
        playing = false;
        // pauseType 1 saves the current position so the next onPrepared resumes there; any other
        // value starts the next play from the beginning.
        seekPosition = pauseType == 1 ? getCurrentPosition() : 0;
        pausePosition = 0;
        if (serviceBound) {
            try {
                getContext().getApplicationContext().unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceBound = false;
        }
        if (ListenActivity.notifyIntent != null) {
            getContext().stopService(ListenActivity.notifyIntent);
        }
        if (playService != null) {
            playService.stopSelf();
        }
        if (notificationManager != null && notification != null) {
            notificationManager.cancel(512);
        }
        FloatBallManager.getInstance(AppApplication.getInstance().getApplicationContext()).hide();
        EventBus.getDefault().post(new AudioIndex(3));
        onPlayStateChanged(false);
    }

    /**
     * Percent maps to milliseconds by integer maths, for example 25 of a 200,000 ms chapter gives
     * 50,000. Nothing happens while the duration reads as 0.
     */
    public void seekToPercent(int percent) {
        long position = getDuration() * percent / 100L;
        if (mediaPlayer != null && getDuration() > 0L) {
            pausePosition = (int) position;
            mediaPlayer.seekTo(pausePosition);
            updateProgress(position);
        }
    }

    /**
     * Flips between pause and play on the existing player. The argument is stored only when
     * pausing and is later read by isPausedByUser.
     */
    public void togglePause(boolean pausedByUser) {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            this.paused = pausedByUser;
            mediaPlayer.pause();
            // The position is saved after pause so the resume branch can seek back to it.
            pausePosition = mediaPlayer.getCurrentPosition();
            EventBus.getDefault().post(new AudioIndex(2));
            updatePlayNotification(false);
            onPlayStateChanged(false);
        } else {
            mediaPlayer.start();
            // The seek comes after start. A position of 0 skips the seek and the player resumes
            // from where it stopped.
            if (pausePosition != 0) {
                mediaPlayer.seekTo(pausePosition);
            }
            if (playbackController != null) {
                playbackController.requestFocus(this);
            }
            EventBus.getDefault().post(new AudioIndex(1));
            updatePlayNotification(true);
            onPlayStateChanged(true);
            progressUpdater.run();
        }
    }

    /**
     * Walks the tree depth-first and deletes only files, so the folders themselves stay in place.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File item : files) {
                    deleteRecursively(item);
                }
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The connection and service are kept for later rebinds in onSuccess, chapter changes and
     * restartService; a null connection stops those methods from restarting the service.
     */
    public void setServiceConnection(ServiceConnection serviceConnection, PlayService playService) {
        this.serviceConnection = serviceConnection;
        this.playService = playService;
    }

    /**
     * Keeps the activity's window awake while set; allowScreenOff removes the same flag.
     */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Returns true when called again within one second of the last accepted call.
    public boolean isFastClick() {
        // A call accepted here resets the one-second window, while rejected calls leave it where
        // it is.
        if (System.currentTimeMillis() - lastClickTime >= 1000L) {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    /**
     * Unbinds and stops the current service, then starts and binds it again so playback picks up
     * the saved chapter.
     */
    public void restartService() {
        if (serviceBound) {
            try {
                getContext().getApplicationContext().unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            serviceBound = false;
        }
        if (AudioPlayer.getInstance().playService != null) {
            AudioPlayer.getInstance().playService.stopSelf();
        }
        final Intent intent = new Intent(getContext().getApplicationContext(), PlayService.class);
        // From Android O the start is delayed 200 ms, while the bind below runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getContext().getApplicationContext().startForegroundService(intent);
                }
            }, 200);
        } else {
            getContext().getApplicationContext().startService(intent);
        }
        try {
            getContext().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception exception) {
        }
    }

    private boolean paused = false;

    /**
     * While audio is playing this returns false whatever was stored, so it reports only a pause
     * the user made.
     */
    public boolean isPausedByUser() {
        if (isPlaying()) {
            return false;
        }
        return paused;
    }

    /**
     * Steps back one chapter, wrapping by setting an index to the size and then decrementing. In
     * mode 1 chapter 0 becomes the book's last chapter. In other modes, at book 0 chapter 0,
     * bookIndex first becomes the book count and drops by one, so a 66-book list lands on book 65
     * and its last chapter.
     */
    public void previousChapter() {
        if (playMode == 1) {
            if (chapterIndex - 1 < 0) {
                chapterIndex = BibleManager.getInstance(getContext()).getBook(bookIndex).getChapters().size();
            }
        } else {
            if (chapterIndex - 1 < 0) {
                if (bookIndex - 1 < 0) {
                    bookIndex = BibleManager.getInstance(getContext()).getAllBooks().size();
                }
                bookIndex--;
                chapterIndex = BibleManager.getInstance(getContext()).getBook(bookIndex).getChapters().size();
            }
        }
        chapterIndex--;
        SharedPrefs.getInstance().putInt("play_book_index", bookIndex);
        SharedPrefs.getInstance().putInt("play_chapter_index", chapterIndex);
        EventBus.getDefault().post(new ReadPositionEvent(bookIndex, chapterIndex));
        // The -1 marks a backward step; nextChapter and playNextAuto post 1.
        EventBus.getDefault().post(new PlaybackOptions(false, -1));
        if (serviceConnection != null) {
            updatePlayNotification(true);
            if (serviceBound) {
                try {
                    getContext().unbindService(serviceConnection);
                } catch (Exception ignored) {
                }
                serviceBound = false;
            }
            if (playService != null) {
                playService.stopSelf();
            }
            final Intent intent = new Intent(getContext(), PlayService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getContext().startForegroundService(intent);
                    }
                }, 200);
            } else {
                getContext().startService(intent);
            }
            try {
                getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Steps forward one chapter. Mode 1 wraps to chapter 0 of the same book; other modes move to
     * the next book and after the last chapter of the last book go back to book 0, chapter 0.
     */
    public void nextChapter() {
        if (playMode == 1) {
            if (BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getChapters().size() > (chapterIndex + 1)) {
                chapterIndex++;
            } else {
                chapterIndex = 0;
            }
        } else {
            if (BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getChapters().size() > (chapterIndex + 1)) {
                chapterIndex++;
            } else if (bookIndex + 1 < BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBible().getBooks().size()) {
                bookIndex++;
                chapterIndex = 0;
            } else {
                bookIndex = 0;
                chapterIndex = 0;
            }
        }
        EventBus.getDefault().post(new ReadPositionEvent(bookIndex, chapterIndex));
        SharedPrefs.getInstance().putInt("play_book_index", bookIndex);
        SharedPrefs.getInstance().putInt("play_chapter_index", chapterIndex);
        EventBus.getDefault().post(new PlaybackOptions(false, 1));
        if (serviceConnection != null) {
            updatePlayNotification(true);
            restartService();
        }
    }

    // Mode 2 replays the current chapter, mode 1 loops within the current book.
    public void playNextAuto() {
        // Any mode other than 2 first moves the indexes, saves them and informs subscribers; mode
        // 2 keeps the indexes and goes straight to the restart below.
        if (playMode != 2) {
            if (playMode == 1) {
                if (BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getChapters().size() > (chapterIndex + 1)) {
                    chapterIndex++;
                } else {
                    chapterIndex = 0;
                }
                SharedPrefs.getInstance().putInt("play_book_index", bookIndex);
                SharedPrefs.getInstance().putInt("play_chapter_index", chapterIndex);
                EventBus.getDefault().post(new ReadPositionEvent(bookIndex,chapterIndex));
                EventBus.getDefault().post(new PlaybackOptions(false, 1));
                // Without a service connection only the new position is recorded and published;
                // nothing is restarted.
                if (serviceConnection == null) {
                    return;
                }
            } else {
                if (BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getChapters().size() > (chapterIndex + 1)) {
                    chapterIndex++;
                } else {
                    if (bookIndex + 1 < BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBible().getBooks().size()) {
                        bookIndex++;
                        chapterIndex = 0;
                    } else {
                        bookIndex = 0;
                        chapterIndex = 0;
                    }
                }
                EventBus.getDefault().post(new ReadPositionEvent(bookIndex, chapterIndex));
                SharedPrefs.getInstance().putInt("play_book_index", bookIndex);
                SharedPrefs.getInstance().putInt("play_chapter_index", chapterIndex);
                EventBus.getDefault().post(new PlaybackOptions(false, 1));
                if (serviceConnection == null) {
                    return;
                }
            }
        }
        // Reached in mode 2 and after a chapter step with a connection set; restarting the service
        // is what starts the next chapter playing.
        updatePlayNotification(true);
        restartService();
    }

    /**
     * Exceptions from the player, such as when it is in an invalid state, are swallowed and
     * reported as not playing.
     */
    public boolean isPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public long getDuration() {
        try {
            // Durations over 1,800,000 ms (30 minutes) are reported as 0, as are missing players
            // and player errors, so percent-based seeking and progress are skipped for them.
            if (mediaPlayer != null && mediaPlayer.getDuration() <= 1_800_000) {
                return mediaPlayer.getDuration();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * A missing player or an exception from it gives position 0.
     */
    private long getCurrentPosition() {
        try {
            if (mediaPlayer == null) {
                return 0;
            }
            return mediaPlayer.getCurrentPosition();
        } catch (Exception ignored) {
        }
        return 0;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    /**
     * Set through setPlayerCallback. onStop is called when a session ends for failure, timeout or
     * no network; onBufferingUpdate gets 0 to 100; onProgress gets a position and duration in
     * milliseconds.
     */
    public interface PlayerCallback {
        void onStop();

        void onBufferingUpdate(int percent);

        void onProgress(PlaybackProgress progress);
    }
}
