package com.selravel.kjv.read.listen;

/**
 * Posted when the player moves to another chapter, so the read-along text can follow it.
 */
public class ReadPositionEvent {
    private int bookIndex;
    private int chapterIndex;

    public ReadPositionEvent(int bookIndex, int chapterIndex) {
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
