/*
 * Base for the Bible, book and chapter lists; the item list is made on the first addItem or
 * getItems call, so getItems never returns null.
 */
package com.selravel.kjv.bean;

import java.util.ArrayList;
import java.util.List;

public class NamedList<T> {
    String name;
    List<T> items;

    public String getName() {
        return name;
    }

    void addItem(T item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * Null only while no list exists; an out-of-range index makes List.get throw.
     */
    T getItem(int index) {
        if (items != null) {
            return items.get(index);
        }
        return null;
    }

    List<T> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }
}
