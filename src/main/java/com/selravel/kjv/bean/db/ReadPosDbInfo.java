package com.selravel.kjv.bean.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Stores a reading position as chapter and verse only; no book index is kept.
 */
@Entity
public class ReadPosDbInfo {

    /**
     * Primary key field; exposed through getId and setId despite its name.
     */
    @Id
    private Long noteId;
    private int chapterIndex;
    private int verseIndex;

    public ReadPosDbInfo() {
    }

    /**
     * Leaves the key null so the database assigns one on insert.
     */
    public ReadPosDbInfo(int chapterIndex, int verseIndex) {
        this.chapterIndex = chapterIndex;
        this.verseIndex = verseIndex;
    }

    public ReadPosDbInfo(Long noteId, int chapterIndex, int verseIndex) {
        this.noteId = noteId;
        this.chapterIndex = chapterIndex;
        this.verseIndex = verseIndex;
    }

    public Long getId() {
        return noteId;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setId(Long noteId) {
        this.noteId = noteId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setVerseIndex(int verseIndex) {
        this.verseIndex = verseIndex;
    }

    public int getVerseIndex() {
        return verseIndex;
    }
}
