package com.selravel.mode.bean;

/** One chapter's Portuguese audio: start time = size in bytes, label = size label, end time = length in seconds, url = length label. */
public class TimeRange {

    private long startTime;
    private String label;
    private long endTime;
    private String url;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
