package com.selravel.mode.bean;

import java.util.List;

/** One book's audio info: the book index and its chapters' audio. */
public class Chapter {

    private int bookIndex;
    private List<BaseEntry> entries;

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public List<BaseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<BaseEntry> entries) {
        this.entries = entries;
    }
}
