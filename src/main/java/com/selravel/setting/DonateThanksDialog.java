/*
 * Shows a thank-you dialog built from its own layout, which closes when the close button or the
 * outer parent area is tapped. Taps on the inner child area go to the same handler but reach the
 * default case, so touching the content itself does not dismiss it.
 */
package com.selravel.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.selravel.quiz.dialog.QuizDialog;

import kjv.offline.holy.bible.king.james.R;

public class DonateThanksDialog extends QuizDialog {

    private Context context;

    public DonateThanksDialog(Context context) {
        super(context, R.style.MyDialog);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fm_dialog_close:
            case R.id.rl_parent:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(context).inflate(R.layout.donate_thanks_dialog, null);
        setContentView(rootView);
        rootView.findViewById(R.id.rl_parent).setOnClickListener(this);
        rootView.findViewById(R.id.fm_dialog_close).setOnClickListener(this);
        rootView.findViewById(R.id.rl_child).setOnClickListener(this);
    }
}
