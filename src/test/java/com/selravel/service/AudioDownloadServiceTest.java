/*
 * Robolectric tests of the chapter-audio download path: AudioDownloadService fetching queued
 * chapters from a local file server, AudioDownloadedActivity listing and deleting saved files, and
 * AudioDownActivity handing picked chapters to the service. The test registers on the default
 * EventBus and records every Setting event as "chapter:state", so the order of state changes can
 * be compared as a list. Work in these screens and the service finishes off the test thread, so
 * checks poll with AudioHost.waitFor instead of reading results at once. AudioHost is reset before
 * each test, and any server a test starts is stopped after it.
 */
package com.selravel.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.kjv.playback.AudioHost;
import com.selravel.kjv.playback.DownloadManager;
import com.selravel.kjv.read.settings.AudioFileUtils;
import com.selravel.kjv.read.view.PinnedHeaderListView;
import com.selravel.main.activity.AudioDownActivity;
import com.selravel.main.activity.AudioDownloadedActivity;
import com.selravel.mode.bean.AudioParamBean;
import com.selravel.mode.bean.Section;
import com.selravel.mode.bean.Setting;
import com.selravel.mode.bean.WeightedEntry;
import com.selravel.stubs.AudioFileServer;
import com.selravel.utils.LanguageHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because events can be added from another thread while the test
     * thread reads the list.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    /**
     * Stays null in tests that need no server; tearDown checks for that before stopping it.
     */
    private AudioFileServer server;

    @Before
    public void setUp() throws Exception {
        AudioHost.reset();
        // Registering makes onState receive every Setting posted during the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from collecting events once its test has ended.
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop();
        }
    }

    @Subscribe
    public void onState(Setting setting) {
        // Records entries such as "1:2", chapter number first, so a whole sequence of states can
        // be compared at once.
        states.add(setting.getChapterNumber() + ":" + setting.getState());
    }

    private static AudioParamBean chapter(int book, int chapter) {
        AudioParamBean bean = new AudioParamBean();
        bean.setBookIndex(book);
        bean.setChapterNumber(chapter);
        return bean;
    }

    /**
     * The chapters go in as the "jump" parcelable list, along with the current Bible language.
     * startCommand(0, 1) delivers the intent with flags 0 and start id 1, as the system would for
     * a first start.
     */
    private void download(AudioParamBean... chapters) {
        Intent intent = new Intent(app, AudioDownloadService.class)
                .putParcelableArrayListExtra("jump", new ArrayList<>(Arrays.asList(chapters)))
                .putExtra("current_language", LanguageHelper.getBibleLanguage());
        Robolectric.buildService(AudioDownloadService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Downloads are saved to, and read from, the directory given by AudioFileUtils.getAudioPath.
     */
    private File audioFile(String name) {
        return new File(AudioFileUtils.getAudioPath(app), name);
    }

    @Test
    public void twoChapterDownloadLandsBothFiles() throws Exception {
        server = AudioHost.serve("kjv/1/1.mp3", "kjv/1/2.mp3");
        download(chapter(0, 1), chapter(0, 2));
        // Book index 0, chapter 1 is served from "kjv/1/1.mp3" and saved as "Genesis-0-1.mp3".
        File one = audioFile("Genesis-0-1.mp3");
        File two = audioFile("Genesis-0-2.mp3");
        // The files are written off the test thread, so the test polls until both exist.
        assertTrue(AudioHost.waitFor(() -> one.exists() && two.exists()));
        assertArrayEquals(AudioHost.bytes("kjv/1/1.mp3"), Files.readAllBytes(one.toPath()));
        assertArrayEquals(AudioHost.bytes("kjv/1/2.mp3"), Files.readAllBytes(two.toPath()));
        // Each chapter reports state 2 and then 3, and chapter 2 starts only after chapter 1 is
        // done, so the chapters are handled one at a time in order.
        assertEquals(Arrays.asList("1:2", "1:3", "2:2", "2:3"), states);
        // The static queue is empty once both chapters are done.
        assertTrue(AudioDownloadService.downloadQueue.isEmpty());
    }

    @Test
    public void aChapterMissingOnTheServerFailsAndTheRestStillDownloads() throws Exception {
        // Only chapter 2 is served, so chapter 1's request finds nothing.
        server = AudioHost.serve("kjv/1/2.mp3");
        download(chapter(0, 1), chapter(0, 2));
        assertTrue(AudioHost.waitFor(() -> audioFile("Genesis-0-2.mp3").exists()));
        assertFalse(audioFile("Genesis-0-1.mp3").exists());
        // Chapter 1 goes from state 2 to 0 instead of 3, and chapter 2 still runs to 3 after it.
        assertEquals(Arrays.asList("1:2", "1:0", "2:2", "2:3"), states);
    }

    @Test
    public void downloadedListShowsTheFilesAndDeletesThem() throws Exception {
        File one = audioFile("Genesis-0-1.mp3");
        File two = audioFile("Genesis-0-2.mp3");
        File three = audioFile("Genesis-0-3.mp3");
        one.getParentFile().mkdirs();
        // The files are written out of order (three, one, two). The first row still reads "Genesis
        // 1", so the list is ordered by chapter and not by when the files were created.
        for (File file : new File[]{three, one, two}) {
            Files.write(file.toPath(), AudioHost.bytes(file.getName()));
        }
        // visible() attaches the window, so the RecyclerView can lay out and bind rows.
        AudioDownloadedActivity screen = Robolectric.buildActivity(AudioDownloadedActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rc_list);
        assertTrue(AudioHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
        // "Genesis-0-1.mp3" is shown as "Genesis 1".
        assertEquals("Genesis 1", ((TextView) row(list, 0).findViewById(R.id.tv_file_name)).getText().toString());

        // One row's delete button.
        row(list, 0).findViewById(R.id.fm_delete).performClick();
        assertTrue(AudioHost.waitFor(() -> !one.exists()));
        // The row is removed from the adapter as well as from disk.
        assertEquals(2, list.getAdapter().getItemCount());

        // Edit mode: a tick that is cancelled is not deleted later.
        screen.findViewById(R.id.font_reminder).performClick();
        // The result is ignored; this only waits for edit mode to show the tick marks.
        AudioHost.waitFor(() -> row(list, 0).findViewById(R.id.iv_mark).isShown());
        row(list, 0).findViewById(R.id.iv_mark).performClick();
        // Cancel leaves edit mode. The tick made before it must not survive into the next edit
        // session.
        screen.findViewById(R.id.btn_cancel).performClick();
        screen.findViewById(R.id.font_reminder).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        // Delete with nothing ticked must leave "Genesis-0-2.mp3" in place, so the wait is
        // expected to give up without the file going away.
        assertFalse(AudioHost.waitFor(() -> !two.exists()));

        // Select the first of the two left, delete the selection.
        AudioHost.waitFor(() -> row(list, 0).findViewById(R.id.iv_mark).isShown());
        row(list, 0).findViewById(R.id.iv_mark).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        assertTrue(AudioHost.waitFor(() -> !two.exists() && list.getAdapter().getItemCount() == 1));
        assertTrue(three.exists());
        // Once the selection is deleted, the bottom action bar is no longer shown.
        assertFalse(screen.findViewById(R.id.bottom_layout).isShown());
    }

    /**
     * The list is measured and laid out at a fixed 1080 by 1920 on each call so that the holder
     * for the position is bound. Without a layout pass findViewHolderForAdapterPosition can return
     * null, and the rows change after each delete.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickerWithoutAnAudioIndexShowsNothingAndStartsNothing() throws Exception {
        AudioDownActivity down = Robolectric.buildActivity(AudioDownActivity.class).setup().get();
        // Loading runs in the background. The sleep gives it time, and idling the main looper then
        // runs whatever it posted back.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no audio index there are no sections, so the list is empty.
        assertEquals(0, ((PinnedHeaderListView) down.findViewById(R.id.rc_list)).getAdapter().getCount());
        down.findViewById(R.id.btn_download).performClick();
        // Download with nothing picked starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pickedChaptersAreHandedToTheDownloadService() throws Exception {
        // The host's part: an audio index for Genesis with two chapters, in place of the encoded asset.
        Section genesis = new Section();
        List<WeightedEntry> chapters = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            WeightedEntry entry = new WeightedEntry();
            entry.setChapter(i);
            // 1024 * 1024 bytes gives each chapter 1 MiB.
            entry.setFileSize(1024 * 1024);
            chapters.add(entry);
        }
        genesis.setItems(chapters);
        // Notes the thread on which the list's adapter takes the sections; they are loaded in the background.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // The manager's sections are replaced by an ArrayList whose toArray records whether it was
        // called on the main thread. Copying a collection into a new ArrayList or with addAll
        // calls toArray, so each copy the list adapter makes is recorded.
        DownloadManager.getInstance(app).sections = new ArrayList<Section>(Arrays.asList(genesis)) {
            @Override
            public Object[] toArray() {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                return super.toArray();
            }
        };

        AudioDownActivity down = Robolectric.buildActivity(AudioDownActivity.class).setup().get();
        PinnedHeaderListView list = down.findViewById(R.id.rc_list);
        // Three items means one Genesis header plus two chapter rows. At least two recorded copies
        // are needed before the thread check below means anything.
        assertTrue(AudioHost.waitFor(() -> list.getAdapter().getCount() == 3 && onMainThread.size() >= 2));
        // Every recorded copy happened on the main thread, although the sections are loaded in the
        // background.
        assertFalse(onMainThread.contains(false));
        // The second chapter's row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_choose_state).performClick();
        // Row 2 is the second chapter, since row 0 is the header. Choosing it sets that entry's
        // weight to 1.
        assertEquals(1, chapters.get(1).getWeight());
        assertTrue(down.findViewById(R.id.btn_download).isClickable());
        // The pick is staged as book 0, chapter 2 in pendingParams until Download is pressed.
        assertEquals(Arrays.asList(chapter(0, 2)), DownloadManager.getInstance(app).pendingParams);

        down.findViewById(R.id.btn_download).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioDownloadService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("jump"));
        assertEquals(LanguageHelper.getBibleLanguage(), started.getStringExtra("current_language"));
        // Starting the service empties the pending picks and disables the button again.
        assertTrue(DownloadManager.getInstance(app).pendingParams.isEmpty());
        assertFalse(down.findViewById(R.id.btn_download).isClickable());
    }
}
