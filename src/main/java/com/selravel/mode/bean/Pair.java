package com.selravel.mode.bean;

/**
 * The home quiz card's item: the number of questions answered right and wrong.
 */
public class Pair {
    private int right;
    private int wrong;

    public Pair(int right, int wrong) {
        this.right = right;
        this.wrong = wrong;
    }

    public int getRight() {
        return right;
    }

    public int getWrong() {
        return wrong;
    }
}
