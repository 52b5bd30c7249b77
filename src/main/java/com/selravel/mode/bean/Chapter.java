package com.selravel.mode.bean;

import java.util.List;

/** One book's audio info: sequence = book index, entries = its chapters' audio. */
public class Chapter {

    private int sequence;
    private List<BaseEntry> entries;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<BaseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<BaseEntry> entries) {
        this.entries = entries;
    }
}
