/*
 * Wraps the note that the editor posts on EventBus when delete is pressed on an existing note.
 */
package com.selravel.kjv.bean.event;

import com.selravel.kjv.bean.db.NoteDbInfo;

public class NoteDeleteEvent {

    private NoteDbInfo noteInfo;

    public NoteDeleteEvent(NoteDbInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteDbInfo getNote() {
        return this.noteInfo;
    }
}
