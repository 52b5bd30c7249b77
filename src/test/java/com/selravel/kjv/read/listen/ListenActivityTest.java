/*
 * Robolectric tests that drive the listening screen end to end and read the results straight from
 * the AudioPlayer singleton, preferences, views, notifications and overlay windows. Each test
 * opens ListenActivity and then hands it a real PlayService binder by hand. setUp resets AudioHost
 * and installs a MediaInfo provider that records every DataSource the player opens and reports a
 * 60 000 ms length, so tests can check which source played and where a seek lands. Helpers write a
 * Genesis 1 file into the audio folder or start it playing, and touch builds single-pointer
 * MotionEvents at chosen points. The last two tests open ListenReadActivity on its own and check
 * its verse list against the sample text.
 */
package com.selravel.kjv.read.listen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.kjv.audio.PlayService;
import com.selravel.kjv.playback.AudioHost;
import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.kjv.read.settings.AudioFileUtils;
import com.selravel.kjv.read.view.FloatBallView;
import com.selravel.kjv.receiver.AudioNotifyService;
import com.selravel.stubs.AudioFileServer;
import com.selravel.utils.prefs.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class ListenActivityTest {

    /**
     * Application from Robolectric, used for paths, shadows, broadcasts, system services and
     * string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sources the player opened, in order; a CopyOnWriteArrayList so it can be added to and read
     * from different threads without locking.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    /**
     * Set only by the streaming test; stays null otherwise, which is why tearDown checks it before
     * stopping.
     */
    private AudioFileServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the provider is installed, so every test starts from AudioHost's reset
        // state.
        AudioHost.reset();
        // The host's part: every source the player opens is known to Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(duration, preparation delay): a 60 000 ms chapter that prepares with no
            // delay; the seek test expects half of this length.
            return new MediaInfo(60_000, 0);
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the player, then does the system's part of binding PlayService to it. */
    private ActivityController<ListenActivity> open() {
        // Makes the activity's own bindService for PlayService fail, so the only connection the
        // screen gets is the one delivered below.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayService.class));
        ActivityController<ListenActivity> controller = Robolectric.buildActivity(ListenActivity.class).setup();
        Intent bind = new Intent(app, PlayService.class);
        // A real, created PlayService whose onBind result is what the screen's connection
        // receives.
        PlayService service = Robolectric.buildService(PlayService.class, bind).create().get();
        // Does the system's part by calling the activity's serviceConnection field directly, in
        // the same order a successful bind would.
        controller.get().serviceConnection.onServiceConnected(new ComponentName(app, PlayService.class), service.onBind(bind));
        return controller;
    }

    private File downloadedGenesis1() throws Exception {
        // The name under which the streaming test expects the chapter to be kept, so a file here
        // makes Genesis 1 count as already downloaded.
        File file = new File(AudioFileUtils.getAudioPath(app), "Genesis-0-1.mp3");
        // Creates the audio folder on a fresh run; the result is ignored because the folder may
        // already exist.
        file.getParentFile().mkdirs();
        // The same bytes AudioHost serves for this path, so a played file and a streamed copy can
        // be compared byte for byte.
        Files.write(file.toPath(), AudioHost.bytes("kjv/1/1.mp3"));
        return file;
    }

    private ActivityController<ListenActivity> playDownloadedGenesis1() throws Exception {
        downloadedGenesis1();
        ActivityController<ListenActivity> controller = open();
        // The waitFor result is asserted, so a chapter that never starts fails here instead of in
        // a later step.
        assertTrue(AudioHost.waitFor(() -> AudioPlayer.getInstance().isPlaying()));
        return controller;
    }

    @Test
    public void streamedChapterPlaysThroughTheProxyAndIsThenKept() throws Exception {
        // Serves one chapter locally; the player should be handed the downloader's proxy URL for
        // it, not the server's own URL.
        server = AudioHost.serve("kjv/1/1.mp3");
        String proxyUrl = AppApplication.getDownloader().getProxyUrl(server.getBaseUrl() + "kjv/1/1.mp3");
        // Replaces the setUp provider so that opening the source also reads the whole proxy
        // stream, as a real player would; a failed read is rethrown, so a broken proxy fails the
        // open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // The host's part: the player reads the stream it was given.
            try (InputStream in = new URL(proxyUrl).openStream()) {
                in.readAllBytes();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return new MediaInfo(60_000, 0);
        });

        ListenActivity activity = open().get();
        File kept = new File(AudioFileUtils.getAudioPath(app), "Genesis-0-1.mp3");
        // Waits for both conditions together because the kept file can appear after playback has
        // started.
        assertTrue(AudioHost.waitFor(() -> AudioPlayer.getInstance().isPlaying() && kept.exists()));
        // Exactly one source, the proxy URL: a direct server URL or a local file path would fail
        // this.
        assertEquals(Collections.singletonList(DataSource.toDataSource(proxyUrl)), played);
        // The kept file must hold exactly the served bytes, so a partial copy fails.
        assertArrayEquals(AudioHost.bytes("kjv/1/1.mp3"), Files.readAllBytes(kept.toPath()));
        assertEquals("Genesis 1", ((TextView) activity.findViewById(R.id.tv_chapterName)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_loading).isShown());
    }

    @Test
    public void downloadedChapterPlaysFromItsFile() throws Exception {
        File file = downloadedGenesis1();
        open();
        assertTrue(AudioHost.waitFor(() -> AudioPlayer.getInstance().isPlaying()));
        assertEquals(Collections.singletonList(DataSource.toDataSource(file.getPath())), played);
    }

    @Test
    public void offlineWithNothingCachedStopsAndSaysSo() throws Exception {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        ListenActivity activity = open().get();
        // playbackEnded is a static flag on AudioPlayer; the test waits on it because isPlaying is
        // already false when nothing starts.
        assertTrue(AudioHost.waitFor(() -> AudioPlayer.playbackEnded));
        assertEquals(app.getString(R.string.down_net_useless), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(played.isEmpty());
        // The play button is clickable again, so the user can retry.
        assertTrue(activity.findViewById(R.id.iv_play).isClickable());
    }

    @Test
    public void aChapterFileThePlayerCannotOpenStopsPlayback() throws Exception {
        File file = downloadedGenesis1();
        // The host's part: the player cannot open this file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("setDataSource failed."));
        ListenActivity activity = open().get();
        // A clickable play button is the sign that the failure has been handled.
        assertTrue(AudioHost.waitFor(() -> activity.findViewById(R.id.iv_play).isClickable()));
        assertFalse(activity.findViewById(R.id.btn_loading).isShown());
        assertTrue(AudioPlayer.playbackEnded);
    }

    @Test
    public void playPauseAndPlayModeButtons() throws Exception {
        ListenActivity activity = playDownloadedGenesis1().get();
        activity.findViewById(R.id.iv_play).performClick();
        assertFalse(AudioPlayer.getInstance().isPlaying());
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());

        // 3 is the starting mode; one tap on fm_module moves it to 1 and stores it under
        // "audio_play_module", read back with default 3 so a missing key would fail the check.
        assertEquals(3, AudioPlayer.getInstance().playMode);
        activity.findViewById(R.id.fm_module).performClick();
        assertEquals(1, AudioPlayer.getInstance().playMode);
        assertEquals(1, SharedPrefs.getDefault().getInt("audio_play_module", 3));
        // Mode 1 loops the book: before Genesis 1 comes Genesis 50.
        activity.findViewById(R.id.iv_last).performClick();
        // Book 0, chapter 49 is Genesis 50, and the chapter is also written to the play
        // preferences.
        assertEquals(0, AudioPlayer.getInstance().getBookIndex());
        assertEquals(49, AudioPlayer.getInstance().getChapterIndex());
        assertEquals(49, SharedPrefs.getPlayPrefs().getInt("play_chapter_index", 0));
        assertEquals("Genesis 50", ((TextView) activity.findViewById(R.id.tv_chapterName)).getText().toString());
    }

    @Test
    public void chapterPickerPlaysThePickedChapter() throws Exception {
        ListenActivity activity = playDownloadedGenesis1().get();
        activity.findViewById(R.id.fm_audio_list).performClick();
        // The chapter list opens as a PopupWindow, found through the application shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView chapters = popup.getContentView().findViewById(R.id.list_chapter);
        // One row per chapter of Genesis.
        assertEquals(50, chapters.getAdapter().getItemCount());
        // Robolectric does not lay out popup content, so without this measure and layout
        // findViewHolderForAdapterPosition returns null; 160 by 360 px is enough to bind row 1.
        chapters.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        chapters.layout(0, 0, 160, 360);
        // Row 1 is the second chapter, so chapter index 1 and the title Genesis 2 are expected.
        chapters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, AudioPlayer.getInstance().getChapterIndex());
        assertEquals(1, SharedPrefs.getPlayPrefs().getInt("play_chapter_index", 0));
        assertEquals("Genesis 2", ((TextView) activity.findViewById(R.id.tv_chapterName)).getText().toString());
    }

    @Test
    public void bookPickerSelectsATitleWhenNoneWasSelected() {
        // BookAdapter is checked on its own with three blank items: setSelected(1) must mark item
        // 1 even though no item was selected before.
        BookAdapter adapter = new BookAdapter(app);
        List<ReadListItem> items = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(new ReadListItem());
        }
        adapter.setItems(items);
        adapter.setSelected(1);
        assertTrue(items.get(1).isSelected());
    }

    @Test
    public void reopenedPlayerTakesOverTheServiceConnection() throws Exception {
        ActivityController<ListenActivity> first = playDownloadedGenesis1();
        // The first screen is fully torn down before the second opens.
        first.pause().stop().destroy();
        ListenActivity second = open().get();
        // Idles the main looper so rebinding work posted on it runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The player rebinds with the open screen's connection, and the closed screen's is let go.
        assertSame(second.serviceConnection, AudioPlayer.getInstance().getServiceConnection());
        // The closed screen's connection must appear among the connections Robolectric saw
        // unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(first.get().serviceConnection));
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() throws Exception {
        ListenActivity activity = playDownloadedGenesis1().get();
        android.widget.SeekBar seek = activity.findViewById(R.id.seek_progress);
        // A 220 px bar touched at x 110 is its midpoint, so the expected position is 30 000 of 60
        // 000 ms; the 3 000 ms tolerance absorbs the offset the bar's padding puts between x and
        // progress.
        seek.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        seek.layout(0, 0, 220, 40);
        touch(seek, MotionEvent.ACTION_DOWN, 110, 20);
        touch(seek, MotionEvent.ACTION_UP, 110, 20);
        // Half way through the 60 s chapter.
        assertEquals(30_000, AudioPlayer.getInstance().getPausePosition(), 3_000);
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        playDownloadedGenesis1();
        // Creating AudioNotifyService is expected to post the notification with id 512, checked
        // next.
        Robolectric.buildService(AudioNotifyService.class).create();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(512));

        // Plain-action broadcasts; "play" toggles, so two of them pause and then resume.
        app.sendBroadcast(new Intent("play"));
        assertTrue(AudioHost.waitFor(() -> !AudioPlayer.getInstance().isPlaying()));
        app.sendBroadcast(new Intent("play"));
        assertTrue(AudioHost.waitFor(() -> AudioPlayer.getInstance().isPlaying()));

        // "next" moves from chapter 0 to chapter 1.
        app.sendBroadcast(new Intent("next"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AudioPlayer.getInstance().getChapterIndex());
        // A second tap within a second is dropped.
        app.sendBroadcast(new Intent("last"));
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: the "last" sent right after "next" did not take the player back to chapter 0.
        assertEquals(1, AudioPlayer.getInstance().getChapterIndex());

        app.sendBroadcast(new Intent("close"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the player's playing field and the notification are cleared by "close".
        assertFalse(AudioPlayer.getInstance().playing);
        assertNull(shadowOf(notifications).getNotification(512));
    }

    @Test
    public void floatingBallShowsOutsideThePlayerAndATapOpensIt() throws Exception {
        // Grants the overlay permission so the ball can be added as a window.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ListenActivity> controller = playDownloadedGenesis1();
        // Pausing leaves the player screen, which is when the ball is expected in the window
        // manager.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        FloatBallView ball = null;
        // Keeps the last FloatBallView among the window views; ball stays null if none was added,
        // which assertNotNull reports.
        for (View view : windows.getViews()) {
            if (view instanceof FloatBallView) {
                ball = (FloatBallView) view;
            }
        }
        assertNotNull(ball);

        // The first touch enlarges the ball; a tap on the enlarged ball opens the player.
        touch(ball, MotionEvent.ACTION_DOWN);
        // Lets 300 ms of main-looper time pass between the first touch and the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(ball, MotionEvent.ACTION_DOWN);
        touch(ball, MotionEvent.ACTION_UP);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ListenActivity.class.getName(), started.getComponent().getClassName());
        // The launch intent carries turn_channel 1; a missing extra reads as 0 and fails.
        assertEquals(1, started.getIntExtra("turn_channel", 0));
    }

    @Test
    public void draggedBallDocksToTheNearerSideAndKeepsItsPlace() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        playDownloadedGenesis1().pause();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        FloatBallView ball = null;
        for (View view : windows.getViews()) {
            if (view instanceof FloatBallView) {
                ball = (FloatBallView) view;
            }
        }
        // Counts the windows before the drag, so the mask can be checked as one more and then gone
        // again.
        int shown = windows.getViews().size();
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // A drag counts once the finger has been down 100 ms; it dims the screen with a mask.
        Thread.sleep(150);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(shown + 1, windows.getViews().size());
        touch(ball, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(shown, windows.getViews().size());
        // After 500 ms of looper time the ball has docked and its x is stored as 0, the left edge;
        // -1 would mean nothing was saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, SharedPrefs.getInstance().getInt("float_position_x", -1));
        // A drag must not be taken for a tap that opens the player.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void floatingBallStaysHiddenWithoutTheOverlaySetting() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay permission is still granted here, so only the music-window setting keeps the
        // ball away.
        com.selravel.setting.billing.SettingsPrefs.setMusicWindowOpen(false);
        playDownloadedGenesis1().pause();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            assertFalse(view instanceof FloatBallView);
        }
    }

    private static void touch(View view, int action) {
        // Default touch point (20, 20), inside the ball.
        touch(view, action, 20, 20);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0, giving one plain pointer event
        // at (x, y).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so the view must not keep the event.
        event.recycle();
    }

    @Test
    public void readAlongFollowsThePlayer() {
        // Opens the read-along screen on book 0, chapter 0 without any ListenActivity.
        Intent intent = new Intent(app, ListenReadActivity.class).putExtra("bookIndex", 0).putExtra("chapterIndex", 0);
        ListenReadActivity read = Robolectric.buildActivity(ListenReadActivity.class, intent).setup().get();
        TextView title = read.findViewById(R.id.tv_history_title);
        RecyclerView list = read.findViewById(R.id.list);
        assertEquals("Genesis 1", title.getText().toString());
        // 31 verse rows for Genesis 1 plus one header and one footer row.
        assertEquals(31 + 2, list.getAdapter().getItemCount());

        // Moving the shared player on a chapter must update the open read screen: Genesis 2 has 25
        // verses, so 27 rows.
        AudioPlayer.getInstance().nextChapter();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Genesis 2", title.getText().toString());
        assertEquals(25 + 2, list.getAdapter().getItemCount());
    }

    @Test
    public void readAlongShowsEachVerseOnceBetweenHeaderAndFooter() {
        Intent intent = new Intent(app, ListenReadActivity.class).putExtra("bookIndex", 0).putExtra("chapterIndex", 0);
        ListenReadActivity read = Robolectric.buildActivity(ListenReadActivity.class, intent).setup().get();
        RecyclerView list = read.findViewById(R.id.list);
        // 20 000 px tall so all 33 rows are laid out and their view holders can be fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // The header row shows no verse, the last row before the footer is verse 31.
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_order)).getText().toString());
        assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_order)).getText().toString());
        assertEquals("31", ((TextView) list.findViewHolderForAdapterPosition(31).itemView.findViewById(R.id.tv_order)).getText().toString());
        // Row 32 is the footer, whose layout has no tv_order view.
        assertNull(list.findViewHolderForAdapterPosition(32).itemView.findViewById(R.id.tv_order));

        // Genesis 3 is not in the sample text: only the header and the footer are left.
        intent.putExtra("chapterIndex", 2);
        list = Robolectric.buildActivity(ListenReadActivity.class, intent).setup().get().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only two laid-out children: the header and the footer.
        assertEquals(2, list.getChildCount());
    }
}
