package com.selravel.mode.bean;

import java.util.List;

/** One book's Portuguese audio info: sequence = book index, timestamp = size in bytes, title = size label, items = chapters. */
public class Lesson {

    private int sequence;
    private long timestamp;
    private String title;
    private List<TimeRange> items;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TimeRange> getItems() {
        return items;
    }

    public void setItems(List<TimeRange> items) {
        this.items = items;
    }
}
