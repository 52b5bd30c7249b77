/*
 * Plain data for one BookAdapter row: the title it shows, an index, and the selected flag that
 * BookAdapter reads when binding and flips in setSelected.
 */
package com.selravel.kjv.read.listen;

public class ReadListItem {
    private boolean selected;
    private int index;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIndex() {

        return index;
    }
}
