package com.selravel.quiz.model;

import android.widget.TextView;

/**
 * Holds an option's text view, its status view and a label. Only the two views have getters, so
 * the label can be set but not read back.
 */
public class QuizItemViews {
    private TextView optionView, statusView;
    private String label;

    public TextView getOptionView() {
        return optionView;
    }

    public void setOptionView(TextView optionView) {
        this.optionView = optionView;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }
}
