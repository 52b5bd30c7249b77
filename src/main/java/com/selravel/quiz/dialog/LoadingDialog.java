/*
 * Shows a loading message with a count formatted into it. The dialog cannot be closed by the user:
 * onBackPressed is empty and outside taps are turned off, so only code that calls dismiss closes
 * it.
 */
package com.selravel.quiz.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import kjv.offline.holy.bible.king.james.R;

public class LoadingDialog extends QuizDialog {

    private int count;
    /**
     * Kept so setupViews can read the format string.
     */
    private Context context;

    public LoadingDialog(Context context,int count) {
        super(context, R.style.MyDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context=context;
        this.count=count;
    }

    @Override
    public void onBackPressed() {

    }

    public void setupViews() {
        TextView desc = findViewById(R.id.txt_loading);
        // The count is turned into a string first, so the format string must take it as text;
        // count 12 is passed as "12".
        desc.setText(String.format(context.getString(R.string.quiz_loading_txt),count+""));
        // Together with the empty onBackPressed, this leaves no user gesture that closes the
        // dialog.
        setCanceledOnTouchOutside(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quiz_loading);
        setupViews();


    }
}
