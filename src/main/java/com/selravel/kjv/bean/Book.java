/*
 * Holds one book's chapters; its name is not stored but computed on each getName call from the
 * book index and the current language, so it follows a language switch.
 */
package com.selravel.kjv.bean;

import com.selravel.kjv.BibleBooks;
import com.selravel.utils.LanguageHelper;

import java.util.List;

public class Book extends NamedList<Chapter> {
    private int bookIndex;

    /**
     * bookIndex is passed unchanged to BibleBooks for the name lookup.
     */
    public Book(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    public Chapter getChapter(int index) {
        return this.getItem(index);
    }

    @Override
    public String getName() {
        return LanguageHelper.isPortuguese() ?
                BibleBooks.getPortugueseName(bookIndex) : BibleBooks.getEnglishName(bookIndex);
    }

    @Override
    public void addItem(Chapter item) {
        super.addItem(item);
    }

    public List<Chapter> getChapters() {
        return getItems();
    }

    public int getIndex() {
        return bookIndex;
    }
}
