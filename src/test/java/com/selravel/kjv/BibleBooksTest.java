package com.selravel.kjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravel.kjv.read.data.BibleDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleBooksTest {

    @Test
    public void countsAreTheKingJamesOnes() {
        int chapters = 0;
        int verses = 0;
        for (int b = 0; b < BibleBooks.getBookCount(); b++) {
            chapters += BibleBooks.getChapterCount(b);
            for (int c = 0; c < BibleBooks.getChapterCount(b); c++) {
                verses += BibleBooks.getVerseCount(b, c);
            }
        }
        assertEquals(66, BibleBooks.getBookCount());
        assertEquals(1189, chapters);
        assertEquals(31102, verses);
        assertEquals(31, BibleBooks.getVerseCount(0, 0));
        assertEquals(176, BibleBooks.getVerseCount(18, 118));
        assertEquals(36, BibleBooks.getVerseCount(42, 2));
        assertEquals("Matthew", BibleBooks.getEnglishName(39));
    }

    /** Quiz references are split into words, leaving "1 John " with a trailing space. */
    @Test
    public void bookIndexFromReferenceNames() {
        assertEquals(61, BibleBooks.getBookIndex("1 John "));
        assertEquals(18, BibleBooks.getBookIndex("Salmos"));
        assertEquals(21, BibleBooks.getBookIndex("song of solomon"));
        assertEquals(-1, BibleBooks.getBookIndex("Maccabees"));
    }

    /** The reader lays out each chapter from these counts and fills it by verse index from the bundled text. */
    @Test
    public void bundledChaptersHoldTheCountedVerses() {
        SQLiteDatabase db = new BibleDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT B, C, COUNT(*), MAX(V) FROM bible GROUP BY B, C", null);
        assertTrue(cursor.getCount() > 0);
        while (cursor.moveToNext()) {
            int count = BibleBooks.getVerseCount(cursor.getInt(0), cursor.getInt(1));
            assertEquals(count, cursor.getInt(2));
            assertEquals(count - 1, cursor.getInt(3));
        }
        cursor.close();
        db.close();
    }
}
