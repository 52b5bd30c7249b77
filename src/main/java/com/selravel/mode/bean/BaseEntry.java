package com.selravel.mode.bean;

/** One chapter's audio: start = chapter number (1-based), end = length in seconds, duration = file size in bytes. */
public class BaseEntry {

    private int start;
    private int end;
    private long duration;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
