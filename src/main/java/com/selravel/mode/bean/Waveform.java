package com.selravel.mode.bean;

/**
 * A daily verse: its date, its title ("Book C:V"), and where it stands:
 * book index, chapter index and verse indexes (all zero-based).
 */
public class Waveform implements Timestamped {

    private String title;
    private long date;
    private int[] verseIndexes;
    private int bookIndex;
    private int chapterIndex;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public long getTimestamp() {
        return date;
    }

    public int[] getVerseIndexes() {
        return verseIndexes;
    }

    public void setVerseIndexes(int[] verseIndexes) {
        this.verseIndexes = verseIndexes;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
