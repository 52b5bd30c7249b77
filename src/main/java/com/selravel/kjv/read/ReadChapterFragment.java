/*
 * Builds one chapter's verse list by merging the chapter text from BibleManager with the
 * highlight, bookmark and note records from MarkDbUtils, matched by verse index, and shows it
 * through a VerseListAdapter2 in a RecyclerView. The adapter reports taps back through the
 * VerseActionListener methods, and selection changes go on to the ReadCallback presenter. Each
 * save or delete writes to the database and patches the matching VerseInfo in memory, so the list
 * does not need a full rebuild. buildTitle writes firstVerse and firstVerseIndex, which bookmark
 * and note creation and the save handlers then read. Scroll requests that arrive before the list
 * exists are stored and replayed in onActivityCreated.
 */
package com.selravel.kjv.read;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.bean.ChapterAnnotations;
import com.selravel.kjv.bean.Verse;
import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.bean.event.NoteDeleteEvent;
import com.selravel.kjv.bean.event.NoteSaveEvent;
import com.selravel.kjv.read.callback.ReadCallback;
import com.selravel.kjv.read.settings.HighlightColors;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.kjv.read.view.dialog.BookmarkEditDialog;
import com.selravel.kjv.read.view.dialog.BookmarkListDialog;
import com.selravel.main.adapter.VerseListAdapter2;
import com.selravel.manger.BibleManager;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kjv.offline.holy.bible.king.james.R;

/**
 * Shows one chapter's verses with their highlights, bookmarks and notes, and handles selecting,
 * copying and marking them.
 */
public class ReadChapterFragment extends BaseFragment implements BookmarkEditDialog.EditCallback, VerseListAdapter2.VerseActionListener {
    /**
     * Gets selection changes, resets and data-change notices. onVerseToggled and scrollToVerses
     * call it without a null check, so setPresenter has to run before the list can report a tap.
     */
    private ReadCallback presenter;
    /**
     * Created in setupList during onCreateView and null before that. The scroll methods test it to
     * decide between scrolling now and storing the request.
     */
    private VerseListAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreateView and handed to the adapter's constructor. Nothing else in this
     * class refreshes it.
     */
    private boolean chapterMarked;//章节标记状态
    /**
     * One VerseInfo per verse, in the chapter's verse order. The adapter holds this same list
     * instance, so it must be changed in place rather than reassigned.
     */
    private List<VerseInfo> verses;
    private int bookIndex;//书籍索引
    private int chapterIndex;//章节索引
    private String bookName;//书籍名称
    /**
     * Set in setupList. buildTitle, copyVerses and onHighlightChanged read it.
     */
    private int chapterNumber;//章节号（从1开始计数）
    /**
     * A value of 0 means buildTitle has not run yet. onSave and onNoteSaved then fall back to the
     * first selected verse.
     */
    private int firstVerse;//起始经文序号
    private int firstVerseIndex;//起始经文索引（序号减1）
    /**
     * Kept when a multi-verse scroll is asked for before the list exists, and replayed once in
     * onActivityCreated.
     */
    private int[] pendingVerses;//待处理的多条经文索引
    /**
     * Kept when a single-verse scroll is asked for before the list exists, and replayed once in onActivityCreated. A
     * value of -1 means there is nothing to do.
     */
    private int pendingScroll = -1;//待滚动到的单条经文索引，默认-1表示无待滚动

    @Override
    public int getLayoutId() {
        return R.layout.fragment_read;
    }

    /**
     * Must be called before onCreateView, because refreshChapterMark, setupList and buildVerses
     * all read these two indices.
     */
    public void setChapter(int bookIndex, int chapterIndex) {
        this.bookIndex = bookIndex;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onFooterButtonClick() {
        // The reset is handed to the presenter; this fragment keeps no state for it.
        presenter.onReset();
    }

    /**
     * 根据书籍索引、章节索引刷新章节标记状态
     */
    private void refreshChapterMark() {
        chapterMarked = MarkDbUtils.isChapterMarked(bookIndex, chapterIndex);
    }

    /**
     * 设置章节经文列表
     */
    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        verses = buildVerses();

        // The adapter is given the formatted chapter reference, the mark state read just before,
        // and the same verses list object, so later in-place changes to verses reach it directly.
        adapter = new VerseListAdapter2(getActivity().getApplicationContext(), BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(bookIndex, chapterIndex), chapterMarked, verses);
        // When hosted by ReadMarkActivity, the adapter's mark button is hidden.
        if (getActivity() instanceof ReadMarkActivity) {
            adapter.hideMarkButton();
        }
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // These two values feed titles and highlight text, so buildTitle, copyVerses and
        // onHighlightChanged depend on setupList having run.
        chapterNumber = chapterIndex + 1;
        bookName = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getName();
    }

    /**
     * 获取章节经文列表（整合高亮、书签、笔记）
     */
    private List<VerseInfo> buildVerses() {
        List<VerseInfo> verses = new ArrayList<>();
        List<Verse> vv = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapter(bookIndex, chapterIndex).getVerses();
        List<HighlightDbInfo> highlights = MarkDbUtils.getHighlightsByChapter(bookIndex, chapterIndex);
        List<BookMarkDbInfo> bookMarks = MarkDbUtils.getBookMarksByChapter(bookIndex, chapterIndex);
        List<NoteDbInfo> notes = MarkDbUtils.getNotesByChapter(bookIndex, chapterIndex);

        // Highlights are keyed by verse index and hold one record per verse. If two records share
        // an index, the later one in the list replaces the earlier.
        Map<Integer, HighlightDbInfo> hMap = new HashMap<>();
        for (HighlightDbInfo info : highlights) {
            hMap.put(info.getVerseIndex(), info);
        }
        // These sets only answer whether a verse has any bookmark or note. The full lists are
        // scanned again per verse below to collect all of them.
        Set<Integer> bSet = new HashSet<>();
        for (BookMarkDbInfo info : bookMarks) {
            bSet.add(info.getVerseIndex());
        }
        Set<Integer> nSet = new HashSet<>();
        for (NoteDbInfo info : notes) {
            nSet.add(info.getVerseIndex());
        }
        // The loop position i is compared with the stored verse indexes, so a record is attached
        // to the verse at that position in the chapter's list.
        for (int i = 0; i < vv.size(); i++) {
            Verse v = vv.get(i);
            VerseInfo vi = new VerseInfo();
            vi.setVerse(v);

            //设置高亮信息
            if (hMap.containsKey(i)) {
                vi.setHighlighted(true);
                vi.setHighlight(hMap.get(i));
            } else {
                vi.setHighlighted(false);
            }

            //设置书签信息
            if (bSet.contains(i)) {
                vi.setBookmarkVisible(true);
                List<BookMarkDbInfo> bookMarkOfVerse = new ArrayList<>();
                // Every bookmark with this index is collected, so duplicates stay separate. For
                // example, bookmarks at indexes 2, 2 and 5 give verse 2 a list of two and verse 5
                // a list of one.
                for (BookMarkDbInfo info : bookMarks) {
                    if (info.getVerseIndex() == i) {
                        bookMarkOfVerse.add(info);
                    }
                }
                vi.setBookmarks(bookMarkOfVerse);
            } else {
                vi.setBookmarkVisible(false);
            }

            //设置笔记信息
            if (nSet.contains(i)) {
                vi.setNoteVisible(true);
                List<NoteDbInfo> notesOfVerse = new ArrayList<>();
                for (NoteDbInfo info : notes) {
                    if (info.getVerseIndex() == i) {
                        notesOfVerse.add(info);
                    }
                }
                vi.setNotes(notesOfVerse);
            } else {
                vi.setNoteVisible(false);
            }

            verses.add(vi);
        }
        return verses;
    }

    /**
     * 获取已选中的经文列表
     */
    private List<VerseInfo> getSelectedVerses() {
        // Walks the field in chapter order, so the result is ascending by position no matter in
        // what order the verses were tapped.
        List<VerseInfo> verses = new ArrayList<>();
        for (VerseInfo v : this.verses) {
            if (v.isSelected()) {
                verses.add(v);
            }
        }
        return verses;
    }

    /**
     * 生成选中经文的标题（如：约翰福音 3:16-18）
     */
    private String buildTitle(List<VerseInfo> selectedVerses) {
        // Example: book "B", chapter index 2, with verses 16, 17 and 18 selected gives "B
        // 3:16-18". A single verse 16 gives "B 3:16".
        StringBuilder title = new StringBuilder(bookName)
                .append(" ")
                .append(chapterNumber)
                .append(":");
        int start = 0;
        // The selection must be non-empty, and getNumber must parse as an integer. Only the first
        // and last entries are used, so a selection of 16 and 18 still reads "16-18".
        firstVerse = Integer.valueOf(selectedVerses.get(start).getVerse().getNumber());
        // Side effect: this sets firstVerse and firstVerseIndex, which showNewBookmarkDialog and
        // openNoteActivity read right after building the title.
        firstVerseIndex = firstVerse - 1;
        if (selectedVerses.size() != 1) {
            title.append(selectedVerses.get(start).getVerse().getNumber())
                    .append("-");
            // For more than one verse, start jumps to the last entry so the range closes with the
            // last selected number.
            start = selectedVerses.size() - 1;
        }
        title.append(selectedVerses.get(start).getVerse().getNumber());
        return title.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refreshChapterMark comes before setupList because the adapter takes chapterMarked when
        // it is constructed.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        refreshChapterMark();
        setupList();

        return v;
    }

    /**
     * 点击书签时显示书签列表或书签编辑弹窗
     */
    private void showVerseBookmarks(int position, int verseIndex) {
        VerseInfo vi = verses.get(position);
        // Nothing happens unless the verse shows a bookmark. With several bookmarks a picker list
        // opens first; with exactly one, the edit dialog opens directly.
        boolean isCollected = vi.isBookmarkVisible();
        if (isCollected) {
            List<BookMarkDbInfo> bookMarks = vi.getBookmarks();
            if (bookMarks.size() > 1) {
                ChapterAnnotations result = new ChapterAnnotations();
                // A list type of 0 here selects the bookmark kind of list. showVerseNotes
                // passes 1 for notes.
                result.setListType(0);
                result.setBookmarks(bookMarks);

                BookmarkListDialog dlg = new BookmarkListDialog(getContext(), result);
                // The chosen index points into this verse's bookmark list. The edit dialog gets
                // the record's own verse index and the list position that onSave uses for an edit.
                dlg.setListener(index -> {
                    BookMarkDbInfo info = bookMarks.get(index);
                    BookmarkEditDialog editDlg = new BookmarkEditDialog(getContext(), 1, MarkDbUtils.formatVerseTitle(info.getBookIndex(), info.getTitle()), info.getTime(), bookIndex, chapterIndex, info.getVerseIndex(), position);
                    editDlg.setCallback(ReadChapterFragment.this);
                    editDlg.show();
                });
                dlg.show();
            } else if (bookMarks.size() == 1) {
                BookmarkEditDialog dlg = new BookmarkEditDialog(getContext(), 1, MarkDbUtils.formatVerseTitle(bookMarks.get(0).getBookIndex(), bookMarks.get(0).getTitle()), bookMarks.get(0).getTime(), bookIndex, chapterIndex, verseIndex, position);
                dlg.setCallback(ReadChapterFragment.this);
                dlg.show();
            }
        }
    }

    /**
     * 点击笔记时显示笔记列表或打开笔记页面
     */
    private void showVerseNotes(int position) {
        VerseInfo vi = verses.get(position);
        // Mirrors showVerseBookmarks. With several notes a picker opens; with one, the note page
        // opens directly; with none, nothing happens.
        boolean hasNote = vi.isNoteVisible();
        if (hasNote) {
            List<NoteDbInfo> notes = vi.getNotes();
            if (notes.size() > 1) {
                ChapterAnnotations result = new ChapterAnnotations();
                result.setListType(1);
                result.setNotes(notes);

                BookmarkListDialog dlg = new BookmarkListDialog(getContext(), result);
                dlg.setListener(index -> {
                    NoteDbInfo info = notes.get(index);
                    Intent intent = createNoteIntent(info);
                    // fromType 1 marks an existing note, unlike the 0 in openNoteActivity.
                    // onNoteSaved's edit branch looks up verses by event.getPosition(), so it
                    // relies on this position coming back.
                    intent.putExtra("position", position);
                    intent.putExtra("fromType", 1);
                    startActivity(intent);
                });
                dlg.show();
            } else if (notes.size() == 1) {
                NoteDbInfo info = notes.get(0);
                Intent intent = createNoteIntent(info);
                intent.putExtra("position", position);
                intent.putExtra("fromType", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * 创建笔记编辑页面跳转意图
     */
    private Intent createNoteIntent(NoteDbInfo info) {
        // The note's time goes along with its location. onNoteSaved and onNoteDeleted match notes
        // by time, so time serves as the note's identity.
        Intent intent = new Intent();
        intent.setClass(getContext(), NoteActivity.class);
        intent.putExtra("title", MarkDbUtils.formatVerseTitle(info.getBookIndex(), info.getTitle()));
        intent.putExtra("time", info.getTime());
        intent.putExtra("bookIndex", info.getBookIndex());
        intent.putExtra("chapterIndex", info.getChapterIndex());
        intent.putExtra("verseIndex", info.getVerseIndex());
        return intent;
    }

    /**
     * 设置经文滚动/高亮状态
     *
     * @param verseIndex 待滚动的经文索引
     * @param flash 是否标记该经文
     */
    public void scrollToVerse(final int verseIndex, final boolean flash) {
        // A value of -1 is a no-op, which lets onActivityCreated pass pendingScroll
        // unconditionally.
        if (-1 != verseIndex) {
            if (null != adapter && null != recyclerView) {
                // Adapter positions are offset by the header count. If that count is 1, verse
                // index 0 maps to position 1, and the scroll goes to 0 instead so the first item
                // is in view as well.
                int position = adapter.getHeaderCount() + verseIndex;
                int smoothScrollPosition;
                if (position == 1) {
                    smoothScrollPosition = 0;
                } else {
                    smoothScrollPosition = position;
                }
                recyclerView.smoothScrollToPosition(smoothScrollPosition);
                // Posting defers the flag change and the item refresh until after the current
                // layout pass. The item at position is refreshed even when flash is false.
                recyclerView.post(() -> {
                    if (flash) {
                        for (VerseInfo verse : verses) {
                            if (verse.getVerse().getIndex() == verseIndex) {
                                verse.setHighlightVisible(true);
                                break;
                            }
                        }
                    }
                    adapter.notifyItemChanged(position);
                });
            } else {
                // If the views are not ready yet, the index is stored so that onActivityCreated can
                // replay the scroll.
                pendingScroll = verseIndex;
            }
        }
    }

    /**
     * 设置多条经文滚动/高亮状态
     *
     * @param verseIndexes 待处理的多条经文索引
     * @param select 是否选中这些经文
     */
    private void scrollToVerses(final int[] verseIndexes, final boolean select) {
        if (verseIndexes != null) {
            if (null != adapter && null != recyclerView) {
                // The first and last array entries are taken as the range bounds, so the array
                // must be ascending.
                int position = adapter.getHeaderCount() + verseIndexes[0];
                int smoothScrollPosition;
                if (position == 1) {
                    smoothScrollPosition = 0;
                } else {
                    smoothScrollPosition = position;
                }
                recyclerView.smoothScrollToPosition(smoothScrollPosition);
                recyclerView.post(() -> {
                    if (select) {
                        List<VerseInfo> verseList = new ArrayList<>();
                        for (VerseInfo verse : verses) {
                            // Example: [4,5,6] scrolls to header count plus 4 and selects verses
                            // with indexes 4 to 6. The scan stops once three verses are selected.
                            if (verse.getVerse().getIndex() >= verseIndexes[0] &&
                                    verse.getVerse().getIndex() <= verseIndexes[verseIndexes.length - 1]) {
                                verse.setSelected(true);
                                verseList.add(verse);
                                if (verseList.size() >= verseIndexes.length) {
                                    break;
                                }
                            }
                        }
                        // The presenter gets the first index and noneSelected set to false, along
                        // with the verses just selected.
                        presenter.onSelectionChanged(verseIndexes[0], false, verseList);
                        adapter.refresh();
                    }
                });
            } else {
                // A null array is a no-op, which lets onActivityCreated pass pendingVerses
                // unconditionally.
                pendingVerses = verseIndexes;
            }
        }
    }

    /**
     * 显示新建书签弹窗
     *
     * @param selectedVerses 已选中的经文数据集合
     */
    public void showNewBookmarkDialog(List<VerseInfo> selectedVerses) {
        // The title must be built first in the argument list, because it sets firstVerseIndex and
        // firstVerse, which are passed right after it.
        BookmarkEditDialog dlg = new BookmarkEditDialog(getContext(), 0, buildTitle(selectedVerses), 0L, bookIndex, chapterIndex, firstVerseIndex, firstVerse);
        dlg.setCallback(this);
        dlg.show();
    }

    /**
     * 打开笔记编辑页面
     *
     * @param selectedVerses 已选中的经文数据集合
     */
    public void openNoteActivity(List<VerseInfo> selectedVerses) {
        Intent intent = new Intent();
        intent.setClass(getContext(), NoteActivity.class);
        // buildTitle must run before firstVerseIndex is read.
        intent.putExtra("title", buildTitle(selectedVerses));
        intent.putExtra("bookIndex", bookIndex);
        intent.putExtra("chapterIndex", chapterIndex);
        // The verse index comes from buildTitle, called a few lines above, which sets firstVerseIndex.
        intent.putExtra("verseIndex", firstVerseIndex);
        intent.putExtra("fromType", 0); // 0表示新建笔记
        // The creation time becomes the note's time, which the save, edit and delete paths later
        // match on.
        intent.putExtra("time", System.currentTimeMillis());

        startActivity(intent);
    }

    @Override
    public void onSave(int saveType, BookMarkDbInfo info, int position) {
        // firstVerse is 0 only until buildTitle first runs. In that case the first selected
        // verse's number stands in for it.
        if (firstVerse == 0) {
            List<VerseInfo> selectedVerses = getSelectedVerses();
            if (selectedVerses.size() > 0) {
                firstVerse = Integer.valueOf(selectedVerses.get(0).getVerse().getNumber());
            }
        }
        String content;
        // Type 0 inserts the bookmark and adds it to the verse whose number equals firstVerse.
        // That verse's list is created if it had none, so the icon shows without a reload.
        if (saveType == 0) {
            MarkDbUtils.insertBookMark(info);
            for (VerseInfo v : verses) {
                if (Integer.valueOf(v.getVerse().getNumber()) == firstVerse) {
                    if (v.isBookmarkVisible()) {
                        v.getBookmarks().add(info);
                    } else {
                        List<BookMarkDbInfo> notes = new ArrayList<>();
                        notes.add(info);
                        v.setBookmarkVisible(true);
                        v.setBookmarks(notes);
                    }
                    break;
                }
            }

            content = "Add";
        } else {
            MarkDbUtils.saveBookMark(info);
            // An edit finds the verse by list position and swaps in the record with the same time.
            // If no time matches, the database is still saved but the list is left as it was.
            VerseInfo vi = verses.get(position);
            if (vi.isBookmarkVisible()) {
                List<BookMarkDbInfo> bookMarks = vi.getBookmarks();
                int index = -1;
                for (int i = 0; i < bookMarks.size(); i++) {
                    if (bookMarks.get(i).getTime() == info.getTime()) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    bookMarks.set(index, info);
                }
            }
            content = "Edit";
        }
        AnalyticsTracker.logBookmarkAction(content);
        // clearSelection also notifies the adapter, which redraws the added or edited bookmark.
        clearSelection();
        if (presenter != null) {
            presenter.onDataChanged();
        }
    }

    @Override
    public void onDelete(BookMarkDbInfo info) {
        AnalyticsTracker.logBookmarkAction("Delete");
        removeBookmark(info);
    }

    /**
     * 移除经文书签
     */
    public void removeBookmark(BookMarkDbInfo info) {
        // Every in-memory bookmark on this verse with the deleted record's time is removed. The
        // icon is hidden once the list is empty, and the adapter must already exist.
        MarkDbUtils.deleteBookMark(info);
        for (VerseInfo vi : verses) {
            if (vi.getVerse().getIndex() == info.getVerseIndex() && vi.isBookmarkVisible()) {
                List<BookMarkDbInfo> bookMarks = vi.getBookmarks();
                Iterator<BookMarkDbInfo> iterator = bookMarks.iterator();
                while (iterator.hasNext()) {
                    BookMarkDbInfo v = iterator.next();
                    if (v.getTime() == info.getTime()) {
                        iterator.remove();
                    }
                }
                if (bookMarks.size() == 0) {
                    vi.setBookmarkVisible(false);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 经文选中状态变化时通知回调
     */
    @Override
    public void onVerseToggled(int position, boolean noneSelected) {
        // The full current selection is sent in chapter order, not only the toggled verse.
        presenter.onSelectionChanged(position, noneSelected, this.getSelectedVerses());
    }

    /**
     * 通知适配器刷新数据
     */
    public void notifyAdapter() {
        // Null-checked so it can be called before onCreateView.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * 重新加载经文数据并刷新列表
     */
    public void reloadVerses() {
        // Cleared and refilled in place because the adapter holds this same list. This needs
        // setupList to have run, since verses and adapter are dereferenced.
        verses.clear();
        verses.addAll(buildVerses());
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置待处理的多条经文索引
     */
    public void setPendingVerses(int[] pendingVerses) {
        // This does not just store the value: it selects right away when the list exists and only
        // keeps the array for onActivityCreated otherwise.
        scrollToVerses(pendingVerses, true);
    }

    /**
     * 设置待滚动的经文索引
     */
    public void setPendingScroll(int pendingScroll) {
        // Like setPendingVerses, this scrolls immediately when possible, and always with the verse
        // flashed.
        scrollToVerse(pendingScroll, true);
    }

    /**
     * 设置回调接口
     */
    public void setPresenter(ReadCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * 根据经文索引删除指定笔记
     */
    public void onNoteDeleted(NoteDeleteEvent event) {
        // Same pattern as removeBookmark: delete from the database, then drop the notes with a
        // matching time from the first verse whose index matches, and hide the icon when none
        // remain.
        MarkDbUtils.deleteNote(event.getNote());
        for (VerseInfo verse : verses) {
            if (verse.getVerse().getIndex() == event.getNote().getVerseIndex()) {
                List<NoteDbInfo> notes = verse.getNotes();
                Iterator<NoteDbInfo> iterator = notes.iterator();
                while (iterator.hasNext()) {
                    NoteDbInfo v = iterator.next();
                    if (v.getTime() == event.getNote().getTime()) {
                        iterator.remove();
                    }
                }
                if (notes.size() == 0) {
                    verse.setNoteVisible(false);
                }
                break;
            }
        }
        AnalyticsTracker.logNoteAction("Delete");
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存或编辑笔记
     */
    public void onNoteSaved(NoteSaveEvent event) {
        // Same fallback as onSave, for notes created before buildTitle set firstVerse.
        if (firstVerse == 0) {
            List<VerseInfo> selectedVerses = getSelectedVerses();
            if (selectedVerses.size() > 0) {
                firstVerse = Integer.valueOf(selectedVerses.get(0).getVerse().getNumber());
            }
        }
        NoteDbInfo info = event.getNote();
        String content;
        // fromType 0 is a new note, added to the verse numbered firstVerse. Any other value edits
        // the note with the same time at event.getPosition().
        if (event.getFromType() == 0) {
            MarkDbUtils.saveNote(info);
            for (VerseInfo vi : verses) {
                if (Integer.valueOf(vi.getVerse().getNumber()) == firstVerse) {
                    if (vi.isNoteVisible()) {
                        vi.getNotes().add(info);
                    } else {
                        List<NoteDbInfo> notes = new ArrayList<>();
                        notes.add(info);
                        vi.setNoteVisible(true);
                        vi.setNotes(notes);
                    }
                    break;
                }
            }
            content = "Add";
            AnalyticsTracker.logNoteAction(content);
        } else {
            MarkDbUtils.saveNote(info);
            VerseInfo vi = verses.get(event.getPosition());
            if (vi.isNoteVisible()) {
                List<NoteDbInfo> notes = vi.getNotes();
                int index = -1;
                for (int i = 0; i < notes.size(); i++) {
                    if (notes.get(i).getTime() == info.getTime()) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    notes.set(index, info);
                }
            }
            content = "Edit";
            AnalyticsTracker.logNoteAction(content);
        }
        clearSelection();
    }

    /**
     * 清除经文选中状态
     */
    public void clearSelection() {
        // Both checks allow this to run before the view exists, for example from
        // setUserVisibleHint, which can fire before onCreateView.
        if (verses != null) {
            for (VerseInfo v : verses) {
                v.setSelected(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置经文高亮色
     */
    public void onHighlightChanged(int color, List<VerseInfo> selectedVerses) {
        String content;
        // A color of -1 removes the highlights: their records are collected for one batch delete
        // and the verses are unflagged.
        if (color == -1) {
            List<HighlightDbInfo> highlights = new ArrayList<>();
            for (VerseInfo info : selectedVerses) {
                highlights.add(info.getHighlight());
                info.setHighlighted(false);
                info.setHighlight(null);
            }
            MarkDbUtils.deleteHighlights(highlights);
            content = "Delete";
        } else {
            List<HighlightDbInfo> oldHighlights = new ArrayList<>();
            List<HighlightDbInfo> newHighlights = new ArrayList<>();
            // Already-highlighted verses are recolored and batch-updated. The rest get new records
            // and are batch-inserted, so each verse keeps at most one highlight.
            for (VerseInfo verseInfo : selectedVerses) {
                if (verseInfo.isHighlighted()) {
                    HighlightDbInfo highlight = verseInfo.getHighlight();
                    highlight.setColor(color);
                    verseInfo.setHighlight(highlight);
                    oldHighlights.add(highlight);
                } else {
                    HighlightDbInfo highlight = new HighlightDbInfo();
                    highlight.setBookIndex(bookIndex);
                    highlight.setChapterIndex(chapterIndex);
                    highlight.setVerseIndex(verseInfo.getVerse().getIndex());
                    // Example: a book named B with chapter index 2, verse index 15 and number "16"
                    // gives text "B 3:16" and location "2:15" prefixed with the book index. The
                    // text uses the 1-based chapter; the location keeps the indexes.
                    highlight.setText(bookName + " " + (highlight.getChapterIndex() + 1) + ":" + verseInfo.getVerse().getNumber());
                    highlight.setColor(color);
                    highlight.setLocation(highlight.getBookIndex() + ":" + highlight.getChapterIndex() + ":" + highlight.getVerseIndex());
                    highlight.setTime(System.currentTimeMillis());
                    highlight.setHidden(false);
                    verseInfo.setHighlighted(true);
                    verseInfo.setHighlight(highlight);
                    newHighlights.add(highlight);
                }
            }
            if (oldHighlights.size() > 0) {
                MarkDbUtils.updateHighlights(oldHighlights);
            }
            if (newHighlights.size() > 0) {
                MarkDbUtils.insertHighlights(newHighlights);
            }
            // color is a key into HighlightColors.colorMap, which gives a color resource. That
            // resource's resolved value is logged as hex.
            content = "" + Integer.toHexString(getResources().getColor(HighlightColors.colorMap.get(color)));
        }
        AnalyticsTracker.logHighlightAction(content);
        clearSelection();
    }

    /**
     * 生成经文拷贝内容并复制到剪贴板
     */
    public void copyVerses(List<VerseInfo> verses) {
        // 变量说明：
        // verseNumber：当前连续区间的起始经文编号
        // runStartIndex：当前连续区间起始经文在列表中的位置
        // lastRemovedNumber：上一次区间断开时记录的经文编号
        // consecutiveFlag：当前区间是否连续
        // firstVerseNumber：第一个被选中的经文编号
        StringBuilder selectedVerses = new StringBuilder();
        StringBuilder title = new StringBuilder(bookName);
        title.append(" ")
                .append(chapterNumber)
                .append(":");
        int verseNumber = 0;
        int runStartIndex = 0;
        int lastRemovedNumber = 0;
        boolean consecutiveFlag = false;
        int firstVerseNumber = 0;
        // The title is built as comma-separated runs, and the list must be ascending by verse
        // number. A verse continues the current run when its number minus the run's start number
        // equals its position minus the run's start position.
        for (int i = 0; i < verses.size(); i++) {
            VerseInfo verseInfo = verses.get(i);
            selectedVerses.append(verseInfo.getVerse().getText());

            if (i != verses.size() - 1) {
                selectedVerses.append("\n");
            }

            int currentVerseNumber = Integer.valueOf(verseInfo.getVerse().getNumber());
            // The first verse only opens a run. For a single verse 7 the title ends "7,", and the
            // final trailing comma is cut after the loop.
            if (verseNumber == 0) {
                firstVerseNumber = Integer.valueOf(verses.get(0).getVerse().getNumber());
                verseNumber = currentVerseNumber;
                if (i == verses.size() - 1) {
                    title.append(verseNumber).append(",");
                }
                runStartIndex = i;
                continue;
            }

            // Example: [2,3] gives "2-3". The range is written only on the last verse or when a
            // gap ends the run.
            if (currentVerseNumber - verseNumber == i - runStartIndex) {
                if (i == verses.size() - 1) {
                    // Example: [1,3,4]. At 3 the gap writes "1,3,". At 4 the run started by 3
                    // continues, so "3," is removed and "3-4," is written, which gives "1,3-4".
                    if (lastRemovedNumber == verseNumber) {
                        // The run's start, already written alone with its comma, is removed so that
                        // it is replaced by the full range.
                        title.delete(title.length() - String.valueOf(verseNumber).length() - 1, title.length());
                    }
                    title.append(verseNumber).append("-").append(currentVerseNumber).append(",");
                }
                consecutiveFlag = true;
            } else {
                if (consecutiveFlag) {
                    if (lastRemovedNumber == verseNumber) {
                        // Example: [1,3,4,6]. At 6 the run 3 to 4 ends, "3," is removed and
                        // "3-4,6," is appended, which gives "1,3-4,6".
                        title.delete(title.length() - String.valueOf(verseNumber).length() - 1, title.length());
                    }
                    int lastVerse = Integer.valueOf(verses.get(i - 1).getVerse().getNumber());
                    title.append(verseNumber).append("-").append(lastVerse).append(",");
                    title.append(currentVerseNumber).append(",");
                    consecutiveFlag = false;
                } else {
                    // On the first gap, the opening verse has not been written yet, so it is
                    // written here before the current one. Example: [2,9] gives "2,9".
                    if (i == 1) {
                        if (verses.size() == 2) {
                            title.append(firstVerseNumber);
                        } else {
                            title.append(verseNumber);
                        }
                        title.append(",");
                    }
                    title.append(currentVerseNumber).append(",");
                }
                runStartIndex = i;
                verseNumber = currentVerseNumber;
                // lastRemovedNumber marks that this run's start has already been written alone, so
                // a later range knows to replace it.
                lastRemovedNumber = verseNumber;
            }
        }
        // Drops the trailing comma that every branch leaves.
        title.deleteCharAt(title.length() - 1);
        //Toast信息
        String toastContent = String.format(getResources().getString(R.string.record_copy_toast), title.toString());
        ToastUtils.showText(toastContent);
        //剪切板内容
        StringBuilder clipContent = title.append("(" + getString(R.string.translation_version_short) + ") ").append(selectedVerses);
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboardManager) {
            // The clip is the reference, the short version name in brackets, then the verse texts
            // joined by newlines.
            ClipData clip = ClipData.newPlainText("text", clipContent);
            clipboardManager.setPrimaryClip(clip);
        }
        //清除选中状态
        clearSelection();
    }

    /**
     * 参数为false时清除选中状态
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Moving away from this page drops any selection on it.
        if (!visible) {
            clearSelection();
        }
    }

    @Override
    public void onActivityCreated(Bundle data) {
        super.onActivityCreated(data);
        // Any scrolls that were stored before the list existed are replayed here, once.
        scrollToVerse(pendingScroll, true);
        scrollToVerses(pendingVerses, true);
        // Both are cleared after the replay so a later onActivityCreated does not scroll again.
        pendingScroll = -1;
        pendingVerses = null;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    @Override
    public void onCollectionClicked(int position, int verseIndex) {
        // Adapter callback for the bookmark icon.
        showVerseBookmarks(position, verseIndex);
    }

    @Override
    public void onNoteClicked(int position, int verseIndex) {
        // Only the position is used. showVerseNotes reads the verse index from each note record.
        showVerseNotes(position);
    }
}
