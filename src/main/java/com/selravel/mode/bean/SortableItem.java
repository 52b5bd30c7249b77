package com.selravel.mode.bean;

/**
 * A downloaded chapter file: primary is the book (0-based), secondary the chapter (1-based), start its
 * length in seconds, duration its size in bytes and end its row mode (0 plain, 1 selectable, 2 selected).
 * Sorted by book, then chapter.
 */
public class SortableItem implements Comparable<SortableItem> {
    private int primary;
    private int secondary;
    private int start;
    private int end;
    private long duration;

    public int getPrimary() {
        return primary;
    }

    public void setPrimary(Integer primary) {
        this.primary = primary;
    }

    public int getSecondary() {
        return secondary;
    }

    public void setSecondary(Integer secondary) {
        this.secondary = secondary;
    }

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

    @Override
    public int compareTo(SortableItem other) {
        if (primary != other.primary) {
            return Integer.compare(primary, other.primary);
        }
        return Integer.compare(secondary, other.secondary);
    }
}
