/*
 * Shows one chapter as a list of verses with their highlight, bookmark and note marks, and follows
 * the reading position posted as ReadPositionEvent. initData reads the book, chapter and verse
 * indexes from the starting Intent. initView builds the rows, scrolls to the verse and sets the
 * title. onReadPosition is fed by EventBus between onCreate and onDestroy, and it rebuilds the
 * rows and the title when an event names a different chapter. Each rebuild reads the chapter text
 * from BibleManager and the marks from MarkDbUtils afresh.
 */
package com.selravel.kjv.read.listen;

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
import com.selravel.manger.BibleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenReadActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private int bookIndex;
    private int chapterIndex;
    private int verseIndex;
    private VerseAdapter adapter;
    private TextView backButton;
    private TextView titleView;

    // Builds the rows of the current chapter together with their highlight, bookmark and note marks.
    private List<VerseInfo> buildVerseList() {
        List<VerseInfo> list = new ArrayList<>();
        // Verses are counted from 0 here. The loop below treats each verse's list index as the
        // verseIndex stored on its marks.
        List<Verse> verses = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapter(bookIndex, chapterIndex).getVerses();
        List<HighlightDbInfo> highlights = MarkDbUtils.getHighlightsByChapter(bookIndex, chapterIndex);
        List<BookMarkDbInfo> bookmarks = MarkDbUtils.getBookMarksByChapter(bookIndex, chapterIndex);
        List<NoteDbInfo> notes = MarkDbUtils.getNotesByChapter(bookIndex, chapterIndex);
        // Highlights are keyed by verse index. If two share a verse, the later one in the list
        // replaces the earlier, so each verse gets at most one highlight.
        Map<Integer, HighlightDbInfo> highlightDbInfoMap = new HashMap<>();
        Iterator<HighlightDbInfo> highlightIterator = highlights.iterator();
        while (highlightIterator.hasNext()) {
            HighlightDbInfo h = highlightIterator.next();
            highlightDbInfoMap.put(h.getVerseIndex(), h);
        }
        // These sets only answer whether a verse has any bookmark or note. The full lists are
        // gathered per verse below.
        Set<Integer> bookmarkSet = new HashSet<>();
        Iterator<BookMarkDbInfo> bookmarkIterator = bookmarks.iterator();
        while (bookmarkIterator.hasNext()) {
            BookMarkDbInfo bi = bookmarkIterator.next();
            bookmarkSet.add(bi.getVerseIndex());
        }
        Set<Integer> notesSet = new HashSet<>();
        Iterator<NoteDbInfo> notesIterator = notes.iterator();
        while (notesIterator.hasNext()) {
            NoteDbInfo ni = notesIterator.next();
            notesSet.add(ni.getVerseIndex());
        }
        for (int i = 0; i < verses.size(); i++) {
            Verse verse = verses.get(i);
            VerseInfo info = new VerseInfo();
            info.setVerse(verse);
            if (highlightDbInfoMap.containsKey(i)) {
                info.setHighlighted(true);
                info.setHighlight(highlightDbInfoMap.get(i));
            } else {
                info.setHighlighted(false);
            }
            // The bookmark check drives setBookmarkVisible and the note check drives
            // setNoteVisible; the adapter reads these flags as they are set here.
            if (bookmarkSet.contains(i)) {
                info.setBookmarkVisible(true);
                // Collects every bookmark on this verse by scanning the whole chapter list again,
                // so a verse with three bookmarks gets all three.
                List<BookMarkDbInfo> markDbInfos = new ArrayList<>();
                Iterator<BookMarkDbInfo> it = bookmarks.iterator();
                while (it.hasNext()) {
                    BookMarkDbInfo bi = it.next();
                    if (bi.getVerseIndex() == i) {
                        markDbInfos.add(bi);
                    }
                }
                info.setBookmarks(markDbInfos);
            } else {
                info.setBookmarkVisible(false);
            }

            if (notesSet.contains(i)) {
                info.setNoteVisible(true);
                List<NoteDbInfo> noteDbInfos = new ArrayList<>();
                Iterator<NoteDbInfo> it = notes.iterator();
                while (it.hasNext()) {
                    NoteDbInfo n = it.next();
                    if (n.getVerseIndex() == i) {
                        noteDbInfos.add(n);
                    }
                }
                info.setNotes(noteDbInfos);
            } else {
                info.setNoteVisible(false);
            }
            // Only a non-zero verseIndex that equals this row sets highlight visible. With
            // verseIndex 0 no row is marked, and other rows never have setHighlightVisible called.
            if (verseIndex != 0 && i == verseIndex) {
                info.setHighlightVisible(true);
            }
            list.add(info);
        }
        return list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_hint;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 0. For verseIndex, 0 turns off both the scroll and the
            // verse mark.
            bookIndex = intent.getIntExtra("bookIndex", 0);
            chapterIndex = intent.getIntExtra("chapterIndex", 0);
            verseIndex = intent.getIntExtra("verseIndex", 0);
            from=intent.getStringExtra("from");
        }
    }

    @Override
    public void initView(View root) {
        recyclerView = findViewById(R.id.list);
        backButton = findViewById(R.id.font_back);
        titleView = findViewById(R.id.tv_history_title);
        // The adapter gets the full row list when it is built, so scrollToPosition below has rows
        // to reach once the adapter is attached.
        adapter = new VerseAdapter(this, buildVerseList());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The row position equals the verse index, because buildVerseList adds one row per verse
        // in order.
        if (verseIndex != 0) {
            recyclerView.scrollToPosition(verseIndex);
        }
        titleView.setText(BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(bookIndex, chapterIndex));
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.font_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so read-position events reach this screen for its
        // whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the adapter and the title can be
     * changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadPosition(ReadPositionEvent info) {
        if (info == null) {
            return;
        }
        // Example: while book 0 chapter 2 is shown, an event for book 0 chapter 3 rebuilds the
        // screen. A second event for book 0 chapter 3 is then ignored.
        if (bookIndex != info.getBookIndex() || chapterIndex != info.getChapterIndex()) {
            bookIndex = info.getBookIndex();
            chapterIndex = info.getChapterIndex();
            adapter.setVerses(buildVerseList());
            titleView.setText(BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(bookIndex, chapterIndex));
        }
    }
}
