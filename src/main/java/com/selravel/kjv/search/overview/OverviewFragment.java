/*
 * Lets the user drill down in one RecyclerView from testaments to books, chapters and verses, then
 * saves the chosen position to BibleManager and leaves the host QuickLocateActivity. As
 * SectionAdapter's SectionListener, it is called for each cell's short text (getLabel), for taps
 * (onSelect) and for path changes (onPathChanged). Across taps, onSelect keeps the chosen book and
 * chapter in selectedBook and selectedChapter, so a verse tap relies on an earlier book tap and
 * chapter tap. The saved book, chapter and verse read once at setup decide which cell is
 * highlighted at each level.
 */
package com.selravel.kjv.search.overview;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.bean.Book;
import com.selravel.kjv.bean.Chapter;
import com.selravel.kjv.bean.Verse;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.manger.BibleManager;
import com.selravel.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class OverviewFragment extends BaseFragment implements SectionAdapter.SectionListener {
    private RecyclerView recyclerView;
    private SectionAdapter adapter;
    /**
     * Position read from BibleManager once in setupViews and never changed by taps; it only
     * chooses which cell to highlight.
     */
    private int savedBook;
    private int savedChapter;
    private int savedVerse;
    /**
     * Absolute book index and chapter position from the last book and chapter taps; onSelect and
     * onPathChanged read them to load the next level and to save the verse.
     */
    private int selectedBook;
    private int selectedChapter;

    /**
     * Builds the top level as an ordered map: each key is a one-item label list holding the
     * testament title, and each value is that testament's books. The Old Testament comes first
     * because LinkedHashMap keeps insertion order.
     */
    private void setupViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        LinkedHashMap<List<String>, List> map = new LinkedHashMap<>();
        List<String> bookOld = new ArrayList<>();
        bookOld.add(getResString(R.string.old_testaments));
        map.put(bookOld, BibleManager.getInstance(
                AppApplication.getInstance().getApplicationContext()).getOldTestamentBooks());
        List<String> bookNew = new ArrayList<>();
        bookNew.add(getResString(R.string.new_testaments));
        map.put(bookNew, BibleManager.getInstance(
                AppApplication.getInstance().getApplicationContext()).getNewTestamentBooks());
        savedBook = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBookIndex();
        savedChapter = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapterIndex();
        savedVerse = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getVerseIndex();
        // The saved book's absolute index is split into a testament index and a position inside
        // that testament, so the adapter can highlight that book.
        adapter = new SectionAdapter(getHostActivity(), map,
                BibleManager.getInstance(
                        AppApplication.getInstance().getApplicationContext()).getTestamentIndex(savedBook),
                BibleManager.getInstance(
                        AppApplication.getInstance().getApplicationContext()).getIndexInTestament(savedBook),
                this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Book names longer than three characters lose their spaces and are cut to three characters,
     * e.g. "Genesis" gives "Gen" and "1 Kings" gives "1Kings" then "1Ki". Shorter names stay as
     * they are, and objects of any other type give null.
     */
    @Override
    public String getLabel(int position, Object object) {
        String label = null;
        if (object instanceof Book) {
            Book book = (Book) object;
            label = book.getName();
            if (label.length() > 3) {
                label = label.replace(" ", "").substring(0, 3);
            }
        } else if (object instanceof Chapter) {
            Chapter chapter = (Chapter) object;
            label = chapter.getName();
        } else if (object instanceof Verse) {
            Verse verse = (Verse) object;
            label = verse.getNumber();
        }
        return label;
    }

    /**
     * The label list passed in is extended in place with the tapped name and reused as the single
     * key of the next level's map, so the key carries the whole path so far.
     */
    @Override
    public void onSelect(int testament, int position, List<String> label, Object object
    ) {
        LinkedHashMap<List<String>, List> map = new LinkedHashMap<>();
        if (object instanceof Book) {
            label.add(((Book) object).getName());
            // Converts the testament and the position inside it to the absolute book index used by
            // getChapters and the setters.
            int book = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBookIndex(testament, position);
            map.put(label, BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapters(book));
            // The saved chapter is highlighted only when the tapped book is the saved book;
            // otherwise position 0 is passed.
            int highlightedChapter = 0;
            if (book == savedBook) {
                highlightedChapter = savedChapter;
            }
            adapter.updateLayer(1, recyclerView,
                    map, 0, highlightedChapter);
            selectedBook = book;
        } else if (object instanceof Chapter) {
            label.add(((Chapter) object).getName());
            // Relies on selectedBook from the earlier book tap; position is the chapter's index
            // within that book.
            map.put(label, BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapterVerses(selectedBook, position));
            int highlightedVerse = 0;
            // Book and chapter must both match the saved ones, e.g. with saved book 0, chapter 2,
            // verse 5, tapping chapter 2 of book 0 highlights verse 5, while chapter 3 highlights
            // 0.
            if (selectedBook == savedBook && position == savedChapter) {
                highlightedVerse = savedVerse;
            }
            adapter.updateLayer(1, recyclerView,
                    map, 0, highlightedVerse);
            selectedChapter = position;
        } else if (object instanceof Verse) {
            // Nothing is saved unless isActive() returns true; the book and chapter come from
            // earlier taps and the verse from this tap's position.
            if (this.isActive()) {
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setBookIndex(selectedBook);
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setChapterIndex(selectedChapter);
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setVerseIndex(position);
                if (getHostActivity() instanceof QuickLocateActivity) {
                    QuickLocateActivity activity = (QuickLocateActivity) getHostActivity();
                    // Result code 1024 and targetPage 0 are set before onBackPressed is called,
                    // and the analytics event is logged after it.
                    activity.setResultCode(1024);
                    activity.targetPage = 0;
                    activity.onBackPressed();
                    AnalyticsTracker.logSearchAction("Overview");
                }
            }
        }
    }

    /**
     * layerType 1 rebuilds the testament level exactly as setupViews does, highlighting the saved
     * book again; layerType 2 rebuilds the chapter level of selectedBook; other values do nothing.
     */
    @Override
    public void onPathChanged(int layerType, List<String> path) {
        if (layerType == 1) {
            LinkedHashMap<List<String>, List> map = new LinkedHashMap<>();
            List<String> bookOld = new ArrayList<>();
            bookOld.add(getResString(R.string.old_testaments));
            map.put(bookOld, BibleManager.getInstance(
                    AppApplication.getInstance().getApplicationContext()).getOldTestamentBooks());
            List<String> bookNew = new ArrayList<>();
            bookNew.add(getResString(R.string.new_testaments));
            map.put(bookNew, BibleManager.getInstance(
                    AppApplication.getInstance().getApplicationContext()).getNewTestamentBooks());
            adapter.updateLayer(0, recyclerView, map,
                    BibleManager.getInstance(
                            AppApplication.getInstance().getApplicationContext()).getTestamentIndex(savedBook),
                    BibleManager.getInstance(
                            AppApplication.getInstance().getApplicationContext()).getIndexInTestament(savedBook));
        } else if (layerType == 2) {
            // Removes the last entry of the path in place before the list is reused as the map
            // key.
            path.remove(path.size() - 1);
            LinkedHashMap<List<String>, List> map = new LinkedHashMap<>();
            map.put(path, BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapters(selectedBook));
            int highlightedChapter = 0;
            if (selectedBook == savedBook) {
                highlightedChapter = savedChapter;
            }
            // Uses the same highlight rule as a book tap in onSelect.
            adapter.updateLayer(0, recyclerView, map,
                    0, highlightedChapter);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview;
    }

    /**
     * Views are built here, once the host activity exists, because setupViews passes
     * getHostActivity() to the layout manager and the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }
}
