/*
 * Holds one chapter's verses; it is built from a 0-based index and named by the 1-based number, so
 * index 0 gets name "1".
 */
package com.selravel.kjv.bean;

import java.util.List;

public class Chapter extends NamedList<Verse> {
    private int index;
    public Chapter(int index) {
        this.name = String.valueOf(index + 1);
        this.index = index;
    }

    @Override
    public void addItem(Verse item) {
        super.addItem(item);
    }

    public List<Verse> getVerses() {
        return getItems();
    }

    public int getIndex() {
        return index;
    }
}
