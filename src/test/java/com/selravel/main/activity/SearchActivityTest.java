/*
 * Exercises the search screen. search() types into the input, presses Enter, and drains the
 * activity's searchThread looper and then the main looper. rows() builds each adapter row to read
 * its reference title. The tests cover two-word matching, upper case and repeated spaces, the
 * ForegroundColorSpan marking of matched words, a blank query, and the back button when launched
 * with a "to" extra.
 */
package com.selravel.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selravel.kjv.read.ReadMarkActivity;

import com.selravel.kjv.read.ReaderTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        ReaderTestSupport.reset();
    }

    /** Types the words, presses Enter and waits for the search thread and the list. */
    private void search(SearchActivity activity, String words) {
        EditText input = activity.findViewById(R.id.et_view);
        input.setText(words);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search thread runs first so that anything it posts to the main thread is queued
        // before the main looper is drained; the reverse order would leave results undelivered.
        shadowOf(activity.searchThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reference and the text of each listed hit, as the list's rows show them. */
    private List<String> rows(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.mList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, independent of
            // which rows the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return rows;
    }

    @Test
    public void twoWordsListTheVersesHoldingBothAndAHitOpensTheReaderAtItsVerse() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "cattle creepeth");
        // Genesis 1:24 has only "cattle", 1:30 only "creepeth".
        List<String> expected = new ArrayList<>();
        // Only verses holding both words are listed, in text order.
        expected.add("Genesis 1:25");
        expected.add("Genesis 1:26");
        assertEquals(expected, rows(activity));

        ListView list = activity.findViewById(R.id.mList);
        // Position 1 is Genesis 1:26, which the reader gets as zero-based verse index 25 (26 - 1),
        // with book and chapter 0.
        list.performItemClick(null, 1, 1);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadMarkActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(0, reader.getIntExtra("book_index", -1));
        assertEquals(0, reader.getIntExtra("chapter_index", -1));
        assertEquals(25, reader.getIntExtra("verse_index", -1));
    }

    @Test
    public void capitalisedAndDoubleSpacedWordsAreFoundAndMarked() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A capital letter and two spaces between the words still give the same two verses.
        search(activity, "Cattle  creepeth");
        assertEquals(2, rows(activity).size());
        ListView list = activity.findViewById(R.id.mList);
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content);
        Spanned spanned = (Spanned) text.getText();
        List<String> marked = new ArrayList<>();
        // Collects the text under each coloured span; the verse has the words in lower case, which
        // is what the assertions expect.
        for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
            marked.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        }
        assertTrue(marked.contains("cattle"));
        assertTrue(marked.contains("creepeth"));
    }

    @Test
    public void anEmptyQueryIsNotSearchedAndBackFromTheSplashGoesHome() {
        // The "to" extra marks a launch from the splash, which changes where back goes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("to", 0);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // A query of only spaces counts as empty, so no search runs and the list stays empty.
        search(activity, "   ");
        assertEquals(0, rows(activity).size());
        // The empty view still shows its hint: "no results" appears only after a search ran.
        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(activity.getString(R.string.search_hint), empty.getText().toString());

        // Launched with "to", back starts MainActivity and finishes this screen.
        activity.findViewById(R.id.font_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
