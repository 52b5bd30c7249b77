package com.selravel.mode.bean;

/**
 * The home quiz card's item: the number of questions answered right (first) and wrong (second).
 */
public class Pair {
    private int first;
    private int second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
