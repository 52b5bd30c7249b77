package com.selravel.quiz.model;

import android.widget.TextView;

/**
 * Holds a title view, a subtitle view and a label. Only the two views have getters, so the label
 * can be set but not read back.
 */
public class QuizItemViews {
    private TextView titleView, subtitleView;
    private String label;

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setSubtitleView(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }
}
