/*
 * Checks the mark list screen in main.activity against the reader of the same simple name in
 * kjv.read, which is always written fully qualified here. Each test first resets the shared reader
 * state. It then makes marks either through the reader's highlight controls or directly through
 * MarkDbUtils, and opens the list with a title and a kind code from buildJumpBundle (1 highlights,
 * 2 bookmarks, 3 notes). The list loads on a worker thread, so rows() polls the adapter between
 * main-looper drains before asserting a count.
 */
package com.selravel.main.activity;

import static com.selravel.kjv.read.ReaderTestSupport.open;
import static com.selravel.kjv.read.ReaderTestSupport.readerIntent;
import static com.selravel.kjv.read.ReaderTestSupport.select;
import static com.selravel.kjv.read.ReaderTestSupport.settle;
import static com.selravel.kjv.read.ReaderTestSupport.verseRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.read.ReaderTestSupport;
import com.selravel.kjv.read.settings.MarkDbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class ReadMarkActivityTest {

    @Before
    public void setUp() {
        // Each test asserts exact row counts, so marks left by an earlier test would break them.
        ReaderTestSupport.reset();
    }

    /**
     * The title becomes the screen's tv_title text, and the type picks which kind of mark is
     * listed.
     */
    private static ReadMarkActivity list(String title, int type) {
        ReadMarkActivity activity = Robolectric.buildActivity(ReadMarkActivity.class,
                new Intent().putExtras(ReadMarkActivity.buildJumpBundle(title, type))).setup().get();
        return activity;
    }

    /** The list loads on a worker thread; waits for it and for the main thread. */
    private static RecyclerView rows(ReadMarkActivity activity, int count) throws InterruptedException {
        RecyclerView rc = activity.findViewById(R.id.rc_mark);
        // Polls up to 100 times at 20 ms, about 2 s, and stops early once the count matches; after
        // that the assertion reports the real count.
        for (int i = 0; i < 100 && rc.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lets any UI work still queued after the load run, so the rows' views are bound before
        // callers read them.
        settle();
        assertEquals(count, rc.getAdapter().getItemCount());
        return rc;
    }

    /**
     * A verse counts as highlighted when its content text carries at least one
     * BackgroundColorSpan; plain text with no spans gives false.
     */
    private static boolean highlighted(com.selravel.kjv.read.ReadMarkActivity reader, int verse) {
        CharSequence text = ((TextView) verseRow(reader, verse).findViewById(R.id.tv_content)).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length > 0;
    }

    @Test
    public void aMarkOpensInTheReaderAndLongPressDeletesItAlsoFromAnOpenPage() throws Exception {
        com.selravel.kjv.read.ReadMarkActivity reader = open(readerIntent(0, 0));
        // Verse index 2 is zero-based, so this is Genesis 1:3, the reference the list row shows
        // later.
        select(reader, 2);
        reader.findViewById(R.id.layout_highlight).performClick();
        settle();
        ((RecyclerView) reader.findViewById(R.id.rv_color)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertTrue(highlighted(reader, 2));

        ReadMarkActivity marks = list("Highlights", 1);
        assertEquals("Highlights", ((TextView) marks.findViewById(R.id.tv_title)).getText().toString());
        View row = rows(marks, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Genesis 1:3", ((TextView) row.findViewById(R.id.tv_read_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_read_content)).getText().toString().startsWith("And God said"));
        row.performClick();
        // The tap opens the reader at book 0, verse index 2, the same verse that was highlighted.
        Intent open = shadowOf(marks).getNextStartedActivity();
        assertEquals(com.selravel.kjv.read.ReadMarkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("book_index", -1));
        assertEquals(2, open.getIntExtra("verse_index", -1));

        // A long press opens the delete dialog instead of starting an activity, so nothing new is
        // queued.
        row.performLongClick();
        assertNull(shadowOf(marks).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // After the delete the list reloads on its worker thread, so this waits for the count to
        // reach 0.
        rows(marks, 0);
        assertEquals(View.VISIBLE, marks.findViewById(R.id.ll_empty).getVisibility());
        assertTrue(MarkDbUtils.getAllHighlights().isEmpty());
        // The reader page opened at the start is still live; settling lets it drop the highlight
        // too.
        settle();
        assertTrue(!highlighted(reader, 2));
    }

    @Test
    public void notesAndBookmarksAreListedByKind() throws Exception {
        NoteDbInfo note = new NoteDbInfo(null, 42, 2, 15, "John 3:16", "God's love", 1000L, false, "42:2:15");
        // Saved before the list opens, so the worker-thread load finds it.
        MarkDbUtils.saveNote(note);
        ReadMarkActivity notes = list("Notes", 3);
        View row = rows(notes, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("John 3:16", ((TextView) row.findViewById(R.id.tv_read_title)).getText().toString());
        assertEquals("God's love", ((TextView) row.findViewById(R.id.tv_read_content)).getText().toString());

        ReadMarkActivity bookmarks = list("Bookmarks", 2);
        // No bookmark was saved, so kind 2 shows the empty view with its own empty text.
        rows(bookmarks, 0);
        assertEquals(bookmarks.getString(R.string.more_empty_2),
                ((TextView) bookmarks.findViewById(R.id.tv_empty)).getText().toString());
    }
}
