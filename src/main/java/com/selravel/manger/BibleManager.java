package com.selravel.manger;

import android.content.Context;

import com.selravel.kjv.bean.Bible;
import com.selravel.kjv.bean.Book;
import com.selravel.kjv.bean.Chapter;
import com.selravel.kjv.bean.Verse;
import com.selravel.kjv.read.data.BibleDatabase;
import com.selravel.utils.prefs.SharedPrefs;

import java.util.List;

/**
 * Process-wide front of the Bible text: the book/chapter/verse skeleton, chapter and verse texts
 * from {@link BibleDatabase}, labels, testaments, and the reading position kept in prefs.
 * All indexes are zero-based; books below 39 are the Old Testament.
 */
public class BibleManager {
    private static final int OLD_TESTAMENT_BOOKS = 39;
    private static final String KEY_BOOK = "bible_book_index";
    private static final String KEY_CHAPTER = "bible_chapter_index";
    private static final String KEY_VERSE = "bible_verse_index";

    private static volatile BibleManager instance;
    private final BibleDatabase database;
    private Bible bible;

    private BibleManager(Context context) {
        this.database = BibleDatabase.getInstance(context);
    }

    public static BibleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BibleManager.class) {
                if (instance == null) {
                    instance = new BibleManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The skeleton of all books, chapters and verses (no text), built once.
     */
    public synchronized Bible getBible() {
        if (bible == null) {
            bible = database.loadBible();
        }
        return bible;
    }

    public List<Book> getAllBooks() {
        return getBible().getBooks();
    }

    public Book getBook(int bookIndex) {
        return getBible().getBook(bookIndex);
    }

    public List<Chapter> getChapters(int bookIndex) {
        return getBook(bookIndex).getChapters();
    }

    /**
     * The verses of a chapter of the skeleton, without text (for pickers).
     */
    public List<Verse> getChapterVerses(int bookIndex, int chapterIndex) {
        return getBook(bookIndex).getChapter(chapterIndex).getVerses();
    }

    /**
     * One chapter with its verse texts, read from the database.
     */
    public Chapter getChapter(int bookIndex, int chapterIndex) {
        return database.loadChapter(bookIndex, chapterIndex);
    }

    /**
     * One verse with its text, read from the database.
     */
    public Verse getVerseDetail(int bookIndex, int chapterIndex, int verseIndex) {
        return database.loadVerseText(bookIndex, chapterIndex, verseIndex);
    }

    /**
     * "Genesis 3" for book 0, chapter 2, in the current language.
     */
    public String formatReference(int bookIndex, int chapterIndex) {
        return getBook(bookIndex).getName() + " " + (chapterIndex + 1);
    }

    public List<Book> getOldTestamentBooks() {
        return getAllBooks().subList(0, OLD_TESTAMENT_BOOKS);
    }

    public List<Book> getNewTestamentBooks() {
        return getAllBooks().subList(OLD_TESTAMENT_BOOKS, getAllBooks().size());
    }

    /**
     * 0 for the Old Testament, 1 for the New.
     */
    public int getTestamentIndex(int bookIndex) {
        return bookIndex < OLD_TESTAMENT_BOOKS ? 0 : 1;
    }

    public int getIndexInTestament(int bookIndex) {
        return bookIndex < OLD_TESTAMENT_BOOKS ? bookIndex : bookIndex - OLD_TESTAMENT_BOOKS;
    }

    public int getBookIndex(int testament, int position) {
        return testament == 0 ? position : OLD_TESTAMENT_BOOKS + position;
    }

    // The reading position: the reader moves it page by page, the locate screen sets it and the
    // reader jumps to it.
    public int getBookIndex() {
        return SharedPrefs.getInstance().getInt(KEY_BOOK, 0);
    }

    public void setBookIndex(int bookIndex) {
        SharedPrefs.getInstance().putInt(KEY_BOOK, bookIndex);
    }

    public int getChapterIndex() {
        return SharedPrefs.getInstance().getInt(KEY_CHAPTER, 0);
    }

    public void setChapterIndex(int chapterIndex) {
        SharedPrefs.getInstance().putInt(KEY_CHAPTER, chapterIndex);
    }

    public int getVerseIndex() {
        return SharedPrefs.getInstance().getInt(KEY_VERSE, 0);
    }

    public void setVerseIndex(int verseIndex) {
        SharedPrefs.getInstance().putInt(KEY_VERSE, verseIndex);
    }
}
