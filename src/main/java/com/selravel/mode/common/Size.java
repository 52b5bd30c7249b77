package com.selravel.mode.common;

/** Quiz answer counts, posted when the quiz overview closes. */
public class Size {

    private int right;
    private int wrong;

    public Size(int right, int wrong) {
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
