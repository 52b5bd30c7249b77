package com.selravel.mode.bean;

import java.util.List;

/** One book's Portuguese audio info: the book index, its size in bytes, its size label and its chapters. */
public class Lesson {

    private int bookIndex;
    private long fileSize;
    private String fileSizeLabel;
    private List<TimeRange> items;

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSizeLabel(String fileSizeLabel) {
        this.fileSizeLabel = fileSizeLabel;
    }

    public List<TimeRange> getItems() {
        return items;
    }

    public void setItems(List<TimeRange> items) {
        this.items = items;
    }
}
