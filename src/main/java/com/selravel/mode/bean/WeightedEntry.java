package com.selravel.mode.bean;

/**
 * A chapter in the download picker: the chapter (1-based, set as the entry's start), end its length in
 * seconds, duration its size in bytes and weight its state (0 none, 1 chosen, 2 downloading, 3 downloaded).
 */
public class WeightedEntry extends BaseEntry {
    private int weight;

    public int getChapter() {
        return getStart();
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
