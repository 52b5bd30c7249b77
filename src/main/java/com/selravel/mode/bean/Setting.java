package com.selravel.mode.bean;

/**
 * A chapter's download state, posted by the download service: the book (0-based), the chapter
 * (1-based), the Bible language and the state (2 started, 3 done, 0 failed).
 */
public class Setting {
    private int bookIndex;
    private int chapterNumber;
    private String language;
    private int state;

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
