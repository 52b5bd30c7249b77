/*
 * Holds the state of one ChapterAdapter row: the book and chapter indexes used to format its
 * title, and two flags that decide how it is drawn. current decides whether the play mark shows
 * and the text turns green. playing matters only on the current row, where it decides whether the
 * mark moves.
 */
package com.selravel.kjv.read.listen;

public class ChapterItem {
    private boolean current;
    private boolean playing;
    private int chapterIndex;
    private int bookIndex;

    public int getBookIndex() {
        return bookIndex;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    /**
     * ChapterAdapter turns this around when passing it on: true gives
     * PlayingMarkView.setPaused(false), which keeps the bars moving.
     */
    public boolean isPlaying() {

        return playing;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public boolean isCurrent() {


        return current;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
