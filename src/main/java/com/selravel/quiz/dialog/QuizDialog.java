package com.selravel.quiz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the quiz dialogs: a themed dialog that takes clicks on its own views and reports the
 * user's choice to one listener.
 */
public class QuizDialog extends Dialog implements View.OnClickListener {

    protected QuizDialogListener listener;

    public QuizDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setListener(QuizDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }

    public interface QuizDialogListener {
        void onConfirm();

        void onCancel();
    }
}
