/*
 * Plain holder pairing an index with a selection flag; both stay 0 and false until set.
 */
package com.selravel.kjv.bean;

public class SelectableItem {
    private int index;
    private boolean selected;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
