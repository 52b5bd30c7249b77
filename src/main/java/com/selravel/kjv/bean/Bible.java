/*
 * Holds a whole Bible as a named list of books, labelled at construction by the language check,
 * with lookup of books by position and of chapters by names.
 */
package com.selravel.kjv.bean;

import com.selravel.utils.LanguageHelper;

import java.util.List;

public class Bible extends NamedList<Book> {

    public Bible() {
        this.name = LanguageHelper.isPortuguese() ? "JFA" : "KJV";
    }

    public Book getBook(int index) {
        return this.getItem(index);
    }

    /**
     * Scans books for the first whose current localized name equals bookName, then its chapters
     * for one named chapterName (1-based, so "3" finds index 2); returns null if nothing matches.
     */
    public Chapter findChapter(String bookName, String chapterName){
        if (items!=null){
            for (Book book:items){
                if (bookName.equals(book.getName())){
                    if (book.getChapters()!=null){
                        for (Chapter chapter:book.getChapters()){
                            if (chapterName.equals(chapter.getName())){
                                return chapter;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void addItem(Book item) {
        super.addItem(item);
    }

    public List<Book> getBooks() {
        return getItems();
    }

}
