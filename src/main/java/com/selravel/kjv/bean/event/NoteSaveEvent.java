/*
 * Bundles what the note editor posts on EventBus after a non-empty save: the mode, the note with
 * its new content, and the caller's list position.
 */
package com.selravel.kjv.bean.event;

import com.selravel.kjv.bean.db.NoteDbInfo;

/**
 * fromType的值，如果是0就代表是添加笔记，1代表是修改笔记
 */
public class NoteSaveEvent {

    private int fromType;
    private NoteDbInfo note;
    /**
     * Copied from the editor's "position" extra, which is 0 when absent.
     */
    private int position;

    public NoteSaveEvent(int fromType, NoteDbInfo note, int position) {
        this.fromType = fromType;
        this.note = note;
        this.position = position;
    }

    public int getFromType() {
        return fromType;
    }

    public NoteDbInfo getNote() {
        return note;
    }

    public int getPosition() {return position;};
}
