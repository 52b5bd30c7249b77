package com.selravel.kjv.read.callback;

import androidx.annotation.Nullable;

import com.selravel.kjv.bean.VerseInfo;

import java.util.List;

public interface ReadCallback {
    void onDataChanged();

    /**
     * selectedHighlights may be null; color is a colorMap index.
     */
    void onHighlightChanged(int color, boolean isHighlighted, @Nullable List<VerseInfo> selectedHighlights);

    void onReset();
}
