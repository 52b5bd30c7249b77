/*
 * Holds a reading position as a chapter index and a verse index in a greenDAO entity keyed by a
 * nullable Long id; it stores no book index.
 */
package com.selravel.kjv.bean.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ReadPosDbInfo {

    /**
     * Primary key field; exposed through getId and setId.
     */
    @Id
    private Long id;
    private int chapterIndex;
    private int verseIndex;

    public ReadPosDbInfo() {
    }

    /**
     * Leaves id null, so greenDAO assigns a key when the object is inserted.
     */
    public ReadPosDbInfo(int chapterIndex, int verseIndex) {
        this.chapterIndex = chapterIndex;
        this.verseIndex = verseIndex;
    }

    public ReadPosDbInfo(Long id, int chapterIndex, int verseIndex) {
        this.id = id;
        this.chapterIndex = chapterIndex;
        this.verseIndex = verseIndex;
    }

    public Long getId() {
        return id;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setId(Long id) {
        this.id = id;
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
