/*
 * Holds one search hit's position, text and keywords. compareTo orders hits by book, then chapter,
 * then verse, so sorting a list of hits yields them in reading order.
 */
package com.selravel.mode.bean;

/**
 * A full-text search hit: the book, chapter and verse (all zero-based), the verse text and the
 * searched words. Hits sort in Bible order.
 */
public class RankedItem implements Comparable<RankedItem> {
    private int bookIndex;
    private int chapterIndex;
    private int verseIndex;
    private String text;
    private String[] keywords;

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

    public int getVerseIndex() {
        return verseIndex;
    }

    public void setVerseIndex(int verseIndex) {
        this.verseIndex = verseIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    @Override
    public int compareTo(RankedItem other) {
        // A later level is consulted only when every earlier one ties. For example, book 1 in any
        // chapter sorts before book 2, and book 2 chapter 3 verse 1 sorts before verse 7 of the
        // same chapter.
        if (bookIndex != other.bookIndex) {
            return Integer.compare(bookIndex, other.bookIndex);
        }
        if (chapterIndex != other.chapterIndex) {
            return Integer.compare(chapterIndex, other.chapterIndex);
        }
        // Hits at the same position compare as 0 whatever their text or keywords.
        return Integer.compare(verseIndex, other.verseIndex);
    }
}
