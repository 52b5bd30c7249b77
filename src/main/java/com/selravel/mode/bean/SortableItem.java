package com.selravel.mode.bean;

/**
 * A downloaded chapter file: the book (0-based), the chapter (1-based), its length in seconds, its size
 * in bytes and its row mode (0 plain, 1 selectable, 2 selected). Sorted by book, then chapter.
 */
public class SortableItem implements Comparable<SortableItem> {
    private int bookIndex;
    private int chapterNumber;
    private int audioLength;
    private int rowMode;
    private long fileSize;

    public int getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(Integer bookIndex) {
        this.bookIndex = bookIndex;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(Integer chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public int getRowMode() {
        return rowMode;
    }

    public void setRowMode(int rowMode) {
        this.rowMode = rowMode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int compareTo(SortableItem other) {
        if (bookIndex != other.bookIndex) {
            return Integer.compare(bookIndex, other.bookIndex);
        }
        return Integer.compare(chapterNumber, other.chapterNumber);
    }
}
