package com.selravel.mode.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A book in the download picker: its index, its chapters, whether it is expanded and its state
 * (0 none chosen, 1 all chosen, 2 downloading, 3 all downloaded).
 */
public class Section {
    private int index;
    private List<WeightedEntry> items = new ArrayList<>();
    private boolean expanded;
    private int state;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<WeightedEntry> getItems() {
        return items;
    }

    public void setItems(List<WeightedEntry> items) {
        this.items = items;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
