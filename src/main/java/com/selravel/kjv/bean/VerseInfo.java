/*
 * Bundles a verse with its notes, bookmarks and highlight record plus display flags as view state.
 * Every field is set independently and nothing is derived, so the highlight record and the
 * highlighted flag are never tied together by this class. The lists and the highlight stay null
 * until set, and the setters store the given list object itself.
 */
package com.selravel.kjv.bean;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;

import java.util.List;

public class VerseInfo {
    /**
     * Whether the verse counts as highlighted, kept apart from whether the highlight is shown.
     */
    private boolean highlighted;
    private boolean highlightVisible;
    private boolean bookmarkVisible;
    private boolean noteVisible;
    /**
     * True while the user has this verse selected.
     */
    private boolean selected;

    private Verse verse;
    /**
     * Stored by reference, so later changes the caller makes to the list are seen here.
     */
    private List<NoteDbInfo> notes;
    private List<BookMarkDbInfo> bookmarks;
    private HighlightDbInfo highlight;

    public void setHighlight(HighlightDbInfo highlight) {
        this.highlight = highlight;
    }

    public void setVerse(Verse verse) {
        this.verse = verse;
    }

    public void setNotes(List<NoteDbInfo> notes) {
        this.notes = notes;
    }

    public void setHighlightVisible(boolean highlightVisible) {
        this.highlightVisible = highlightVisible;
    }

    public boolean isHighlightVisible() {
        return highlightVisible;
    }

    public void setBookmarks(List<BookMarkDbInfo> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setBookmarkVisible(boolean visible) {
        this.bookmarkVisible = visible;
    }

    public boolean isBookmarkVisible() {
        return bookmarkVisible;
    }

    public Verse getVerse() {
        return verse;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNoteVisible(boolean noteVisible) {
        this.noteVisible = noteVisible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNoteVisible() {
        return noteVisible;
    }

    public boolean isSelected() {
        return selected;
    }

    public HighlightDbInfo getHighlight() {
        return highlight;
    }

    public List<NoteDbInfo> getNotes() {
        return notes;
    }

    public List<BookMarkDbInfo> getBookmarks() {
        return bookmarks;
    }
}
