package com.selravel.mode.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A book in the download picker: its index, its chapters, whether it is expanded (enabled) and its state
 * in count (0 none chosen, 1 all chosen, 2 downloading, 3 all downloaded).
 */
public class Section {
    private int index;
    private List<WeightedEntry> items = new ArrayList<>();
    private boolean enabled;
    private int count;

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
