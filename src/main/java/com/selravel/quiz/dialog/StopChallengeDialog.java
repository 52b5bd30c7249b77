/*
 * Asks whether to stop a challenge and shows the current right and wrong counts. onCreate inflates
 * the layout and calls setupViews, which writes the counts and routes clicks to onClick. A tap on
 * the backdrop or on cancel notifies onCancel and dismisses, confirm notifies onConfirm and
 * dismisses, and taps on the card return early so the dialog stays open.
 */
package com.selravel.quiz.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kjv.offline.holy.bible.king.james.R;

public class StopChallengeDialog extends QuizDialog {

    private int rightCount;
    private int wrongCount;

    public StopChallengeDialog(Context context, int rightCount, int wrongCount) {
        super(context, R.style.MyDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
    }

    public void setupViews() {
        // desc is reused for the second count once the first has been set.
        TextView desc = findViewById(R.id.dialog_right_number);
        desc.setText(rightCount+"");
        desc = findViewById(R.id.dialog_wrong_number);
        desc.setText(wrongCount+"");
        TextView confirmBtn = findViewById(R.id.confirm);
        TextView cancelBtn = findViewById(R.id.cancel);
        findViewById(R.id.dialog_root_layout).setOnClickListener(this);
        findViewById(R.id.dialog_card).setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Touches outside the window also cancel the dialog. That path goes through Dialog's own
        // cancel and not through onClick, so listener.onCancel is not called for it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // The backdrop is grouped with cancel so that tapping around the card acts like pressing
        // cancel.
        switch (v.getId()) {
            case R.id.dialog_root_layout:
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                // clicks on the card itself keep the dialog open
                return;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quiz_stop_challenge_layout);
        setupViews();


    }
}
