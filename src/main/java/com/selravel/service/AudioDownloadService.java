/*
 * Downloads Bible chapter audio in the background, one file at a time. onStartCommand stamps each
 * requested chapter with the language, appends the chapters to the static downloadQueue and posts
 * a DownloadQueueEvent; onHandleIntent then starts downloadChain at index -1. downloadChain hands
 * the next chapter to the shared AudioDownloader. Its success and failure callbacks each post a
 * Setting state event, remove the chapter from downloadQueue and recurse with the next index. The
 * static stopped flag halts the chain between files, and onDestroy empties the queue and resets
 * any running download.
 */
package com.selravel.service;

import android.app.IntentService;
import android.content.Intent;

import com.selravel.AppApplication;
import com.selravel.kjv.playback.AudioDownloader;
import com.selravel.kjv.playback.DownloadCallback;
import com.selravel.kjv.read.settings.AudioFileUtils;
import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.AudioParamBean;
import com.selravel.mode.bean.DownloadQueueEvent;
import com.selravel.mode.bean.Setting;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.ToastUtils;
import com.selravel.utils.network.NetworkUtil;
import com.selravel.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class AudioDownloadService extends IntentService {

    /**
     * Chapters waiting or in progress, shared as a static list. onStartCommand adds entries, the
     * download callbacks remove them one at a time, and onDestroy clears the list.
     */
    public static List<AudioParamBean> downloadQueue = new ArrayList<>();

    /**
     * Set when a download starts and read on success to log the elapsed seconds; 0 means no start
     * was recorded.
     */
    public long downloadStartTime = 0;

    /**
     * Appends book and chapter slots to the stored base URL, or to the default when none is
     * stored. For example, book slot 1 and chapter 3 give the base followed by "kjv/1/3.mp3".
     */
    private String getUrlTemplate() {
        return SharedPrefs.getGlobalPrefs().getString("audio_base_url", "http://audio-cdn.example/audio-bible/") + "kjv/%1$d/%2$d.mp3";
    }
    /**
     * Checked at each step of downloadChain; once it is true, no further file is started.
     */
    public static boolean stopped;


    public AudioDownloadService() {
        super("audio_down_service");
    }

    /**
     * Works on queue position index + 1, so callers start at -1. It returns when that position
     * equals the queue size, meaning the previous item was the last. If the downloader is already
     * busy, nothing is started for this position and the chain ends there. Each callback recurses
     * with index + 1, so the files are handled strictly in order, one after another.
     */
    private void downloadChain(final List<AudioParamBean> queue, final int index, final String language) {

        if (stopped) {return;}
        if (index + 1 == queue.size())    {
            return;
        } else {
            if (!AudioDownloader.getInstance().isDownloading()) {
                AudioDownloader
                        .getInstance()
                        .setUrl(getDownloadUrl(queue.get(index + 1).getBookIndex(),queue.get(index + 1).getChapterNumber(),language))
                        .setSavePath(AudioFileUtils.getVideoCachePath(getApplicationContext()))
                        .setFileName(getFileName(queue.get(index + 1).getBookIndex(),queue.get(index + 1).getChapterNumber()))
                        .setListener(new DownloadCallback() {

                            @Override
                            public void onStart() {
                                // The Setting event's state is 2 on start, 3 on success and 0 on
                                // failure.
                                Setting setting = new Setting();
                                setting.setBookIndex(queue.get(index + 1).getBookIndex());
                                setting.setChapterNumber(queue.get(index + 1).getChapterNumber());
                                setting.setLanguage(language);
                                setting.setState(2);
                                EventBus.getDefault().post(setting);

                                AppApplication appApplication = AppApplication.getInstance();
                                AnalyticsTracker.startAnalyticsSession(appApplication.getApplicationContext());
                                AnalyticsTracker.logEvent("download页面-音频下载开始");
                                AnalyticsTracker.endAnalyticsSession(appApplication.getApplicationContext()); //结束
                                // Recorded after the start event and the logging, so that
                                // onSuccess can compute the elapsed time.
                                downloadStartTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onSuccess(String path) {
                                Setting setting = new Setting();
                                setting.setBookIndex(queue.get(index + 1).getBookIndex());
                                setting.setChapterNumber(queue.get(index + 1).getChapterNumber());
                                setting.setLanguage(language);
                                setting.setState(3);
                                // The file is saved in the cache directory under the getFileName
                                // name, then moved to the path from getLocalPath before the
                                // state-3 event is posted.
                                AudioFileUtils.renameFile(AudioFileUtils.getVideoCachePath(getApplicationContext()) + File.separator + getFileName(queue.get(index + 1).getBookIndex(),queue.get(index + 1).getChapterNumber()), getLocalPath(queue, index+1, language));
                                EventBus.getDefault().post(setting);
                                AudioParamBean audioParamBean = new AudioParamBean();
                                audioParamBean.setBookIndex(queue.get(index+1).getBookIndex());
                                audioParamBean.setChapterNumber(queue.get(index+1).getChapterNumber());
                                // The removal relies on AudioParamBean equality matching on book
                                // index and chapter number.
                                AudioDownloadService.downloadQueue.remove(audioParamBean);

                                // Elapsed time is logged in whole seconds. For example, a start at
                                // 10000 ms and a success at 34500 ms log 24.
                                if (downloadStartTime==0){
                                    AnalyticsTracker.logTimeEvent("download页面-音频下载成功", 0);
                                }else {
                                    AnalyticsTracker.logTimeEvent("download页面-音频下载成功", (System.currentTimeMillis()-downloadStartTime)/1000);
                                }

                                // The chain advances only through these callbacks, so the next
                                // position starts only after this one finishes.
                                downloadChain(queue, index + 1, language);
                            }

                            @Override
                            public void onFailed() {
                                Setting setting = new Setting();
                                setting.setBookIndex(queue.get(index + 1).getBookIndex());
                                setting.setChapterNumber(queue.get(index + 1).getChapterNumber());
                                setting.setLanguage(language);
                                setting.setState(0);
                                // The toast tells a general download failure apart from having no
                                // network.
                                ToastUtils.showStringRes(NetworkUtil.isNetworkAvailable(AppApplication.getInstance().getApplicationContext()) ? R.string.down_failed : R.string.down_net_useless);
                                // Deletes every listed file whose path contains this chapter's
                                // file name, so no file for the failed chapter is left behind.
                                List<String> files = AudioFileUtils.listKjvFiles(AppApplication.getInstance().getApplicationContext());
                                String s = String.format(getFileName(queue.get(index + 1).getBookIndex(), queue.get(index + 1).getChapterNumber()));
                                if (files!=null&&files.size()>0){
                                    for (String file: files) {
                                        if (file.contains(s)){
                                            AudioFileUtils.deleteFile(file);
                                        }
                                    }
                                }
                                AudioParamBean audioParamBean = new AudioParamBean();
                                audioParamBean.setBookIndex(queue.get(index+1).getBookIndex());
                                audioParamBean.setChapterNumber(queue.get(index+1).getChapterNumber());
                                AudioDownloadService.downloadQueue.remove(audioParamBean);
                                EventBus.getDefault().post(setting);
                                // A failed chapter does not stop the chain; the next position is
                                // still tried.
                                downloadChain(queue, index + 1, language);
                            }
                        })
                        .setDelay(0);
            }

        }
    }
    /**
     * Chapters in "PT" (matched in any case) go to their own audio directory, and every other
     * language goes to the default one.
     */
    private String getLocalPath(final List<AudioParamBean> books, final int index, final String language) {
        return (language.equalsIgnoreCase("PT")?AudioFileUtils.getAudioPathPt(getApplicationContext()):AudioFileUtils.getAudioPath(getApplicationContext())) + File.separator + getFileName(books.get(index).getBookIndex(), books.get(index).getChapterNumber());
    }

    /**
     * Joins the book name, the zero-based book index and the chapter number. For example, a book
     * named Genesis at index 0, chapter 1, gives "Genesis-0-1.mp3".
     */
    public String getFileName(int book, int chapter) {
        return new StringBuilder().append(BibleManager.getInstance(getApplicationContext()).getBook(book).getName()).append("-").append(book).append("-").append(chapter).append(".mp3").toString();
    }

    public String getDownloadUrl(int book, int chapter, String language) {
        // Both URL forms use the one-based book number, book + 1, and pass the chapter unchanged.
        // "PT" selects the jfa path, and any other language uses the kjv template.
        return language.equalsIgnoreCase("PT")? getJfaUrl(book,chapter): String.format(getUrlTemplate(), book + 1, chapter);
    }
    public String getJfaUrl(int book,int chapter){
        return new StringBuilder()
                .append(SharedPrefs.getGlobalPrefs().getString("audio_base_url", "http://audio-cdn.example/audio-bible/")).append("jfa/")
                .append(book+1)
                .append("/")
                .append(chapter)
                .append(".mp3")
                .toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared queue is emptied and a running download is reset, so no chapter stays listed
        // as pending after the service ends.
        downloadQueue.clear();
        if (AudioDownloader.getInstance().isDownloading()){
            AudioDownloader.getInstance().reset();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Reads the same "jump" extra that onStartCommand queued; a null or empty list starts
            // nothing.
            ArrayList<AudioParamBean> chapters = intent.getParcelableArrayListExtra("jump");
            String language = intent.getStringExtra("current_language");
            if (chapters != null && chapters.size() > 0) {
                // Starting at -1 makes the chain begin with position 0.
                downloadChain(chapters, -1,language);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent reaches onHandleIntent. Each bean gets the
        // language here, so the entries in downloadQueue carry it.
        ArrayList<AudioParamBean> dataSource = intent.getParcelableArrayListExtra("jump");
        String language = intent.getStringExtra("current_language");
        for (int i = 0; i < dataSource.size(); i++) {
            AudioParamBean audioParamBean = dataSource.get(i);
            audioParamBean.setLanguage(language);
        }
        downloadQueue.addAll(dataSource);
        EventBus.getDefault().post(new DownloadQueueEvent());
        // The IntentService superclass queues the intent, which later reaches onHandleIntent on
        // its worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
