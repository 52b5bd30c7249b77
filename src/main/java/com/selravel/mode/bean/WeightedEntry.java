package com.selravel.mode.bean;

/**
 * A chapter in the download picker: the chapter (1-based), its length in seconds, its size in bytes
 * and weight its state (0 none, 1 chosen, 2 downloading, 3 downloaded).
 */
public class WeightedEntry extends BaseEntry {
    private int weight;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
