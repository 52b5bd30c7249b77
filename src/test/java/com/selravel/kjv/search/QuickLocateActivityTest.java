/*
 * Tests both ways QuickLocateActivity picks a place: three drop-down selectors confirmed with
 * bt_ok, and an overview grid on the second ViewPager page that drills from book to chapter to
 * verse. Every pick must store the position in the BibleManager singleton, start a reader with a
 * matching verse_index extra and finish the screen. ReaderTestSupport.reset runs before each test,
 * and settle gives the main looper a second so posted work runs. All indices are zero-based: book
 * 42 shows as John and grid cell 2 is verse 3.
 */
package com.selravel.kjv.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.kjv.read.ReadMarkActivity;
import com.selravel.kjv.read.ReaderTestSupport;
import com.selravel.manger.BibleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class QuickLocateActivityTest {

    @Before
    public void setUp() {
        ReaderTestSupport.reset();
    }

    private static void settle() {
        // A full second of looper time, enough for delayed posts and animations started by a
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private QuickLocateActivity start(Intent intent) {
        QuickLocateActivity activity = Robolectric.buildActivity(QuickLocateActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), QuickLocateActivity.class);
    }

    /** Opens a selector's list (laid over its parent) and taps an entry. */
    private void pick(Activity activity, int selectorId, int position) {
        View selector = activity.findViewById(selectorId);
        selector.performClick();
        ViewGroup parent = (ViewGroup) selector.getParent();
        // The opened list is expected as the selector parent's last child, with the ListView as
        // the first child of its first child.
        ViewGroup overlay = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
        ListView list = (ListView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
        // No view is passed, and the id equals the position.
        list.performItemClick(null, position, position);
    }

    /** Taps a cell of the overview grid of the given section. */
    private void tapCell(Activity activity, int section, int cell) {
        RecyclerView sections = activity.findViewById(R.id.recyclerview);
        // getChildAt counts laid-out children, so a section number matches an adapter position
        // only while the first section is on screen.
        RecyclerView grid = sections.getChildAt(section).findViewById(R.id.rv_books);
        grid.getChildAt(cell).performClick();
        settle();
    }

    private static void assertReaderAt(Activity activity, Class<?> reader, int book, int chapter, int verse) {
        BibleManager bibleManager = BibleManager.getInstance(activity);
        assertEquals(book, bibleManager.getBookIndex());
        assertEquals(chapter, bibleManager.getChapterIndex());
        assertEquals(verse, bibleManager.getVerseIndex());
        // getNextStartedActivity removes the intent it returns, so each call checks one launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(reader.getName(), next.getComponent().getClassName());
        assertEquals(verse, next.getIntExtra("verse_index", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickLocatePickSavesThePositionAndOpensTheReader() {
        // "to" 0 leads to ReadMainActivity as the reader.
        QuickLocateActivity activity = start(intent().putExtra("to", 0));
        // Positions are zero-based: 42 is John, and chapter 2 and verse 15 are stored as the same
        // numbers.
        pick(activity, R.id.selector_book, 42);
        pick(activity, R.id.selector_chapter, 2);
        pick(activity, R.id.selector_verse, 15);
        TextView book = activity.findViewById(R.id.selector_book).findViewById(R.id.tv_select);
        assertEquals("John", book.getText().toString());
        activity.findViewById(R.id.bt_ok).performClick();
        assertReaderAt(activity, ReadMainActivity.class, 42, 2, 15);
    }

    @Test
    public void aSavedChapterOutOfRangeOpensAtTheBooksFirstChapterAndVerse() {
        // Genesis has 50 chapters; the saved verse 40 lies past the 31 verses of its chapter 1.
        BibleManager bibleManager = BibleManager.getInstance(RuntimeEnvironment.getApplication());
        bibleManager.setBookIndex(0);
        // Chapter 60 is past Genesis' 50 chapters and verse 40 past chapter 1's 31 verses, so both
        // selectors fall back to 1.
        bibleManager.setChapterIndex(60);
        bibleManager.setVerseIndex(40);
        QuickLocateActivity activity = start(intent().putExtra("to", 0));
        TextView chapter = activity.findViewById(R.id.selector_chapter).findViewById(R.id.tv_select);
        TextView verse = activity.findViewById(R.id.selector_verse).findViewById(R.id.tv_select);
        assertEquals("1", chapter.getText().toString());
        assertEquals("1", verse.getText().toString());
    }

    @Test
    public void aPickAskedByTheMarkReaderReturns1024AndBackWithoutAPickJustCloses() {
        // Only the verse is picked, so book and chapter stay 0, as ReaderTestSupport.reset leaves
        // them.
        QuickLocateActivity activity = start(intent().putExtra("from", "FROM_READ_MARK"));
        pick(activity, R.id.selector_verse, 3);
        activity.findViewById(R.id.bt_ok).performClick();
        // The mark reader's caller gets result code 1024, and ReadMarkActivity is started.
        assertEquals(1024, shadowOf(activity).getResultCode());
        assertReaderAt(activity, ReadMarkActivity.class, 0, 0, 3);

        QuickLocateActivity other = start(intent());
        // Without extras or a pick, bt_left finishes with RESULT_CANCELED and starts nothing.
        other.findViewById(R.id.bt_left).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void overviewDrillsDownFromBookToVerseWithBreadcrumbsBack() {
        QuickLocateActivity activity = start(intent().putExtra("to", 0));
        ((ViewPager) activity.findViewById(R.id.vp_container)).setCurrentItem(1);
        settle();
        RecyclerView sections = activity.findViewById(R.id.recyclerview);
        assertEquals(3, sections.getAdapter().getItemCount()); // two testaments and the bottom pad

        tapCell(activity, 0, 0); // Genesis
        View section = sections.getChildAt(0);
        assertEquals("Genesis", ((TextView) section.findViewById(R.id.tv_title1)).getText().toString());
        assertEquals(50, ((RecyclerView) section.findViewById(R.id.rv_books)).getAdapter().getItemCount());

        tapCell(activity, 0, 0); // chapter 1
        section = sections.getChildAt(0);
        assertEquals("1", ((TextView) section.findViewById(R.id.tv_title2)).getText().toString());
        // Genesis 1 has 31 verses, one cell each.
        assertEquals(31, ((RecyclerView) section.findViewById(R.id.rv_books)).getAdapter().getItemCount());

        section.findViewById(R.id.layout_title2).performClick(); // back to the chapters
        settle();
        section = sections.getChildAt(0);
        assertEquals(View.GONE, section.findViewById(R.id.layout_title2).getVisibility());
        // The chapter breadcrumb is hidden again and the grid is back to Genesis' 50 chapters.
        assertEquals(50, ((RecyclerView) section.findViewById(R.id.rv_books)).getAdapter().getItemCount());

        tapCell(activity, 0, 0);
        tapCell(activity, 0, 2); // verse 3
        // Cell 2 is verse 3, stored as verse index 2.
        assertReaderAt(activity, ReadMainActivity.class, 0, 0, 2);
    }
}
