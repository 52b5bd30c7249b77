/*
 * Shows one Bible chapter as a list of verses, each decorated with the user's highlight, bookmarks
 * and notes for that chapter, then scrolls to and marks a target verse. initData reads the book,
 * chapter and verse indexes from the launching intent. initView relies on those indexes, because
 * both buildVerseItems and formatReference use them to build the adapter. Both back paths close
 * the screen with result code 100.
 */
package com.selravel.quiz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.bean.Verse;
import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.main.adapter.VerseAdapter;
import com.selravel.manger.BibleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class QuizHintActivity extends BaseActivity {
    private VerseAdapter adapter;
    private RecyclerView recyclerView;
    private TextView backButton;
    private int bookIndex;
    private int chapterIndex;
    private int verseIndex;
    private TextView titleView;

    /**
     * Loads the chapter's verses and its stored marks, then turns each verse into a VerseInfo. A
     * verse matches a mark when its list position i equals the mark's verse index, so mark indexes
     * are zero-based positions, e.g. a highlight with verse index 2 decorates the third verse.
     */
    private List<VerseInfo> buildVerseItems() {
        List<VerseInfo> results = new ArrayList<>();
        List<Verse> dataList = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapter(bookIndex, chapterIndex).getVerses();
        // LOad all the marks
        List<HighlightDbInfo> highlights = MarkDbUtils.getHighlightsByChapter(bookIndex, chapterIndex);
        List<BookMarkDbInfo> bookMarks = MarkDbUtils.getBookMarksByChapter(bookIndex, chapterIndex);
        List<NoteDbInfo> notes = MarkDbUtils.getNotesByChapter(bookIndex, chapterIndex);
        // Keyed by verse index, so if two highlights share a verse, the later one in the list
        // replaces the earlier and only one highlight per verse is kept.
        HashMap<Integer, HighlightDbInfo> highlightMap = new HashMap<>();
        for (HighlightDbInfo highlightDbInfo : highlights) {
            highlightMap.put(highlightDbInfo.getVerseIndex(), highlightDbInfo);
        }
        // These sets only record which verses have marks, for a quick check per verse; the full
        // per-verse lists are gathered further down by rescanning bookmarks and notes.
        HashSet<Integer> bookMarkVerses = new HashSet<>();
        for (BookMarkDbInfo bookMarkDbInfo : bookMarks) {
            bookMarkVerses.add(bookMarkDbInfo.getVerseIndex());
        }
        HashSet<Integer> noteVerses = new HashSet<>();
        for (NoteDbInfo noteDbInfo : notes) {
            noteVerses.add(noteDbInfo.getVerseIndex());
        }

        for (int i = 0; i < dataList.size(); i++) {
            Verse verse = dataList.get(i);
            VerseInfo verseInfo = new VerseInfo();
            verseInfo.setVerse(verse);
            // set highlight data if has highlight. if id is the mark's key
            if (highlightMap.containsKey(i)) {
                verseInfo.setHighlighted(true);
                verseInfo.setHighlight(highlightMap.get(i));
            } else {
                verseInfo.setHighlighted(false);
            }
            if (bookMarkVerses.contains(i)) {
                verseInfo.setBookmarkVisible(true);
                List<BookMarkDbInfo> verseBookMarks = new ArrayList<>();
                // Find all bookmarks belonging to this verse and assigned to verseBookMarks
                for (BookMarkDbInfo bk : bookMarks) {
                    if (bk.getVerseIndex() == i) {
                        verseBookMarks.add(bk);
                    }
                }
                verseInfo.setBookmarks(verseBookMarks);
            } else {
                verseInfo.setBookmarkVisible(false);
            }

            if (noteVerses.contains(i)) {
                verseInfo.setNoteVisible(true);
                List<NoteDbInfo> verseNotes = new ArrayList<>();
                // Find all notes belonging to a verse and assigned to verseNotes
                for (NoteDbInfo n : notes) {
                    if (n.getVerseIndex() == i) {
                        verseNotes.add(n);
                    }
                }
                verseInfo.setNotes(verseNotes);
            } else {
                verseInfo.setNoteVisible(false);
            }

            // Verse index -1 means no target verse.
            if (verseIndex != -1 && i == verseIndex) {
                // This flag marks the target verse and is separate from setHighlighted, which
                // reflects a stored user highlight. It is only ever set to true here.
                verseInfo.setHighlightVisible(true);
            }
            results.add(verseInfo);
        }

        return results;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_hint;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With a null intent the fields keep Java's default of 0, including verseIndex, so the
        // first verse would then count as the target.
        if (intent != null) {
            // Missing extras default to 0. For the verse index, -1 means no target verse.
            bookIndex = intent.getIntExtra("bookIndex", 0);
            chapterIndex = intent.getIntExtra("chapterIndex", 0);
            verseIndex = intent.getIntExtra("verseIndex", -1);
        }
    }

    @Override
    public void initView(View view) {
        recyclerView = findViewById(R.id.list);
        backButton = findViewById(R.id.font_back);
        titleView = findViewById(R.id.tv_history_title);
        adapter = new VerseAdapter(this,
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                        .formatReference(bookIndex, chapterIndex),
                buildVerseItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The same -1-means-no-target rule as in buildVerseItems.
        if (verseIndex != -1) {
            // The verse index is passed directly as the adapter position to scroll to.
            recyclerView.scrollToPosition(verseIndex);
        }
        titleView.setText(R.string.hint);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The toolbar back button also routes here, so both ways out return result code 100, and
        // finish is called directly.
        setResult(100);
        finish();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first for every click.
        super.onClick(v);
        if (v.getId() == R.id.font_back) {
            onBackPressed();
        }
    }
}
