package com.selravel.mode.bean;

/**
 * A full-text search hit: position = book, priority = chapter, rank = verse (all zero-based),
 * label = the verse text, tags = the searched words. Hits sort in Bible order.
 */
public class RankedItem implements Comparable<RankedItem> {
    private int position;
    private int priority;
    private int rank;
    private String label;
    private String[] tags;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    public int compareTo(RankedItem other) {
        if (position != other.position) {
            return Integer.compare(position, other.position);
        }
        if (priority != other.priority) {
            return Integer.compare(priority, other.priority);
        }
        return Integer.compare(rank, other.rank);
    }
}
