package com.selravel.kjv.bean;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;

import java.util.List;

/**
 * Groups a chapter's bookmarks and notes under its index; the lists may be null if never set.
 */
public class ChapterAnnotations {
    private List<BookMarkDbInfo> bookmarks;
    private List<NoteDbInfo> notes;
    private int chapterIndex;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setBookmarks(List<BookMarkDbInfo> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public List<BookMarkDbInfo> getBookmarks() {
        return bookmarks;
    }

    public void setNotes(List<NoteDbInfo> notes) {
        this.notes = notes;
    }

    public List<NoteDbInfo> getNotes() {
        return notes;
    }
}
