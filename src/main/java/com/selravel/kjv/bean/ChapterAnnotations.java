package com.selravel.kjv.bean;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;

import java.util.List;

/**
 * Groups a verse's bookmarks or notes with a list type (0 for bookmarks, 1 for notes); the lists
 * may be null if never set.
 */
public class ChapterAnnotations {
    private List<BookMarkDbInfo> bookmarks;
    private List<NoteDbInfo> notes;
    private int listType;

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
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
