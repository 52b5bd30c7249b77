/*
 * Drives the Bible reader in Robolectric against the app's own Bible text and mark database,
 * checking both what the screen shows and what is stored. Each test starts from fresh singletons,
 * opens a ReadMarkActivity or ReadMainActivity through ReaderTestSupport, taps views, then lets
 * the main looper settle so that posted work and delayed animations run before anything is
 * checked. Checks cover titles, verse rows, dialogs, the intents an activity started, and the rows
 * MarkDbUtils returns. Book, chapter and verse indices are zero-based: book 42, chapter 2 is John
 * 3. Verse n sits at adapter position n + 1 because row 0 is a header.
 */
package com.selravel.kjv.read;

import static com.selravel.kjv.read.ReaderTestSupport.bible;
import static com.selravel.kjv.read.ReaderTestSupport.list;
import static com.selravel.kjv.read.ReaderTestSupport.open;
import static com.selravel.kjv.read.ReaderTestSupport.page;
import static com.selravel.kjv.read.ReaderTestSupport.readerIntent;
import static com.selravel.kjv.read.ReaderTestSupport.select;
import static com.selravel.kjv.read.ReaderTestSupport.settle;
import static com.selravel.kjv.read.ReaderTestSupport.verseRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.kjv.read.settings.ReadSettings;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.main.activity.ResultActivity;
import com.selravel.manger.BibleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * Each test gets a new Robolectric application, but static fields keep their values across tests,
 * so setUp clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() {
        // Without this, BibleManager, BibleDatabase and the event bus would still hold objects
        // made for the previous test's application.
        ReaderTestSupport.reset();
    }

    /**
     * The title shows the book name and the one-based chapter, e.g. "John 3" for book 42, chapter
     * 2.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * verseRow scrolls the row into view first if the list has not bound it yet.
     */
    private static String verseText(Activity activity, int verse) {
        return ((TextView) verseRow((androidx.fragment.app.FragmentActivity) activity, verse)
                .findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * A row counts as selected when its layout_tv has a background; an unselected row has none, as
     * the check on verse 0 of the range shows.
     */
    private static boolean isSelected(Activity activity, int verse) {
        return verseRow((androidx.fragment.app.FragmentActivity) activity, verse)
                .findViewById(R.id.layout_tv).getBackground() != null;
    }

    @Test
    public void opensAtAVerseOrARangeAndTheTitleOpensLocateWhoseResultJumps() {
        // verse_index 15 is zero-based, so verse 16 sits at adapter position 16; that row being
        // bound shows the list scrolled to it.
        ReadMarkActivity activity = open(readerIntent(42, 2).putExtra("verse_index", 15));
        assertEquals("John 3", title(activity));
        assertNotNull(list(activity).findViewHolderForAdapterPosition(16));
        assertTrue(verseText(activity, 15).contains("For God so loved the world"));

        // An int[] verse_index selects a range: indices 1 to 3 (verses 2 to 4) get a background,
        // and the layout_record action bar appears.
        ReadMarkActivity range = open(readerIntent(0, 0).putExtra("verse_index", new int[]{1, 2, 3}));
        assertTrue(isSelected(range, 1) && isSelected(range, 2) && isSelected(range, 3));
        assertFalse(isSelected(range, 0));
        assertEquals(View.VISIBLE, range.findViewById(R.id.layout_record).getVisibility());

        // Tapping the title starts QuickLocateActivity for a result, marked as coming from the
        // reader by the "from" extra.
        range.findViewById(R.id.tv_title).performClick();
        Intent locate = shadowOf(range).getNextStartedActivityForResult().intent;
        assertEquals(QuickLocateActivity.class.getName(), locate.getComponent().getClassName());
        assertEquals("FROM_READ_MARK", locate.getStringExtra("from"));
        // The position is written into BibleManager before result code 1024 is delivered; the
        // reader then shows that position: book 18, chapter 22 is Psalms 23.
        BibleManager manager = BibleManager.getInstance(range);
        manager.setBookIndex(18);
        manager.setChapterIndex(22);
        manager.setVerseIndex(3);
        shadowOf(range).receiveResult(locate, 1024, null);
        settle();
        assertEquals("Psalms 23", title(range));
        assertTrue(verseText(range, 0).contains("The LORD is my shepherd"));
    }

    @Test
    public void swipingMovesChapterAndTitle() {
        ReadMarkActivity activity = open(readerIntent(0, 0));
        assertEquals("Genesis 1", title(activity));
        ViewPager pager = activity.findViewById(R.id.vp);
        // Moving the pager one item forward does what a swipe does; the title, BibleManager's
        // chapter index and the list all follow.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        settle();
        assertEquals("Genesis 2", title(activity));
        assertEquals(1, BibleManager.getInstance(activity).getChapterIndex());
        // Genesis 2 has 25 verses; the adapter adds the header row and a last row, the one holding
        // bt_mark.
        assertEquals(25 + 2, list(activity).getAdapter().getItemCount());
        assertTrue(verseText(activity, 0).contains("Thus the heavens and the earth were finished"));
    }

    @Test
    public void highlightsSelectedVersesAndClearsThem() {
        ReadMarkActivity activity = open(readerIntent(0, 0));
        // Selects verses 3 and 5, which are not adjacent, so one highlight row is stored per
        // verse, not one per range.
        select(activity, 2, 4);
        activity.findViewById(R.id.layout_highlight).performClick();
        settle();
        RecyclerView colors = activity.findViewById(R.id.rv_color);
        // The palette has five swatches; the swatch's adapter position becomes the stored colour,
        // so picking position 3 stores 3.
        assertEquals(5, colors.getAdapter().getItemCount());
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        List<HighlightDbInfo> stored = MarkDbUtils.getHighlightsByChapter(0, 0);
        assertEquals(2, stored.size());
        assertEquals(3, stored.get(0).getColor());
        // Locations are "book:chapter:verse", zero-based, so the first selected verse gives
        // "0:0:2".
        assertEquals("0:0:2", stored.get(0).getLocation());
        // Applying a colour ends the selection and hides the action bar.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_record).getVisibility());
        CharSequence text = ((TextView) verseRow(activity, 2).findViewById(R.id.tv_content)).getText();
        // The highlighted verse text carries exactly one BackgroundColorSpan.
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length);

        // The swatch of the shared colour is pre-checked; picking it again clears the colour.
        select(activity, 2, 4);
        activity.findViewById(R.id.layout_highlight).performClick();
        settle();
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        assertTrue(MarkDbUtils.getHighlightsByChapter(0, 0).isEmpty());
        text = ((TextView) verseRow(activity, 2).findViewById(R.id.tv_content)).getText();
        // Once cleared, the text may no longer be a Spanned at all, so the check accepts either
        // plain text or a Spanned without background spans.
        assertFalse(text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length > 0);
    }

    @Test
    public void bookmarkIsAddedEditedAndDeleted() {
        ReadMarkActivity activity = open(readerIntent(0, 0));
        // Indices 4 and 5 give the one-based title "Genesis 1:5-6" in the bookmark dialog.
        select(activity, 4, 5);
        activity.findViewById(R.id.layout_bookmark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Genesis 1:5-6", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("day and night");
        dialog.findViewById(R.id.tv_btn_ok).performClick();
        settle();
        List<BookMarkDbInfo> marks = MarkDbUtils.getBookMarksByChapter(0, 0);
        assertEquals(1, marks.size());
        assertEquals("day and night", marks.get(0).getContent());
        // The single bookmark is stored under the first selected verse, index 4, and that row
        // shows the bookmark icon.
        assertEquals(4, marks.get(0).getVerseIndex());
        View icon = verseRow(activity, 4).findViewById(R.id.iv_collection);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Tapping the icon reopens the dialog with the stored text; OK updates the same row, and
        // the next check runs without settling.
        icon.performClick();
        dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.et_content);
        assertEquals("day and night", edit.getText().toString());
        edit.setText("the first day");
        dialog.findViewById(R.id.tv_btn_ok).performClick();
        assertEquals("the first day", MarkDbUtils.getBookMarksByChapter(0, 0).get(0).getContent());

        verseRow(activity, 4).findViewById(R.id.iv_collection).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // For an existing bookmark the cancel button reads "Delete"; tapping it removes the row
        // and hides the icon.
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.tv_btn_cancel)).getText().toString());
        dialog.findViewById(R.id.tv_btn_cancel).performClick();
        settle();
        assertTrue(MarkDbUtils.getBookMarksByChapter(0, 0).isEmpty());
        assertEquals(View.GONE, verseRow(activity, 4).findViewById(R.id.iv_collection).getVisibility());
    }

    @Test
    public void noteIsWrittenEditedWithAPromptAndDeleted() {
        ReadMarkActivity reader = open(readerIntent(0, 0));
        select(reader, 0);
        reader.findViewById(R.id.layout_note).performClick();
        // The note screen is started with a plain startActivity, which Robolectric only records,
        // so the test builds NoteActivity from that intent itself.
        Intent add = shadowOf(reader).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), add.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, add).setup().get();
        assertEquals("Genesis 1:1", ((TextView) note.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) note.findViewById(R.id.et_content)).setText("In the beginning");
        note.findViewById(R.id.iv_ok).performClick();
        // OK saves the note and finishes the note screen; settling lets the reader refresh the
        // row's note icon.
        assertTrue(note.isFinishing());
        settle();
        List<NoteDbInfo> notes = MarkDbUtils.getNotesByChapter(0, 0);
        assertEquals(1, notes.size());
        assertEquals("In the beginning", notes.get(0).getContent());
        View icon = verseRow(reader, 0).findViewById(R.id.iv_note);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Leaving with changed text asks first; "Leave" drops the change.
        icon.performClick();
        Intent edit = shadowOf(reader).getNextStartedActivity();
        // The icon opens the note with fromType 1, whereas the add flow above sends none; the
        // screen is filled with the stored text.
        assertEquals(1, edit.getIntExtra("fromType", 0));
        note = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
        EditText content = note.findViewById(R.id.et_content);
        assertEquals("In the beginning", content.getText().toString());
        content.setText("God created");
        // Back with changed text does not finish at once; it shows a prompt whose tv_sure button
        // leaves and drops the change.
        note.onBackPressed();
        assertFalse(note.isFinishing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_sure).performClick();
        assertTrue(note.isFinishing());
        assertEquals("In the beginning", MarkDbUtils.getNotesByChapter(0, 0).get(0).getContent());

        // The same edit intent is reused, so each new NoteActivity reopens the same stored note.
        note = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
        ((EditText) note.findViewById(R.id.et_content)).setText("God created the heaven");
        note.findViewById(R.id.iv_ok).performClick();
        settle();
        assertEquals("God created the heaven", MarkDbUtils.getNotesByChapter(0, 0).get(0).getContent());

        note = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
        // Deleting removes the row from the database and hides the note icon once the reader
        // settles.
        note.findViewById(R.id.iv_delete).performClick();
        settle();
        assertTrue(MarkDbUtils.getNotesByChapter(0, 0).isEmpty());
        assertEquals(View.GONE, verseRow(reader, 0).findViewById(R.id.iv_note).getVisibility());
    }

    @Test
    public void copiesSelectedVersesWithTheirReference() {
        ReadMarkActivity activity = open(readerIntent(0, 0));
        // Indices 0, 1 and 3 become the reference "1:1-2,4": adjacent one-based numbers merge into
        // a run, gaps start a new item after a comma, and "(KJV)" and the verse texts follow.
        select(activity, 0, 1, 3);
        activity.findViewById(R.id.layout_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip, clip.startsWith("Genesis 1:1-2,4(KJV) In the beginning God created"));
        assertTrue(clip, clip.endsWith("and God divided the light from the darkness."));
        // Copying also ends the selection.
        assertFalse(isSelected(activity, 0));

        // Runs that start at a verse number of two digits keep their whole number.
        select(activity, 4, 16, 17);
        activity.findViewById(R.id.layout_copy).performClick();
        clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip, clip.startsWith("Genesis 1:5,17-18(KJV) "));
    }

    @Test
    public void fontPanelAndDayNightAreKeptAndApplied() {
        ReadMarkActivity activity = open(readerIntent(0, 0));
        // bt_font opens the font panel; each control writes to ReadSettings at once.
        activity.findViewById(R.id.bt_font).performClick();
        View panel = activity.findViewById(R.id.layout_font_setting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.bt_style).performClick();
        assertEquals(Typeface.BOLD, ReadSettings.getTextStyle());
        ((SeekBar) panel.findViewById(R.id.sb_size)).setProgress(20);
        ((SeekBar) panel.findViewById(R.id.sb_spacing)).setProgress(50);
        // The size bar's progress 20 gives text size 20, and the spacing bar's progress 50 gives a
        // line spacing multiplier of 1.5.
        assertEquals(20f, ReadSettings.getTextSize(), 0.01f);
        assertEquals(1.5f, ReadSettings.getTextSpace(), 0.01f);
        panel.findViewById(R.id.layout_typeface).performClick();
        settle();
        // The typeface control opens a popup window whose content's first child is the font list.
        android.widget.ListView fonts = (android.widget.ListView) ((android.view.ViewGroup) 
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        // Picking list item 4 stores typeface 4 and shows that font's name on the panel.
        fonts.performItemClick(null, 4, 4);
        assertEquals(4, ReadSettings.getTypeFace());
        assertEquals("Francisco Light", ((TextView) panel.findViewById(R.id.tv_typeface)).getText().toString());
        settle();
        TextView verse = verseRow(activity, 0).findViewById(R.id.tv_content);
        // The stored size is in sp, and the row's text size is in pixels: 20 times scaledDensity.
        assertEquals(20f * activity.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.5f);
        assertEquals(1.5f, verse.getLineSpacingMultiplier(), 0.01f);
        panel.findViewById(R.id.bt_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // From the default mode, bt_mode switches to night, stored as read mode 0; the background
        // changes at once, and the verse rows change after settling.
        activity.findViewById(R.id.bt_mode).performClick();
        assertEquals(0, ReadModeSettings.getReadMode());
        assertEquals(activity.getResources().getColor(R.color.back_bible_night),
                ((ColorDrawable) activity.findViewById(R.id.layout_bg).getBackground()).getColor());
        settle();
        assertEquals(activity.getResources().getColor(R.color.text_bible_night),
                ((TextView) verseRow(activity, 0).findViewById(R.id.tv_content)).getCurrentTextColor());

        // A new reader page starts with what was kept.
        ReadMarkActivity again = open(readerIntent(0, 0));
        assertEquals(activity.getResources().getColor(R.color.back_bible_night),
                ((ColorDrawable) again.findViewById(R.id.layout_bg).getBackground()).getColor());
        assertEquals(1.5f, ((TextView) verseRow(again, 0).findViewById(R.id.tv_content)).getLineSpacingMultiplier(), 0.01f);
    }

    @Test
    public void markingAChapterReadStoresItShowsTheResultAndMovesOn() {
        // The reader intent is retargeted at ReadMainActivity, the reader that shows the mark
        // button.
        ReadMainActivity activity = Robolectric.buildActivity(ReadMainActivity.class, readerIntent(0, 0)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), ReadMainActivity.class)).setup().get();
        settle();
        RecyclerView list = list(activity);
        // The mark button is in the list's last row, so the list is scrolled there before looking
        // it up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        View mark = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.bt_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        assertTrue(MarkDbUtils.isChapterMarked(0, 0));
        assertEquals(1, MarkDbUtils.countChapterMarks());
        // Marking starts ResultActivity for a result; "data" carries the number of marked chapters
        // as text, "1" here.
        Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("from_bible_read", result.getStringExtra("from"));
        assertEquals("1", result.getStringExtra("data"));

        // The count from "data" is shown in the finish text.
        ResultActivity done = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("You have read 1 chapters.",
                ((TextView) done.findViewById(R.id.txt_finish_tips1)).getText().toString());
        // After six seconds the result screen's animation has brought txt_well_done to full
        // opacity, and the screen has finished itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(1f, done.findViewById(R.id.txt_well_done).getAlpha(), 0.01f);
        assertTrue(done.isFinishing());

        // When the result screen comes back cancelled, the reader moves on from Genesis 1 to the
        // next chapter.
        shadowOf(activity).receiveResult(result, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Genesis 2", title(activity));
        // Opened from a saved mark, the reader has no mark button.
        ReadMarkActivity fromMark = open(readerIntent(0, 0));
        list = list(fromMark);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.bt_mark).getVisibility());
    }

    @Test
    public void markingAChapterOpenedAwayFromTheStoredPositionMovesOnFromIt() {
        // Opens John 3 through the intent in a fresh test, where BibleManager starts new.
        ReadMainActivity activity = Robolectric.buildActivity(ReadMainActivity.class, readerIntent(42, 2)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), ReadMainActivity.class)).setup().get();
        settle();
        RecyclerView list = list(activity);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.bt_mark).performClick();
        assertTrue(MarkDbUtils.isChapterMarked(42, 2));
        Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(result, Activity.RESULT_CANCELED, null);
        settle();
        // Moving on starts from the chapter that was open, so John 3 leads to John 4.
        assertEquals("John 4", title(activity));
    }

    @Test
    public void verseTitlesKeepBookNamesOfSeveralWords() {
        // formatVerseTitle takes the zero-based book index (8 is 1 Samuel, 21 is Song of Solomon)
        // and keeps all the words of the book name.
        assertEquals("1 Samuel 3:4", MarkDbUtils.formatVerseTitle(8, "1 Samuel 3:4"));
        assertEquals("Song of Solomon 2:1", MarkDbUtils.formatVerseTitle(21, "Song of Solomon 2:1"));
    }

    @Test
    public void aRangeIsSelectedOnceNotAgainWhenItsPageIsRebuilt() {
        // The range from the intent selects indices 1 and 2 when the page first opens.
        ReadMarkActivity activity = open(readerIntent(0, 0).putExtra("verse_index", new int[]{1, 2}));
        assertTrue(isSelected(activity, 1));
        // After resetReadFragment, moving to page 3 and back to page 0 makes the first page get
        // built again; the intent's range must not be applied again, so no verse is selected and
        // the action bar stays hidden.
        bible(activity).resetReadFragment();
        ViewPager pager = activity.findViewById(R.id.vp);
        pager.setCurrentItem(3, false);
        settle();
        pager.setCurrentItem(0, false);
        settle();
        assertFalse(isSelected(activity, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_record).getVisibility());
    }
}
