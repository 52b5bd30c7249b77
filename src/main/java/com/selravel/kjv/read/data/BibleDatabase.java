/*
 * Reads Bible text from a SQLite table named bible through one shared writable connection.
 * loadBible builds an empty book, chapter and verse skeleton from the BibleBooks counts.
 * loadChapter and loadVerseText fill in verse text, and searchVerses matches words. Each of these
 * three picks the PT or EN column from LanguageHelper at call time, and callers reach the single
 * instance through getInstance.
 */
package com.selravel.kjv.read.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravel.kjv.BibleBooks;
import com.selravel.kjv.bean.Bible;
import com.selravel.kjv.bean.Book;
import com.selravel.kjv.bean.Chapter;
import com.selravel.kjv.bean.Verse;
import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.RankedItem;
import com.selravel.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class BibleDatabase {
    private static int firstBookId = 1;
    private static int firstChapterId = 1;

    private SQLiteDatabase database;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile BibleDatabase instance;
    private Context context;

    private BibleDatabase(Context context) {
        this.context = context;
        this.database = new BibleDbHelper(context).getWritableDatabase();
    }

    public static BibleDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BibleManager.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to the
                    // caller's activity or service.
                    instance = new BibleDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Indices are zero-based, and verses carry numbers only, with no text.
     */
    public Bible loadBible() {
        Bible bible = new Bible();
        for (int b = 0; b < BibleBooks.getBookCount(); b++) {
            Book book = new Book(b);
            int chapterCount = BibleBooks.getChapterCount(b);
            for (int c = 0; c < chapterCount; c++) {
                Chapter chapter = new Chapter(c);
                int verseCount = BibleBooks.getVerseCount(b, c);
                for (int v = 0; v < verseCount; v++) {
                    Verse verse = new Verse(v);
                    chapter.addItem(verse);
                }
                book.addItem(chapter);
            }
            bible.addItem(book);
        }
        return bible;
    }

    public Chapter loadChapter(int bookId, int chapter) {
        Chapter chapterTxt = new Chapter(chapter);
        String textName = LanguageHelper.isPortuguese() ? "PT" : "EN";
        // There is no ORDER BY, so verses are added in the order the query returns them; an
        // unknown book or chapter gives an empty Chapter.
        Cursor cursor = database.rawQuery("SELECT V, " + textName + " FROM  " + "bible" + "  WHERE B = " + bookId + " AND C = " + chapter, null);
        while (cursor.moveToNext()) {
            int verse = cursor.getInt(0);
            String text = cursor.getString(1);
            Verse verseTxt = new Verse(verse);
            verseTxt.setText(text);
            chapterTxt.addItem(verseTxt);
        }
        cursor.close();
        return chapterTxt;
    }

    public Verse loadVerseText(int bookId, int chapter, int verse) {
        Verse verseTxt = new Verse(verse);
        String textName = LanguageHelper.isPortuguese() ? "PT" : "EN";
        Cursor cursor = database.rawQuery("SELECT  " + textName + " FROM " + "bible" + " WHERE B = " + bookId + " AND C = " + chapter + " AND V = " + verse, null);
        // With no matching row the verse keeps no text; with several rows, the last row's text
        // wins.
        while (cursor.moveToNext()) {
            String text = cursor.getString(0);
            verseTxt.setText(text);
        }
        cursor.close();
        return verseTxt;
    }

    public List<RankedItem> searchVerses(String[] words) {
        List<RankedItem> list = new ArrayList<>();
        if (words != null && words.length > 0) {

            // Each word is wrapped in % and the words are joined with spaces, so ["love", "one"]
            // gives "%love% %one%": both words must appear in that order, with a space somewhere
            // between them.
            StringBuilder patternBuilder = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                patternBuilder.append(i == 0 ? ("%" + words[i] + "%") : (" %" + words[i] + "%"));
            }
            String pattern = patternBuilder.toString();
            if (database != null) {
                Cursor cursor;
                if (LanguageHelper.isPortuguese()) {
                    cursor = database.rawQuery("SELECT V,C,B,PT FROM bible WHERE PT LIKE ?",
                            new String[]{pattern});
                } else {
                    cursor = database.rawQuery("SELECT V,C,B,EN FROM bible WHERE EN LIKE ?",
                            new String[]{pattern});
                }
                // Columns come back as V, C, B, text, so index 2 is the book and index 3 is the
                // text.
                if (cursor.moveToFirst()) {
                    do {
                        RankedItem item = new RankedItem();
                        item.setKeywords(words);
                        item.setVerseIndex(cursor.getInt(0)); // verse
                        item.setChapterIndex(cursor.getInt(1)); // chapter
                        item.setText(cursor.getString(3));
                        item.setBookIndex(cursor.getInt(2)); // book
                        list.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return list;
    }
}
