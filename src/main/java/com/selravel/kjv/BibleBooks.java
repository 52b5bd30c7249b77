/*
 * Fixed lookup tables for the Bible books: three parallel arrays use the same book number, two
 * holding names and one holding the verse count of each chapter. Static getters read these arrays
 * and keep no other state. getBookIndex turns a typed name into the book number that the other
 * getters take. None of the getters check their arguments, so an index outside the tables throws
 * ArrayIndexOutOfBoundsException.
 */
package com.selravel.kjv;

/**
 * The 66 books of the King James Bible in canon order (index 0 = Genesis, 39 = Matthew):
 * English and Portuguese names, and the number of verses in each chapter.
 * All indexes are zero-based.
 */
public class BibleBooks {

    /**
     * Position i here, in PORTUGUESE_NAMES and in VERSE_COUNTS all describe the same book, so any
     * entry added, removed or moved must be changed in all three arrays together.
     */
    private static final String[] ENGLISH_NAMES = {
            "Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy", "Joshua",
            "Judges", "Ruth", "1 Samuel", "2 Samuel", "1 Kings", "2 Kings",
            "1 Chronicles", "2 Chronicles", "Ezra", "Nehemiah", "Esther", "Job",
            "Psalms", "Proverbs", "Ecclesiastes", "Song of Solomon", "Isaiah", "Jeremiah",
            "Lamentations", "Ezekiel", "Daniel", "Hosea", "Joel", "Amos",
            "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah",
            "Haggai", "Zechariah", "Malachi", "Matthew", "Mark", "Luke",
            "John", "Acts", "Romans", "1 Corinthians", "2 Corinthians", "Galatians",
            "Ephesians", "Philippians", "Colossians", "1 Thessalonians", "2 Thessalonians", "1 Timothy",
            "2 Timothy", "Titus", "Philemon", "Hebrews", "James", "1 Peter",
            "2 Peter", "1 John", "2 John", "3 John", "Jude", "Revelation"
    };

    /**
     * Names keep their accents. equalsIgnoreCase ignores case but not accents, so "Genesis"
     * matches only through ENGLISH_NAMES and "Gênesis" only through this array. Names shared by
     * both languages, such as "1 Samuel" at index 8, sit at the same index and give the same
     * result.
     */
    private static final String[] PORTUGUESE_NAMES = {
            "Gênesis", "Êxodo", "Levítico", "Números", "Deuteronômio", "Josué",
            "Juízes", "Rute", "1 Samuel", "2 Samuel", "1 Reis", "2 Reis",
            "1 Crônicas", "2 Crônicas", "Esdras", "Neemias", "Ester", "Jó",
            "Salmos", "Provérbios", "Eclesiastes", "Cânticos", "Isaías", "Jeremias",
            "Lamentações", "Ezequiel", "Daniel", "Oséias", "Joel", "Amós",
            "Obadias", "Jonas", "Miquéias", "Naum", "Habacuque", "Sofonias",
            "Ageu", "Zacarias", "Malaquias", "Mateus", "Marcos", "Lucas",
            "João", "Atos", "Romanos", "1 Coríntios", "2 Coríntios", "Gálatas",
            "Efésios", "Filipenses", "Colossenses", "1 Tessalonicenses", "2 Tessalonicenses", "1 Timóteo",
            "2 Timóteo", "Tito", "Filemom", "Hebreus", "Tiago", "1 Pedro",
            "2 Pedro", "1 João", "2 João", "3 João", "Judas", "Apocalipse"
    };

    /** VERSE_COUNTS[book][chapter] is the number of verses in that chapter. */
    private static final int[][] VERSE_COUNTS = {
            // Genesis
            {31, 25, 24, 26, 32, 22, 24, 22, 29, 32, 32, 20, 18, 24, 21, 16, 27, 33, 38, 18, 34, 24, 20,
                    67, 34, 35, 46, 22, 35, 43, 55, 32, 20, 31, 29, 43, 36, 30, 23, 23, 57, 38, 34, 34, 28,
                    34, 31, 22, 33, 26},
            // Exodus
            {22, 25, 22, 31, 23, 30, 25, 32, 35, 29, 10, 51, 22, 31, 27, 36, 16, 27, 25, 26, 36, 31, 33,
                    18, 40, 37, 21, 43, 46, 38, 18, 35, 23, 35, 35, 38, 29, 31, 43, 38},
            // Leviticus
            {17, 16, 17, 35, 19, 30, 38, 36, 24, 20, 47, 8, 59, 57, 33, 34, 16, 30, 37, 27, 24, 33, 44, 23,
                    55, 46, 34},
            // Numbers
            {54, 34, 51, 49, 31, 27, 89, 26, 23, 36, 35, 16, 33, 45, 41, 50, 13, 32, 22, 29, 35, 41, 30,
                    25, 18, 65, 23, 31, 40, 16, 54, 42, 56, 29, 34, 13},
            // Deuteronomy
            {46, 37, 29, 49, 33, 25, 26, 20, 29, 22, 32, 32, 18, 29, 23, 22, 20, 22, 21, 20, 23, 30, 25,
                    22, 19, 19, 26, 68, 29, 20, 30, 52, 29, 12},
            // Joshua
            {18, 24, 17, 24, 15, 27, 26, 35, 27, 43, 23, 24, 33, 15, 63, 10, 18, 28, 51, 9, 45, 34, 16, 33},
            // Judges
            {36, 23, 31, 24, 31, 40, 25, 35, 57, 18, 40, 15, 25, 20, 20, 31, 13, 31, 30, 48, 25},
            // Ruth
            {22, 23, 18, 22},
            // 1 Samuel
            {28, 36, 21, 22, 12, 21, 17, 22, 27, 27, 15, 25, 23, 52, 35, 23, 58, 30, 24, 42, 15, 23, 29,
                    22, 44, 25, 12, 25, 11, 31, 13},
            // 2 Samuel
            {27, 32, 39, 12, 25, 23, 29, 18, 13, 19, 27, 31, 39, 33, 37, 23, 29, 33, 43, 26, 22, 51, 39, 25},
            // 1 Kings
            {53, 46, 28, 34, 18, 38, 51, 66, 28, 29, 43, 33, 34, 31, 34, 34, 24, 46, 21, 43, 29, 53},
            // 2 Kings
            {18, 25, 27, 44, 27, 33, 20, 29, 37, 36, 21, 21, 25, 29, 38, 20, 41, 37, 37, 21, 26, 20, 37,
                    20, 30},
            // 1 Chronicles
            {54, 55, 24, 43, 26, 81, 40, 40, 44, 14, 47, 40, 14, 17, 29, 43, 27, 17, 19, 8, 30, 19, 32, 31,
                    31, 32, 34, 21, 30},
            // 2 Chronicles
            {17, 18, 17, 22, 14, 42, 22, 18, 31, 19, 23, 16, 22, 15, 19, 14, 19, 34, 11, 37, 20, 12, 21,
                    27, 28, 23, 9, 27, 36, 27, 21, 33, 25, 33, 27, 23},
            // Ezra
            {11, 70, 13, 24, 17, 22, 28, 36, 15, 44},
            // Nehemiah
            {11, 20, 32, 23, 19, 19, 73, 18, 38, 39, 36, 47, 31},
            // Esther
            {22, 23, 15, 17, 14, 14, 10, 17, 32, 3},
            // Job
            {22, 13, 26, 21, 27, 30, 21, 22, 35, 22, 20, 25, 28, 22, 35, 22, 16, 21, 29, 29, 34, 30, 17,
                    25, 6, 14, 23, 28, 25, 31, 40, 22, 33, 37, 16, 33, 24, 41, 30, 24, 34, 17},
            // Psalms
            {6, 12, 8, 8, 12, 10, 17, 9, 20, 18, 7, 8, 6, 7, 5, 11, 15, 50, 14, 9, 13, 31, 6, 10, 22, 12,
                    14, 9, 11, 12, 24, 11, 22, 22, 28, 12, 40, 22, 13, 17, 13, 11, 5, 26, 17, 11, 9, 14,
                    20, 23, 19, 9, 6, 7, 23, 13, 11, 11, 17, 12, 8, 12, 11, 10, 13, 20, 7, 35, 36, 5, 24,
                    20, 28, 23, 10, 12, 20, 72, 13, 19, 16, 8, 18, 12, 13, 17, 7, 18, 52, 17, 16, 15, 5,
                    23, 11, 13, 12, 9, 9, 5, 8, 28, 22, 35, 45, 48, 43, 13, 31, 7, 10, 10, 9, 8, 18, 19, 2,
                    29, 176, 7, 8, 9, 4, 8, 5, 6, 5, 6, 8, 8, 3, 18, 3, 3, 21, 26, 9, 8, 24, 13, 10, 7, 12,
                    15, 21, 10, 20, 14, 9, 6},
            // Proverbs
            {33, 22, 35, 27, 23, 35, 27, 36, 18, 32, 31, 28, 25, 35, 33, 33, 28, 24, 29, 30, 31, 29, 35,
                    34, 28, 28, 27, 28, 27, 33, 31},
            // Ecclesiastes
            {18, 26, 22, 16, 20, 12, 29, 17, 18, 20, 10, 14},
            // Song of Solomon
            {17, 17, 11, 16, 16, 13, 13, 14},
            // Isaiah
            {31, 22, 26, 6, 30, 13, 25, 22, 21, 34, 16, 6, 22, 32, 9, 14, 14, 7, 25, 6, 17, 25, 18, 23, 12,
                    21, 13, 29, 24, 33, 9, 20, 24, 17, 10, 22, 38, 22, 8, 31, 29, 25, 28, 28, 25, 13, 15,
                    22, 26, 11, 23, 15, 12, 17, 13, 12, 21, 14, 21, 22, 11, 12, 19, 12, 25, 24},
            // Jeremiah
            {19, 37, 25, 31, 31, 30, 34, 22, 26, 25, 23, 17, 27, 22, 21, 21, 27, 23, 15, 18, 14, 30, 40,
                    10, 38, 24, 22, 17, 32, 24, 40, 44, 26, 22, 19, 32, 21, 28, 18, 16, 18, 22, 13, 30, 5,
                    28, 7, 47, 39, 46, 64, 34},
            // Lamentations
            {22, 22, 66, 22, 22},
            // Ezekiel
            {28, 10, 27, 17, 17, 14, 27, 18, 11, 22, 25, 28, 23, 23, 8, 63, 24, 32, 14, 49, 32, 31, 49, 27,
                    17, 21, 36, 26, 21, 26, 18, 32, 33, 31, 15, 38, 28, 23, 29, 49, 26, 20, 27, 31, 25, 24,
                    23, 35},
            // Daniel
            {21, 49, 30, 37, 31, 28, 28, 27, 27, 21, 45, 13},
            // Hosea
            {11, 23, 5, 19, 15, 11, 16, 14, 17, 15, 12, 14, 16, 9},
            // Joel
            {20, 32, 21},
            // Amos
            {15, 16, 15, 13, 27, 14, 17, 14, 15},
            // Obadiah
            {21},
            // Jonah
            {17, 10, 10, 11},
            // Micah
            {16, 13, 12, 13, 15, 16, 20},
            // Nahum
            {15, 13, 19},
            // Habakkuk
            {17, 20, 19},
            // Zephaniah
            {18, 15, 20},
            // Haggai
            {15, 23},
            // Zechariah
            {21, 13, 10, 14, 11, 15, 14, 23, 17, 12, 17, 14, 9, 21},
            // Malachi
            {14, 17, 18, 6},
            // Matthew
            {25, 23, 17, 25, 48, 34, 29, 34, 38, 42, 30, 50, 58, 36, 39, 28, 27, 35, 30, 34, 46, 46, 39,
                    51, 46, 75, 66, 20},
            // Mark
            {45, 28, 35, 41, 43, 56, 37, 38, 50, 52, 33, 44, 37, 72, 47, 20},
            // Luke
            {80, 52, 38, 44, 39, 49, 50, 56, 62, 42, 54, 59, 35, 35, 32, 31, 37, 43, 48, 47, 38, 71, 56, 53},
            // John
            {51, 25, 36, 54, 47, 71, 53, 59, 41, 42, 57, 50, 38, 31, 27, 33, 26, 40, 42, 31, 25},
            // Acts
            {26, 47, 26, 37, 42, 15, 60, 40, 43, 48, 30, 25, 52, 28, 41, 40, 34, 28, 41, 38, 40, 30, 35,
                    27, 27, 32, 44, 31},
            // Romans
            {32, 29, 31, 25, 21, 23, 25, 39, 33, 21, 36, 21, 14, 23, 33, 27},
            // 1 Corinthians
            {31, 16, 23, 21, 13, 20, 40, 13, 27, 33, 34, 31, 13, 40, 58, 24},
            // 2 Corinthians
            {24, 17, 18, 18, 21, 18, 16, 24, 15, 18, 33, 21, 14},
            // Galatians
            {24, 21, 29, 31, 26, 18},
            // Ephesians
            {23, 22, 21, 32, 33, 24},
            // Philippians
            {30, 30, 21, 23},
            // Colossians
            {29, 23, 25, 18},
            // 1 Thessalonians
            {10, 20, 13, 18, 28},
            // 2 Thessalonians
            {12, 17, 18},
            // 1 Timothy
            {20, 15, 16, 16, 25, 21},
            // 2 Timothy
            {18, 26, 17, 22},
            // Titus
            {16, 15, 15},
            // Philemon
            {25},
            // Hebrews
            {14, 18, 19, 16, 14, 20, 28, 13, 28, 39, 40, 29, 25},
            // James
            {27, 26, 18, 17, 20},
            // 1 Peter
            {25, 25, 22, 19, 14},
            // 2 Peter
            {21, 22, 18},
            // 1 John
            {10, 29, 24, 21, 21},
            // 2 John
            {13},
            // 3 John
            {14},
            // Jude
            {25},
            // Revelation
            {20, 29, 22, 11, 14, 17, 17, 13, 21, 11, 19, 17, 18, 20, 8, 21, 18, 24, 21, 15, 27, 21}
    };

    public static int getBookCount() {
        // The count comes from ENGLISH_NAMES alone, so it is correct only while all three arrays
        // have the same length; valid book numbers run from 0 to this count minus 1.
        return ENGLISH_NAMES.length;
    }

    public static int getChapterCount(int book) {
        // The length of the book's row is its chapter count. For example, getChapterCount(30)
        // returns 1, because Obadiah at index 30 has the single entry {21}.
        return VERSE_COUNTS[book].length;
    }

    public static int getVerseCount(int book, int chapter) {
        // Both indexes are zero-based. getVerseCount(0, 0) is Genesis 1 with 31 verses, and
        // getVerseCount(18, 118) reads the 119th entry of the Psalms row, 176. A chapter past the
        // end of the book's row throws an exception instead of returning 0.
        return VERSE_COUNTS[book][chapter];
    }

    public static String getEnglishName(int book) {
        // book must lie from 0 to getBookCount() - 1; the value -1 from getBookIndex would throw
        // here.
        return ENGLISH_NAMES[book];
    }

    public static String getPortugueseName(int book) {
        // Uses the same index as getEnglishName, so getPortugueseName(39) returns "Mateus" where
        // getEnglishName(39) returns "Matthew".
        return PORTUGUESE_NAMES[book];
    }

    /**
     * The index of the book with this English or Portuguese name, ignoring case and the spaces
     * around it (references split into words leave a trailing space); -1 when no book has it.
     */
    public static int getBookIndex(String name) {
        // Spaces inside the name are kept, so "1 John" matches but "1John" does not. A name made
        // only of spaces trims to an empty string, which matches nothing and gives -1, and a null
        // name throws NullPointerException here.
        String wanted = name.trim();
        // The first index whose English or Portuguese name matches wins. For " joão ", trim gives
        // "joão", which matches PORTUGUESE_NAMES[42], so the result is 42, the same as for "John".
        for (int i = 0; i < ENGLISH_NAMES.length; i++) {
            if (ENGLISH_NAMES[i].equalsIgnoreCase(wanted) || PORTUGUESE_NAMES[i].equalsIgnoreCase(wanted)) {
                return i;
            }
        }
        // Callers must check for -1 before passing the result to the other getters, because they
        // would throw on it.
        return -1;
    }
}
