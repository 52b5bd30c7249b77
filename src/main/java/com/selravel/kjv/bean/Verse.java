/*
 * Holds one verse's text and 0-based index; the display number is fixed at construction as index
 * plus one, so index 4 shows "5".
 */
package com.selravel.kjv.bean;

public class Verse {
    private final String number;
    private String text;
    private int index;

    public Verse(int index) {
        this.number = String.valueOf(index + 1);
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNumber() {
        return number;
    }

    public int getIndex() {
        return index;
    }
}
