package com.selravel.kjv.bean.event;

/**
 * Event telling open reader pages that a mark of this book and chapter was deleted elsewhere, so
 * the page rebuilds its verses.
 */
public class HighlightEvent {

    private int bookIndex;
    private int chapterIndex;

    public HighlightEvent(int bookIndex, int chapterIndex) {
        this.bookIndex = bookIndex;
        this.chapterIndex = chapterIndex;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
