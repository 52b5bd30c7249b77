/*
 * Runs the audio player screen for Bible chapters, mirroring and driving playback held by the
 * shared AudioPlayer singleton and the bound PlayService. onCreate loads the saved book and
 * chapter and fills the labels. initPlayer then installs a PlaybackListener, which turns progress,
 * buffering and stop callbacks into messages 1, 2 and 3 for ProgressHandler on the main thread,
 * and takes over or creates the service binding. EventBus events for chapter moves, play state and
 * preparation update icons, labels and the open book/chapter popup. bookIndex and chapterIndex
 * hold the screen's position; playChapter, the popup, onActivityResult and onLastOrNext change it,
 * and startAudioServices pushes it to the player.
 */
package com.selravel.kjv.read.listen;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.audio.AudioIndex;
import com.selravel.kjv.audio.PlaybackFlag;
import com.selravel.kjv.audio.PlaybackOptions;
import com.selravel.kjv.audio.PlaybackProgress;
import com.selravel.kjv.audio.PlayService;
import com.selravel.kjv.bean.Book;
import com.selravel.kjv.bean.Chapter;
import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.kjv.playback.DownloadManager;
import com.selravel.kjv.read.view.LoadingButton;
import com.selravel.kjv.read.view.dialog.AdPlayDialog;
import com.selravel.kjv.receiver.AudioNotifyService;
import com.selravel.main.activity.AudioDownActivity;
import com.selravel.main.activity.MainActivity;
import com.selravel.manger.AdSettings;
import com.selravel.manger.BibleManager;
import com.selravel.manger.ad.AdLoader;
import com.selravel.mode.bean.KeyValue;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.ToastUtils;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.concurrent.TaskExecutor;
import com.selravel.utils.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenActivity extends BaseActivity implements View.OnClickListener, AdPlayDialog.OnCloseListener {

    /**
     * Set true in onResume and false in onPause, so other code can tell whether this screen is in
     * the foreground.
     */
    public static boolean resumed;
    /**
     * Set true by setAudioScreenShown from every branch of initPlayer; nothing in this class sets
     * it back to false.
     */
    public static boolean sAudioScreenShown;
    /**
     * Read from the "turn_channel" extra in onCreate; a nonzero value makes both back paths reopen
     * MainActivity when no scanned task has it at its base.
     */
    private int turnChannel;
    protected ImageView ivPrevious;
    protected ImageView ivNext;
    protected FrameLayout fmAudioList;
    protected FrameLayout fmAudioContent;
    protected FrameLayout fmModule;
    /**
     * Current pause-ad loader; loadPauseAd destroys it before making a new one, and onDestroy
     * destroys the last one.
     */
    private AdLoader adLoader;
    private PauseAdCallback adCallback;

    /**
     * Turns milliseconds into mm:ss, dropping sub-second remainders and never wrapping minutes
     * into hours. Traces: 125000 gives mTime 125, minutes 2 padded to "02:", seconds 5 padded to
     * "05", so "02:05"; 45000 gives "00:45"; 3600000 gives "60:00". Anything under 1000, including
     * zero and negatives, gives "00:00", which callers in this class treat as an unknown length.
     */
    public static String formatTime(long time) {
        StringBuffer buffer = new StringBuffer();
        int mTime = (int) (time / 1000);
        if (mTime > 0) {
            if (mTime >= 60) {
                // Minutes below ten get a leading zero; seconds below ten are padded in each
                // branch before the shared append of mTime % 60 at the end.
                if (mTime / 60 < 10) {
                    buffer.append(0);
                    buffer.append(mTime / 60);
                    buffer.append(":");
                    if (mTime % 60 < 10) {
                        buffer.append(0);
                    }
                } else {
                    buffer.append(mTime / 60);
                    buffer.append(":");
                    if (mTime % 60 < 10) {
                        buffer.append(0);
                    }
                }
            } else {
                buffer.append("00:");
                if (mTime < 10) {
                    buffer.append(0);
                }
            }
            buffer.append(mTime % 60);
        } else {
            buffer.append("00:00");
        }
        return buffer.toString();
    }

    /**
     * Builds an explicit intent for the class, resolves it to a component, and scans up to ten
     * running tasks for one whose base activity is that component. Returns false if the class does
     * not resolve or no such task is found; an instance sitting above another activity in a task
     * does not count.
     */
    private boolean isActivityRunning(Class<?> activityClass) {
        Intent  activityIntent = new Intent(this, activityClass);
        ComponentName cn = activityIntent.resolveActivity(getPackageManager());
        if (cn != null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity.equals(cn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The saved mode defaults to 3, which setPlayModeIcon shows with the book icon. The mode is
     * pushed into the shared player before the icon is drawn, so the two always agree.
     */
    private void initPlayMode() {
        int playMode = SharedPrefs.getDefault().getInt("audio_play_module", 3);
        AudioPlayer.getInstance().playMode = playMode;
        setPlayModeIcon(playMode);
    }

    /**
     * Maps modes 1, 2 and 3 to the list, chapter and book icons; any other value leaves the
     * current icon unchanged. ivModule must already be bound.
     */
    public void setPlayModeIcon(int playMode) {
        switch (playMode) {
            case 1:
                ivModule.setImageResource(R.drawable.ico_module_list);
                break;
            case 2:
                ivModule.setImageResource(R.drawable.ico_module_chapter);
                break;
            case 3:
                ivModule.setImageResource(R.drawable.ico_module_book);
                break;
            default:
                break;
        }
    }

    /**
     * Switches playback only when the requested chapter differs from the current one, so picking
     * the chapter already current neither restarts nor reloads anything. The new position is saved
     * in the player before restartService is called, and the labels are refreshed afterwards.
     */
    public void playChapter(int bookIndex, int chapterIndex) {
        if (this.bookIndex != bookIndex || this.chapterIndex != chapterIndex) {
            this.bookIndex = bookIndex;
            this.chapterIndex = chapterIndex;
            AudioPlayer.getInstance().saveChapterPosition(bookIndex, chapterIndex);
            AudioPlayer.getInstance().restartService();
            refreshTimeUI();
        }
    }

    public void setAudioScreenShown(boolean shown) {
        sAudioScreenShown = shown;
    }

    /**
     * Builds one ChapterItem per chapter of the given book, in list order. Only the item matching
     * this screen's current book and chapter is flagged current, and its playing flag copies the
     * player's state at call time, so the list has to be rebuilt to show later changes. bookIndex
     * is used as a list position and must be in range, or get throws.
     */
    public List<ChapterItem> getChapterItems(int bookIndex) {
        List<ChapterItem> chapterItems = new ArrayList<>();
        List<Book> bookList = BibleManager.getInstance(this).getAllBooks();
        List<Chapter> chapterList = bookList.get(bookIndex).getChapters();
        for (int i = 0; i < chapterList.size(); i++) {
            Chapter ch = chapterList.get(i);
            ChapterItem item = new ChapterItem();
            item.setBookIndex(bookIndex);
            item.setChapterIndex(ch.getIndex());
            if (this.bookIndex == bookIndex && this.chapterIndex == ch.getIndex()) {
                item.setCurrent(true);
                item.setPlaying(AudioPlayer.getInstance().isPlaying());
            }
            chapterItems.add(item);
        }
        return chapterItems;
    }

    /**
     * Receives the prepared flag from PlaybackFlag events. Prepared stops and hides the spinner,
     * re-enables the play button and shows the pause icon. Not prepared shows the spinner, resets
     * times and progress to zero, and disables the play button so taps cannot toggle a player that
     * is still loading.
     */
    public void setLoadingState(boolean prepared) {
        if (prepared) {
            btnLoading.stopAnimation();
            btnLoading.setVisibility(View.GONE);
            ivPlay.setClickable(true);
            setPlayIcon(true);
        } else {
            btnLoading.startAnimation();
            btnLoading.setVisibility(View.VISIBLE);
            updateTimeLabels();
            ivPlay.setClickable(false);
        }
    }

    /**
     * Used to ignore chapter-move events that arrive while the screen is finishing.
     */
    protected boolean isActivityAlive() {
        return !isFinishing();
    }

    /**
     * Resets elapsed time and the seek bar to zero and sets the total label from the downloaded
     * section data. Sections are indexed by bookIndex and their items by chapterIndex;
     * getAudioLength is multiplied by 1000 because formatTime takes milliseconds, so a length of
     * 185 shows "03:05". Until the background refresh started in initView fills the sections, the
     * total shows "00:00".
     */
    public void updateTimeLabels() {
        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() == null || DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() <= 0) {
            tvPlayLast.setText(formatTime(0));
        } else {
            tvPlayLast.setText(formatTime(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(bookIndex).getItems().get(chapterIndex).getAudioLength() * 1000));
        }
        tvPlayTime.setText(formatTime(0));
        seekProgress.setProgress(0);
    }

    public void setPlayIcon(boolean isPlay) {
        if (isPlay) {
            ivPlay.setImageResource(R.drawable.ico_pause_big);
        } else {
            ivPlay.setImageResource(R.drawable.ico_play_big);
        }
    }

    /**
     * Receives AudioPlayer callbacks and forwards them as handler messages: 1 carries a
     * PlaybackProgress, 2 a buffering percent, 3 signals a stop. It holds the screen weakly, so
     * the player singleton keeping this callback does not keep a finished screen alive, and calls
     * are dropped once the screen is collected.
     */
    private static class PlaybackListener implements AudioPlayer.PlayerCallback {
        private final WeakReference<ListenActivity> activityRef;

        PlaybackListener(ListenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStop() {
            // Posting to the handler moves the UI work onto the handler's looper, the main thread
            // on which the activity was constructed.
            if (activityRef.get() != null) {
                activityRef.get().handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (activityRef.get() != null) {
                ListenActivity activity = activityRef.get();
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = percent;
                activity.handler.sendMessage(msg);
            }
        }

        @Override
        public void onProgress(PlaybackProgress progress) {
            if (activityRef.get() != null) {
                ListenActivity activity = activityRef.get();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = progress;
                activity.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Applies player messages to the screen's views; messages that arrive after the screen has
     * been collected are dropped.
     */
    static class ProgressHandler extends Handler {
        private WeakReference<ListenActivity> activityRef;

        private ProgressHandler(ListenActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ListenActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 1:
                    PlaybackProgress progress = (PlaybackProgress) msg.obj;
                    if (activityRef.get() != null) {
                        // Skipped until the duration is known, which also avoids dividing by zero.
                        // Progress is a percentage: position 30000 of duration 120000 gives 25.
                        if (progress.getDuration() > 0) {
                            activity.seekProgress.setProgress((int) (progress.getPosition() * 100 / progress.getDuration()));
                            activity.tvPlayTime.setText(formatTime(progress.getPosition()));
                            String formatLastTime = formatTime(progress.getDuration());
                            // A duration under one second formats to "00:00"; the total then falls
                            // back to the length from the downloaded sections, or to "00:00" if
                            // they are not loaded yet.
                            if (!TextUtils.isEmpty(formatLastTime) && !formatLastTime.equals("00:00")) {
                                activity.tvPlayLast.setText(formatLastTime);
                            } else {
                                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() == null || DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() <= 0) {
                                    activity.tvPlayLast.setText(formatTime(0));
                                } else {
                                    activity.tvPlayLast.setText(formatTime(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(activity.bookIndex).getItems().get(activity.chapterIndex).getAudioLength() * 1000));
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (activityRef.get() != null) {
                        // msg.obj is the Integer percent posted by onBufferingUpdate.
                        activity.seekProgress.setSecondaryProgress((int) msg.obj);
                    }
                    break;
                case 3:
                    // A stop leaves the screen idle: spinner hidden, play button enabled and
                    // showing the play icon.
                    activity.btnLoading.stopAnimation();
                    activity.btnLoading.setVisibility(View.GONE);
                    activity.ivPlay.setClickable(true);
                    activity.setPlayIcon(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ad callback for the pause ad. It asks for a single floor at medium-rectangle banner size and
     * keeps the loaded ad in pendingAd for showAdOnPause; a failed load leaves pendingAd as it
     * was.
     */
    class PauseAdCallback extends com.selravel.manger.ad.AdCallback {
        @Override
        public ArrayList<String> getFloors() {
            ArrayList<String> floors = new ArrayList<>();
            floors.add("admobbanner_floor3");
            return floors;
        }

        @Override
        public void onAllFailed() {

        }

        @Override
        public void onAdLoaded(String adTag, Object ad, String type) {
            // A null ad does not clear an ad stored by an earlier load.
            if (ad != null) {
                pendingAd = new KeyValue();
                pendingAd.setValue(ad);
            }
        }

        @Override
        public void blockTouchesBriefly(String adTag, String type) {
            super.blockTouchesBriefly(adTag, type);
        }

        @Override
        public com.google.android.gms.ads.AdSize getBannerSize() {
            return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        }

        @Override
        public void onAdClicked(String adTag, String type) {
            super.onAdClicked(adTag, type);
        }
    }

    /**
     * Connects this screen to the shared player and sets the initial controls from the player's
     * state. It needs the views bound and bookIndex and chapterIndex loaded, as onCreate arranges.
     * It also creates serviceConnection, which startAudioServices binds with, so it must run
     * before that method.
     */
    public void initPlayer() {
        AudioPlayer.getInstance().initHandler();
        AudioPlayer.getInstance().setPlayerCallback(new PlaybackListener(this));
        // Each screen makes a connection of its own: one stored by an earlier screen would update
        // that screen's views. It takes the earlier one's place below.
        ServiceConnection earlierConnection = AudioPlayer.getInstance().getServiceConnection();
        // Created once per screen instance, because onServiceConnected writes into this screen's
        // views.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    AudioPlayer.serviceBound = true;
                    PlayService playService = ((PlayService.LocalBinder) service).getService();
                    AudioPlayer.getInstance().setServiceConnection(serviceConnection, playService);
                    // Same fallback as in ProgressHandler: a duration that formats to "00:00" is
                    // treated as unknown, and the section length is shown instead.
                    if (TextUtils.isEmpty(formatTime(AudioPlayer.getInstance().getDuration())) || formatTime(AudioPlayer.getInstance().getDuration()).equals("00:00")) {
                        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() == null || DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() <= 0) {
                            tvPlayLast.setText(formatTime(0));
                        } else {
                            tvPlayLast.setText(formatTime(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(bookIndex).getItems().get(chapterIndex).getAudioLength() * 1000));
                        }
                    } else {
                        tvPlayLast.setText(formatTime(AudioPlayer.getInstance().getDuration()));
                    }
                    // Syncs the icon with the player, since the service may already be playing
                    // when the binding completes.
                    setPlayIcon(AudioPlayer.getInstance().isPlaying());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    AudioPlayer.serviceBound = false;
                }
            };
        }
        // Bound before the earlier connection is let go, so the service keeps a client and plays
        // on; once connected, the player holds this screen's connection.
        if (earlierConnection != null && AudioPlayer.serviceBound) {
            getApplicationContext().bindService(new Intent(getApplicationContext(), PlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            getApplicationContext().unbindService(earlierConnection);
        }
        // Restores the buffered portion from the value the player keeps, as buffering messages
        // only reach this screen from here on.
        seekProgress.setSecondaryProgress(AudioPlayer.getInstance().bufferPercent);
        // Three starting states: playing, not started (pause position 0), or paused partway
        // through a track.
        if (AudioPlayer.getInstance().isPlaying()) {
            setAudioScreenShown(true);
            setPlayIcon(true);
            refreshTimeUI();
            loadPauseAd();
        } else if (AudioPlayer.getInstance().getPausePosition() == 0) {
            loadPauseAd();
            // After playback has ended, the play button is left enabled so a tap can restart
            // through restartService in onClick. Otherwise the spinner shows and the button stays
            // disabled until a PlaybackFlag reports the track prepared.
            if (AudioPlayer.playbackEnded) {
                btnLoading.stopAnimation();
                btnLoading.setVisibility(View.GONE);
                ivPlay.setClickable(true);
            } else {
                btnLoading.startAnimation();
                btnLoading.setVisibility(View.VISIBLE);
                ivPlay.setClickable(false);
            }
            setPlayIcon(false);
            setAudioScreenShown(true);
            updateTimeLabels();
            refreshTimeUI();
        } else {
            setAudioScreenShown(true);
            tvChapterName.setText(BibleManager.getInstance(this).formatReference(bookIndex, chapterIndex));
            if (AudioPlayer.getInstance().getDuration() > 0) {
                // Example: pause position 30000 of duration 120000 gives progress 25 and an
                // elapsed label of "00:30".
                seekProgress.setProgress((int) (AudioPlayer.getInstance().getPausePosition() * 100 / AudioPlayer.getInstance().getDuration()));
            }
            tvPlayTime.setText(formatTime(AudioPlayer.getInstance().getPausePosition()));
            // In this branch the total label shows the time left, so the example above shows
            // "01:30"; a remainder under one second falls back to the section length.
            String lastTimeStr = formatTime(AudioPlayer.getInstance().getDuration() - AudioPlayer.getInstance().getPausePosition());
            if (!TextUtils.isEmpty(lastTimeStr) && !lastTimeStr.equals("00:00")) {
                tvPlayLast.setText(lastTimeStr);
            } else {
                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() == null || DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() <= 0) {
                    tvPlayLast.setText(formatTime(0));
                } else {
                    tvPlayLast.setText(formatTime(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(bookIndex).getItems().get(chapterIndex).getAudioLength() * 1000));
                }
            }
            // The same call the play button makes to toggle pause.
            AudioPlayer.getInstance().togglePause(true);
            loadPauseAd();
        }
        // Seeking is blocked until the track duration is known
        seekProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AudioPlayer.getInstance().getDuration() <= 0;
            }
        });
        seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The handler's setProgress calls also reach this
                // listener, but with fromUser false. The progress this class writes is a
                // percentage, and the same scale goes to seekToPercent.
                if (fromUser) {
                    AudioPlayer.getInstance().seekToPercent(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Replaces any current loader and starts a fresh load for the pause slot, with a new callback
     * that stores its ad in pendingAd. It runs when the screen sets up playback and again after
     * each pause-ad dialog closes, so an ad is ready for the next pause. The old loader is
     * destroyed even when the screen is finishing and no new load starts.
     */
    private void loadPauseAd() {
        if (adLoader != null) {
            adLoader.destroy();
        }
        if (isFinishing()) return;
        adCallback = new PauseAdCallback();
        adLoader = new AdLoader("AUDIO_PAUSE", adCallback);
        adLoader.start(this);
    }

    // Sets the private mMaxHeight of the ProgressBar superclass to keep the track thin
    private void fixSeekBarHeight() {
        // For a plain SeekBar, two getSuperclass steps reach ProgressBar. For a subclass of
        // SeekBar, or if the field is missing, this throws; the exception is only logged and the
        // bar keeps its default height.
        try {
            final Class<?> cls1 = seekProgress.getClass().getSuperclass().getSuperclass();
            Field field1 = cls1.getDeclaredField("mMaxHeight");
            field1.setAccessible(true);
            field1.set(seekProgress, DisplayUtils.dpToPx(4.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the chapter reference, book name and total length for the current bookIndex and
     * chapterIndex. The total is the player's duration when it formats to more than "00:00", else
     * the section length, else "00:00".
     */
    public void refreshTimeUI() {
        String audioName = BibleManager.getInstance(this).formatReference(bookIndex, chapterIndex);
        String bookName = BibleManager.getInstance(this).getBook(bookIndex).getName();
        if (TextUtils.isEmpty(formatTime(AudioPlayer.getInstance().getDuration())) || formatTime(AudioPlayer.getInstance().getDuration()).equals("00:00")) {
            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() == null || DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() <= 0) {
                tvPlayLast.setText(formatTime(0));
            } else {
                tvPlayLast.setText(formatTime(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(bookIndex).getItems().get(chapterIndex).getAudioLength() * 1000));
            }
        } else {
            tvPlayLast.setText(formatTime(AudioPlayer.getInstance().getDuration()));
        }
        tvChapterName.setText(audioName);
        tvBookName.setText(bookName);
    }

    /**
     * Shows the preloaded ad in a dialog only when three things hold: the interval from AdSettings
     * is not -1, at least that many milliseconds have passed since the stored
     * "last_audio_pause_ad_time", and an ad is waiting. Example: with an interval of 60000, a
     * stored time 90000 ms ago shows the ad, while one 30000 ms ago does not. pendingAd is
     * cleared, so each loaded ad shows once, and closing the dialog calls onClose, which loads the
     * next.
     */
    public void showAdOnPause() {
        long lastAdTime = SharedPrefs.getDefault().getLong("last_audio_pause_ad_time", 0L);
        if (AdSettings.getInstance().getPauseAdInterval() != -1 && System.currentTimeMillis() - lastAdTime >= AdSettings.getInstance().getPauseAdInterval() && pendingAd != null) {
            AdPlayDialog dialog = new AdPlayDialog(this);
            dialog.setAdData(pendingAd);
            dialog.setCloseListener(this);
            dialog.show();
            pendingAd = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClose() {
        loadPauseAd();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_layout;
    }

    /**
     * Builds one selectable item per book, selecting the one whose list position equals bookIndex.
     * The item index comes from Book.getIndex, and the popup passes it to getChapterItems, which
     * uses it as a list position.
     */
    public List<ReadListItem> getBookItems() {
        List<Book> bookList = BibleManager.getInstance(this).getAllBooks();
        List<ReadListItem> mData = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            ReadListItem item = new ReadListItem();
            Book book = bookList.get(i);
            if (i == bookIndex) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            item.setIndex(book.getIndex());
            item.setTitle(book.getName());
            mData.add(item);
        }
        return mData;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * onCreate calls refreshTimeUI right after super.onCreate, and that method uses these labels,
     * so they must be bound by the time super.onCreate returns.
     */
    @Override
    public void initView(View rootView) {
        tvBookName = findViewById(R.id.tv_bookName);
        tvChapterName = rootView.findViewById(R.id.tv_chapterName);
        tvPlayTime = rootView.findViewById(R.id.tv_play_time);
        tvPlayLast = rootView.findViewById(R.id.tv_play_last);
        seekProgress = rootView.findViewById(R.id.seek_progress);
        ivPrevious = rootView.findViewById(R.id.iv_last);
        layoutDownloadList = rootView.findViewById(R.id.layout_download_list);
        ivPlay = rootView.findViewById(R.id.iv_play);
        btnLoading = rootView.findViewById(R.id.btn_loading);
        ivNext = rootView.findViewById(R.id.iv_next);
        fmAudioList = rootView.findViewById(R.id.fm_audio_list);
        fmAudioContent = rootView.findViewById(R.id.fm_audio_content);
        fmModule = rootView.findViewById(R.id.fm_module);
        ivModule = rootView.findViewById(R.id.iv_module);
        seekProgress.setProgressDrawable(getResources().getDrawable(R.drawable.play_progress_style));
        fixSeekBarHeight();
        ivNext.setOnClickListener(this);
        layoutDownloadList.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        fmModule.setOnClickListener(this);
        fmAudioContent.setOnClickListener(this);
        fmAudioList.setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
        // Audio info and download state are loaded off the main thread. Labels read
        // DownloadManager.getSections(), which stays null or empty until then, and show "00:00"
        // in the meantime.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).refreshSections(ListenActivity.this, 1);
            }
        });
        // Runs last because setPlayModeIcon draws into ivModule, which is bound above.
        initPlayMode();
    }

    /**
     * Handles only request code 1026 with data. Missing extras fall back to book 0 and chapter 1,
     * and playChapter ignores a result equal to the current chapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1026 && data != null) {
            int book = data.getIntExtra("listen_book", 0);
            int chapter = data.getIntExtra("listen_chapter", 1);
            playChapter(book, chapter);
        }
    }

    /**
     * Back does nothing while the chapter popup is up. When the screen was opened with a nonzero
     * turn_channel and no task is based on MainActivity, a ListenPlaceholder event is posted and
     * MainActivity is started with CLEAR_TOP before this screen finishes. The layout_back case in
     * onClick does the same.
     */
    @Override
    public void onBackPressed() {
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }
        if (turnChannel != 0 && !isActivityRunning(MainActivity.class)) {
            EventBus.getDefault().post(new ListenPlaceholder());
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_play:
                // After a stop event (see resetPlayback), the play button restarts the services
                // instead of toggling, and only if the player is not playing. This branch does not
                // change the icon.
                if (playbackStopped) {
                    if (!AudioPlayer.getInstance().playing) {
                        startAudioServices();
                        playbackStopped = false;
                    }
                    return;
                }
                // After playback has ended, a tap restarts the current chapter. Otherwise it
                // toggles pause, and it tries the pause ad first only when going from playing to
                // paused.
                if (AudioPlayer.playbackEnded) {
                    refreshTimeUI();
                    AudioPlayer.getInstance().restartService();
                } else {
                    if (AudioPlayer.getInstance().isPlaying()) {
                        showAdOnPause();
                    }
                    AudioPlayer.getInstance().togglePause(true);
                }
                // The icon and the logged label follow the player's state after the call above.
                boolean isPlaying = AudioPlayer.getInstance().isPlaying();
                setPlayIcon(isPlaying);
                AnalyticsTracker.logAudioBibleButton(isPlaying ? "PLay" : "Pause");
                break;
            case R.id.layout_back:
                if (turnChannel != 0 && !isActivityRunning(MainActivity.class)) {
                    EventBus.getDefault().post(new ListenPlaceholder());
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.layout_download_list:
                // Opens the download list on the current book.
                Intent downloadIntent = new Intent(this, AudioDownActivity.class);
                downloadIntent.putExtra("current_book", bookIndex);
                startActivity(downloadIntent);
                break;
            case R.id.iv_last:
                // isFastClick debounces rapid taps. The screen's indices are not changed here;
                // onLastOrNext copies them from the player when a PlaybackOptions event arrives.
                if (!AudioPlayer.getInstance().isFastClick()) {
                    AudioPlayer.getInstance().previousChapter();
                    AnalyticsTracker.logAudioBibleButton("Left");
                }
                break;
            case R.id.iv_next:
                if (!AudioPlayer.getInstance().isFastClick()) {
                    AudioPlayer.getInstance().nextChapter();
                    AnalyticsTracker.logAudioBibleButton("Right");
                }
                break;
            case R.id.fm_audio_list:
                showChapterPopup();
                break;
            case R.id.fm_audio_content:
                // Opens the text of the current chapter, marked as coming from audio.
                Intent readIntent = new Intent(this, ListenReadActivity.class);
                readIntent.putExtra("bookIndex", bookIndex);
                readIntent.putExtra("chapterIndex", chapterIndex);
                readIntent.putExtra("from", "audio");
                startActivity(readIntent);
                break;
            case R.id.fm_module:
                // Cycles 1 to 2 to 3 and back to 1, then saves the mode so initPlayMode restores
                // it.
                switch (AudioPlayer.getInstance().playMode) {
                    case 1:
                        AudioPlayer.getInstance().playMode = 2;
                        ToastUtils.showStringRes(R.string.play_2);
                        break;
                    case 2:
                        AudioPlayer.getInstance().playMode = 3;
                        ToastUtils.showStringRes(R.string.play_3);
                        break;
                    case 3:
                        AudioPlayer.getInstance().playMode = 1;
                        ToastUtils.showStringRes(R.string.play_1);
                        break;
                    default:
                        break;
                }
                setPlayModeIcon(AudioPlayer.getInstance().playMode);
                SharedPrefs.getDefault().putInt("audio_play_module", AudioPlayer.getInstance().playMode);
                break;
            default:
                break;
        }
    }

    /**
     * Non-null only while a popup is being built or is showing. onDismiss nulls it, which also
     * stops the delayed dimming and makes the next open build a new window.
     */
    private PopupWindow popupWindow = null;
    private RecyclerView bookList;
    private BookAdapter bookAdapter;
    private RecyclerView chapterList = null;
    /**
     * Created once and reused by every popup, unlike bookAdapter, which each popup replaces; the
     * event handlers refill it while the popup shows.
     */
    private final ChapterAdapter chapterAdapter = new ChapterAdapter(this);

    /**
     * Builds and shows a full-screen popup with the book list and the current book's chapters,
     * both scrolled to the current position. Choosing a book reloads the chapter list, and
     * choosing a chapter plays it and closes the popup. The activity window is dimmed to 0.7 alpha
     * after half a second and restored on dismiss.
     */
    private void showChapterPopup() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
        }

        // MATCH_PARENT for both sizes, so the popup covers the screen. The transparent
        // background lets outside touches dismiss it.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on each open, so bookList and chapterList point at the views
        // of the popup now showing.
        View addLayout = inflater.inflate(R.layout.layout_pop_listen_list, null);

        RelativeLayout bottomView = addLayout.findViewById(R.id.bottom_view);
        bookList = addLayout.findViewById(R.id.list_book);
        chapterList = addLayout.findViewById(R.id.list_chapter);
        bookAdapter = new BookAdapter(this);
        bookList.setLayoutManager(new LinearLayoutManager(this));
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        bookList.setAdapter(bookAdapter);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setItems(getChapterItems(bookIndex));
        final List<ReadListItem> bookItems = getBookItems();
        bookAdapter.setItems(bookItems);
        bookList.scrollToPosition(bookIndex);
        chapterList.scrollToPosition(chapterIndex);
        popupWindow.setContentView(addLayout);
        popupWindow.setAnimationStyle(R.style.pop_anim);
        popupWindow.showAtLocation(layoutDownloadList, Gravity.CENTER, 0, 0);

        bookList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A popup dismissed within the delay has already restored the window.
                if (popupWindow == null) {
                    return;
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
            }
        }, 500);

        bookAdapter.setOnItemClickListener(new BookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos is the clicked row, so it indexes the same bookItems list the adapter was
                // given. The chapter list jumps to the current chapter only when the clicked book
                // is the current one.
                if (bookItems != null && bookItems.size() > 0) {
                    ReadListItem readListItem = bookItems.get(pos);
                    chapterAdapter.setItems(getChapterItems(readListItem.getIndex()));
                    if (readListItem.getIndex() == bookIndex) {
                        chapterList.scrollToPosition(chapterIndex);
                    }
                }
            }
        });
        chapterAdapter.setOnChapterClickListener(new ChapterAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(int bookIndex, int chapterIndex) {
                // playChapter ignores the chapter that is already current, but the popup still
                // closes.
                playChapter(bookIndex, chapterIndex);
                popupWindow.dismiss();
            }
        });

        bottomView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Restores full window opacity and clears popupWindow, so the null checks elsewhere see no
        // popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popupWindow = null;
            }
        });
    }

    /**
     * The screen's current position. bookIndex indexes the book list and the download sections.
     * chapterIndex is compared with Chapter.getIndex and is also used as the item index within a
     * section and as a scroll position. Both start at 0 and are loaded from the play prefs in
     * onCreate.
     */
    private int bookIndex = 0;
    private int chapterIndex = 0;

    /**
     * The order of steps matters. EventBus registration comes before starting the services, so
     * their events reach this screen. The indices are loaded before refreshTimeUI and initPlayer
     * read them. initPlayer creates serviceConnection before startAudioServices binds with it.
     * Services are started only when the player is not already playing, so ongoing playback
     * carries on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.gray1);
        EventBus.getDefault().register(this);
        turnChannel = getIntent().getIntExtra("turn_channel", 0);
        bookIndex = SharedPrefs.getPlayPrefs().getInt("play_book_index", 0);
        chapterIndex = SharedPrefs.getPlayPrefs().getInt("play_chapter_index", 0);
        refreshTimeUI();
        initPlayer();
        if (!AudioPlayer.getInstance().playing) {
            startAudioServices();
        }
    }

    /**
     * Releases the EventBus subscription and the pause-ad loader. The service binding made on the
     * application context is not released here; a later initPlayer unbinds it when it binds its
     * own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Set by resetPlayback on a stop event, and cleared when the play button restarts the
     * services.
     */
    private boolean playbackStopped = false;
    /**
     * Created along with the screen on the main thread, so the no-argument Handler uses the main
     * looper, and PlaybackListener's messages are handled there.
     */
    private Handler handler = new ProgressHandler(this);

    /**
     * Handles a chapter move announced by the player. Events with repeat enabled, and events after
     * finish, are ignored. Other events copy the player's book and chapter into this screen and
     * refresh the labels. If the popup is showing, they also reselect the book and rebuild and
     * scroll the chapter list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastOrNext(PlaybackOptions options) {
        if (isActivityAlive() && options != null && !options.getRepeatEnabled()) {
            bookIndex = AudioPlayer.getInstance().getBookIndex();
            chapterIndex = AudioPlayer.getInstance().getChapterIndex();
            refreshTimeUI();
            if (popupWindow != null && popupWindow.isShowing()) {
                bookAdapter.setSelected(bookIndex);
                chapterAdapter.setItems(getChapterItems(bookIndex));
                bookList.scrollToPosition(bookIndex);
                chapterList.scrollToPosition(chapterIndex);
            }
        }
    }

    /**
     * The floating ball is shown whenever this screen leaves the foreground and hidden again in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ListenActivity.resumed = false;
        FloatBallManager.getInstance(AppApplication.getInstance().getApplicationContext()).show();
    }

    /**
     * State 1 shows the pause icon, refreshes the labels and keeps the screen on. State 2 shows
     * the play icon and lets the screen turn off. State 3 lets the screen turn off and resets to
     * the stopped state. Other values change nothing, but every event then refreshes an open popup
     * so its playing flags match the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayState(AudioIndex audioIndex) {
        switch (audioIndex.getPlayState()) {
            case 1:
                setPlayIcon(true);
                refreshTimeUI();
                AudioPlayer.keepScreenOn(this);
                break;
            case 2:
                setPlayIcon(false);
                AudioPlayer.allowScreenOff(this);
                break;
            case 3:
                AudioPlayer.allowScreenOff(this);
                resetPlayback();
                break;
            default:
                break;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            bookAdapter.setSelected(bookIndex);
            chapterAdapter.setItems(getChapterItems(bookIndex));
            bookList.scrollToPosition(bookIndex);
            chapterList.scrollToPosition(chapterIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListenActivity.resumed = true;
        FloatBallManager.getInstance(AppApplication.getInstance().getApplicationContext()).hide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prepareState(PlaybackFlag flag) {
        setLoadingState(flag.getPrepared());
    }

    /**
     * Puts the screen into the stopped state: play icon shown, player marked not playing, and
     * playbackStopped set so the next play tap starts the services again. If a download was
     * pending, it also clears that flag, removes the player's timeout callback and undoes the
     * loading state so the button can be tapped.
     */
    private void resetPlayback() {
        setPlayIcon(false);
        AudioPlayer.getInstance().playing = false;
        playbackStopped = true;
        if (AudioPlayer.getInstance().downloadPending) {
            AudioPlayer.getInstance().downloadPending = false;
            AudioPlayer.getInstance().removeTimeoutCallback();
            btnLoading.stopAnimation();
            btnLoading.setVisibility(View.GONE);
            ivPlay.setClickable(true);
            setPlayIcon(false);
        }
    }

    /**
     * The loaded pause ad waiting to be shown, or null. PauseAdCallback.onAdLoaded sets it and
     * showAdOnPause takes it.
     */
    private KeyValue pendingAd;

    /**
     * Shared across screens; created on first start and reused to start AudioNotifyService.
     */
    public static Intent notifyIntent;
    private TextView tvPlayTime;
    private TextView tvPlayLast;
    private TextView tvChapterName;
    private TextView tvBookName;
    private ImageView ivModule;
    private SeekBar seekProgress;
    private FrameLayout layoutDownloadList;
    private LoadingButton btnLoading;
    private ImageView ivPlay;

    /**
     * Restarts playback from this screen's current position. It saves the position to the player,
     * drops any existing binding and stops the running PlayService, then starts AudioNotifyService
     * and PlayService and binds again with serviceConnection. serviceConnection must already
     * exist, so initPlayer has to run first.
     */
    private void startAudioServices() {
        AudioPlayer.getInstance().saveChapterPosition(bookIndex, chapterIndex);
        refreshTimeUI();
        if (AudioPlayer.serviceBound) {
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // for example if this screen's connection was never bound. The exception is ignored
            // and the flag is reset anyway.
            try {
                getApplicationContext().unbindService(serviceConnection);
            } catch (Exception e) {
                //ignore
            }
            AudioPlayer.serviceBound = false;
        }
        if (AudioPlayer.getInstance().playService != null) {
            AudioPlayer.getInstance().playService.stopSelf();
        }
        if (ListenActivity.notifyIntent == null) {
            ListenActivity.notifyIntent = new Intent(getApplicationContext(), AudioNotifyService.class);
        }
        // From Android 8 on, the services are started with startForegroundService, posted 200 ms
        // later; older versions use startService at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startForegroundService(notifyIntent);
                }
            }, 200);
        } else {
            getApplicationContext().startService(notifyIntent);
        }
        Intent playIntent = new Intent(getApplicationContext(), PlayService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startForegroundService(playIntent);
                }
            }, 200);
        } else {
            getApplicationContext().startService(playIntent);
        }
        // Binding runs at once, before the delayed starts on Android 8 and later. BIND_AUTO_CREATE
        // creates the service for the binding, and onServiceConnected then hands it to the player.
        getApplicationContext().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Null until initPlayer creates it; the player also stores it once the service connects.
     */
    public ServiceConnection serviceConnection;
}
