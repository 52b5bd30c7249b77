/*
 * Offers three drop-downs for book, chapter and verse, filled from BibleManager and preset to the
 * saved position, and saves the chosen indices when OK is tapped. Each selector gets setItems
 * before setSelectListener, because setting the listener is what renders the items. Picking a book
 * reloads the chapter and verse lists at index 0, and picking a chapter reloads the verse list. On
 * OK the indices are written back to BibleManager, and onBackPressed is called on the host
 * QuickLocateActivity after result code 1024 is set.
 */
package com.selravel.kjv.search.quicklocate;

import android.os.Bundle;
import android.view.View;

import com.selravel.AppApplication;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.bean.Book;
import com.selravel.kjv.bean.Chapter;
import com.selravel.kjv.bean.Verse;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.manger.BibleManager;
import com.selravel.utils.AnalyticsTracker;

import kjv.offline.holy.bible.king.james.R;

public class QuickLocateFragment extends BaseFragment implements View.OnClickListener {
    private ListSelector<Book> bookSelector;
    private ListSelector<Chapter> chapterSelector;
    private ListSelector<Verse> verseSelector;

    private void setupViews() {
        bookSelector = (ListSelector<Book>) findView(R.id.selector_book);
        chapterSelector = (ListSelector<Chapter>) findView(R.id.selector_chapter);
        verseSelector = (ListSelector<Verse>) findView(R.id.selector_verse);
        findView(R.id.bt_ok).setOnClickListener(this);

        // Book index is a position in getAllBooks; chapter and verse are positions within that
        // book and chapter.
        int savedBook = BibleManager.getInstance(
                AppApplication.getInstance().getApplicationContext()).getBookIndex();
        int savedChapter = BibleManager.getInstance(
                AppApplication.getInstance().getApplicationContext()).getChapterIndex();
        int savedVerse = BibleManager.getInstance(
                AppApplication.getInstance().getApplicationContext()).getVerseIndex();

        // Each block is skipped if its selector view is not found.
        if (bookSelector != null) {
            bookSelector.setTitle(getResString(R.string.book));
            bookSelector.setItems(savedBook,
                    BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getAllBooks());

            bookSelector.setSelectListener(new ListSelector.SelectListener<Book>() {
                @Override
                public String getLabel(Book object) {
                    return object.getName();
                }

                // position indexes getAllBooks, the same index getChapters takes; chapter and
                // verse are reset to 0, and the verse list comes from the new book's first
                // chapter.
                @Override
                public void onItemSelected(int position) {
                    chapterSelector.setItems(0, BibleManager.getInstance(
                            AppApplication.getInstance().getApplicationContext())
                            .getChapters(position));
                    verseSelector.setItems(0, BibleManager.getInstance(
                            AppApplication.getInstance().getApplicationContext())
                            .getChapters(position)
                            .get(0).getVerses());
                }
            });
        }

        if (chapterSelector != null) {
            chapterSelector.setTitle(getResString(R.string.chapter));

            // A saved chapter outside the saved book's range throws here (setItems itself checks it
            // only once a listener is set); recovery resets it and the saved verse to 0 and saves
            // the chapter.
            try {
                chapterSelector.setItems(savedChapter,
                        BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                                .getChapters(savedBook));
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                        .getChapters(savedBook).get(savedChapter);
            } catch (Exception e) {
                savedChapter = 0;
                savedVerse = 0;
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                        .setChapterIndex(savedChapter);
                chapterSelector.setItems(0, BibleManager.getInstance(
                        AppApplication.getInstance().getApplicationContext()).getChapters(
                        savedBook));
            }

            chapterSelector.setSelectListener(new ListSelector.SelectListener<Chapter>() {
                @Override
                public String getLabel(Chapter object) {
                    return object.getName();
                }

                // Reads bookSelector.getIndex(), which was updated when the book was picked, so it
                // refers to the current book.
                @Override
                public void onItemSelected(int position) {
                    verseSelector.setItems(0, BibleManager.getInstance(
                            AppApplication.getInstance().getApplicationContext())
                            .getChapters(bookSelector.getIndex())
                            .get(position).getVerses());
                }
            });
        }

        if (verseSelector != null) {
            verseSelector.setTitle(getResString(R.string.verse));
            // Has no fallback like the chapter one, so it depends on savedChapter and savedVerse
            // already being corrected above.
            verseSelector.setItems(savedVerse, BibleManager.getInstance(
                    AppApplication.getInstance().getApplicationContext()).
                    getChapterVerses(savedBook, savedChapter));
            verseSelector.setSelectListener(new ListSelector.SelectListener<Verse>() {
                @Override
                public String getLabel(Verse object) {
                    return object.getNumber();
                }

                // Left empty because the verse index is read from getIndex() only when OK is
                // tapped.
                @Override
                public void onItemSelected(int position) {
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_quick_locate;
    }

    /**
     * setupViews runs here, after the activity exists, because it looks up views and reads
     * BibleManager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * Copies all three getIndex() values into BibleManager only when isActive() returns true;
     * picks made before OK change nothing stored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_ok) {
            if (isActive()) {
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                        .setBookIndex(bookSelector.getIndex());
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                        .setChapterIndex(chapterSelector.getIndex());
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext())
                        .setVerseIndex(verseSelector.getIndex());
                if (getHostActivity() instanceof QuickLocateActivity) {
                    QuickLocateActivity activity = (QuickLocateActivity) getHostActivity();
                    // Same result code and page as the overview's verse tap, with a different
                    // analytics label.
                    activity.setResultCode(1024);
                    activity.targetPage = 0;
                    activity.onBackPressed();
                    AnalyticsTracker.logSearchAction("Quick Locate");
                }
            }
        }
    }
}
