/*
 * Launches MainActivity and checks the home list rc_home, where each card is its own HomeAdapter
 * view-holder class. card() looks up a holder by class, and clickOpens() clicks a button and
 * checks which activity was started. The tall screen qualifier keeps every card laid out at once,
 * because findViewHolderForAdapterPosition returns null for positions not laid out. dailyVerseList
 * is static; one test fills it and tearDown clears it.
 */
package com.selravel.main.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.kjv.read.ReadMarkActivity;
import com.selravel.kjv.read.listen.ListenActivity;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.main.activity.DailyHistoryActivity;
import com.selravel.main.activity.MainActivity;
import com.selravel.main.activity.SearchActivity;
import com.selravel.main.adapter.HomeAdapter;
import com.selravel.main.adapter.base.BaseCardAdapter;
import com.selravel.mode.bean.Waveform;
import com.selravel.quiz.activity.QuizOverviewActivity;
import com.selravel.quiz.model.QuizQuestion;
import com.selravel.utils.prefs.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class HomeFragmentTest {

    /**
     * Set by startHome and read by clickOpens to find the started intent.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Without this, the verse set by one test would put a verse card into the next test's
        // list.
        AppApplication.dailyVerseList = null;
    }

    private RecyclerView startHome() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Runs the work queued during setup so the cards are bound before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.rc_home);
    }

    /** The card holder of the given class, found by walking the adapter's positions. */
    private <H extends RecyclerView.ViewHolder> H card(RecyclerView list, Class<H> type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions off screen give null, and isInstance(null) is false, so they are skipped
            // rather than failing the cast.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Intent clickOpens(View button, Class<?> screen) {
        button.performClick();
        // Each call takes the intent off the queue, so every click is checked only against its own
        // launch.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachCardButtonOpensItsScreen() {
        RecyclerView list = startHome();
        // No verse card: today's verse comes from the encoded daily-verse asset.
        assertFalse(list.findViewHolderForAdapterPosition(0) instanceof HomeAdapter.HomeVerseViewHolder);

        clickOpens(card(list, HomeAdapter.HomeSearchViewHolder.class).searchButton, SearchActivity.class);
        HomeAdapter.HomeOfflineViewHolder offline = card(list, HomeAdapter.HomeOfflineViewHolder.class);
        // No chapter has been read yet, so the last-read line shows the no_record text.
        assertEquals(main.getString(R.string.no_record), offline.lastReadText.getText().toString());
        clickOpens(offline.startButton, ReadMainActivity.class);
        clickOpens(offline.locateButton, QuickLocateActivity.class);
        HomeAdapter.HomeQuizViewHolder quiz = card(list, HomeAdapter.HomeQuizViewHolder.class);
        clickOpens(quiz.startButton, QuizOverviewActivity.class);
        clickOpens(quiz.challengeButton, QuizOverviewActivity.class);
        HomeAdapter.HomeListenViewHolder listen = card(list, HomeAdapter.HomeListenViewHolder.class);
        assertEquals(main.getString(R.string.plan_btn_start), listen.playButton.getText().toString());
        // The play button passes turn_channel 0 and stores is_had_play as true.
        assertEquals(0, clickOpens(listen.playButton, ListenActivity.class).getIntExtra("turn_channel", -1));
        assertTrue(SharedPrefs.getInstance().getBoolean("is_had_play", false));
        // Only checks that a footer card exists; card() throws if it is missing.
        card(list, HomeAdapter.HomeFooterViewHolder.class);
        // The home placement's ad (the stand-in fills at once) sits in the ad slot.
        assertTrue(card(list, BaseCardAdapter.AdViewHolder.class).adContainer.getChildCount() > 0);
    }

    @Test
    public void quizCardShowsTheCountsTheQuizOverviewLeftWith() {
        RecyclerView list = startHome();
        // The counts are added while the overview is alive and cleared only after it is destroyed.
        // So the 2 and 1 shown on the card must have been taken when the overview closed, not read
        // from the lists afterwards.
        ActivityController<QuizOverviewActivity> overview = Robolectric.buildActivity(QuizOverviewActivity.class).setup();
        QuizOverviewActivity.getRightQuizzes().add(new QuizQuestion());
        QuizOverviewActivity.getRightQuizzes().add(new QuizQuestion());
        QuizOverviewActivity.getWrongQuizzes().add(new QuizQuestion());
        overview.pause().stop().destroy();
        QuizOverviewActivity.getRightQuizzes().clear();
        QuizOverviewActivity.getWrongQuizzes().clear();
        // Lets the update reach the home card before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        HomeAdapter.HomeQuizViewHolder quiz = card(list, HomeAdapter.HomeQuizViewHolder.class);
        assertEquals("2", quiz.rightText.getText().toString());
        assertEquals("1", quiz.wrongText.getText().toString());
    }

    @Test
    public void todaysVerseCardShowsTheVerseAndOpensItsScreens() {
        Waveform verse = new Waveform();
        verse.setTitle("Genesis 1:1-2");
        verse.setDate(System.currentTimeMillis());
        verse.setBookIndex(0);
        verse.setChapterIndex(0);
        // Zero-based verse indexes 0 and 1 are Genesis 1:1 and 1:2, which match the title.
        verse.setVerseIndexes(new int[]{0, 1});
        // Set before startHome so the home list is built with a verse card.
        AppApplication.dailyVerseList = new ArrayList<Object>();
        AppApplication.dailyVerseList.add(verse);

        RecyclerView list = startHome();
        HomeAdapter.HomeVerseViewHolder card = card(list, HomeAdapter.HomeVerseViewHolder.class);
        assertEquals("Genesis 1:1-2", card.titleText.getText().toString());
        assertTrue(card.versesText.getText().toString().startsWith("In the beginning God created"));
        clickOpens(card.viewAllButton, DailyHistoryActivity.class);
        Intent read = clickOpens(card.goLocateButton, ReadMarkActivity.class);
        // The reader gets the whole index array, not just the first verse.
        assertArrayEquals(new int[]{0, 1}, read.getIntArrayExtra("verse_index"));
    }
}
