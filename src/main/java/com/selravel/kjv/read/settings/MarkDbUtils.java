/*
 * Static helpers over the greenDAO session held by AppApplication, covering notes, bookmarks,
 * highlights and read chapters. Notes and bookmarks are found by their time value, highlights by
 * location or by book and chapter, and read chapters by book and chapter. saveNote and
 * saveBookMark update a row with the same time if one exists and insert otherwise. markChapter
 * inserts only when the chapter is not yet stored, and every call fetches its DAO afresh.
 */
package com.selravel.kjv.read.settings;

import com.selravel.AppApplication;
import com.selravel.greendao.BookMarkDbInfoDao;
import com.selravel.greendao.ChapterMarkInfoDao;
import com.selravel.greendao.HighlightDbInfoDao;
import com.selravel.greendao.NoteDbInfoDao;
import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.bean.db.ReadPosDbInfo;
import com.selravel.manger.BibleManager;

import java.util.List;

/**
 * 读圣经的数据库增删改查字
 */
public class MarkDbUtils {

    /**
     * 查询所有笔记
     */
    public static List<NoteDbInfo> getAllNotes() {
        // Loads every note into memory with no filter or ordering.
        return AppApplication.getInstance().getDaoSession().getNoteDbInfoDao().loadAll();
    }

    /**
     * 插入数据
     */
    public static void saveNote(NoteDbInfo item) {
        NoteDbInfoDao noteDbInfoDao = AppApplication.getInstance().getDaoSession().getNoteDbInfoDao();
        // Here the time value acts as the note's key, and unique() expects at most one matching
        // row.
        NoteDbInfo noteDbInfo = noteDbInfoDao.queryBuilder().where(NoteDbInfoDao.Properties.Time.eq(item.getTime())).build().unique();
        if (noteDbInfo != null) {
            noteDbInfo.setContent(item.getContent());
            // An update copies only the content and forces hidden to true; a new note is inserted
            // with its own fields as given.
            noteDbInfo.setHidden(true);
            noteDbInfoDao.update(noteDbInfo);
        } else {
            noteDbInfoDao.insert(item);
        }
    }

    /**
     * 删除数据
     */
    public static void deleteNote(NoteDbInfo item) {
        NoteDbInfoDao noteDbInfoDao = AppApplication.getInstance().getDaoSession().getNoteDbInfoDao();
        // The stored row with the same time is deleted, so the passed object need not be the
        // instance that was loaded.
        NoteDbInfo noteDbInfo = noteDbInfoDao.queryBuilder().where(NoteDbInfoDao.Properties.Time.eq(item.getTime())).build().unique();
        if (noteDbInfo != null) {
            noteDbInfoDao.delete(noteDbInfo);
        }
    }

    /**
     * 查找当前章节内笔记
     */
    public static List<NoteDbInfo> getNotesByChapter(int book, int chapter) {
        // Returns an empty list when the chapter has no notes.
        return AppApplication.getInstance().getDaoSession().getNoteDbInfoDao()
                .queryBuilder().
                where(NoteDbInfoDao.Properties.Book.eq(book), NoteDbInfoDao.Properties.Chapter.eq(chapter))
                .list();
    }

    /**
     * 查询所有书签
     */
    public static List<BookMarkDbInfo> getAllBookMarks() {
        return AppApplication.getInstance().getDaoSession().getBookMarkDbInfoDao().loadAll();
    }

    /**
     * 查询当前章节内书签
     */
    public static List<BookMarkDbInfo> getBookMarksByChapter(int book, int chapter) {
        return AppApplication.getInstance().getDaoSession().getBookMarkDbInfoDao()
                .queryBuilder().
                where(BookMarkDbInfoDao.Properties.Book.eq(book), BookMarkDbInfoDao.Properties.Chapter.eq(chapter))
                .list();
    }

    /**
     * 插入数据库
     */
    public static void insertBookMark(BookMarkDbInfo userMark) {
        // Inserts without checking for an existing bookmark with the same time, unlike
        // saveBookMark.
        AppApplication.getInstance().getDaoSession().getBookMarkDbInfoDao().insert(userMark);
    }

    /**
     * 查询所有高亮
     */
    public static List<HighlightDbInfo> getAllHighlights() {
        return AppApplication.getInstance().getDaoSession().getHighlightDbInfoDao().loadAll();
    }

    /**
     * 插入数据库
     */
    public static void insertHighlights(List<HighlightDbInfo> userMark) {
        // All given highlights are inserted in one transaction.
        AppApplication.getInstance().getDaoSession().getHighlightDbInfoDao().insertInTx(userMark);
    }

    /**
     * 删除数据
     */
    public static void deleteHighlight(HighlightDbInfo item) {
        HighlightDbInfoDao highlightDbInfoDao = AppApplication.getInstance().getDaoSession().getHighlightDbInfoDao();
        // Highlights are matched by location alone, and nothing happens when none is stored.
        HighlightDbInfo highlightDbInfo = highlightDbInfoDao.queryBuilder().where(HighlightDbInfoDao.Properties.Location.eq(item.getLocation())).build().unique();
        if (highlightDbInfo != null) {
            highlightDbInfoDao.delete(highlightDbInfo);
        }
    }

    /**
     * 查询当前章节内高亮色
     */
    public static List<HighlightDbInfo> getHighlightsByChapter(int book, int chapter) {
        return AppApplication.getInstance().getDaoSession().getHighlightDbInfoDao()
                .queryBuilder().
                where(HighlightDbInfoDao.Properties.Book.eq(book), HighlightDbInfoDao.Properties.Chapter.eq(chapter))
                .list();
    }

    /**
     * 更新数据库
     */
    public static void updateHighlights(List<HighlightDbInfo> list) {
        // Rows are matched by their keys and updated in one transaction.
        AppApplication.getInstance().getDaoSession().getHighlightDbInfoDao().updateInTx(list);
    }

    /**
     * 批量删除数据
     */
    public static void deleteHighlights(List<HighlightDbInfo> list) {
        HighlightDbInfoDao highlightDbInfoDao = AppApplication.getInstance().getDaoSession().getHighlightDbInfoDao();
        // Deletes row by row, each by the given entity, with no wrapping transaction.
        for (HighlightDbInfo highlightDbInfo : list) {
            highlightDbInfoDao.delete(highlightDbInfo);
        }
    }

    /**
     * 查询已读章节个数
     */
    public static long countChapterMarks() {
        // Counts in the database instead of loading rows.
        return AppApplication.getInstance().getDaoSession().getChapterMarkInfoDao().queryBuilder().count();
    }

    /**
     * 查询是否已读
     */
    public static boolean isChapterMarked(int book, int chapter) {
        // True when a row exists for this book and chapter.
        return AppApplication.getInstance().getDaoSession().getChapterMarkInfoDao()
                .queryBuilder().where(ChapterMarkInfoDao.Properties.Book.eq(book),
                        ChapterMarkInfoDao.Properties.Chapter.eq(chapter))
                .build().unique() != null;
    }

    /**
     * 查询旧约已读章节的个数
     */
    public static int countOldTestamentMarks() {
        // Keeps chapters whose book index is below 39; the rows are loaded and then counted in
        // memory.
        return AppApplication.getInstance().getDaoSession().getChapterMarkInfoDao().queryBuilder()
                .where(ChapterMarkInfoDao.Properties.Book.lt(39)).build().list().size();
    }

    /**
     * 保存已读章节
     */
    public static void markChapter(int book, int chapter) {
        ChapterMarkInfoDao dao = AppApplication.getInstance().getDaoSession().getChapterMarkInfoDao();
        // Checks first, so each book and chapter pair is stored at most once.
        if (dao.queryBuilder().where(ChapterMarkInfoDao.Properties.Book.eq(book),
                        ChapterMarkInfoDao.Properties.Chapter.eq(chapter))
                .build().unique() == null)
            dao.insert(new ReadPosDbInfo(book, chapter));
    }

    /**
     * 查询新约已读章节的个数
     */
    public static int countNewTestamentMarks() {
        // Keeps book index 39 and above, so together with countOldTestamentMarks every stored
        // chapter is counted exactly once.
        return AppApplication.getInstance().getDaoSession().getChapterMarkInfoDao()
                .queryBuilder().where(ChapterMarkInfoDao.Properties.Book.ge(39)).build().list().size();
    }

    /**
     * 删除书签
     */
    public static void deleteBookMark(BookMarkDbInfo item) {
        BookMarkDbInfoDao bookMarkDbInfoDao = AppApplication.getInstance().getDaoSession().getBookMarkDbInfoDao();
        // Same time-based match as deleteNote.
        BookMarkDbInfo bookMarkDbInfo = bookMarkDbInfoDao.queryBuilder().where(BookMarkDbInfoDao.Properties.Time.eq(item.getTime())).build().unique();
        if (bookMarkDbInfo != null) {
            bookMarkDbInfoDao.delete(bookMarkDbInfo);
        }
    }

    /**
     * 保存书签
     */
    public static void saveBookMark(BookMarkDbInfo item) {
        BookMarkDbInfoDao markDbInfoDao = AppApplication.getInstance().getDaoSession().getBookMarkDbInfoDao();
        // Mirrors saveNote: an existing bookmark with the same time gets the new content and
        // hidden set to true.
        BookMarkDbInfo bookMarkDbInfo = markDbInfoDao.queryBuilder().where(BookMarkDbInfoDao.Properties.Time.eq(item.getTime())).build().unique();
        if (bookMarkDbInfo != null) {
            bookMarkDbInfo.setContent(item.getContent());
            bookMarkDbInfo.setHidden(true);
            markDbInfoDao.update(bookMarkDbInfo);
        } else {
            markDbInfoDao.insert(item);
        }
    }

    /**
     * Replaces everything before the last space with the book's name; text without a space makes
     * lastIndexOf return -1 and substring throw.
     */
    public static String formatVerseTitle(int bookIndex, String text) {
        // Keeps the last space and everything after it, so text "X 3:16" for a book named "John"
        // becomes "John 3:16".
        return BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getName()
                + text.substring(text.lastIndexOf(" "));
    }

    /***
     * 查询笔记
     */
    public static NoteDbInfo getNoteById(long time) {
        NoteDbInfoDao userNoteDao = AppApplication.getInstance().getDaoSession().getNoteDbInfoDao();
        // Returns null when no note has that time.
        return userNoteDao.queryBuilder().where(NoteDbInfoDao.Properties.Time.eq(time)).build().unique();
    }

    /***
     * 查询书签
     */
    public static BookMarkDbInfo getBookMarkById(long time) {
        BookMarkDbInfoDao userMarkDao = AppApplication.getInstance().getDaoSession().getBookMarkDbInfoDao();
        // Returns null when no bookmark has that time.
        return userMarkDao.queryBuilder().where(BookMarkDbInfoDao.Properties.Time.eq(time)).build().unique();
    }

    /**
     * Plain holder pairing a highlight colour index with a continuous-selection flag.
     */
    public static class ChapterMark {

        public void setColor(int color) {
            this.color = color;
        }

        public void setContinuous(boolean continuous) {
            this.continuous = continuous;
        }

        /**
         * Both default to false and 0 until set.
         */
        private boolean continuous;
        private int color;

        public boolean isContinuous() {
            return continuous;
        }

        public int getColor() {
            return color;
        }
    }
}
