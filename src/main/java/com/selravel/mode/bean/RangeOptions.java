package com.selravel.mode.bean;

/**
 * The home reading-progress card's item: chapters marked read in the New Testament of its total,
 * chapters marked read in the Old Testament of its total, and the name of the chapter last read.
 */
public class RangeOptions {
    private int newTestamentRead;
    private int newTestamentTotal;
    private int oldTestamentRead;
    private int oldTestamentTotal;
    private String name;

    public int getNewTestamentRead() {
        return newTestamentRead;
    }

    public void setNewTestamentRead(int newTestamentRead) {
        this.newTestamentRead = newTestamentRead;
    }

    public int getNewTestamentTotal() {
        return newTestamentTotal;
    }

    public void setNewTestamentTotal(int newTestamentTotal) {
        this.newTestamentTotal = newTestamentTotal;
    }

    public int getOldTestamentRead() {
        return oldTestamentRead;
    }

    public void setOldTestamentRead(int oldTestamentRead) {
        this.oldTestamentRead = oldTestamentRead;
    }

    public int getOldTestamentTotal() {
        return oldTestamentTotal;
    }

    public void setOldTestamentTotal(int oldTestamentTotal) {
        this.oldTestamentTotal = oldTestamentTotal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
