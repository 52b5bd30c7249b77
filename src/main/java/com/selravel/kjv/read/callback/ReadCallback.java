package com.selravel.kjv.read.callback;

import androidx.annotation.Nullable;

import com.selravel.kjv.bean.VerseInfo;

import java.util.List;

public interface ReadCallback {
    void onDataChanged();

    /**
     * selectedVerses may be null; position is the toggled verse's list position or index, and
     * noneSelected is true when no verse stays selected.
     */
    void onSelectionChanged(int position, boolean noneSelected, @Nullable List<VerseInfo> selectedVerses);

    void onReset();
}
