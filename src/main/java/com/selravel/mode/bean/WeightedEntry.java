package com.selravel.mode.bean;

/**
 * A chapter in the download picker: the chapter (1-based, set as the entry's start), end its length in
 * seconds, duration its size in bytes and weight its state (0 none, 1 chosen, 2 downloading, 3 downloaded).
 */
public class WeightedEntry {
    private int chapter;
    private int end;
    private long duration;
    private int weight;

    public int getChapter() {
        return chapter;
    }

    public void setStart(int chapter) {
        this.chapter = chapter;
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
